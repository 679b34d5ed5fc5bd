/*
 * Declares what a fragment reports to its host: title resource, date picker, delete icon, and
 * showing or dismissing progress.
 */
package de.meldalio.android.epg.fragments;

import android.view.View;

public interface ISwypeFragment {
	public abstract int getTitleResource();

	public abstract boolean hasDatePicker();

	public abstract boolean showDeleteIcon();

	public abstract void showProgressIndicator(View progressView, View alternateView);

	public abstract void dismissProgressIndicator();
}
