/*
 * Loads an animation from its resource id through the platform AnimationUtils, which this class
 * has to name in full, and starts it on the view at once.
 */
package de.meldalio.android.epg.view;

import android.content.Context;
import android.view.View;

public class AnimationUtils
{
	public static void startAnimation(View view, Context context, int animationResourceId)
	{
		view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(context, animationResourceId));
	}
}
