package app.auth;

/**
 * Links a default activity to one of its search terms (table default_activity_search_terms).
 */
public class DefaultActivitySearchTerm {

    private int defaultId;

    private long searchTermId;

    public DefaultActivitySearchTerm(int defaultId, long searchTermId) {
        this.defaultId = defaultId;
        this.searchTermId = searchTermId;
    }

    public int getDefaultId() {
        return defaultId;
    }

    public long getSearchTermId() {
        return searchTermId;
    }
}
