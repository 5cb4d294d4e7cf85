/*
 * Drives UnsplashActivity under Robolectric against a local HTTP server on
 * LocalServer.DEFAULT_PORT. It covers the latest-photo list and its paging, search paging with its
 * empty, timeout and server-down rows, a body that is not JSON, picking and cancelling a download,
 * and the banner. Each test builds the screen with start(), either after Packs.startServer() or
 * after opening its own socket or HttpServer on the same port, so only one listener holds that
 * port per test. waitFor polls while advancing the main looper, because Volley and FileDownloader
 * work on their own threads and post their results to it. tearDown stops the shared server and
 * drops FileDownloader's service binding, so the next test starts afresh.
 */
package com.privevel.postermaker.unsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonSyntaxException;
import com.privevel.postermaker.R;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import testsupport.Packs;

@RunWith(RobolectricTestRunner.class)
public class UnsplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startServerAndScreen; tests that open their own listener stop it themselves, so
     * tearDown skips a null here.
     */
    private LocalServer server;
    /**
     * Last screen built by start(); list, count, search and rowText all read it, so start() must
     * come first.
     */
    private UnsplashActivity activity;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        Packs.unbindDownloadService();
    }

    private UnsplashActivity startServerAndScreen() throws Exception {
        server = Packs.startServer();
        return start();
    }

    /** As the home screen starts it. */
    private UnsplashActivity start() {
        // setup() runs create, start, resume and visible, so the screen's views exist when this
        // returns.
        activity = Robolectric.buildActivity(UnsplashActivity.class, new Intent(app, UnsplashActivity.class)).setup().get();
        return activity;
    }

    /**
     * Polls every 20 ms, sleeping real time so worker threads progress, then advancing the paused
     * main looper and its clock by 20 ms so their posted results run. After the deadline it
     * asserts once more, so a condition that is still false fails the test; for seconds = 10 the
     * loop stops after about 10,000 ms of wall clock.
     */
    private static void waitFor(BooleanSupplier condition, int seconds) {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    private int count(int id) {
        // Counts every adapter row, footer and message rows included: with the server down the
        // latest list counts 1, its retry footer.
        return list(id).getAdapter().getItemCount();
    }

    private void search(String query) {
        // The search item exists only once the toolbar menu is inflated, hence the wait of up to 5
        // s; setQuery with submit true fires the query listener as a keyboard submit would.
        waitFor(() -> activity.toolbar.getMenu().findItem(R.id.action_search) != null, 5);
        ((SearchView) activity.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
    }

    private String rowText(int position) {
        // Null while that row is not laid out, which waitFor treats as "not yet"; the empty and
        // error messages show in the row's text_view.
        RecyclerView.ViewHolder holder = list(R.id.recyclerSearchView).findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.text_view)).getText().toString();
    }

    /** Volley's request threads alive in this run. */
    private static long requestThreads() {
        // Counts NetworkDispatcher threads across the whole JVM; earlier tests in the same run may
        // have left theirs alive, so callers compare a difference.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void latestPhotosLoadTheNextPageAsTheListScrolls() throws Exception {
        // Taken before the screen starts, so only threads this test adds are compared.
        long threads = requestThreads();
        startServerAndScreen();
        // The API gives at most 30 a page: 30 of the 36 photos, then the last 6.
        waitFor(() -> count(R.id.recyclerView) == 30, 10);
        // Showing the last of the first 30 rows is what brings in the next page: 30 + 6 = 36.
        list(R.id.recyclerView).scrollToPosition(29);
        waitFor(() -> count(R.id.recyclerView) == 36, 10);
        // The pages share one request queue: at most its four threads are new.
        assertTrue(requestThreads() - threads <= 4);
    }

    @Test
    public void searchPagesItsResultsThenShowsTheEmptyRow() throws Exception {
        startServerAndScreen();
        search("placeholder");
        // The query gives 36 results, paged like the latest list: 30 first, then 6 after
        // scrolling.
        waitFor(() -> count(R.id.recyclerSearchView) == 30, 10);
        list(R.id.recyclerSearchView).scrollToPosition(29);
        waitFor(() -> count(R.id.recyclerSearchView) == 36, 10);

        search("zebra");
        // A second query replaces the list, so it holds only the message row: count is 1, not 37.
        waitFor(() -> "No data found for : zebra".equals(rowText(0)), 10);
        assertEquals(1, count(R.id.recyclerSearchView));
    }

    @Test
    public void searchOfTwoWordsListsThePhotosWithBoth() throws Exception {
        startServerAndScreen();
        search("sunset sky");
        // Both words go out as one query; the server's data holds 3 photos matching them.
        waitFor(() -> count(R.id.recyclerSearchView) == 3, 10);
    }

    @Test
    public void searchThatTimesOutShowsTheErrorRow() throws IOException {
        // Accepts connections and never answers: Volley gives up after its retry (about 7.5 s).
        try (ServerSocket silent = new ServerSocket(LocalServer.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress())) {
            start();
            search("forest");
            // 15 s leaves room beyond Volley's roughly 7.5 s of timeout and retry.
            waitFor(() -> "Query time out, please try again!".equals(rowText(0)), 15);
        }
    }

    @Test
    public void serverDownLeavesTheRetryFooterAndAnEmptySearch() {
        // Nothing listens on the port, so every request fails.
        start();
        // The latest list keeps a single footer row with its retry button visible; its view holder
        // must exist before the button can be read.
        waitFor(() -> count(R.id.recyclerView) == 1 && list(R.id.recyclerView).findViewHolderForAdapterPosition(0) != null
                && list(R.id.recyclerView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_view_no_data).getVisibility() == View.VISIBLE, 10);
        search("forest");
        // A failed search leaves the search list empty, unlike the timeout, which shows an error
        // row.
        waitFor(() -> count(R.id.recyclerSearchView) == 0, 10);
    }

    @Test
    public void badJsonBodyIsThrownOnTheMainThread() throws IOException {
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), LocalServer.DEFAULT_PORT), 0);
        // The context "/" answers every path with the same HTML.
        bad.createContext("/", ex -> answer(ex, "<html>not json</html>"));
        bad.start();
        try {
            // The parse error is not routed to onError: it is thrown on the main thread, where
            // Volley delivers the body (the app would stop).
            assertThrows(JsonSyntaxException.class, () -> {
                start();
                // About 5 s of polling (250 × 20 ms); idle() runs the posted delivery, so the
                // exception surfaces inside the lambda, where assertThrows catches it.
                for (int i = 0; i < 250; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            });
        } finally {
            // Runs even when assertThrows fails, freeing the port; stop(0) waits no time for open
            // exchanges.
            bad.stop(0);
        }
    }

    @Test
    public void pickingAPhotoDownloadsItAndReturnsItsPath() throws Exception {
        // Bound before the screen starts, so the download the click starts reaches
        // FileDownloader's service inside this process.
        Packs.bindDownloadService(app);
        startServerAndScreen();
        waitFor(() -> list(R.id.recyclerView).findViewHolderForAdapterPosition(0) != null, 10);
        // The newest photo comes first.
        list(R.id.recyclerView).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The screen finishes itself once the picked photo is saved.
        waitFor(activity::isFinishing, 10);

        assertEquals(UnsplashActivity.RESULT_OK, shadowOf(activity).getResultCode());
        File file = new File(shadowOf(activity).getResultIntent().getStringExtra("image_path"));
        // Compares byte lengths only: the saved file must be as long as ph36.png, the photo listed
        // first.
        assertEquals(Files.size(new File("stubs/server-data/unsplash/ph36.png").toPath()), file.length());
    }

    @Test
    public void cancelStopsTheDownloadInProgress() throws IOException, InterruptedException {
        Packs.bindDownloadService(app);
        // downloading counts down once half the image is out, release lets the handler send the
        // rest, and sent marks the handler as done or failed.
        CountDownLatch downloading = new CountDownLatch(1), release = new CountDownLatch(1), sent = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), LocalServer.DEFAULT_PORT), 0);
        // A thread pool lets the image handler block on release while other requests are still
        // answered; the default executor would run every exchange on one thread.
        slow.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        // One photo whose download_location points to /get on this port; /get answers with the
        // image URL, so the chain served is /photos, /get, /image.png.
        slow.createContext("/photos", ex -> answer(ex, "[{\"width\":10,\"height\":10,\"urls\":{},\"links\":"
                + "{\"download_location\":\"http://127.0.0.1:8765/get?ixid=1\"}}]"));
        slow.createContext("/get", ex -> answer(ex, "{\"url\":\"http://127.0.0.1:8765/image.png\"}"));
        slow.createContext("/image.png", ex -> {
            // Announces 2000 bytes but sends only 1000 before waiting, so the download stays in
            // progress until release.
            ex.sendResponseHeaders(200, 2000);
            OutputStream out = ex.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            downloading.countDown();
            try {
                release.await();
                out.write(new byte[1000]);
                out.close();
            } catch (Exception ignored) {
            } finally {
                sent.countDown();
            }
        });
        slow.start();
        try {
            start();
            waitFor(() -> list(R.id.recyclerView).findViewHolderForAdapterPosition(0) != null, 10);
            list(R.id.recyclerView).findViewHolderForAdapterPosition(0).itemView.performClick();
            // Waits for the first 1000 bytes, so cancel hits a download that is running.
            waitFor(() -> downloading.getCount() == 0, 10);

            activity.findViewById(R.id.btnCancel).performClick();
            // Checked right after the click, with no looper advance: the loading overlay is
            // already gone and the toast already shown.
            assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
            assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast());
            // The rest of the image is sent: a download still running would now complete and return it.
            release.countDown();
            // Waits for the handler to finish, then advances the looper about 1 s (50 × 20 ms), so
            // a late completion would be posted and would finish the screen.
            sent.await();
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertFalse("a cancelled download returns no photo", activity.isFinishing());
        } finally {
            // Counted down again in case the test failed earlier, so the handler thread is freed;
            // a latch already at zero ignores it.
            release.countDown();
            slow.stop(0);
        }
    }

    private static void answer(com.sun.net.httpserver.HttpExchange ex, String json) throws IOException {
        // getBytes() uses the platform charset; the bodies here are ASCII, so the byte length sent
        // matches the text.
        byte[] body = json.getBytes();
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @Test
    public void bannerShowsOnlyForAUserWhoIsNotAdFree() {
        start();
        // The AdView is the container's second child; index 0 holds another view.
        assertTrue(((ViewGroup) activity.findViewById(R.id.adContainer)).getChildAt(1) instanceof AdView);

        // Grants ad-free in the store the screen reads as it is built, so the second start() sees
        // it.
        PurchaseStore.grantAdFreeAndShare(app);
        start();
        // Only the first child remains: no AdView is added for this user.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildCount());
    }
}
