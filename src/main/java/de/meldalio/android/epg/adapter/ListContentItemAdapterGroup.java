/*
 * Pairs a group caption (left) with an optional tag (right); the adapter reads the caption for
 * headers and price-key decoding.
 */
package de.meldalio.android.epg.adapter;

import de.meldalio.Tuple;

public class ListContentItemAdapterGroup extends Tuple<String, Object> {

	public ListContentItemAdapterGroup(String caption) {
		super(caption, null);
	}

	public ListContentItemAdapterGroup(String caption, Object tag) {
		super(caption, tag);
	}

	public String getCaption() {
		return this.left;
	}

	public Object getTag() {
		return this.right;
	}

}
