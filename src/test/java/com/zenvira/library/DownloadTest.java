/*
 * Tests DownloadManager, both through CoreActivity's static calls and directly, against an
 * HttpServer on a free local port. The server has three paths: one sets a cookie and holds its
 * body until the test releases a latch, one sits behind Basic authentication, and one serves a 40
 * by 20 PNG. Downloads run on worker threads, so each test polls isDownloading through awaitIdle
 * before reading getDownloads. Each line of that list holds a status, a progress value, a flag
 * that is cleared once the line has been read, and the URL. The server and its pool are stopped
 * after every test.
 */
package com.zenvira.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Downloads from an HTTP server on 127.0.0.1 that each test starts and stops. */
public class DownloadTest extends AppTestBase {
    /**
     * The body is 10000 bytes, refilled before each test with i * 7, which wraps through every
     * byte value.
     */
    private static final byte[] BODY = new byte[10000];
    /**
     * Holds the /deck.bin body back; stop() counts it down too, so a handler never waits out its
     * 10 s.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Four threads let the held /deck.bin response block one thread while the others serve.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws IOException {
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) (i * 7);
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(pool);
        // Sends its headers, then holds the body until the test releases it.
        server.createContext("/deck.bin", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "table=7");
            // The length is sent with the headers, so the client sees headers and a content length
            // while the body is held.
            ex.sendResponseHeaders(200, BODY.length);
            try {
                // The timeout ends the wait even if the latch is never released.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            send(ex, BODY);
        });
        // This is the exact header the client must send for the user and password given in the
        // vault URL.
        String login = "Basic " + Base64.getEncoder()
                .encodeToString("dealer:p@ss".getBytes(StandardCharsets.UTF_8));
        server.createContext("/vault.bin", ex -> {
            if (login.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.sendResponseHeaders(200, BODY.length);
                send(ex, BODY);
            } else {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"vault\"");
                // A length of -1 sends the 401 with no body.
                ex.sendResponseHeaders(401, -1);
                ex.close();
            }
        });
        // An all-black 40 by 20 image is encoded once, and the handler sends its bytes.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.createContext("/photo.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            send(ex, png.toByteArray());
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseBody().write(body);
        ex.close();
    }

    @After
    public void stop() {
        // Releasing first lets a held handler finish before the server stops.
        release.countDown();
        server.stop(0);
        pool.shutdownNow();
    }

    /** Waits (10 s at most) until nothing runs, then lets the workers set their final fields. */
    private static void awaitIdle(BooleanSupplier downloading) throws InterruptedException {
        // The deadline is 10 s from now, and the assertion below fails if downloading is still
        // true then.
        long end = System.currentTimeMillis() + 10000;
        while (downloading.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertFalse(downloading.getAsBoolean());
        Thread.sleep(200);
    }

    @Test
    public void downloadIsListedWhileRunningThenLandsUnderItsName() throws Exception {
        start("log,downloader");
        String url = base + "/deck.bin";
        File dest = new File(app.getCacheDir(), "deck.bin");
        CoreActivity.requestDownload(url, dest.getPath());
        CoreActivity.requestDownload(url, dest.getPath()); // a repeat is ignored
        assertTrue(CoreActivity.isDownloading());
        // isDownloadUpdated reports a change since the last getDownloads, and reading the list
        // clears it.
        assertTrue(CoreActivity.isDownloadUpdated());
        // While the body is held, the line reads status 0, progress 1, flag 1.
        assertEquals("0,1,1," + url + "\n", CoreActivity.getDownloads());
        assertFalse(CoreActivity.isDownloadUpdated());

        release.countDown();
        awaitIdle(CoreActivity::isDownloading);
        assertTrue(CoreActivity.isDownloadUpdated());
        // The first read after completion shows flag 1, and the next shows 0.
        assertEquals("200,100,1," + url + "\n", CoreActivity.getDownloads());
        assertEquals("200,100,0," + url + "\n", CoreActivity.getDownloads());
        assertArrayEquals(BODY, Files.readAllBytes(dest.toPath()));
        // No .temp file is left beside the finished file.
        assertFalse(new File(dest.getPath() + ".temp").exists());

        // The Set-Cookie header landed in the default CookieManager, and cleanupCookies empties
        // its store.
        CookieManager cookies = (CookieManager) CookieHandler.getDefault();
        assertEquals("table=7", cookies.getCookieStore().getCookies().get(0).toString());
        CoreActivity.cleanupCookies();
        assertTrue(cookies.getCookieStore().getCookies().isEmpty());

        // resetDownload drops the entry and marks the list as changed.
        CoreActivity.resetDownload(url);
        assertEquals("", CoreActivity.getDownloads());
        assertTrue(CoreActivity.isDownloadUpdated());
    }

    @Test
    public void aMissingFileKeepsItsCodeAndCredentialsInTheUrlLogIn() throws Exception {
        start("log,downloader");
        String missing = base + "/missing.bin";
        // The password's @ is percent-encoded as %40 so the URL parses, and the vault's 401
        // challenge is answered with these credentials.
        String vault = base.replace("//", "//dealer:p%40ss@") + "/vault.bin";
        File missingDest = new File(app.getCacheDir(), "missing.bin");
        File vaultDest = new File(app.getCacheDir(), "vault.bin");
        CoreActivity.requestDownload(missing, missingDest.getPath());
        CoreActivity.requestDownload(vault, vaultDest.getPath());
        awaitIdle(CoreActivity::isDownloading);
        // A 404 keeps its own code in the list, and nothing is written for it.
        assertEquals("404,1,1," + missing + "\n200,100,1," + vault + "\n",
                CoreActivity.getDownloads());
        assertFalse(missingDest.exists());
        assertFalse(new File(missingDest.getPath() + ".temp").exists());
        assertArrayEquals(BODY, Files.readAllBytes(vaultDest.toPath()));

        // Credentials given for 127.0.0.1 and never asked for there don't go to another host.
        String photo = base.replace("//", "//dealer:p%40ss@") + "/photo.png";
        // The same port under the name localhost counts as a different host.
        String otherHost = base.replace("127.0.0.1", "localhost") + "/vault.bin";
        // Resetting both entries leaves only the next two requests in the list.
        CoreActivity.resetDownload(missing);
        CoreActivity.resetDownload(vault);
        CoreActivity.requestDownload(photo, new File(app.getCacheDir(), "photo.png").getPath());
        // Each request is awaited alone, so the list order below is fixed.
        awaitIdle(CoreActivity::isDownloading);
        CoreActivity.requestDownload(otherHost, new File(app.getCacheDir(), "other.bin").getPath());
        awaitIdle(CoreActivity::isDownloading);
        assertEquals("200,100,1," + photo + "\n401,1,1," + otherHost + "\n", CoreActivity.getDownloads());
    }

    @Test
    public void aDownloadThatCannotTakeItsNameFails() throws Exception {
        start("log,downloader");
        String url = base + "/photo.png";
        File dest = new File(app.getCacheDir(), "taken");
        // The destination is made a non-empty directory, so the finished file cannot take that
        // name.
        assertTrue(new File(dest, "inside").mkdirs());
        CoreActivity.requestDownload(url, dest.getPath());
        awaitIdle(CoreActivity::isDownloading);
        // A status of 1 marks the failed download.
        assertTrue(CoreActivity.getDownloads().startsWith("1,"));
    }

    @Test
    public void anImageIsSavedWithASquareThumbnail() throws Exception {
        start("log");
        // The game's photo loader (GPlusHelper) drives DownloadManager directly.
        DownloadManager loader = new DownloadManager(app);
        String url = base + "/photo.png";
        File photo = new File(app.getCacheDir(), "photo.png");
        File thumb = new File(app.getCacheDir(), "thumb.png");
        // A 16 px thumbnail is asked for, and it comes out square at 16 by 16 from the 40 by 20
        // image.
        loader.requestImage(url, photo.getPath(), thumb.getPath(), 16, "");
        awaitIdle(loader::isDownloading);
        assertEquals("200,100,1," + url + "\n", loader.getDownloads());
        BufferedImage saved = ImageIO.read(photo);
        // The full image is kept at its own size.
        assertEquals(40, saved.getWidth());
        assertEquals(20, saved.getHeight());
        BufferedImage small = ImageIO.read(thumb);
        assertEquals(16, small.getWidth());
        assertEquals(16, small.getHeight());
    }
}
