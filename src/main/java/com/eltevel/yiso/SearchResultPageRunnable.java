package com.eltevel.yiso;

/**
 * SearchResultActivity 搜索回调的主线程任务
 */
public final class SearchResultPageRunnable implements Runnable {
    public final int mode;
    public final SearchResultActivity$2 owner;
    public final int index;
    
    public SearchResultPageRunnable(SearchResultActivity$2 owner, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }
    
    @Override
    public final void run() {
        // index is passed through unchanged. Mode 0 takes the failure path; any other value takes
        // the response path.
        switch (mode) {
            case 0:
                SearchResultActivity$2.resetLoadingOnFailure(owner, index);
                break;
            default:
                SearchResultActivity$2.resetLoadingOnResponse(owner, index);
                break;
        }
    }
}
