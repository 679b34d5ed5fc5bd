/*
 * Binds a string and an icon resource to the child views with ids android.R.id.text1 and
 * android.R.id.icon1, and remembers the tab's index. It passes the selected state on to the icon.
 * init must run before the first measure, because onMeasure reads the width limit from the parent
 * set there.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A TabView represents a single tab in the TabPageIndicator widget.
 */
public class TabView extends LinearLayout {
	private TabPageIndicator mParent;
	private int mIndex;

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(TabPageIndicator parent, int text, int icon, int index) {
		mParent = parent;
		mIndex = index;
		TextView textView = (TextView) this.findViewById(android.R.id.text1);
		textView.setText(text);
		ImageView imageView = (ImageView) this.findViewById(android.R.id.icon1);
		imageView.setImageResource(icon);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Re-measure if we went beyond our maximum size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A first pass wider than a positive parent limit is measured again with the width forced
		// to exactly that limit; a limit of zero or less turns capping off.
		if (mParent.mMaxTabWidth > 0 && getMeasuredWidth() > mParent.mMaxTabWidth) {
			super.onMeasure(MeasureSpec.makeMeasureSpec(mParent.mMaxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	public int getIndex() {
		return mIndex;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		ImageView imageView = (ImageView)this.findViewById(android.R.id.icon1);
		imageView.setSelected(selected);
	}
}
