package de.meldalio.lang.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so the serialized name can be read from fields by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.FIELD})
public @interface SdeSerializedName {

	/**
	 * @return The name of the field when it is serialized
	 */
	public abstract String value();

}
