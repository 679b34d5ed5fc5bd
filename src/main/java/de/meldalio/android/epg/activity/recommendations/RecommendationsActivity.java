/*
 * Shows three swipeable recommendation pages (TV, video, children) in a pager with a tab strip,
 * sets the action bar title from the selected page and sends a per-page analytics tag after a
 * delay. onCreate builds the adapter, handles page 0 by hand, then makes the tab indicator the
 * source of page-change callbacks and of the edge-arrow visibility. Each page selection replaces
 * the one shared Timer, so only a page that stays selected for the whole delay is tagged;
 * onDestroy cancels whatever timer is left. Date changes from the date picker are passed on to the
 * fragments.
 */
package de.meldalio.android.epg.activity.recommendations;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.viewpagerindicator.TabPageIndicator;

import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.BaseFragmentActivity;
import de.meldalio.android.epg.adapter.ViewPagerAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.fragments.BaseSwypeListFragment;
import de.meldalio.android.epg.fragments.ISwypeFragment;
import de.meldalio.android.epg.fragments.recommendations.RecommendationsChildrensFragment;
import de.meldalio.android.epg.fragments.recommendations.RecommendationsTvFragment;
import de.meldalio.android.epg.fragments.recommendations.RecommendationsVideoFragment;
import de.meldalio.android.epg.view.actionprovider.DatePickerActionProvider;
import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.frontend.ApplicationClient;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendationsActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,DatePickerActionProvider.IOnDateChangedListener {

    @Annotations.ViewMapping(resourceId = R.id.indicator)
    private TabPageIndicator tabPageIndicator;

    @Annotations.ViewMapping(resourceId = R.id.pager)
    private ViewPager pager;
    /**
     * Assigned in onCreate before the first onPageSelected call, which reads it; setting it later
     * would fail there.
     */
    private FragmentPagerAdapter adapter;

    @Annotations.ViewMapping(resourceId = R.id.edgeindicator_left)
    private ImageView leftEdgeIndicator;

    @Annotations.ViewMapping(resourceId = R.id.edgeindicator_right)
    private ImageView rightEdgeIndicator;

    /**
     * At most one pending timer exists at a time; each page selection cancels it and creates a new
     * one.
     */
    private Timer swypeTimer;

    private static final String TAG = RecommendationsActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_tabs_layout);
        
        // Tags the screen itself on every onCreate, so a recreated activity tags it again.
        ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.OpenRecommendation);
        
        // Runs before pager, tabPageIndicator and the edge arrows are used below, since those
        // fields are only annotated and not assigned anywhere else in this class.
        initializeView();

        HashMap<Integer, BaseSwypeListFragment> fragmentHashMap = new HashMap<Integer, BaseSwypeListFragment>();
        // The keys 0, 1, 2 set the tab order: TV, video, children.
        int index = 0;
        fragmentHashMap.put(index++, (BaseSwypeListFragment) Fragment.instantiate(this, RecommendationsTvFragment.class.getName()));
        fragmentHashMap.put(index++, (BaseSwypeListFragment) Fragment.instantiate(this, RecommendationsVideoFragment.class.getName()));
        fragmentHashMap.put(index++, (BaseSwypeListFragment) Fragment.instantiate(this, RecommendationsChildrensFragment.class.getName()));
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentHashMap);
        pager.setAdapter(adapter);
        // The page listener is attached only further down, so page 0 gets its title and delayed
        // tag through this direct call.
        onPageSelected(0);

        tabPageIndicator.setViewPager(pager);
        // The listener goes on the indicator, not the pager, because setViewPager has just bound
        // the indicator to the pager and the indicator hands page changes on.
        tabPageIndicator.setOnPageChangeListener(this);
        tabPageIndicator.setOnChangeVisibilityEdgeIndicators(new TabPageIndicator.OnChangeVisibilityEdgeIndicators() {

            @Override
            public void onRightEdgeIndicatorVisibilityChanged(int visibility) {
                // The arrows may be absent from the layout; then the callback does nothing.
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
    public void onDateChanged(Calendar selectedDate) {
        // Every page the pager holds gets the new date, not only the visible one, also after the
        // activity was recreated; a page made later loads the selected date itself. Pages that do
        // not implement the listener are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DatePickerActionProvider.IOnDateChangedListener) {
                ((DatePickerActionProvider.IOnDateChangedListener) fragment).onDateChanged(selectedDate);
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing to do here
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing to do here
    }

    @Override
    public void onPageSelected(int position) {
        // getItem returns the fragment stored under that position in the map; the cast relies on
        // every page implementing ISwypeFragment.
        final ISwypeFragment fragment = (ISwypeFragment) adapter.getItem(position);
        setActionBarTitle(fragment.getTitleResource());
        // Cancelling here drops the tag of a page the user only swiped past. Example: swiping 0 to
        // 1 to 2 within SwypeTimerDelay sends only the children tag.
        if (swypeTimer != null) {
            swypeTimer.cancel();
        }
        swypeTimer = new Timer();
        swypeTimer.schedule(new TimerTask() {
            // Runs on the Timer's own thread, not the UI thread, so only the analytics call is
            // made here.
            @Override
            public void run() {
                // Sende Analytics
                if (fragment instanceof RecommendationsChildrensFragment) {
                    ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.OpenTippsChilds);
                }
                if (fragment instanceof RecommendationsTvFragment) {
                    ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.OpenTvTipps);
                }
                if (fragment instanceof RecommendationsVideoFragment) {
                    ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.OpenVideoTipps);
                }
            }
        }, AppProperties.SwypeTimerDelay);
    }

    @Override
    protected void onDestroy() {
        // Ends the last page's timer and its thread with the screen.
        if (swypeTimer != null) {
            swypeTimer.cancel();
        }
        super.onDestroy();
    }

}
