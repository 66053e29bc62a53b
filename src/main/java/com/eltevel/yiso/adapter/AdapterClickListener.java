/*
 * Shared click listener for list rows. The hot search, history and search result adapters each
 * build one per bound row, holding the adapter, the row's item and a kind. A click is forwarded to
 * that adapter's static dispatch method, which reaches its private handler.
 */
package com.eltevel.yiso.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevel.yiso.model.HotSearchResponse;
import com.eltevel.yiso.model.SearchResponse;

/**
 * recycler 列表点击分发器。
 */
public final class AdapterClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final Object payload;

    public AdapterClickListener(RecyclerView.Adapter adapter, Object payload, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.payload = payload;
    }

    /**
     * 列表项点击。
     * @param v 被点击的视图
     */
    @Override
    public void onClick(View v) {
        // Kind 0 expects a HotSearchAdapter with a HotSearchItem, and 1 a SearchHistoryAdapter
        // with a String. Any other value expects a SearchResultAdapter with a SearchItem, and a
        // mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                HotSearchAdapter.dispatchHotSearchClick((HotSearchAdapter) adapter, (HotSearchResponse.HotSearchItem) payload, v);
                return;
            case 1:
                SearchHistoryAdapter.dispatchHistoryClick((SearchHistoryAdapter) adapter, (String) payload, v);
                return;
            default:
                SearchResultAdapter.dispatchResultClick((SearchResultAdapter) adapter, (SearchResponse.SearchItem) payload, v);
        }
    }
}
