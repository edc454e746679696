/*
 * Robolectric tests of the download-and-install path against a local HttpServer. The server serves
 * a generated zip whose first 64 KB are passed through DownloadHelper.encrypt. Each test starts
 * install step 1 on a thread, as the notice does. waitFor then pumps the main looper until the tip
 * shows or a retry button appears. pauseMillis, cutFirstAt and chunked shape the response, and
 * ranges records every Range header so tests can tell a fresh download from a resumed one.
 */
package com.dalmeria.yuzu;

import static com.dalmeria.yuzu.SplashActivityTest.putGameData;
import static com.dalmeria.yuzu.SplashActivityTest.tipShown;
import static com.dalmeria.yuzu.SplashActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The test asset game_info points at http://127.0.0.1:47391/game.zip, 70124 bytes: the zip that gameZip() makes
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Payload of the single zip entry. It is filled in setUp with a fixed seed, so every run
     * serves the same bytes.
     */
    private final byte[] data = new byte[70000];
    private byte[] served;
    /**
     * Filled on the server thread and read by the test thread, hence the copy-on-write list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Applies only to the first request. MAX_VALUE means the response is never cut.
     */
    private volatile int cutFirstAt = Integer.MAX_VALUE;
    /**
     * Volatile because tests set these knobs while the server thread reads them.
     */
    private volatile long pauseMillis;
    /**
     * When set, the response length is sent as 0, which makes HttpServer use chunked encoding with
     * no Content-Length.
     */
    private volatile boolean chunked;
    private HttpServer server;
    private SplashActivity activity;

    @Before
    public void setUp() throws IOException {
        new Random(7).nextBytes(data);
        byte[] zip = gameZip();
        // Stored entries keep the archive size independent of content, so only the 70000-byte
        // length fixes the 70124 bytes the game_info asset expects.
        assertEquals(70124, zip.length);
        // the server holds the zip with its first 64 KB encrypted
        served = zip.clone();
        // Only bytes 0 to 65535 are replaced. Everything past 64 KB is served as plain zip bytes.
        System.arraycopy(DownloadHelper.encrypt(Arrays.copyOf(zip, 65536)), 0, served, 0, 65536);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47391), 0);
        server.createContext("/game.zip", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            // Keeps only the digits of the header, so bytes=30000- gives a start offset of 30000.
            int from = Integer.parseInt(range.replaceAll("\\D", ""));
            // The first request stops at cutFirstAt. Later requests always run to the end, so with
            // a cut at 40000 the first body is bytes 0 to 39999 and the retry asks from 40000.
            int to = ranges.size() == 1 ? Math.min(cutFirstAt, served.length) : served.length;
            // Uses 200 for a request from 0 and 206 for a resumed one. The declared length is
            // always the full remainder, so a cut body falls short of it.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, chunked ? 0 : served.length - from);
            // a response cut short throws on close, and the server drops the connection
            try (OutputStream out = exchange.getResponseBody()) {
                // Two halves with a flush and a pause between them let tests watch progress
                // mid-download. For example, from 0 to 70124 splits at 35062.
                int half = (from + to) / 2;
                out.write(served, from, half - from);
                out.flush();
                pause();
                out.write(served, half, to - half);
            }
        });
        server.start();
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadShowsProgressDecryptsHeaderUnpacksAndFinishes() throws Exception {
        // A 900 ms pause keeps the progress dialog up long enough for the first waitFor to catch
        // it showing.
        pauseMillis = 900;
        install();
        waitFor(() -> activity.mDownloadProgressDialog != null);
        DownloadProgressDialog dialog = activity.mDownloadProgressDialog;
        assertTrue(dialog.dialog.isShowing());

        waitFor(SplashActivityTest::tipShown);
        assertFalse(dialog.dialog.isShowing());
        // At least 50 percent, because half the body arrives before the pause. The total reads
        // 68.5 KB, which is 70124 / 1024 to one decimal place.
        assertTrue(dialog.progressText.getText().toString().matches("([5-9]\\d|100)%"));
        assertTrue(dialog.sizeText.getText().toString().matches("\\d+\\.\\d KB/68\\.5 KB"));
        assertUnpacked();
        // A single request from 0 shows that nothing was resumed or retried.
        assertEquals(Arrays.asList("bytes=0-"), ranges);
    }

    @Test
    public void partialDownloadResumesWithRange() throws Exception {
        // A saved partial file of 30000 served bytes must make the install resume with a Range
        // from 30000, not start over.
        try (FileOutputStream out = new FileOutputStream(saveFile())) {
            out.write(served, 0, 30000);
        }
        install();
        waitFor(SplashActivityTest::tipShown);
        assertEquals(Arrays.asList("bytes=30000-"), ranges);
        assertUnpacked();
    }

    @Test
    public void chunkedDownloadWithoutLengthCompletes() throws Exception {
        chunked = true;
        install();
        waitFor(SplashActivityTest::tipShown);
        assertUnpacked();
    }

    @Test
    public void corruptArchiveIsDeletedAndRetryDownloadsItAgain() throws Exception {
        served[68000] ^= 1; // past the encrypted header, so the entry's CRC fails
        install();
        // Waits for the failure state: the dialog still up with retry shown.
        waitFor(() -> activity.mDownloadProgressDialog != null && activity.mDownloadProgressDialog.isShowing
                && activity.mDownloadProgressDialog.reTryButton.getVisibility() == View.VISIBLE);
        // The broken archive is already gone, so a retry cannot resume from it.
        assertFalse(saveFile().exists());
        assertFalse(tipShown());

        // Restores the byte so the retry serves a valid zip.
        served[68000] ^= 1;
        activity.mDownloadProgressDialog.reTryButton.performClick();
        waitFor(SplashActivityTest::tipShown);
        // Both requests start at 0, which confirms the retry downloaded the whole file again.
        assertEquals(Arrays.asList("bytes=0-", "bytes=0-"), ranges);
        assertUnpacked();
    }

    @Test
    public void corruptSavedArchiveIsDownloadedAgain() throws Exception {
        byte[] zip = served.clone();
        // Applies encrypt again to the served header. encrypt undoes itself, as DownloadHelperTest
        // checks, so this rebuilds a full plain zip, and the next line breaks its entry.
        System.arraycopy(DownloadHelper.encrypt(Arrays.copyOf(served, 65536)), 0, zip, 0, 65536);
        zip[68000] ^= 1;
        Files.write(saveFile().toPath(), zip);
        install();
        waitFor(SplashActivityTest::tipShown);
        // A fresh request from 0, not a resume past the full length, shows the unusable saved file
        // was discarded.
        assertEquals(Arrays.asList("bytes=0-"), ranges);
        assertUnpacked();
    }

    @Test
    public void gameDirWithFilesSkipsDownload() throws Exception {
        putGameData(activity);
        install();
        waitFor(SplashActivityTest::tipShown);
        // With data already present, step 1 reaches the tip without a request or a progress
        // dialog.
        assertTrue(ranges.isEmpty());
        assertNull(activity.mDownloadProgressDialog);
    }

    @Test
    public void shortDownloadFailsThenRetryCompletes() throws Exception {
        cutFirstAt = 40000;
        install();
        waitFor(() -> activity.mDownloadProgressDialog != null
                && activity.mDownloadProgressDialog.reTryButton.getVisibility() == View.VISIBLE);
        DownloadProgressDialog dialog = activity.mDownloadProgressDialog;
        // While failed, exit is hidden and only retry is offered.
        assertEquals(View.GONE, dialog.cancelButton.getVisibility());

        dialog.reTryButton.performClick();
        waitFor(SplashActivityTest::tipShown);
        // The retry resumes from the 40000 bytes already saved.
        assertEquals(Arrays.asList("bytes=0-", "bytes=40000-"), ranges);
        assertUnpacked();
    }

    @Test
    public void exitStopsDownloadAndFinishes() throws Exception {
        // A 1500 ms pause holds the download mid-way so the exit click lands during it.
        pauseMillis = 1500;
        install();
        waitFor(() -> activity.mDownloadProgressDialog != null && !ranges.isEmpty());
        DownloadHelper helper = activity.mDownloadHelper;

        // The click runs on the test thread, and its effects are checked at once with no looper
        // pumping.
        activity.mDownloadProgressDialog.cancelButton.performClick();

        assertFalse(helper.mDownloading);
        assertNull(activity.mDownloadHelper);
        assertTrue(activity.isFinishing());
        assertFalse(activity.mDownloadProgressDialog.dialog.isShowing());
        // Waits past the server pause, then drains the main looper so any late completion work
        // would show up before the checks.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tipShown());
        // No files directory means nothing was unpacked after exit.
        assertFalse(new File(activity.getExternalFilesDir(""), "files").exists());
    }

    private void pause() {
        try {
            Thread.sleep(pauseMillis);
        } catch (InterruptedException e) {
            // Keeps the interrupt status for the server thread after cutting the sleep short.
            Thread.currentThread().interrupt();
        }
    }

    // starts the install as the notice dialog does
    private void install() {
        new Thread(new InstallStepRunnable(activity, 1)).start();
    }

    private File saveFile() {
        return new File(activity.getExternalFilesDir(""), "game_save.zip");
    }

    private void assertUnpacked() throws IOException {
        // The entry game/data.bin must land under files/ with bytes identical to data.
        File unpacked = new File(activity.getExternalFilesDir(""), "files/game/data.bin");
        assertArrayEquals(data, Files.readAllBytes(unpacked.toPath()));
        // The saved archive must be gone after a successful unpack.
        assertFalse(saveFile().exists());
    }

    private byte[] gameZip() throws IOException {
        ZipEntry entry = new ZipEntry("game/data.bin");
        // A stored entry needs its size and CRC set before writing. This keeps the data
        // uncompressed and the archive size fixed.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(entry);
            zip.write(data);
        }
        return bytes.toByteArray();
    }
}
