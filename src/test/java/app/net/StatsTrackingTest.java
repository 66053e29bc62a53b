package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.eltevel.yiso.MainActivity;
import com.eltevel.yiso.R;
import com.eltevel.yiso.UserAgreementActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Page visits and click events, through the app's own screens as YisoApplication starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTrackingTest {

    @Before
    public void setUp() {
        // The screens' API calls go to a closed loopback port and fail quietly.
        System.setProperty("yiso.api", "http://127.0.0.1:1");
        RuntimeEnvironment.getApplication().getSharedPreferences("yiso_prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("agreement_accepted", true).commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("yiso.api");
    }

    // The first page starts the session; each page that leaves is recorded with its times.
    @Test
    public void pageVisitsAreRecorded() throws Exception {
        SessionRecord record = StatsManager.getInstance().sessionState.record;
        int before = record.pages.length();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(record.startTime > 0);
        main.pause();
        Robolectric.buildActivity(UserAgreementActivity.class).setup().pause();

        assertEquals(before + 2, record.pages.length());
        JSONObject page = record.pages.getJSONObject(before);
        assertEquals(MainActivity.class.getName(), page.getString("n"));
        assertTrue(page.getLong("s") >= record.startTime && page.getLong("e") >= page.getLong("s"));
        assertEquals(UserAgreementActivity.class.getName(), record.pages.getJSONObject(before + 1).getString("n"));
        // the pending batch's page record is the session record
        JSONObject pr = EventBatch.instance.pageRecords.getJSONObject(0);
        assertEquals(record.startTime, pr.getLong("s"));
        assertEquals(before + 2, pr.getJSONArray("p").length());
    }

    // Clicks on a real view fill the batch until it is written with its header.
    @Test
    public void clicksEndInWrittenBatch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = activity.findViewById(R.id.searchButton);
        // an attribute makes every click its own event, so the batch grows fast
        button.setTag(-96000, Collections.singletonMap("note", new String(new char[1000]).replace('\0', 'x')));
        File dir = activity.getFilesDir();
        int clicks = 0;
        while (batchFiles(dir).length == 0 && clicks < 400) {
            EventTracker.trackClick(button, true, activity);
            shadowOf(Looper.getMainLooper()).idle();
            clicks++;
        }

        File[] files = batchFiles(dir);
        assertEquals(1, files.length);
        JSONObject batch = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
        assertEquals("YOUR_APP_KEY", batch.getJSONObject("he").getString("k"));
        assertEquals("YOUR_APP_KEY", ((StorageWriter) ServiceLocator.getInstance().delegate).appKey);
        JSONArray events = batch.getJSONArray("ev");
        assertTrue(events.length() > 100 && events.length() < clicks);
        assertEquals(MainActivity.class.getName(), events.getJSONObject(0).getString("py"));
        assertEquals(StatsManager.getInstance().sessionState.record.startTime,
                batch.getJSONArray("pr").getJSONObject(0).getLong("s"));
        // the new batch holds the click that overflowed, and its byte count is its size
        EventBatch pending = EventBatch.instance;
        assertEquals(1, pending.events.length());
        assertTrue(pending.byteCount > 1000 && pending.byteCount < 184320);
        assertTrue(StatsManager.getInstance().sessionState.cacheTime > 0);
        assertEquals(MainActivity.class.getName(), ViewMonitor.instance.lastPage);
    }

    private static File[] batchFiles(File dir) {
        File[] files = dir.listFiles((d, name) -> name.startsWith("__send_log_data_"));
        return files == null ? new File[0] : files;
    }
}
