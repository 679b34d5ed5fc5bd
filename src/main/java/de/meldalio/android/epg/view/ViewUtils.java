/*
 * Enables or disables an ImageButton and sets its alpha from an integer resource for that state,
 * so a disabled button looks faded.
 */
package de.meldalio.android.epg.view;

import android.widget.ImageButton;

import de.meldalio.android.epg.R;

public class ViewUtils
{
	/**
	 * Enables or disables the button; a disabled one is drawn faded.
	 */
	@SuppressWarnings("deprecation")
	public static void setButtonEnabled(ImageButton button, boolean enabled)
	{
		button.setEnabled(enabled);
		button.setAlpha(button.getResources().getInteger(enabled ? R.integer.default_button_alpha_enabled : R.integer.default_button_alpha_disabled));
	}
}
