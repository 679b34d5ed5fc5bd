/*
 * Hosts two swipeable list fragments, TV first and VOD second, in a pager with a tab indicator.
 * The action bar title follows the current page: onPageSelected reaches this activity through the
 * indicator and calls refreshActionBarView. Edit mode is switched through IEditModeActivity.
 * Entering it locks swiping, hides the tab area and routes back presses to the current page's
 * fragment until deactivateEditMode clears that link. Edge indicator images are shown or hidden
 * whenever the tab indicator reports a change.
 */
package de.meldalio.android.epg.activity.watchlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.viewpagerindicator.TabPageIndicator;

import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.BaseFragmentActivity;
import de.meldalio.android.epg.adapter.ViewPagerAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.fragments.BaseSwypeListFragment;
import de.meldalio.android.epg.fragments.ISwypeFragment;
import de.meldalio.android.epg.fragments.watchlist.WatchListTvFragment;
import de.meldalio.android.epg.fragments.watchlist.WatchListVodFragment;
import de.meldalio.android.epg.view.AnimationUtils;
import de.meldalio.android.epg.view.ConfigurableViewPager;

import java.util.HashMap;

public class WatchListActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, IEditModeActivity {
	
	private static final String TAG = WatchListActivity.class.getName();

	@Annotations.ViewMapping(resourceId = R.id.indicatorArea)
	private RelativeLayout indicatorArea;
	@Annotations.ViewMapping(resourceId = R.id.indicator)
	private TabPageIndicator tabPageIndicator;
	@Annotations.ViewMapping(resourceId = R.id.pager)
	private ConfigurableViewPager pager;
	@Annotations.ViewMapping(resourceId = R.id.edgeindicator_left)
	private ImageView leftEdgeIndicator;
	@Annotations.ViewMapping(resourceId = R.id.edgeindicator_right)
	private ImageView rightEdgeIndicator;


	private FragmentPagerAdapter adapter;
	/**
	 * Non-null only between activateEditMode and deactivateEditMode. onBackPressed uses it to
	 * decide whether back closes the screen.
	 */
	private IEditModeBackPressed editModeBackPressed;

	/**
	 * Needs the adapter and pager set up in onCreate. The current page's fragment must implement
	 * IEditModeBackPressed or the cast throws.
	 */
	@Override
	public void activateEditMode() {
		// The fragment the pager shows at its current position, also after the activity was
		// recreated and the pager's fragments were restored.
		editModeBackPressed = (IEditModeBackPressed) adapter.instantiateItem(pager, pager.getCurrentItem());
		// Swiping is locked so the edited page stays in front. The tab area animates out and is
		// then hidden.
		pager.setSwipeable(false);
		AnimationUtils.startAnimation(indicatorArea, this, R.anim.top_to_bottom);
		indicatorArea.setVisibility(View.GONE);
	}

	@Override
	public void deactivateEditMode() {
		editModeBackPressed = null;
		pager.setSwipeable(true);
		// The tab area is made visible before its bottom_to_top animation starts, so the animation
		// plays on a shown view.
		indicatorArea.setVisibility(View.VISIBLE);
		AnimationUtils.startAnimation(indicatorArea, this, R.anim.bottom_to_top);
	}

	@Override
	public void onBackPressed() {
		// In edit mode the fragment handles back and the activity is not finished. Otherwise the
		// default back behaviour applies.
		if (editModeBackPressed != null) {
			editModeBackPressed.handleBackPressed();
		} else
			super.onBackPressed();

	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_tabs_layout);
		initializeView();

		// The keys are pager positions. The two i++ calls assign 0 to the TV fragment and 1 to the
		// VOD fragment.
		HashMap<Integer, BaseSwypeListFragment> fragmentHashMap = new HashMap<Integer, BaseSwypeListFragment>();
		int i = 0;
		fragmentHashMap.put(i++, (BaseSwypeListFragment) Fragment.instantiate(this, WatchListTvFragment.class.getName()));
		fragmentHashMap.put(i++,
				(BaseSwypeListFragment) Fragment.instantiate(this, WatchListVodFragment.class.getName()));

		adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentHashMap);
		pager.setAdapter(adapter);

		// Called by hand because the first page gets no selection event and the listener is not
		// attached yet. It sets the title for position 0.
		this.onPageSelected(0);

		tabPageIndicator.setViewPager(pager);
		// The listener goes on the indicator, not the pager, because setViewPager makes the
		// indicator the pager's listener, and the indicator passes the events on here.
		tabPageIndicator.setOnPageChangeListener(this);
		tabPageIndicator.setOnChangeVisibilityEdgeIndicators(new TabPageIndicator.OnChangeVisibilityEdgeIndicators() {

			@Override
			public void onRightEdgeIndicatorVisibilityChanged(int visibility) {
				// If the edge indicator view was not mapped, the visibility change is ignored.
				if (rightEdgeIndicator != null) {
					rightEdgeIndicator.setVisibility(visibility);
				}
			}

			@Override
			public void onLeftEdgeIndicatorVisibilityChanged(int visibility) {
				if (leftEdgeIndicator != null) {
					leftEdgeIndicator.setVisibility(visibility);
				}
			}
		});

	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}

	@Override
	public void onPageSelected(final int position) {
		refreshActionBarView();
	}


	@Override
	public void refreshActionBarView() {
		// The page's fragment must implement ISwypeFragment, which supplies the title resource.
		ISwypeFragment fragment = (ISwypeFragment) adapter.getItem(pager.getCurrentItem());
		setActionBarTitle(fragment.getTitleResource());
	}

}
