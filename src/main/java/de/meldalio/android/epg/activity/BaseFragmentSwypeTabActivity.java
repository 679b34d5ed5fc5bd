package de.meldalio.android.epg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import de.meldalio.android.epg.App;
import de.meldalio.android.epg.AppProperties;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.dialog.DialogActivity;
import de.meldalio.android.epg.adapter.TabAdapter;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.fragments.ISwypeFragment;
import de.meldalio.android.epg.view.FragmentViewPager;
import de.meldalio.android.util.CallbackTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * This is base class for the tabs and implements the workaround for the Action
 * Bar tab (implementing with the pager object)
 */
public abstract class BaseFragmentSwypeTabActivity extends BaseFragmentActivity {
    /**
     * Refresh Timer for the Activity
     */
    private CallbackTimer refreshTimer;
    /**
     * Used to add viewpager and tabhost.
     */
    protected TabAdapter tabAdapter;
    /**
     * View pager as realized by the Android Support Library.
     */
    @Annotations.ViewMapping(resourceId = R.id.pager)
    protected FragmentViewPager viewPager;
    /**
     * Hosting layout for the swype fragments.
     */
    @Annotations.ViewMapping(resourceId = android.R.id.tabhost)
    protected TabHost tabHost;
    /**
     * Hosting the tabs for the application.
     */
    @Annotations.ViewMapping(resourceId = android.R.id.tabs)
    protected TabWidget tabWidget;

    /**
     * Default layout and selector, used by the no-argument constructor.
     */
    private int layout = R.layout.fragment_tabs_layout_pager;
    private List<Integer> selectors = new ArrayList<Integer>();

    /**
     * Instantiate the tabhost.
     */
    protected BaseFragmentSwypeTabActivity() {
        super();
        selectors.add(R.drawable.tabbar_selector);
    }

    /**
     * Selectors apply to tabs in order. At least one must be given whenever tabs exist, since
     * onCreate falls back to the last entry.
     */
    protected BaseFragmentSwypeTabActivity(int layout, int... selector) {
        super();
        this.layout = layout;
        for (int i = 0; i < selector.length; i++) {
            selectors.add(selector[i]);
        }
    }

    /**
     * Returns an object which holds the info if the user selected the page
     * manually.
     */
    protected IAdditionalOnSelectedPageListener getAdditionalOnSelectedPageListener() {
        // Null means TabAdapter gets no extra listener for manual page selection.
        return null;
    }

    /**
     * Get all SwypeFragments that are instantiated.
     */
    public List<ISwypeFragment> getAllFragments() {
        List<ISwypeFragment> result = new ArrayList<ISwypeFragment>();
        // Every fragment in the adapter must implement ISwypeFragment, or the cast throws
        // ClassCastException.
        for (int i = 0; i < tabAdapter.getCount(); i++) {
            result.add((ISwypeFragment) tabAdapter.getFragment(i));
        }
        return result;
    }

    /**
     * Get the fragment that is currently visible for the user.
     * 
     * @return The fragment that is currently visible.
     */
    public ISwypeFragment getCurrentFragment() {
        return (ISwypeFragment) tabAdapter.getFragment(viewPager
                .getCurrentItem());
    }

    /**
     * Holds the tabs of the application.
     */
    public android.widget.TabWidget getTabWidget() {
        return tabWidget;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DialogActivity.DIALOG_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String token = data.getStringExtra(DialogActivity.EXTRA_TOKEN);
            if (Integer.toString(R.id.Application_Exit_REQUEST_CODE).equalsIgnoreCase(token)) {
                App.setCrashed(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must be set before injection fills viewPager and tabHost,
        // setup must run before tabs are added, and the adapter must exist before initTabs adds
        // tabs to it.
        setContentView(layout);
        initializeView();
        tabHost.setup();
        tabAdapter = new TabAdapter(this, tabHost, viewPager,
                getAdditionalOnSelectedPageListener());
        initTabs();

        // Tabs beyond the given selectors reuse the last one
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            int selector;
            if (i >= selectors.size()) {
                // Tabs past the list reuse the last selector; with selectors a and b and four
                // tabs, the tabs get a, b, b, b.
                selector = selectors.get(selectors.size() - 1);
            } else {
                selector = selectors.get(i);
            }
            tabHost.getTabWidget().getChildAt(i)
                    .setBackgroundResource(selector);
        }

        if (savedInstanceState != null) {
            // The tab tag saved in onSaveInstanceState under "tab" is restored so rotation keeps
            // the selected tab.
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        // This timer is separate from the one in BaseFragmentActivity. setTimerCallback below
        // targets this one, and both follow the pause and resume lifecycle.
        refreshTimer = new CallbackTimer(AppProperties.RefreshTimerPeriod);
        refreshTimer.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshTimer.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (App.isCrashed()) {
            finish();
        }
        refreshTimer.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "tab" key that onCreate reads back.
        outState.putString("tab", tabHost.getCurrentTabTag());
    }

    @Override
    public void setTimerCallback(Runnable callback) {
        refreshTimer.setTimerCallback(callback);
    }

    /**
     * Initialize tabs for this view.
     */
    protected abstract void initTabs();
}
