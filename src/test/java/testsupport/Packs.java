/*
 * Shared helpers for tests of screens that fetch packs and photos: they start LocalServer on its
 * fixed port, with retries or on a temporary data folder; bind FileDownloader's service inside the
 * Robolectric process and unbind it after each test; and wait through Run.until. Call
 * bindDownloadService before starting a screen that downloads, and unbindDownloadService in
 * tearDown, because the connection outlives a single test.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.privevel.postermaker.Run;

import localserver.LocalServer;

/** Test support of the pack screens: the local pack server, FileDownloader's service, waiting. */
public final class Packs {
    private Packs() {
    }

    /** Starts the local server on its port; waits while another run on this machine holds it. */
    public static LocalServer startServer() throws Exception {
        // Retries every 200 ms while the port is held; i == 600 rethrows before a 601st sleep, so
        // it gives up after 600 sleeps, about 120 s.
        for (int i = 0; ; i++) {
            LocalServer server = new LocalServer();
            try {
                server.start();
                return server;
            } catch (BindException e) {
                if (i == 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** Starts the local server on a data folder that serves only the given pack file under the given path. */
    public static LocalServer startServerServing(String path, File pack) throws Exception {
        // A fresh temporary folder for each call; nothing here deletes it.
        File data = Files.createTempDirectory("packs").toFile();
        new File(data, path).getParentFile().mkdirs();
        new File(data, "unsplash").mkdirs();
        // The photo list is served too, so screens that list photos still get their data.
        Files.copy(new File("stubs/server-data/unsplash/photos.json").toPath(), new File(data, "unsplash/photos.json").toPath());
        // Files.copy throws if the target already exists, for example when path is
        // unsplash/photos.json.
        Files.copy(pack.toPath(), new File(data, path).toPath());
        LocalServer server = new LocalServer(LocalServer.DEFAULT_PORT, data);
        // Unlike startServer, this does not retry: a held port fails at once.
        server.start();
        return server;
    }

    /**
     * Robolectric binds no services by itself: hands FileDownloader its download service, run in this
     * process. Service and app then share one message flow, which must lead to the app's side.
     */
    public static void bindDownloadService(Application app) {
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** FileDownloader keeps its service connection in statics: drop it so the next test binds its own. */
    public static void unbindDownloadService() {
        FileDownloader.getImpl().unBindService();
    }

    /** Lets worker threads run and the main looper post their results until done holds (at most 10 s), the main clock moving with them (FileDownloader posts its callbacks with a delay). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        Run.until(done);
    }
}
