/*
 * Contract for fragments that start a search from given text.
 */
package de.meldalio.android.epg.fragments.search;

public interface ISearchFragment {
    public void startSearch(String searchText);
}
