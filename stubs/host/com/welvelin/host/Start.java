package com.welvelin.host;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import org.robolectric.annotation.Config;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (the README's start command), in place of an Android device: it starts the
 * backend stand-in, launches the launcher activity as Android would, then plays a plain-text file of user steps
 * (one a line, as the README lists them; "#" starts a comment). After each step it prints the activity in front, the
 * texts on screen and any toast or dialog text, and saves a PNG of the screen under target/screens/. It also starts
 * the activities the app starts and hands results back, turns Bluetooth on when asked, allows permission requests
 * and answers the system's picker, as the system would; a label printer (Printer) is at the other end of Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Printer.Adapter.class, Printer.Device.class, Printer.Link.class})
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
    private ShadowActivity.IntentForResult picker;
    private Activity pickerCaller;
    private long lastTap;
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
                    tap(find(line.substring(4).trim()));
                    break;
                case "touch":
                case "drag":
                    String[] at = line.split("\\s+");
                    int n = at.length - 2;
                    drag(find(at[1]), Float.parseFloat(at[2]), Float.parseFloat(at[3]),
                            Float.parseFloat(at[n]), Float.parseFloat(at[n + 1]));
                    break;
                case "select":
                    ((AdapterView<?>) find(words[1])).setSelection(Integer.parseInt(words[2]));
                    break;
                case "pick":
                    if (picker == null) {
                        throw new IllegalStateException("No picker open");
                    }
                    // The system picker hands back the picked file.
                    shadowOf(pickerCaller).receiveResult(picker.intent, Activity.RESULT_OK,
                            new Intent().setData(Uri.fromFile(new File(line.substring(5).trim()).getAbsoluteFile())));
                    picker = null;
                    break;
                case "printer":
                    Printer.power(words[1].equals("on"));
                    break;
                case "type":
                    ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "swipe":
                    ViewPager pager = (ViewPager) find(words[1]);
                    pager.setCurrentItem(pager.getCurrentItem() + (words.length > 2 && words[2].equals("back") ? -1 : 1), false);
                    break;
                case "back":
                    // A real Back key through the front window, so onKeyDown handlers and dialogs see it.
                    View window = windows().get(0);
                    long now = SystemClock.uptimeMillis();
                    window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                    window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
                    break;
                case "wait":
                    // Real time: the app's HTTP calls run on real threads.
                    long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                    while (System.currentTimeMillis() < end) {
                        Thread.sleep(50);
                        // The app's delayed work runs as the clock moves on with real time.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                        settle();
                        printToast();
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
        if (next != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.intent.getAction())) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(top()).receiveResult(next.intent, Activity.RESULT_OK, null);
            settle();
            return;
        }
        if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
            // The user taps Allow.
            String[] names = next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            shadowOf(top()).receiveResult(next.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            settle();
            return;
        }
        if (next != null && next.requestCode >= 0) {
            // Waits for a "pick" step.
            picker = next;
            pickerCaller = top();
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

    /** The front screen's windows, front first: its shown dialogs, newest first, then the activity's own. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == top()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        Collections.reverse(windows);
        windows.add(top().getWindow().getDecorView());
        return windows;
    }

    /** ID, ID#N (the Nth with that id) or "TEXT": shown views of the front window first. */
    private View find(String spec) {
        String text = spec.startsWith("\"") ? spec.substring(1, spec.length() - 1) : null;
        String[] idAndIndex = spec.split("#");
        int id = text != null ? 0 : top().getResources().getIdentifier(idAndIndex[0], "id", top().getPackageName());
        List<View> shown = new ArrayList<>();
        List<View> hidden = new ArrayList<>();
        for (View window : windows()) {
            collect(window, id, text, shown, hidden);
        }
        shown.addAll(hidden);
        int n = text == null && idAndIndex.length > 1 ? Integer.parseInt(idAndIndex[1]) : 1;
        if ((id == 0 && text == null) || shown.size() < n) {
            throw new IllegalArgumentException("No view " + spec + " on screen");
        }
        return shown.get(n - 1);
    }

    private void collect(View view, int id, String text, List<View> shown, List<View> hidden) {
        if (text != null ? view instanceof TextView && ((TextView) view).getText().toString().equals(text) : view.getId() == id) {
            (view.isShown() ? shown : hidden).add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, text, shown, hidden);
            }
        }
    }

    /**
     * A tap is a touch down and up at the view's centre, so item-touch listeners see it as well. A view scrolled out
     * of sight is scrolled into sight first, and taps come no closer together than the app's tap guards allow.
     */
    private void tap(View view) throws Exception {
        Thread.sleep(Math.max(0, lastTap + 600 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        if (view.getWidth() == 0 || !view.isShown()) {
            view.performClick();
            return;
        }
        if (!view.getLocalVisibleRect(new Rect())) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            settle();
        }
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Touches in the view's own coordinates: down at the first point, moves to the second, up there. */
    private void drag(View view, float x1, float y1, float x2, float y2) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x1, at[1] + y1, 0));
        for (int i = 1; i <= 10 && (x1 != x2 || y1 != y2); i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE,
                    at[0] + x1 + (x2 - x1) * i / 10, at[1] + y1 + (y2 - y1) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, at[0] + x2, at[1] + y2, 0));
    }

    private void report(String line) throws Exception {
        Activity activity = top();
        System.out.println("== step " + step + ": " + line);
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        List<View> windows = windows();
        for (View dialog : windows.subList(0, windows.size() - 1)) {
            System.out.println("dialog:");
            printTexts(dialog, "  ");
        }
        printToast();
        View root = windows.get(0);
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

    /** The latest toast, once; the waits look too, so the toasts of a print job show one by one. */
    private void printToast() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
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
