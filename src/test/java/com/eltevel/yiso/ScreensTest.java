package com.eltevel.yiso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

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
 * The screens without the API: each clicks the real buttons, then checks the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private MockWebServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // MainActivity's hot search and announcement calls go to a loopback stand-in that answers 404.
        server = new MockWebServer();
        for (int i = 0; i < 20; i++) {
            server.enqueue(new MockResponse().setResponseCode(404));
        }
        server.start();
        String url = server.url("/").toString();
        System.setProperty("yiso.api", url.substring(0, url.length() - 1));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("yiso_prefs", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("yiso.api");
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Object owner, int id) {
        View view = owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id);
        view.performClick();
        idle();
    }

    private static Class<?> started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static int drawableId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // Made cancelable here so that only the dialog's key listener can keep it open.
    private static boolean eatsBack(Dialog dialog) {
        dialog.setCancelable(true);
        boolean down = dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        boolean up = dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        return down && up && dialog.isShowing();
    }

    // Without the flag MainActivity hands over to the agreement; 同意 saves it, 不同意 exits.
    @Test
    public void agreementGate() {
        MainActivity gated = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(UserAgreementActivity.class, started(gated));
        assertTrue(gated.isFinishing());

        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        assertEquals(AgreementUtils.getAgreementText(agreement),
                ((TextView) agreement.findViewById(R.id.agreementText)).getText().toString());
        click(agreement, R.id.disagreeButton);
        assertTrue(agreement.isFinishing());
        assertFalse(prefs.contains("agreement_accepted"));

        agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        click(agreement, R.id.agreeButton);
        assertTrue(prefs.getBoolean("agreement_accepted", false));
        assertEquals(MainActivity.class, started(agreement));
        assertTrue(agreement.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertNull(started(main));
    }

    // The old string set becomes JSON; the arrow expands and collapses; clear empties it.
    @Test
    public void searchHistory() {
        prefs.edit().putBoolean("agreement_accepted", true)
                .putStringSet("search_history", Collections.singleton("电影")).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("[\"电影\"]", prefs.getString("search_history", null));

        View section = main.findViewById(R.id.searchHistorySection);
        View list = main.findViewById(R.id.searchHistoryRecyclerView);
        ImageView arrow = main.findViewById(R.id.expandHistoryButton);
        assertEquals(View.VISIBLE, section.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        click(main, R.id.expandHistoryButton);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(R.drawable.ic_expand_less, drawableId(arrow));
        click(main, R.id.expandHistoryButton);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(R.drawable.ic_expand_more, drawableId(arrow));

        click(main, R.id.clearHistoryButton);
        assertEquals("[]", prefs.getString("search_history", null));
        assertEquals(View.GONE, section.getVisibility());
        assertEquals("搜索历史已清空", ShadowToast.getTextOfLatestToast());

        // Unreadable JSON is dropped once.
        prefs.edit().putString("search_history", "{bad").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(prefs.contains("search_history"));
    }

    // The settings button opens SettingsActivity.
    @Test
    public void settingsButton() {
        prefs.edit().putBoolean("agreement_accepted", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.settingsButton);
        assertEquals(SettingsActivity.class, started(main));
    }

    // Every settings item, the agreement dialog rules, and back.
    @Test
    public void settings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("当前版本 V 2.0", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());

        click(settings, R.id.item_share);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.app-site.example"));

        click(settings, R.id.item_fangmilu);
        Dialog fallback = ShadowDialog.getLatestDialog();
        click(fallback, R.id.btnOpen);
        assertEquals("https://www.app-site.example", shadowOf(settings).getNextStartedActivity().getDataString());
        assertFalse(fallback.isShowing());
        click(settings, R.id.item_fangmilu);
        fallback = ShadowDialog.getLatestDialog();
        click(fallback, R.id.btnClose);
        assertFalse(fallback.isShowing());

        // 用户协议: Back is eaten, 同意 closes.
        click(settings, R.id.item_agreement);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertEquals(AgreementUtils.getAgreementText(settings),
                ((TextView) agreement.findViewById(R.id.dialogContent)).getText().toString());
        assertTrue(eatsBack(agreement));
        click(agreement, R.id.btnAgree);
        assertFalse(agreement.isShowing());

        // 不同意 leads to the strict confirm dialog: Back is eaten, 确定 closes it.
        click(settings, R.id.item_agreement);
        agreement = ShadowDialog.getLatestDialog();
        click(agreement, R.id.btnDisagree);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(agreement.isShowing());
        assertTrue(confirm != agreement && confirm.isShowing());
        assertTrue(eatsBack(confirm));
        click(confirm, R.id.btnOk);
        assertFalse(confirm.isShowing());
        assertFalse(settings.isFinishing());

        click(settings, R.id.item_about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // 取消 in the confirm dialog exits the app.
        click(settings, R.id.item_agreement);
        click(ShadowDialog.getLatestDialog(), R.id.btnDisagree);
        click(ShadowDialog.getLatestDialog(), R.id.btnCancel);
        assertTrue(settings.isFinishing());

        SettingsActivity other = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(other, R.id.backButton);
        assertTrue(other.isFinishing());
    }
}
