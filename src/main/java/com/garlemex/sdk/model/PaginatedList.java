package com.garlemex.sdk.model;

import java.util.ArrayList;

/** One page of a list of the API: its items and the absolute URL of the next page. */
public class PaginatedList<T> extends ArrayList<T> {

    public final String nextUrl;

    public PaginatedList(final String nextUrl) {
        // Items are added to the list itself. nextUrl is null on the last page.
        this.nextUrl = nextUrl;
    }

    /** @return the URL of the next page, or null on the last page. */
    public String getNextUrl() {
        return nextUrl;
    }
}
