package de.meldalio.epg.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The Class SearchResponse.
 *
 * @param <T> the generic type
 */
public class SearchResponse<T> extends SearchContext {

    /** The total results. */
    @SerializedName("totalResults")
    private int totalResults;
    /** The navigators. */
    @SerializedName("navigators")
    private List<SearchNavigatorEntry> navigators;

    /**
     * There is no setter, so only Gson fills this. Because T is generic, Gson must be given the
     * full parameterized type; otherwise the elements are not built as T.
     */
    @SerializedName("results")
    private List<T> results;

    /**
     * Gets the total results.
     *
     * @return the total results
     */
    public int getTotalResults() {
        return totalResults;
    }

    /**
     * Sets the total results.
     *
     * @param total
     *        the new total results
     */
    public void setTotalResults(int total) {
        totalResults = total;
    }

    /**
     * Gets the navigators.
     *
     * @return the navigators
     */
    public List<SearchNavigatorEntry> getNavigators() {
        // Null, not empty, when the JSON has no navigators field.
        return navigators;
    }

    /**
     * Sets the navigators.
     *
     * @param navigators
     *        the new navigators
     */
    public void setNavigators(List<SearchNavigatorEntry> navigators) {
        this.navigators = navigators;
    }

    /**
     * get the results.
     *
     * @return the results
     */
    public List<T> getResults() {
        return results;
    }
}
