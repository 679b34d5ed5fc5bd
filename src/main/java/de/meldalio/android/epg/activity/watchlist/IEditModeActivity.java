/*
 * Lets a screen switch edit mode on and off and retitle its action bar.
 */
package de.meldalio.android.epg.activity.watchlist;

public interface IEditModeActivity {

	void activateEditMode();

	void deactivateEditMode();

	void refreshActionBarView();

}
