/*
 * Declares ViewMapping, a field annotation kept at runtime so reflection can read the view
 * resource id it names.
 */
package de.meldalio.android.epg.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Annotations {
	/**
	 * Annotation object for automatic view injection
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD})
	public @interface ViewMapping {
	    int resourceId();
	}
}
