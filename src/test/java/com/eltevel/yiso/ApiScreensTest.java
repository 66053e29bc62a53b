/*
 * Drives the splash, main and search-result screens against a MockWebServer. The server's
 * dispatcher looks up a handler for each path in routes and records every request, so each test
 * can script the answers and also check what was sent. Answers come from the server's own thread,
 * so tests poll with waitUntil, which keeps running the main looper until the screen reaches the
 * expected state. Handlers gated by a CountDownLatch hold an answer back while a test inspects or
 * changes the screen, and row forces a RecyclerView layout so a position's view exists before it
 * is read or clicked.
 */
package com.eltevel.yiso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltevel.yiso.network.ApiUtils;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens that use the API talk over real HTTP to a MockWebServer on loopback (pointed
 * at by the yiso.api property), which answers each path with this test's own responses.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiScreensTest {
    private MockWebServer server;
    private SharedPreferences prefs;
    /**
     * Concurrent because the dispatcher reads it on the server's thread while tests replace routes
     * between steps.
     */
    private final Map<String, Function<RecordedRequest, MockResponse>> routes = new ConcurrentHashMap<>();
    /**
     * Keeps every request in arrival order, across all paths, for sent to filter; copy-on-write
     * lets the test read the list while the server thread appends to it.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Routes match on the encoded path only, so query parameters never pick a handler;
                // a path with no route answers 404.
                Function<RecordedRequest, MockResponse> route = routes.get(request.getRequestUrl().encodedPath());
                return route != null ? route.apply(request) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        String url = server.url("").toString();
        // server.url("") ends in a slash. Dropping it leaves scheme, host and port, so the app's
        // paths, which begin with a slash, append without a doubled slash.
        System.setProperty("yiso.api", url.substring(0, url.length() - 1));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("yiso_prefs", Context.MODE_PRIVATE);
        // Written before any screen is built, so every test starts with agreement_accepted set to
        // true.
        prefs.edit().putBoolean("agreement_accepted", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("yiso.api");
        server.shutdown();
    }

    private void json(String path, String body) {
        routes.put(path, r -> new MockResponse().setHeader("Content-Type", "application/json").setBody(body));
    }

    private static MockResponse ok(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /** Answers the path only after the latch opens, so the test can look at the screen meanwhile. */
    private void gated(String path, CountDownLatch gate, String body) {
        // The handler runs on the server's thread, so blocking here stalls only this answer. After
        // 5 seconds it answers anyway, whether or not the latch opened.
        routes.put(path, r -> {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return ok(body);
        });
    }

    /** Runs the main looper (and its clock) until the condition holds; the network works meanwhile. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // idleFor also advances the looper's clock by 50 ms, so delayed posts run as well as
            // pending ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            // Checked only after the condition has failed, so a condition that is already true
            // never times out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A real sleep gives the HTTP threads time to deliver, since running the looper alone
            // cannot wait for them.
            Thread.sleep(20);
        }
    }

    private List<RecordedRequest> sent(String path) {
        return requests.stream().filter(r -> r.getRequestUrl().encodedPath().equals(path)).toList();
    }

    private static boolean toast(String text) {
        // Only the most recent toast is compared, so an older toast with the same text does not
        // count once another has replaced it.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static View row(RecyclerView list, int position) {
        // No view holder is bound without a measure and layout pass at a fixed 1080 by 4000 size,
        // and findViewHolderForAdapterPosition returns null for a position that is not bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each name wraps part of its text in a font tag, which the row is expected to show stripped.
     * url is u followed by the index, so a tap's request can be matched to its row.
     */
    private static String items(int from, int to) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to; i++) {
            b.append(i > from ? "," : "").append("{\"name\":\"资源<font color=\\\"red\\\">合集</font>").append(i)
                    .append("\",\"url\":\"u").append(i).append("\",\"from\":\"quark\",\"creatorName\":\"小林\",")
                    .append("\"gmtShare\":\"2024-03-01 10:12:00\"}");
        }
        return b.toString();
    }

    private static String page(int total, String list) {
        // total is set apart from the list length, which lets a test claim more results than the
        // page holds.
        return "{\"code\":200,\"msg\":\"ok\",\"data\":{\"list\":[" + list + "],\"total\":" + total + "}}";
    }

    private SearchResultActivity results(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("search_keyword", keyword);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    private static void type(EditText box, String text) {
        // Calls setText alone, with no key events, so only the screen's own button or editor
        // action starts a search.
        box.setText(text);
    }

    // The splash asks for the newest version; an update shows the dialog, anything else opens MainActivity.
    @Test
    public void versionCheckShowsUpdateDialogOrOpensMain() throws Exception {
        // isUpdate true is the case that should bring up the update dialog; url supplies the
        // address the positive button opens.
        json("/api/app/new/version", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"num\":2.1,"
                + "\"url\":\"https://download.example/yiso.apk\",\"version\":\"v2.1\",\"isUpdate\":true}}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        assertEquals("v2.0", sent("/api/app/new/version").get(0).getRequestUrl().queryParameter("version"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://download.example/yiso.apk", browser.getDataString());
        // Accepting sends a view intent for the download address and finishes the splash.
        assertTrue(splash.isFinishing());
        SplashActivity declined = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first dialog may still be the latest, so the wait is for a different dialog from the
        // new splash.
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());
        // Declining also finishes the splash but starts nothing, not even MainActivity.
        assertEquals(null, shadowOf(declined).getNextStartedActivity());

        // No update, another code, bad JSON and a network failure all open MainActivity.
        String[] bodies = {"{\"code\":200,\"data\":{\"isUpdate\":false}}", "{\"code\":500,\"msg\":\"x\"}", "not json", null};
        for (String body : bodies) {
            // Each pass of the enhanced for gives the lambda its own effectively final body to
            // capture; a null body means dropping the connection after the request.
            routes.put("/api/app/new/version", r -> body == null
                    ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) : ok(body));
            SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Every case ends with the splash finishing after starting MainActivity.
            waitUntil(next::isFinishing);
            Intent main = shadowOf(next).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        }
    }

    // A keyword + 搜索 saves it to history and opens the results with search_keyword.
    @Test
    public void searchFromMainSavesHistoryAndOpensResults() throws Exception {
        // Surrounding spaces are trimmed before the keyword goes into both the intent extra and
        // the saved history.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main.findViewById(R.id.searchEditText), "  合集 ");
        main.findViewById(R.id.searchButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("合集", intent.getStringExtra("search_keyword"));
        // History is stored as a JSON array string under search_history.
        assertEquals("[\"合集\"]", prefs.getString("search_history", null));

        // Empty box: a toast and no search.
        type(main.findViewById(R.id.searchEditText), "   ");
        main.findViewById(R.id.searchButton).performClick();
        assertTrue(toast("请输入搜索内容"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    // The history rule: newest first, no repeats, at most 20.
    @Test
    public void historyKeepsNewestFirstWithoutRepeatsCappedAt20() throws Exception {
        StringBuilder old = new StringBuilder("[");
        for (int i = 0; i < 20; i++) old.append(i > 0 ? "," : "").append("\"k").append(i).append('"');
        // Twenty saved terms, k0 to k19, fill the history to its cap before the screen starts.
        prefs.edit().putString("search_history", old.append(']').toString()).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText box = main.findViewById(R.id.searchEditText);
        type(box, "k5");
        // Searching an existing term moves it to the front, giving k5, then k0 to k4 and k6 to
        // k19, still 20 terms.
        main.findViewById(R.id.searchButton).performClick();
        type(box, "new");
        main.findViewById(R.id.searchButton).performClick();
        String history = prefs.getString("search_history", "");
        // Adding new makes 21, so the oldest, k19, is dropped. new, k5, k0 to k4 and k6 to k18
        // make 1 + 1 + 5 + 13 = 20.
        assertTrue(history, history.startsWith("[\"new\",\"k5\",\"k0\",\"k1\",\"k2\",\"k3\",\"k4\",\"k6\""));
        assertTrue(history, history.endsWith("\"k17\",\"k18\"]"));
        // Counting by commas works because no term contains one.
        assertEquals(20, history.split(",").length);
    }

    // Up to 16 hot terms shown as buttons; a tap fills the box and searches; a failure toasts.
    @Test
    public void hotSearchesShowAndSearchOnTap() throws Exception {
        json("/api/app/hot", "{\"code\":200,\"msg\":\"ok\",\"data\":[{\"value\":\"纪录片\"},{\"value\":\"Python\"}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView hot = main.findViewById(R.id.hotSearchRecyclerView);
        // The screen shows as many buttons as the API returns, here 2, not the 16 it asked for.
        waitUntil(() -> hot.getAdapter().getItemCount() == 2);
        assertEquals("16", sent("/api/app/hot").get(0).getRequestUrl().queryParameter("size"));
        // Each hot term's row view is the Button itself.
        Button second = (Button) row(hot, 1);
        assertEquals("Python", second.getText().toString());
        second.performClick();
        assertEquals("Python", ((EditText) main.findViewById(R.id.searchEditText)).getText().toString());
        assertEquals("Python", shadowOf(main).getNextStartedActivity().getStringExtra("search_keyword"));

        routes.put("/api/app/hot", r -> new MockResponse().setResponseCode(500));
        Robolectric.buildActivity(MainActivity.class).setup();
        // An HTTP 500 reaches the toast as the request layer's status message, after the 加载热搜失败
        // prefix.
        waitUntil(() -> toast("加载热搜失败: 请求失败，状态码: 500"));

        routes.put("/api/app/hot", r -> new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        Robolectric.buildActivity(MainActivity.class).setup();
        // A dropped connection gives another message after the same prefix. Excluding the 500 text
        // makes sure the toast is new and not left over from the previous screen.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载热搜失败: ")
                && !toast("加载热搜失败: 请求失败，状态码: 500"));
    }

    // The announcement for this version shows; empty text or a failure hides it.
    @Test
    public void announcementShowsTextAndHidesWhenEmptyOrFailed() throws Exception {
        json("/api/app/announcement", "{\"code\":200,\"msg\":\"ok\",\"data\":\"欢迎使用易搜\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View layout = main.findViewById(R.id.announcementLayout);
        waitUntil(() -> layout.getVisibility() == View.VISIBLE);
        assertEquals("欢迎使用易搜", ((TextView) main.findViewById(R.id.announcementText)).getText().toString());
        assertEquals("v2.0", sent("/api/app/announcement").get(0).getRequestUrl().queryParameter("version"));

        // Empty data and an unparseable body must both end with the layout hidden.
        for (String body : new String[] {"{\"code\":200,\"msg\":\"ok\",\"data\":\"\"}", "not json"}) {
            CountDownLatch gate = new CountDownLatch(1);
            gated("/api/app/announcement", gate, body);
            MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
            View shown = next.findViewById(R.id.announcementLayout);
            // Forced visible while the answer waits at the gate, so the later GONE can only come
            // from handling the response.
            shown.setVisibility(View.VISIBLE);
            gate.countDown();
            waitUntil(() -> shown.getVisibility() == View.GONE);
        }
    }

    // Page 1 with the count and rows, filters re-query with from, paging stops at the total.
    @Test
    public void resultsShowRowsFilterAndPageUntilTotal() throws Exception {
        // page2 holds the first page-2 request, which then fails with 503. The other latch holds
        // the filtered search for 合集 until the test releases it.
        CountDownLatch page2 = new CountDownLatch(1);
        CountDownLatch ali = new CountDownLatch(1);
        routes.put("/api/app/search", r -> {
            // Read per request, so once page2 has been counted down, later page-2 requests are
            // answered normally.
            boolean firstPage2 = "2".equals(r.getRequestUrl().queryParameter("pageNum")) && page2.getCount() > 0;
            boolean old = "ali".equals(r.getRequestUrl().queryParameter("from"))
                    && "合集".equals(r.getRequestUrl().queryParameter("name"));
            try {
                (firstPage2 ? page2 : old ? ali : new CountDownLatch(0)).await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (firstPage2) return new MockResponse().setResponseCode(503);
            if ("2".equals(r.getRequestUrl().queryParameter("pageNum"))) return ok(page(12, items(10, 12)));
            // The filtered answer reports a total of 1, which would change the count text if it
            // were ever shown.
            return ok(page(old ? 1 : 12, items(0, 10)));
        });
        // Saved before the screen starts, so the first search already carries the token in the
        // satoken header.
        ApiUtils.saveToken(RuntimeEnvironment.getApplication(), "tok-1");
        SearchResultActivity activity = results("合集");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() >= 10);
        // The count text uses the total, 12, not the 10 rows received.
        assertEquals("共找到 12 个结果", ((TextView) activity.findViewById(R.id.resultCountText)).getText().toString());
        RecordedRequest first = sent("/api/app/search").get(0);
        assertEquals("合集", first.getRequestUrl().queryParameter("name"));
        assertEquals("1", first.getRequestUrl().queryParameter("pageNum"));
        // With no filter chosen, the request has no from parameter at all.
        assertEquals(null, first.getRequestUrl().queryParameter("from"));
        assertEquals("tok-1", first.getHeader("satoken"));
        View row = row(list, 0);
        // The font tag markup is gone from the shown name.
        assertEquals("资源合集0", ((TextView) row.findViewById(R.id.itemName)).getText().toString());
        assertEquals("夸克", ((TextView) row.findViewById(R.id.itemFrom)).getText().toString());
        assertEquals("分享者: 小林", ((TextView) row.findViewById(R.id.itemCreator)).getText().toString());
        assertEquals("分享时间: 2024-03-01 10:12:00", ((TextView) row.findViewById(R.id.itemTime)).getText().toString());

        // Near the end the next page loads with a loading row; at the total paging stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Bringing row 9, the last of the ten, into view starts the next page.
        list.scrollToPosition(9);
        row(list, 9);
        waitUntil(() -> sent("/api/app/search").size() == 2);
        assertEquals("2", sent("/api/app/search").get(1).getRequestUrl().queryParameter("pageNum"));
        // Eleven items: the ten rows plus the loading row while page 2 is held.
        assertEquals(11, list.getAdapter().getItemCount());
        // A failed page is asked for again, not skipped.
        page2.countDown();
        waitUntil(() -> toast("请求失败，状态码: 503"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(list, 9);
        // Reaching the end again sends pageNum 2 a second time, as the third search request.
        waitUntil(() -> sent("/api/app/search").size() == 3);
        assertEquals("2", sent("/api/app/search").get(2).getRequestUrl().queryParameter("pageNum"));
        // 12 = 10 + 2 rows, and the loading row is gone.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        list.scrollToPosition(11);
        row(list, 11);
        list.scrollBy(0, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(200);
        // Scrolling past row 11 sends nothing more, because 12 rows match the total. The real
        // sleep gives any stray request time to arrive before the count is checked.
        assertEquals(3, sent("/api/app/search").size());

        // 阿里 re-queries page 1 with from=ali and is highlighted.
        RecyclerView filters = activity.findViewById(R.id.filterRecyclerView);
        // Position 2 of the filter list starts the filtered request, which the second latch holds.
        row(filters, 2).findViewById(R.id.filterButton).performClick();
        waitUntil(() -> sent("/api/app/search").size() == 4);
        assertEquals("ali", sent("/api/app/search").get(3).getRequestUrl().queryParameter("from"));
        // Only the chosen filter is selected, and position 0 no longer is.
        assertTrue(row(filters, 2).findViewById(R.id.filterButton).isSelected());
        assertFalse(row(filters, 0).findViewById(R.id.filterButton).isSelected());

        // While that page is still loading, the keyboard action searches again with the box's text,
        // and the late 阿里 answer is not shown.
        EditText box = activity.findViewById(R.id.searchEditText);
        type(box, "新词");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The new keyword's search goes out while the filtered request is still held.
        waitUntil(() -> sent("/api/app/search").size() == 5);
        assertEquals("新词", sent("/api/app/search").get(4).getRequestUrl().queryParameter("name"));
        TextView count = activity.findViewById(R.id.resultCountText);
        waitUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ali.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Once released, the filtered answer with its total of 1 arrives late, yet the count still
        // reads 12, so the answer to the replaced search is not shown.
        assertEquals("共找到 12 个结果", count.getText().toString());

        // Empty box toasts; back closes.
        type(activity.findViewById(R.id.searchEditText), " ");
        activity.findViewById(R.id.searchButton).performClick();
        // A box holding only a space is rejected on this screen too, with its own text.
        assertTrue(toast("请输入搜索关键词"));
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
    }

    // The results' error paths: HTTP error, bad JSON and network failure each toast.
    @Test
    public void resultsToastOnHttpErrorBadJsonAndNetworkFailure() throws Exception {
        routes.put("/api/app/search", r -> new MockResponse().setResponseCode(503));
        results("合集");
        // Each route change is followed by a fresh screen, so every toast comes from that screen's
        // first search.
        waitUntil(() -> toast("请求失败，状态码: 503"));
        json("/api/app/search", "<html>");
        results("合集");
        // An HTML body under a JSON content type fails parsing rather than the HTTP status check.
        waitUntil(() -> toast("数据解析失败"));
        routes.put("/api/app/search", r -> new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        results("合集");
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络请求失败"));
    }

    // A tap asks for the share link; 200 shows it with copy, open and close.
    @Test
    public void shareLinkDialogCopiesOpensAndCloses() throws Exception {
        // The second item has no url field, which exercises the invalid-link path.
        json("/api/app/search", page(2, items(0, 1) + ",{\"name\":\"无链接\",\"from\":\"ali\"}"));
        json("/api/app/getUrl", "{\"code\":200,\"msg\":\"ok\",\"data\":\"https://pan.quark.example/s/q1\"}");
        SearchResultActivity activity = results("合集");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.shareUrlText) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The link request carries the tapped row's url, u0.
        assertEquals("u0", sent("/api/app/getUrl").get(0).getRequestUrl().queryParameter("url"));
        assertEquals("https://pan.quark.example/s/q1",
                ((TextView) dialog.findViewById(R.id.shareUrlText)).getText().toString());
        dialog.findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the link on the clipboard as its first item.
        assertEquals("https://pan.quark.example/s/q1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Button open = dialog.findViewById(R.id.openButton);
        assertEquals("打开夸克网盘", open.getText().toString());
        open.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Open starts a view intent on the link itself.
        assertEquals("https://pan.quark.example/s/q1", browser.getDataString());
        dialog.findViewById(R.id.closeButton).performClick();
        assertFalse(dialog.isShowing());

        // A row without url; another code shows msg; a failure toasts.
        row(list, 1).performClick();
        // A row without url is rejected at once, before any request.
        assertTrue(toast("链接无效"));
        json("/api/app/getUrl", "{\"code\":404,\"msg\":\"资源不存在\",\"data\":null}");
        row(list, 0).performClick();
        // A non-200 code such as 404 toasts the API's msg.
        waitUntil(() -> toast("资源不存在"));
        routes.put("/api/app/getUrl", r -> new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        row(list, 0).performClick();
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取链接失败: "));
    }

    // The share link's 205 path: the code dialog checks 4 digits, shows the API's msg, saves the token.
    @Test
    public void code205AsksForFourDigitCodeAndSavesToken() throws Exception {
        json("/api/app/search", page(1, items(0, 1)));
        // getUrl answers 205 unless the request carries satoken tok-9, so the code dialog keeps
        // appearing until login succeeds.
        routes.put("/api/app/getUrl", r -> ok("tok-9".equals(r.getHeader("satoken"))
                ? "{\"code\":200,\"msg\":\"ok\",\"data\":\"https://pan.quark.example/s/q1\"}"
                : "{\"code\":205,\"msg\":\"请先输入验证码\",\"data\":null}"));
        // Login succeeds only for code 2468 and returns tok-9 in tokenValue; any other code gets
        // 401 with a msg.
        routes.put("/api/app/login", r -> ok("2468".equals(r.getRequestUrl().queryParameter("code"))
                ? "{\"code\":200,\"msg\":\"ok\",\"data\":{\"tokenValue\":\"tok-9\"}}"
                : "{\"code\":401,\"msg\":\"验证码错误\",\"data\":null}"));
        SearchResultActivity activity = results("合集");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.codeInput) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.codeInput);
        for (String bad : new String[] {"", "12a4"}) {
            code.setText(bad);
            dialog.findViewById(R.id.submitButton).performClick();
            // Empty and non-digit input are both rejected inside the dialog.
            assertTrue(bad, toast("请输入4位数字验证码"));
        }
        // Neither rejected input reached the server.
        assertTrue(sent("/api/app/login").isEmpty());
        code.setText("1357");
        dialog.findViewById(R.id.submitButton).performClick();
        waitUntil(() -> toast("验证码错误"));
        // A wrong code keeps the dialog open and stores no token.
        assertTrue(dialog.isShowing());
        assertEquals(null, ApiUtils.getToken(activity));
        code.setText("2468");
        dialog.findViewById(R.id.submitButton).performClick();
        waitUntil(() -> !dialog.isShowing());
        // The token from tokenValue is saved and the dialog closes.
        assertEquals("tok-9", ApiUtils.getToken(activity));

        // With the token saved the same tap gets the link; 取消 closes a code dialog.
        row(list, 0).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.shareUrlText) != null);
        // The retried link request carries the saved token, so it gets 200.
        assertEquals("tok-9", sent("/api/app/getUrl").get(1).getHeader("satoken"));
        // An empty token counts as none, so the next tap gets 205 again.
        ApiUtils.saveToken(activity, "");
        row(list, 0).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.codeInput) != null);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.cancelButton).performClick();
        assertFalse(again.isShowing());
        // The third link request is still on record; cancelling only closes the dialog.
        assertNotNull(sent("/api/app/getUrl").get(2));
    }
}
