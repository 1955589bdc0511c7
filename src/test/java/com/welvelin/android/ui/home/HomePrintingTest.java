/*
 * Robolectric tests that drive HomeActivity's Bluetooth link status and its print jobs. setUp
 * starts the backend, grants storage and location permissions and builds the activity; print tests
 * then start a Printer thread on the shadow socket for one address and link the activity to that
 * address. Each job starts when a test writes JPEG pages under the app's temp paths and posts a
 * BaseEvent carrying a PrintSetting on the default EventBus. A test waits for the result toast,
 * then compares the command lines the Printer recorded with the expected job. tearDown interrupts
 * the Printer and runs the activity down to destroy.
 */
package com.welvelin.android.ui.home;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welvelin.android.Backend;
import com.welvelin.android.R;
import com.welvelin.android.base.BaseEvent;
import com.welvelin.android.device.BTDevice;
import com.welvelin.android.ui.drawing.PrintSetting;
import com.welvelin.android.utils.FileUtils;
import com.welvelin.android.views.drawingsdk.utils.Remember;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static com.welvelin.android.ui.home.HomeActivityTest.connect;
import static com.welvelin.android.ui.home.HomeActivityTest.tap;
import static com.welvelin.android.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36 (Home's side of a link) and J37 (printing) against a printer stand-in on Robolectric's Bluetooth socket. */
@RunWith(RobolectricTestRunner.class)
public class HomePrintingTest {
    /**
     * Used both by the Printer's socket and by connectTo, so the app links to the device whose
     * socket the Printer is reading.
     */
    private static final String ADDRESS = "00:11:22:33:37:01";
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private Printer printer;

    /**
     * The printer: reads the commands the app sends (a BITMAP line is followed by its rows) and answers each
     * page with a 4-byte reply.
     */
    private static class Printer extends Thread {
        /**
         * Filled on the Printer thread and read from the test thread by sent(), which is why the
         * list is synchronized.
         */
        final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
        private final ShadowBluetoothSocket socket;
        /**
         * Written whole after every BITMAP's row bytes, so the app gets exactly one reply per page
         * sent.
         */
        private final String reply;

        /**
         * The RFCOMM socket is created for the given address with a random service UUID, and only
         * its Robolectric shadow is kept for reading and writing.
         */
        Printer(String address, String reply) throws IOException {
            BluetoothSocket shared = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    .createRfcommSocketToServiceRecord(UUID.randomUUID());
            socket = Shadow.extract(shared);
            this.reply = reply;
            // A daemon thread cannot keep the JVM alive while it sits blocked in read() after a
            // test has finished.
            setDaemon(true);
        }

        @Override
        public void run() {
            // The sink yields the bytes written to the socket's output stream, and the feeder
            // supplies what its input stream returns, so the app's writes are read here and the
            // replies reach the app.
            InputStream in = socket.getOutputStreamSink();
            OutputStream out = socket.getInputStreamFeeder();
            try {
                // Runs until readLine reports end of stream or a read throws.
                for (String line; (line = readLine(in)) != null; ) {
                    commands.add(line);
                    // A BITMAP line is followed by raw rows that are not newline-terminated, so
                    // they are skipped by count and never reach readLine.
                    if (line.startsWith("BITMAP ")) {
                        String[] size = line.split(" ");
                        int rows = Integer.parseInt(size[2]);
                        // Each row is packed 8 pixels per byte and rounded up: BITMAP 96 64 gives
                        // (96 + 7) / 8 = 12 bytes a row, 12 × 64 = 768 bytes; BITMAP 80 48 gives
                        // 10 × 48 = 480.
                        for (int left = (Integer.parseInt(size[1]) + 7) / 8 * rows; left > 0; left--) {
                            in.read();
                        }
                        // The reply goes out only after the whole page has been read.
                        out.write(reply.getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    }
                }
            } catch (IOException e) {
                // The test ended, or the app's writing side is gone.
            }
        }

        /**
         * Reads one line up to '\n', leaving out the newline itself. It returns null if the stream
         * ends first, and any partial line read before that is dropped.
         */
        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != '\n'; ) {
                if (b < 0) {
                    return null;
                }
                line.write(b);
            }
            return line.toString("US-ASCII");
        }
    }

    /**
     * The backend starts before the activity is built, and the permissions are granted first so
     * that setup() finds them already held.
     */
    @Before
    public void setUp() {
        Backend.start();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    @After
    public void tearDown() {
        // Null in the tests that never call connectTo.
        if (printer != null) {
            printer.interrupt();
        }
        // Taking the activity down to destroy keeps it from answering EventBus events posted by
        // later tests.
        controller.pause().stop().destroy();
    }

    private String status() {
        return ((TextView) home.findViewById(R.id.tvDeviceStatus)).getText().toString();
    }

    /**
     * Broadcasts an ACL disconnect for the given device, then idles the main looper so the
     * activity's receiver has run before the caller asserts.
     */
    private void dropLink(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        home.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Printer must be reading before the app links, or the first commands of a job would find
     * no reader.
     */
    private void connectTo(String reply) throws Exception {
        printer = new Printer(ADDRESS, reply);
        printer.start();
        connect(home, "BY-370", ADDRESS);
    }

    /**
     * The parent folder is created first because ImageIO does not create it.
     */
    private static void writeImage(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        // ImageIO.write returns false when it has no writer for the format; TYPE_INT_RGB has no
        // alpha, so the JPEG writer can encode it.
        assertTrue(ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file));
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The commands once the printer has read the given list's worth of them. */
    private List<String> sent(final List<String> expected) throws Exception {
        // Waits only for the count; an equality check against the copy returned below also fails
        // when extra commands have arrived by then.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return printer.commands.size() >= expected.size();
            }
        });
        // Copied so the caller's list stays fixed while the Printer thread keeps adding.
        return new ArrayList<>(printer.commands);
    }

    /**
     * Density 8 and speed 3 come out as the job's "DENSITY 2 8" and "SPEED 2 3" lines, and
     * paperType as "PAPERTYPE 2 <type>".
     */
    private static PrintSetting setting(int paperType, int copies, int pages) {
        PrintSetting setting = new PrintSetting();
        setting.paperType = paperType;
        setting.number = copies;
        setting.page = pages;
        setting.density = 8;
        setting.speed = 3;
        return setting;
    }

    /** J36 on Home (and J10's device name): the status follows the link, and only this printer's drop ends it. */
    @Test
    public void aLinkedPrinterShowsUntilItsOwnLinkDrops() throws Exception {
        assertEquals(home.getString(R.string.print_disconnected), status());
        // Linking through the shared helper stores the device name under LINKPRINTNAME, and
        // tapping the status shows that name as a toast.
        connect(home, "BY-360", "00:11:22:33:36:01");
        assertEquals("BY-360", Remember.getString("LINKPRINTNAME", ""));
        tap(home.findViewById(R.id.tvDeviceStatus));
        assertEquals("BY-360", ShadowToast.getTextOfLatestToast());

        // A drop reported for a different address leaves the status showing the linked printer.
        dropLink("00:11:22:33:36:02");
        assertEquals(home.getString(R.string.print_connected, "BY-360"), status());
        // Only a drop from the linked address clears the status and empties the stored name.
        dropLink("00:11:22:33:36:01");
        assertEquals(home.getString(R.string.print_disconnected), status());
        assertEquals("", Remember.getString("LINKPRINTNAME", ""));
    }

    /** J36: a printer that does not answer the link. */
    @Test
    public void aFailedLinkSaysSo() throws Exception {
        // The connect exception is set on a socket for the test address, so the app's attempt to
        // link to that device fails with it.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        ((ShadowBluetoothSocket) Shadow.extract(socket)).setConnectException(new IOException("refused"));
        socket.close();

        // A BTDevice with that address asks Home to link, and the failure is expected as the
        // connect_failed toast with the status and stored name unchanged.
        EventBus.getDefault().post(new BaseEvent(2439, 2, new BTDevice("BY-371", ADDRESS)));
        waitForToast(home.getString(R.string.connect_failed));
        assertEquals(home.getString(R.string.print_disconnected), status());
        assertEquals("", Remember.getString("LINKPRINTNAME", ""));
    }

    /** J37, one label (16385) on gap-sensing paper (32): the whole job around one BITMAP of the label's size. */
    @Test
    public void aLabelIsSentAsPrinterCommandsAndItsOkReported() throws Exception {
        connectTo("OK\r\n");
        // Written where the single-label job reads its image; at 96×64 the Printer reads 768 row
        // bytes before replying.
        writeImage(new File(FileUtils.getFilePath("temp"), "print.jpg"), 96, 64);

        EventBus.getDefault().post(new BaseEvent(16385, 0, setting(32, 1, 1)));
        waitForToast(home.getString(R.string.print_image_progress_success, "1"));
        // Gap paper (32) wraps the bitmap in ADJUSTAUTO 81 and ADJUSTAUTO 80 and adds a LOCATION
        // line, while paper 16 uses ADJUST 1 10 after the page.
        List<String> job = Arrays.asList("DENSITY 2 8", "SPEED 2 3", "START", "PAPERTYPE 2 32", "ADJUSTAUTO 81",
                "BITMAP 96 64", "LOCATION 32 0", "ADJUSTAUTO 80", "STOP");
        assertEquals(job, sent(job));
    }

    /** J37: a reply other than "OK" reports the failed copy and sends no further copies. */
    @Test
    public void aReplyOtherThanOkStopsTheCopies() throws Exception {
        connectTo("ER\r\n");
        writeImage(new File(FileUtils.getFilePath("temp"), "print.jpg"), 96, 64);

        // Three copies are asked for, but the first "ER" reply should end the job after copy one.
        EventBus.getDefault().post(new BaseEvent(16385, 0, setting(16, 3, 1)));
        waitForToast(home.getString(R.string.print_image_progress_failed, "1"));
        List<String> firstCopy = Arrays.asList("DENSITY 2 8", "SPEED 2 3", "START", "PAPERTYPE 2 16", "BITMAP 96 64",
                "ADJUST 1 10");
        // Equality after six commands shows no second BITMAP and no STOP had arrived when the
        // commands were copied.
        assertEquals(firstCopy, sent(firstCopy));
        assertFalse(ShadowToast.showedToast(home.getString(R.string.print_image_progress_success, "1")));
    }

    /** J37, a folder of pages (16388) on marked paper (16): page by page, each answered, then the folder is cleared. */
    @Test
    public void aFolderOfPagesIsPrintedPageByPageThenCleared() throws Exception {
        connectTo("OK\r\n");
        String folder = FileUtils.getFilePath("temp/print_cache");
        writeImage(new File(folder, "print_0.jpg"), 80, 40);
        writeImage(new File(folder, "print_1.jpg"), 80, 48);

        // Two pages: 80×40 (400 row bytes) and 80×48 (480), each answered "OK" before the next is
        // sent.
        EventBus.getDefault().post(new BaseEvent(16388, 0, setting(16, 1, 2)));
        waitForToast(home.getString(R.string.print_images_progress_success, "1", "1"));
        waitForToast(home.getString(R.string.print_images_progress_success, "1", "2"));
        List<String> job = Arrays.asList("DENSITY 2 8", "SPEED 2 3", "START", "PAPERTYPE 2 16", "BITMAP 80 40",
                "ADJUST 1 10", "BITMAP 80 48", "ADJUST 1 10", "STOP");
        assertEquals(job, sent(job));
        // The cache folder is expected to be deleted once the job ends, and this waits until it is
        // gone.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new File(FileUtils.getAppFilesPath() + "temp/print_cache").exists();
            }
        });
    }

    /** J37: copies of a folder of pages go out as one job, started before the first page and stopped after the last. */
    @Test
    public void copiesOfAFolderOfPagesAreOneJob() throws Exception {
        connectTo("OK\r\n");
        String folder = FileUtils.getFilePath("temp/print_cache");
        writeImage(new File(folder, "print_0.jpg"), 80, 40);
        writeImage(new File(folder, "print_1.jpg"), 80, 48);

        // Two copies of two pages: four BITMAPs between one START and one STOP, with ADJUST 1 10
        // after each page.
        EventBus.getDefault().post(new BaseEvent(16388, 0, setting(16, 2, 2)));
        waitForToast(home.getString(R.string.print_images_progress_success, "2", "2"));
        List<String> job = Arrays.asList("DENSITY 2 8", "SPEED 2 3", "START", "PAPERTYPE 2 16",
                "BITMAP 80 40", "ADJUST 1 10", "BITMAP 80 48", "ADJUST 1 10",
                "BITMAP 80 40", "ADJUST 1 10", "BITMAP 80 48", "ADJUST 1 10", "STOP");
        assertEquals(job, sent(job));
    }
}
