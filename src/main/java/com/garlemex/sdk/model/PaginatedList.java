package com.garlemex.sdk.model;

import java.util.ArrayList;

/** One page of a list of the API: its items, the total count and the absolute URL of the next page. */
public class PaginatedList<T> extends ArrayList<T> {

    public final int total;
    public final String nextUrl;

    public PaginatedList(final int total, final String nextUrl) {
        this.total = total;
        this.nextUrl = nextUrl;
    }

    public int getTotal() {
        return total;
    }

    /** @return the URL of the next page, or null on the last page. */
    public String getNextUrl() {
        return nextUrl;
    }
}
