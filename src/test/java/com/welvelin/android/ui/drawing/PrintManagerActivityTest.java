/*
 * Robolectric tests that drive the printer manager screen next to a live Home screen. setUp starts
 * the Backend, grants location and storage permissions and opens Home, and each test then sets the
 * shadow Bluetooth adapter on or off before opening the manager. Discovered printers reach the app
 * only as ACTION_FOUND broadcasts sent through Home by found(), and results are read back from the
 * manager's adapter data, its rendered rows and Home's status text. Every activity opened through
 * open() is kept in one shared list, and tearDown destroys each of them after the test.
 */
package com.welvelin.android.ui.drawing;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welvelin.android.Backend;
import com.welvelin.android.R;
import com.welvelin.android.bean.PrintCategory;
import com.welvelin.android.bean.RecordBean;
import com.welvelin.android.ui.home.HomeActivity;
import com.welvelin.android.utils.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J35 and J36: the printer manager lists what Home's discovery finds and asks Home to link the tapped printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintManagerActivityTest {
    /**
     * Each controller created by open() is appended here and never removed, so tearDown reaches
     * Home and the manager alike.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * The default adapter, whose shadow each test switches on or off before the manager is
     * created.
     */
    private BluetoothAdapter bluetooth;
    private HomeActivity home;
    private PrintManagerActivity manager;

    @Before
    public void setUp() {
        Backend.start();
        // Granted before Home is built below, so Home's creation already sees these permissions as
        // held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Home stays open for the whole test, because found() broadcasts through it and
        // homeStatus() reads its view.
        home = open(HomeActivity.class);
    }

    /** EventBus outlives a test: a screen left alive would still answer its events. */
    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : controllers) {
            // Pause, stop and destroy run in lifecycle order, for each controller in the order it
            // was opened.
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> type) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already resumed with its views inflated.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        controllers.add(controller);
        return controller.get();
    }

    private static void idle() {
        // Runs the main looper's pending tasks now, so receivers and click handlers finish before
        // the next assertion reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Discovery reports a device to Home's receiver. */
    private void found(String name, String address) {
        // A new shadow device is made per call, so reporting one address twice gives two distinct
        // device objects with equal addresses.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        home.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
    }

    /** The list as shown: group titles, each followed by its rows. */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        RecyclerView list = manager.findViewById(R.id.recyclerView);
        // getData is the adapter's backing list, and each entry is cast to PrintCategory, so
        // headings and printer rows are both read from its name field.
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            names.add(((PrintCategory) item).name);
        }
        return names;
    }

    /** Taps a row, more than the app's 500 ms (real time) after the last tap, which it would drop. */
    private void tapRow(String name) throws Exception {
        Backend.openTaps();
        RecyclerView list = manager.findViewById(R.id.recyclerView);
        // Measuring and laying out in a 480 by 2000 frame makes the RecyclerView attach child
        // views; without it getChildCount is zero. A row placed below that height is not attached,
        // so it is not found and the AssertionError below is thrown.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            // The whole title text is compared, so callers pass the formatted string from row(),
            // not a bare printer name.
            if (name.equals(title.getText().toString())) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // The message lists the current names from rows(), so a failed lookup shows what the list
        // held.
        throw new AssertionError("no row " + name + " in " + rows());
    }

    private String row(String printer) {
        // Formats the printer name with the device_name string, as the list shows it, so
        // assertions don't depend on that string's wording.
        return manager.getString(R.string.device_name, printer);
    }

    private String homeStatus() {
        return ((TextView) home.findViewById(R.id.tvDeviceStatus)).getText().toString();
    }

    /** J35 */
    @Test
    public void bluetoothOffAsksToTurnItOnThenListsFoundPrintersAndLinkedOnes() throws Exception {
        // A printer saved and then marked linked before the manager opens, so it belongs under the
        // linked heading.
        DbHelper.getInstance().save("BY-350", "00:11:22:33:35:00", "no");
        DbHelper.getInstance().updateLinked("00:11:22:33:35:00");
        // With Bluetooth off at creation, the test expects a request to enable it and no discovery
        // yet.
        shadowOf(bluetooth).setEnabled(false);
        manager = open(PrintManagerActivity.class);
        ShadowActivity.IntentForResult ask = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertFalse(bluetooth.isDiscovering());

        // The adapter is turned on before RESULT_OK is delivered, the state the system would leave
        // after the user accepts.
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(manager).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(bluetooth.isDiscovering());
        // Four reports follow: BY-351, a longer name, a different prefix and a repeat of BY-351's
        // address; the assertion below expects only one row from all of them.
        found("BY-351", "00:11:22:33:35:01");
        found("BY-351-LE", "00:11:22:33:35:02");
        found("XY-351", "00:11:22:33:35:03");
        found("BY-351", "00:11:22:33:35:01");

        List<String> rows = rows();
        String discovered = manager.getString(R.string.printers_discovered);
        // The discovered heading is followed by exactly one row, BY-351, up to the end of the
        // list.
        assertEquals(Arrays.asList(discovered, row("BY-351")), rows.subList(rows.indexOf(discovered), rows.size()));
        assertEquals(manager.getString(R.string.current_linking_print), rows.get(0));
        // The linked printer's row must sit after the linked heading and before the discovered
        // heading.
        assertTrue(rows.indexOf(row("BY-350")) > rows.indexOf(manager.getString(R.string.printers_linked)));
        assertTrue(rows.indexOf(row("BY-350")) < rows.indexOf(discovered));
    }

    /** J35: a declined prompt closes the manager, with no search and no second prompt. */
    @Test
    public void aDeclinedBluetoothPromptClosesTheManager() throws Exception {
        shadowOf(bluetooth).setEnabled(false);
        manager = open(PrintManagerActivity.class);
        ShadowActivity.IntentForResult ask = shadowOf(manager).getNextStartedActivityForResult();
        // Cancelling the enable request is expected to finish the manager; idle() lets the result
        // handler run first.
        shadowOf(manager).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(manager.isFinishing());
        assertFalse(bluetooth.isDiscovering());
    }

    /** J36 */
    @Test
    public void tappingAPrinterLinksItAndHomeShowsItUntilTheLinkDrops() throws Exception {
        // Bluetooth is on from the start, so no enable request is made and discovery can report at
        // once.
        shadowOf(bluetooth).setEnabled(true);
        manager = open(PrintManagerActivity.class);
        found("BY-361", "00:11:22:33:36:11");

        tapRow(row("BY-361"));
        // Finishing is polled for instead of asserted straight after the tap.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        assertEquals(manager.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.print_connected, "BY-361"), homeStatus());
        // The first saved linked record carries the tapped address.
        assertEquals("00:11:22:33:36:11", DbHelper.getInstance().getAllLinked().get(0).getAddress());

        // A STATE_OFF broadcast to Home stands for the adapter being turned off, after which
        // Home's status is expected to read as disconnected.
        home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals(home.getString(R.string.print_disconnected), homeStatus());
    }

    /** J36: a failed link is reported and discovery starts again. */
    @Test
    public void aFailedLinkIsReportedAndTheSearchGoesOn() throws Exception {
        // Sets a connect exception on a socket for the address the test reports next, then closes
        // that socket; the test expects the later link attempt to that address to fail.
        BluetoothSocket socket = bluetooth.getRemoteDevice("00:11:22:33:36:21").createRfcommSocketToServiceRecord(UUID.randomUUID());
        ((ShadowBluetoothSocket) Shadow.extract(socket)).setConnectException(new IOException("refused"));
        socket.close();
        shadowOf(bluetooth).setEnabled(true);
        manager = open(PrintManagerActivity.class);
        found("BY-362", "00:11:22:33:36:21");

        tapRow(row("BY-362"));
        // Linking stopped the search; after the failure the manager asks Home to search again.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(manager.getString(R.string.connect_failed)) && bluetooth.isDiscovering();
            }
        });
        // After the failure the manager stays open, still lists the printer and Home still reads
        // as disconnected.
        assertFalse(manager.isFinishing());
        assertTrue(rows().contains(row("BY-362")));
        assertEquals(home.getString(R.string.print_disconnected), homeStatus());
    }
}
