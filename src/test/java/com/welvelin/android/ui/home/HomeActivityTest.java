/*
 * Robolectric tests of the Home screen against the Backend: each test may sign in, fork or delete
 * templates over HTTP with OkHttp, then open Home and poll with Backend.waitFor until its card
 * pager, empty layout, toasts or started intents show the expected state. A controller's pause and
 * resume make Home reload after server-side changes, and started intents are consumed in order by
 * nextStarted. The static connect helper links a printer by posting an EventBus event and waiting
 * for Home's status text. tearDown destroys every opened activity and clears the StickerHelper
 * singleton's extra spreadsheet path.
 */
package com.welvelin.android.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvelin.android.Backend;
import com.welvelin.android.GlobalConfig;
import com.welvelin.android.R;
import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.bean.TemplateInfo;
import com.welvelin.android.bean.UserInfo;
import com.welvelin.android.bean.WebTemplate;
import com.welvelin.android.device.BTDevice;
import com.welvelin.android.ui.drawing.AddTemplateActivity;
import com.welvelin.android.ui.drawing.DrawTemplateActivity;
import com.welvelin.android.ui.drawing.PrintManagerActivity;
import com.welvelin.android.ui.other.ScanActivity;
import com.welvelin.android.ui.setting.SettingActivity;
import com.welvelin.android.ui.template.TemplateActivity;
import com.welvelin.android.utils.FileUtils;
import com.welvelin.android.views.drawingsdk.utils.Remember;
import com.welvelin.android.views.drawingsdk.utils.StickerHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Each controller opened by open() is appended here for tearDown.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private HomeActivity home;

    @Before
    public void setUp() {
        Backend.start();
        // Granted before, as a user who already answered Home's first-run request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** EventBus and the editor's helper outlive a test. */
    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // The spreadsheet test leaves a path on this singleton; clearing it keeps later tests from
        // seeing that sheet.
        StickerHelper.getInstance().setExtraExcelPath(null);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // A null intent, as most tests pass, builds the activity with a default launch intent.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** A tap as a user makes it: more than the app's 500 ms (real time) after the last one, which it drops. */
    static void tap(View view) throws Exception {
        Backend.openTaps();
        view.performClick();
        // The click's posted work runs before the caller's next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String fork(UserInfo user, String templateId) throws Exception {
        // A GET with the user's token header; the reply body is parsed as TemplateInfo and the new
        // copy's template_id is returned, not the source id.
        okhttp3.Response reply = new OkHttpClient().newCall(new Request.Builder()
                .url(GlobalConfig.BASE_URL + "/api/template/fork?template_id=" + templateId)
                .header("token", user.token).build()).execute();
        return new Gson().fromJson(reply.body().string(), TemplateInfo.class).template_id;
    }

    private static void delete(UserInfo user, String templateId) throws Exception {
        // A DELETE with the token header; the reply is closed unread since only the side effect
        // matters.
        new OkHttpClient().newCall(new Request.Builder()
                .url(GlobalConfig.BASE_URL + "/api/template/delete?template_id=" + templateId)
                .header("token", user.token).delete().build()).execute().close();
    }

    private static Intent nextStarted(final Activity activity) throws Exception {
        // Polls until a start is queued, then getNextStartedActivity consumes it, so the following
        // call waits for the next start.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpensEditorWith(Intent started, String templateId) {
        // The editor must be DrawTemplateActivity with extra_key true, and the template comes
        // through Remember under json rather than the intent: its id must match and its data be
        // present.
        assertEquals(DrawTemplateActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("extra_key", false));
        WebTemplate template = Remember.getObject("json", WebTemplate.class);
        assertEquals(templateId, template.template_id);
        assertTrue(template.data != null);
    }

    private ViewPager cardsOnceLoaded(final int count) throws Exception {
        final ViewPager pager = home.findViewById(R.id.centerViewPager);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the first load, and the count must match exactly, so a
                // refresh is awaited until the list reaches the expected size.
                return pager.getAdapter() != null && pager.getAdapter().getCount() == count;
            }
        });
        return pager;
    }

    /** J6 */
    @Test
    public void myTemplatesShowAsCardsAndNoneShowsTheEmptyLayout() throws Exception {
        // A fresh sign-in with no templates yet, so Home first shows the empty layout and hides
        // the pager.
        UserInfo user = Backend.signIn("13900000601");
        ActivityController<HomeActivity> controller = open(HomeActivity.class, null);
        home = controller.get();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, home.findViewById(R.id.rootViewpager).getVisibility());

        fork(user, "1001");
        fork(user, "1003");
        // Pausing and resuming makes Home reload, so the two new forks appear as two cards.
        controller.pause().resume();
        cardsOnceLoaded(2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rootViewpager).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.emptyLayout).getVisibility());
    }

    /** J7 */
    @Test
    public void tappingACardOpensItsTemplateInTheEditor() throws Exception {
        String mine = fork(Backend.signIn("13900000701"), "1002");
        home = open(HomeActivity.class, null).get();
        ViewPager pager = cardsOnceLoaded(1);

        // The first card's page view, found by its position tag 0.
        tap(pager.findViewWithTag(0));
        Intent editor = nextStarted(home);
        assertOpensEditorWith(editor, mine);
        // Opening from a card leaves showPrintDialog unset, read here as false.
        assertFalse(editor.getBooleanExtra("showPrintDialog", false));
    }

    /** Links Home to a printer the way the printer manager asks for it (2439/2), over Robolectric's Bluetooth. */
    static void connect(final HomeActivity home, String name, String address) throws Exception {
        // Posts the event the manager sends and then waits until Home's status equals
        // print_connected formatted with the name.
        EventBus.getDefault().post(new BaseEvent(2439, 2, new BTDevice(name, address)));
        final String connected = home.getString(R.string.print_connected, name);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connected.equals(((TextView) home.findViewById(R.id.tvDeviceStatus)).getText().toString());
            }
        });
    }

    /** J8 */
    @Test
    public void aScannedCodeOpensItsTemplateAndAnUnknownCodeSaysNoneFound() throws Exception {
        Backend.signIn("13900000801");
        home = open(HomeActivity.class, null).get();
        ShadowActivity shadowHome = shadowOf(home);
        // The left toolbar button is expected to request only the camera permission.
        tap(home.findViewById(R.id.toolbarLeft));
        ShadowActivity.PermissionsRequest ask = shadowHome.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, ask.requestedPermissions);
        // The grant is delivered by calling the callback directly, after which Home is expected to
        // start ScanActivity.
        home.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowHome.getNextStartedActivity();
        // Cleared so nextStarted later sees only the editor start, not this scan intent.
        shadowHome.clearNextStartedActivities();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        ScanActivity scanner = open(ScanActivity.class, scan).get();
        assertEquals(home.getString(R.string.scan_code), ((TextView) scanner.findViewById(R.id.toolbarTitle)).getText().toString());
        ((TextView) scanner.findViewById(R.id.etScanCode)).setText("WL-ASSET-0042");
        tap(scanner.findViewById(R.id.tvConfirm));
        assertTrue(scanner.isFinishing());
        // The scanner's own result code and intent are handed back to Home as the result for the
        // scan request; the test expects template 1003 for the typed code.
        shadowHome.receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertOpensEditorWith(nextStarted(home), "1003");

        // A second result built by hand with an unknown code in SCAN_RESULT; the test expects only
        // a no_template_found toast and no started activity.
        shadowHome.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NO-SUCH-CODE"));
        final String none = home.getString(R.string.no_template_found);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(none);
            }
        });
        assertNull(shadowHome.getNextStartedActivity());
    }

    /** J9 */
    @Test
    public void thePrinterButtonOpensTheManagerUntilConnectedThenTheEditorsPrintDialog() throws Exception {
        String mine = fork(Backend.signIn("13900000901"), "1004");
        home = open(HomeActivity.class, null).get();
        cardsOnceLoaded(1);
        // Before any printer is linked, the printer button opens the manager.
        tap(home.findViewById(R.id.actionMachine));
        assertEquals(PrintManagerActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        connect(home, "BY-900", "00:11:22:33:09:01");
        // Once linked, the same button opens the editor on the only card, with showPrintDialog
        // true.
        tap(home.findViewById(R.id.actionMachine));
        Intent editor = nextStarted(home);
        assertOpensEditorWith(editor, mine);
        assertTrue(editor.getBooleanExtra("showPrintDialog", false));
    }

    /** J9 after mine changed elsewhere: the pages are rebuilt, and the button follows the page shown. */
    @Test
    public void thePrinterButtonFollowsMyTemplatesOnceTheyChange() throws Exception {
        UserInfo user = Backend.signIn("13900000902");
        String first = fork(user, "1001");
        String second = fork(user, "1003");
        ActivityController<HomeActivity> controller = open(HomeActivity.class, null);
        home = controller.get();
        // Linked before the cards load, so the printer button goes to the editor rather than the
        // manager.
        connect(home, "BY-900", "00:11:22:33:09:02");
        // The second page is selected, showing the second fork.
        cardsOnceLoaded(2).setCurrentItem(1);

        // With the second fork deleted and Home reloaded, one card is left, and the button is
        // expected to open the first even though page one had been selected.
        delete(user, second);
        controller.pause().resume();
        cardsOnceLoaded(1);
        tap(home.findViewById(R.id.actionMachine));
        assertOpensEditorWith(nextStarted(home), first);

        // With every fork deleted the empty layout shows, and the button only shows the
        // no_printable_template toast.
        delete(user, first);
        controller.pause().resume();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE;
            }
        });
        tap(home.findViewById(R.id.actionMachine));
        assertEquals(home.getString(R.string.no_printable_template), ShadowToast.getTextOfLatestToast());
    }

    /** J10 */
    @Test
    public void theLibraryNewLabelAndSettingsButtonsOpenTheirScreens() throws Exception {
        // No sign-in here; the three buttons are expected to open their screens regardless of
        // templates.
        home = open(HomeActivity.class, null).get();
        tap(home.findViewById(R.id.actionTemplate));
        assertEquals(TemplateActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        tap(home.findViewById(R.id.actionAdd));
        assertEquals(AddTemplateActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        tap(home.findViewById(R.id.toolbarRight));
        assertEquals(SettingActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    /** J11: a content URI is looked up under external storage; a file of the app's own is refused. */
    @Test
    public void aSpreadsheetOpenedFromAnotherAppIsCopiedToTheExcelCache() throws Exception {
        // A spreadsheet in the app's own files directory, opened through a file URI; the check at
        // the end expects it never to reach the cache.
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.xls");
        own.getParentFile().mkdirs();
        Files.write(own.toPath(), new byte[]{1});
        open(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(own)));

        byte[] sheet = "a sheet".getBytes(StandardCharsets.UTF_8);
        File shared = new File(Environment.getExternalStorageDirectory(), "Download/book.xls");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), sheet);
        // A content URI whose path after its root segment matches Download/book.xls under external
        // storage, where the sheet was just written.
        open(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.other.files/root/Download/book.xls")));
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The copy is awaited, since the cache path is only set once StickerHelper reports
                // an extra spreadsheet.
                return StickerHelper.getInstance().hasExtraExcel();
            }
        });

        // The cached copy keeps the source file name, and its path and bytes must match the shared
        // sheet.
        File cached = new File(FileUtils.getExcelCachePath(), "book.xls");
        assertEquals(cached.getPath(), StickerHelper.getInstance().getExtraExcelPath());
        assertArrayEquals(sheet, Files.readAllBytes(cached.toPath()));
        assertFalse(new File(FileUtils.getExcelCachePath(), "own.xls").exists());
    }
}
