/*
 * Mutable holder for the progress of one paged search: term and query, page number, offset,
 * cursor, page URL, total count and a finished flag, plus four result lists. It has no logic
 * beyond getters and setters, so callers decide the order of updates.
 */
package net.quamerex.setcontactphoto;

import java.util.ArrayList;
import java.util.List;

public class SearchState {
    /**
     * Starts at 0 and changes only through setCurrentPage.
     */
    private int currentPage = 0;
    private int totalResults;
    private String searchTerm;
    private String pageUrl;
    private int offset;
    private String cursor;
    private String query;

    /**
     * Package-private, so code in this package can set it directly as well as through setFinished.
     */
    boolean finished = false;

    /**
     * The four lists are package-private, and the getters return these same list objects, so
     * adding to a returned list changes this state.
     */
    List<String> titles = new ArrayList<>();
    List<String> contextUrls = new ArrayList<>();
    List<String> urls = new ArrayList<>();
    List<String> thumbnails = new ArrayList<>();

    public List<String> getThumbnails() {
        return urls;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public String getCursor() {
        return cursor;
    }

    public List<String> getThumbnailsList() {
        return thumbnails;
    }

    public String getQuery() {
        return query;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public List<String> getTitles() {
        return titles;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getOffset() {
        return offset;
    }

    public List<String> getContextUrls() {
        return contextUrls;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
