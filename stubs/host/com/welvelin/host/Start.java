package com.welvelin.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (the README's start command), in place of an Android device: it starts the
 * backend stand-in, launches the launcher activity as Android would, then plays a plain-text file of user steps
 * (one a line: "tap ID", "type ID TEXT", "swipe ID [back]", "back", "wait MS"; "#" starts a comment). After each
 * step it prints the activity in front, the texts on screen and any toast or dialog text, and saves a PNG of the
 * screen under target/screens/. It also starts the activities the app starts and hands results back, as the
 * system would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) throws Exception {
        // The test runs in Robolectric's own class loader: the steps file reaches it as a system property.
        System.setProperty("welvelin.steps", args.length > 0 ? args[0] : "");
        BackendServer backend = BackendServer.start(0);
        System.setProperty("welvelin.backend", "http://127.0.0.1:" + backend.port());
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private int toasts;
    private int step;

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        open(launcher, -1);
        report("launch");
        String steps = System.getProperty("welvelin.steps", "");
        // Read as the steps come, so that /dev/stdin lets a person answer what the app shows (an SMS code).
        BufferedReader reader = new BufferedReader(steps.isEmpty() ? new StringReader("")
                : new InputStreamReader(new FileInputStream(steps), StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+", 3);
            switch (words[0]) {
                case "tap":
                    tap(find(words[1]));
                    break;
                case "type":
                    ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "swipe":
                    ViewPager pager = (ViewPager) find(words[1]);
                    pager.setCurrentItem(pager.getCurrentItem() + (words.length > 2 && words[2].equals("back") ? -1 : 1), false);
                    break;
                case "back":
                    top().onBackPressed();
                    break;
                case "wait":
                    // Real time: the app's HTTP calls run on real threads.
                    long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                    while (System.currentTimeMillis() < end) {
                        Thread.sleep(50);
                        // The app's delayed work runs as the clock moves on with real time.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                        settle();
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown step: " + line);
            }
            settle();
            report(line);
        }
    }

    private void open(Intent intent, int requestCode) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
        settle();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs what is due on the main thread, starts the activities asked for and closes the finished ones. */
    private void settle() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null) {
            open(next.intent, next.requestCode);
            return;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing() || stack.size() == 1) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i).pause().stop().destroy();
            int requestCode = requestCodes.remove(i);
            if (wasTop) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                if (requestCode >= 0) {
                    shadowOf(below.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
                below.restart().resume();
            }
            settle();
            return;
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    private View find(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("No view with the id " + idName + " on screen");
        }
        return view;
    }

    /** A tap is a touch down and up at the view's centre, so item-touch listeners see it as well. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getWidth() == 0 || !view.isShown()) {
            view.performClick();
            return;
        }
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void report(String line) throws Exception {
        Activity activity = top();
        System.out.println("== step " + step + ": " + line);
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = root();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/step-" + step + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("png: " + file.getPath());
        }
        step++;
    }

    private void printTexts(View view, String indent) {
        // Views scrolled or paged out of sight are left out, as a person would not see them.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = "";
            try {
                id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            } catch (Resources.NotFoundException e) {
                // A view without an id of the app's: its text alone.
            }
            System.out.println(indent + id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
