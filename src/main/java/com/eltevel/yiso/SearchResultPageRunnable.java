package com.eltevel.yiso;

/**
 * SearchResultActivity 搜索回调的主线程任务
 */
public final class SearchResultPageRunnable implements Runnable {
    public final int mode;
    public final SearchResultActivity.SearchCallback owner;
    public final int index;
    
    public SearchResultPageRunnable(SearchResultActivity.SearchCallback owner, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }
    
    @Override
    public final void run() {
        // index is passed through unchanged. Mode 0 resets at once; any other value is the reset
        // posted after the 500 ms minimum.
        switch (mode) {
            case 0:
                SearchResultActivity.SearchCallback.resetLoadingNow(owner, index);
                break;
            default:
                SearchResultActivity.SearchCallback.resetLoadingAfterDelay(owner, index);
                break;
        }
    }
}
