package app.net;

/**
 * The page in front, set by PageSessionTracker when a page resumes; events carry it as "py".
 */
public final class PageInfo {
    public static final PageInfo instance = new PageInfo();

    public volatile String py = "";

    public String getPy() {
        return py;
    }
}
