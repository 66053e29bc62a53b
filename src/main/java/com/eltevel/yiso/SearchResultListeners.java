/*
 * Lets one object serve as both the result-item click listener and the filter-button listener for
 * SearchResultActivity's adapters. Each callback is forwarded to a static entry on the activity it
 * was built with.
 */
package com.eltevel.yiso;

import com.eltevel.yiso.adapter.FilterButtonAdapter;
import com.eltevel.yiso.adapter.SearchResultAdapter;
import com.eltevel.yiso.model.SearchResponse;

/**
 * SearchResultActivity 适配器监听器容器
 */
public final class SearchResultListeners implements SearchResultAdapter.OnItemClickListener, FilterButtonAdapter.OnFilterClickListener {
    public final SearchResultActivity activity;
    
    public SearchResultListeners(SearchResultActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFilterClick(String filterName) {
        SearchResultActivity.onFilterSelected(activity, filterName);
    }
    
    @Override
    public void onItemClick(SearchResponse.SearchItem item) {
        SearchResultActivity.onSearchItemClick(activity, item);
    }
}
