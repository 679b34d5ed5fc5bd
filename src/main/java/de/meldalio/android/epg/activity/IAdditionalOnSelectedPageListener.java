package de.meldalio.android.epg.activity;

/**
 * Additional listener which is called when the user clicks the tab manually.
 */
public interface IAdditionalOnSelectedPageListener {
	/**
	 * Called when the user selects a fragment manually (swipes or clicks a tab)
	 * 
	 * @param position
	 *            Position of the selected fragment.
	 */
	public void handleOnSelectedPageListener(int position);
}
