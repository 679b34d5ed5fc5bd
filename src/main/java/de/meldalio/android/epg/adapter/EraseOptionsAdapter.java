/*
 * Offers two recording-deletion choices, manual or when the disk is full, as checkable rows.
 * setPositionSelected marks one option, getView shows a check on it, and getKeepUntil maps it to a
 * RecordingProfile keep-until value.
 */
package de.meldalio.android.epg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.meldalio.android.epg.R;
import de.meldalio.epg.backend.model.RecordingProfile;

public class EraseOptionsAdapter extends ArrayAdapter<String>{

	/**
	 * Starts at 0, the first option, until setPositionSelected is called.
	 */
	private int positionSelected;


	private static String[] createOptions(final Context context){
		return new String[] { context.getResources().getString(R.string.settings_recordings_delete_option_manual),
				context.getResources().getString(R.string.settings_recordings_delete_option_ifdiskfull)};
	}

	public EraseOptionsAdapter(final Context context) {
		super(context, R.layout.listview_row_menu_checkable, R.id.row_checkable_label, createOptions(context));
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// The base class puts the option text into row_checkable_label, using the ids given in the
		// constructor.
		View view = super.getView(position, convertView, parent);

		View checkedView = view.findViewById(R.id.row_checkable_imageChecked);

		if(position == positionSelected){
			checkedView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the check's space, so labels stay aligned across
			// rows.
			checkedView.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	public void setPositionSelected(final int positionSelected) {
		this.positionSelected = positionSelected;
	}

	public String getKeepUntil(){
		// Position 0 maps to KeepUntilForever. Any other value, even one outside the two options,
		// maps to KeepUntilSpaceNeeded.
		return positionSelected == 0 ? RecordingProfile.KeepUntilForever : RecordingProfile.KeepUntilSpaceNeeded;
	}


}
