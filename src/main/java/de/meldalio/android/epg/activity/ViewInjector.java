/*
 * Fills view fields by reflection. Both injectView overloads call inject, which walks the target's
 * class chain and looks up each annotated field's id under the given root.
 */
package de.meldalio.android.epg.activity;

import android.app.Activity;
import android.view.View;

import de.meldalio.android.epg.annotations.Annotations.ViewMapping;
import de.meldalio.util.Log.Logger;

import java.lang.reflect.Field;

/**
 * Assigns to every field annotated with ViewMapping, in the target's class and its superclasses,
 * the view with the annotation's resource id. A view that is missing or of another type leaves
 * the field as it is.
 */
public class ViewInjector
{
	private static final String TAG = ViewInjector.class.getName();

	public static void injectView(Activity activity)
	{
		// The decor view is the window's top view, so every view of the activity's layout can be
		// found under it.
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void injectView(Object target, View root)
	{
		inject(target, root);
	}

	private static void inject(Object target, View root)
	{
		// The walk stops at the first android.* class, so framework fields are never scanned.
		for (Class<?> type = target.getClass(); type != null && !type.getName().startsWith("android."); type = type.getSuperclass())
		{
			for (Field field : type.getDeclaredFields())
			{
				ViewMapping mapping = field.getAnnotation(ViewMapping.class);
				if (mapping == null)
					continue;
				View view = root.findViewById(mapping.resourceId());
				if (view == null)
					continue;
				// isInstance also accepts subclasses, so a field typed View takes any view.
				if (!field.getType().isInstance(view))
				{
					Logger.instance.w(TAG, "View of " + field + " is a " + view.getClass().getName());
					continue;
				}
				try
				{
					// Needed for private fields, such as the activities' own.
					field.setAccessible(true);
					field.set(target, view);
				}
				catch (IllegalAccessException e)
				{
					Logger.instance.w(TAG, "Cannot set " + field, e);
				}
			}
		}
	}
}
