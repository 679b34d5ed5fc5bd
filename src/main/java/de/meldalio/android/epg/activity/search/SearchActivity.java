/*
 * Runs a search screen with two swipeable tabs that hold a SearchTvFragment and a
 * SearchVodFragment. onCreate relies on the base class having filled tabAdapter through initTabs,
 * because it reads fragment 0 straight after super.onCreate. It caps the query field at 100
 * characters and starts a search on Enter, caught either as a trailing newline in the text or as
 * an editor action. After a 300 ms delay it focuses the field and asks for the soft keyboard.
 * doSearch hides the keyboard, passes any non-empty query to each tab fragment that implements
 * ISearchFragment, and then tags the search page.
 */
package de.meldalio.android.epg.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import de.meldalio.HandlerExecutorService;
import de.meldalio.StringUtils;
import de.meldalio.android.epg.R;
import de.meldalio.android.epg.activity.BaseFragmentSwypeTabActivity;
import de.meldalio.android.epg.annotations.Annotations;
import de.meldalio.android.epg.fragments.ISwypeFragment;
import de.meldalio.android.epg.fragments.search.ISearchFragment;
import de.meldalio.android.epg.fragments.search.SearchTvFragment;
import de.meldalio.android.epg.fragments.search.SearchVodFragment;
import de.meldalio.android.util.tagging.ATInternetAnalyticsChapterPages;
import de.meldalio.epg.frontend.ApplicationClient;
import de.meldalio.util.concurrent.CallableTask;
import de.meldalio.util.concurrent.Task;

/**
 * Activity with multiple tabbed fragments to implement a grouped search with
 * TAB representation
 */
public class SearchActivity extends BaseFragmentSwypeTabActivity {

    private final static String TAG = SearchActivity.class.getName();

    @Annotations.ViewMapping(resourceId = R.id.search_query)
    private EditText query;

    /**
     * Hands the pager layout and the left and right tab selector drawables up to the base tab
     * activity.
     */
    public SearchActivity(){
        super(R.layout.fragment_tabs_search_layout_pager, R.drawable.tabbar_selector_search_left, R.drawable.tabbar_selector_search_right);
    }

    /**
     * Convenience Method to open the search activity.
     * 
     * @param activity the activity starting the search
     */
    public static void openSearch(Activity activity)
    {
        Intent intentSearch = new Intent(activity, SearchActivity.class);
        activity.startActivity(intentSearch);
        // Must follow startActivity directly so the new screen slides up from the bottom while the
        // caller holds still.
        activity.overridePendingTransition(R.anim.bottom_to_top, R.anim.hold);
    }

    private void doSearch() {
        
        // hide keyboard on return
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the query field's window token, so the keyboard is hidden before any fragment
        // starts its work.
        imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
        
        // start search in all sub fragments
        String searchExpression = query.getText().toString();

        // An empty query skips every fragment, but the page tag below is still sent.
        if (!StringUtils.IsNullOrEmpty(searchExpression)) {
            // Fragments that are not ISearchFragment are skipped, and so is a null slot, because
            // instanceof is false for null.
            for (int position = 0; position < tabAdapter.getCount(); position++) {
                Fragment fragment = tabAdapter.getFragment(position);
                if (fragment instanceof ISearchFragment) { 
                    ISearchFragment searchFragment = (ISearchFragment) fragment;
                    searchFragment.startSearch(searchExpression);
                } 
            }
        }
        
        // tracking
        ApplicationClient.tagPage(ATInternetAnalyticsChapterPages.ProceedSearch);
    }

    @Override
    protected void initTabs() {
        // display TabIndicatorView via adapter
        View vTabIndicatorTv = getLayoutInflater().inflate(R.layout.search_indicator_tab, null);
        TextView tvTitleTv = (TextView) vTabIndicatorTv.findViewById(R.id.title);
        tvTitleTv.setText(R.string.search_tab_tv);

        View vTabIndicatorVod =  getLayoutInflater().inflate(R.layout.search_indicator_tab, null);
        TextView tvTitleVod = (TextView) vTabIndicatorVod.findViewById(R.id.title);
        tvTitleVod.setText(R.string.search_tab_vod);
        
        // The tab tag is the localized title, and the add order fixes the positions: TV is 0 and
        // the other tab is 1, which onCreate uses for the action bar title.
        tabAdapter.addTab(tabHost.newTabSpec(getString(R.string.search_tab_tv)).setIndicator(vTabIndicatorTv), SearchTvFragment.class, null);
        tabAdapter.addTab(tabHost.newTabSpec(getString(R.string.search_tab_vod)).setIndicator(vTabIndicatorVod), SearchVodFragment.class, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment at position 0 must implement ISwypeFragment, or this cast throws.
        setActionBarTitle(((ISwypeFragment)tabAdapter.getFragment(0)).getTitleResource());
        
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // Converts 36 dp to pixels, truncating: density 1.5 gives 54 px and density 2.0 gives
            // 72 px.
            tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) (36 * getResources().getDisplayMetrics().density);
        }

        // Limit input to 100 chars
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(100);
        // setFilters replaces any filters already on the field, and LengthFilter also cuts pasted
        // text that would go past 100 characters.
        query.setFilters(FilterArray);

        query.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // check for line break for search
                if (s.length() > 0) {
                    // Only the last character is checked, so a newline pasted in the middle of the
                    // text does not start a search.
                    char c = s.charAt(s.length() - 1);
                    if (Character.valueOf(c).compareTo(Character.valueOf('\n')) == 0) {
                        // Resetting the text fires this watcher again, but by then the trailing
                        // newline is gone, so the search runs once.
                        query.setText(s.subSequence(0, s.length() - 1));
                        query.setSelection(s.length() - 1);
                        doSearch();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // start search on key down; soft keyboard actions come without a key event
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter sends both DOWN and UP, and only DOWN searches, so each press
                // searches once.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    doSearch();
                }
                // Returning true marks the action as handled, even when it was an UP event that
                // did nothing.
                return true;
            }
        });

        // Give keyboard a moment to appear
        Task.fromResult((Void) null).delay(300).continueWith(new CallableTask<Void, Void>() {
            @Override
            public Void call(Task<Void> task) throws Exception {
                // Rethrows a failure of the preceding task; here that task is an already-completed
                // null result.
                task.get();
                // Focus must come first, because showSoftInput only acts on the view that has
                // focus.
                query.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(query, InputMethodManager.SHOW_IMPLICIT);
                return null;
            }
        }, new HandlerExecutorService());
    }
}
