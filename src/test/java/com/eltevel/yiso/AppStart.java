/*
 * Drives the app under Robolectric from its launcher activity, with run as the script. start
 * brings up each screen, next follows the intent the previous screen queued, click taps a view and
 * show captures the newest dialog. Each of these waits in settle, so network replies and
 * main-looper posts land before a screen is printed and saved. The shots counter is the only state
 * shared across calls, and it numbers the PNGs in capture order. Branches follow what the app
 * does: screens that finish at once are passed through, the agreement screen is accepted, and the
 * item-dialog steps run only when results appear.
 */
package com.eltevel.yiso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: start.sh runs this to start the app as its users do, against the API stand-in that
 * -Dyiso.api points at. It starts the manifest's launcher, follows the screens the app opens, prints
 * each screen's visible texts and saves a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Pre-incremented in save, so the first PNG is "1-...". Views of zero size are skipped and
     * take no number.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that resolves for the launcher intent. get(0) throws if the
        // manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity splash = start(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        Activity main = next(splash);
        // A screen that finished in onCreate has already queued the screen it hands off to, so
        // next is called once more to reach it.
        if (main.isFinishing()) {
            main = next(main);
        }
        if (main instanceof UserAgreementActivity) {
            click(main, R.id.agreeButton);
            main = next(main);
        }
        ((EditText) main.findViewById(R.id.searchEditText)).setText(System.getProperty("yiso.keyword", "电影"));
        click(main, R.id.searchButton);
        Activity results = next(main);
        RecyclerView list = results.findViewById(R.id.recyclerView);
        if (list.getChildCount() > 0) {
            list.getChildAt(0).performClick();
            // The first tap on a row is expected to open a code-check dialog. If it has no
            // codeInput, the submit and share-link steps are skipped.
            Dialog dialog = show("code check");
            EditText codeInput = dialog.findViewById(R.id.codeInput);
            if (codeInput != null) {
                codeInput.setText(System.getProperty("yiso.code", "0000"));
                dialog.findViewById(R.id.submitButton).performClick();
                settle();
                // The same row is tapped again after the code is sent, and this time a share-link
                // dialog is expected.
                list.getChildAt(0).performClick();
                show("share link").findViewById(R.id.closeButton).performClick();
            }
        }
        click(main, R.id.settingsButton);
        next(main);
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Only create runs here. The later lifecycle steps depend on whether onCreate finished the
        // activity.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        Activity activity = controller.get();
        if (!activity.isFinishing()) {
            // A screen that finishes in onCreate (the agreement gate) is never resumed on a device.
            controller.start().postCreate(null).resume().visible();
        }
        settle();
        System.out.println("== " + type.getSimpleName());
        View decor = activity.getWindow().getDecorView();
        save(type.getSimpleName(), decor);
        print(decor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog from an earlier screen, so isShowing keeps only one
        // that is still on screen.
        if (dialog != null && dialog.isShowing()) {
            show(type.getSimpleName());
        }
        return activity;
    }

    private Activity next(Activity from) throws Exception {
        // Each call pops one queued intent. When nothing was queued, from is returned and run
        // carries on with the same screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            System.out.println("== " + from.getClass().getSimpleName() + " opened no screen (finishing: " + from.isFinishing() + ")");
            return from;
        }
        return start(intent);
    }

    private void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    private Dialog show(String name) throws Exception {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== dialog: " + name);
        // Spaces become underscores in the file name. A dialog must already be open, because
        // dialog is used unchecked.
        save(name.replace(' ', '_'), dialog.getWindow().getDecorView());
        print(dialog.getWindow().getDecorView());
        return dialog;
    }

    /** Lets the real HTTP calls to the stand-in finish and runs what they post. */
    private void settle() throws Exception {
        // 15 rounds of 100 ms give replies about 1.5 s to arrive. Each round runs what has been
        // posted to the main looper by then.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a whole hidden
        // subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void save(String name, View view) throws Exception {
        // A view that was never laid out has zero size, which createBitmap rejects, so nothing is
        // saved for it.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, (++shots) + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
