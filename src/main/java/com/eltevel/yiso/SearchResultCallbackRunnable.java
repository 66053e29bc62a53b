/*
 * Wraps the outcome of a search request as a Runnable that replays it into SearchCallback when
 * run. The constructor used decides the mode. A SearchResponse gives mode 0 and goes to
 * handleParsedResponse; an IOException gives mode 1 and goes to handleNetworkFailure. Both carry
 * the same owner and index through unchanged.
 */
package com.eltevel.yiso;

import com.eltevel.yiso.model.SearchResponse;

import java.io.IOException;

/**
 * SearchResultActivity 网络回调切回主线程处理器
 */
public final class SearchResultCallbackRunnable implements Runnable {
    public final int mode;
    public final SearchResultActivity.SearchCallback owner;
    public final int index;
    public final Object payload;
    
    public SearchResultCallbackRunnable(SearchResultActivity.SearchCallback owner, SearchResponse response, int index) {
        this.mode = 0;
        this.owner = owner;
        this.payload = response;
        this.index = index;
    }
    
    /**
     * Note that the argument order differs from the success constructor: here index comes before
     * the error.
     */
    public SearchResultCallbackRunnable(SearchResultActivity.SearchCallback owner, int index, IOException error) {
        this.mode = 1;
        this.owner = owner;
        this.index = index;
        this.payload = error;
    }
    
    @Override
    public final void run() {
        // mode is final and set only by the two constructors, each pairing it with a matching
        // payload type, so these casts always match what was stored.
        switch (mode) {
            case 0:
                SearchResponse response = (SearchResponse) payload;
                SearchResultActivity.SearchCallback.handleParsedResponse(owner, response, index);
                break;
            default:
                IOException error = (IOException) payload;
                SearchResultActivity.SearchCallback.handleNetworkFailure(owner, index, error);
                break;
        }
    }
}
