/*
 * Robolectric tests drive AudioCacheService through start intents and a local HTTP server, then
 * check its broadcasts, cache files and store. Each test gets a fresh TestSupport and service from
 * serve. The server answers 3 bytes for every path, typed by extension, and the held latch can
 * stall answers so a download can be caught while still queued. Helpers start services with an
 * action and one extra, read sent broadcasts by name, fake a loader reply and take the network
 * away.
 */
package com.obtetix.do3aa.khatm.alquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	private static final String P = "com.obtetix.do3aa.khatm.alquran.";
	private TestSupport system;
	private AudioCacheService cache;
	private HttpServer server;
	private String base;
	/** The server answers once this is counted down. */
	private CountDownLatch held = new CountDownLatch(0);

	/** Serves 3 bytes of audio/ogg, or text/html for paths ending in .html, once held lets it. */
	@Before
	public void serve() throws Exception {
		system = new TestSupport();
		cache = system.service(AudioCacheService.class);
		// Port 0 picks a free port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				held.await();
			} catch (InterruptedException e) {
				// An interrupted wait fails the exchange instead of answering.
				throw new IOException(e);
			}
			boolean html = exchange.getRequestURI().getPath().endsWith(".html");
			exchange.getResponseHeaders().set("Content-Type", html ? "text/html" : "audio/ogg");
			// A content length of 3 matches the three bytes written, which is the file size the
			// tests check.
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write(new byte[] { 1, 2, 3 });
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		// Stops with no delay, so no server outlives its test.
		server.stop(0);
	}

	@Test
	public void downloadCachesTheFileAndDeleteRemovesIt() throws Exception {
		String uri = base + "t.ogg";
		start(system, "DOWNLOAD", "FROM_URI", uri);
		// The download finishes asynchronously, so the test waits for the cached state instead of
		// asserting at once.
		TestSupport.await(() -> cache.isCached(uri));
		File file = new File(cache.getFilePath(uri));
		assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
		assertEquals(3, file.length());
		// One STATUS_CHANGE per step, in order: queued, then downloading, then downloaded.
		assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), sent("STATUS_CHANGE").stream()
				.map(i -> i.getStringExtra(P + "extra.STATUS")).collect(Collectors.toList()));
		assertEquals(1, sent("DOWNLOADED").size());

		// A second DOWNLOAD of a cached URI answers ALREADY_IN_CACHE instead of fetching again.
		start(system, "DOWNLOAD", "FROM_URI", uri);
		assertEquals(1, sent("ALREADY_IN_CACHE").size());

		// Cuts the file to 1 byte; download(uri, true, false) must then bring it back to 3 bytes
		// and send a second DOWNLOADED.
		Files.write(file.toPath(), new byte[1]);
		assertTrue(cache.download(uri, true, false));
		system.settle();
		TestSupport.await(() -> sent("DOWNLOADED").size() == 2);
		assertEquals(3, file.length());

		// With no network, delete still removes the file and the entry.
		offline();
		start(system, "DELETE", "FROM_URI", uri);
		TestSupport.await(() -> !sent("DELETED").isEmpty());
		assertFalse(file.exists());
		assertFalse(cache.isCached(uri));
	}

	@Test
	public void savedCacheLoadsInANewServiceAndRequestLoadSavesFirst() throws Exception {
		String uri = base + "t.ogg";
		// Pinning gives the entry a state that only survives if the saved file carries it.
		cache.togglePin(uri);
		start(system, "SAVE_CACHE", "FILENAME", "a.dat");
		TestSupport.await(() -> !sent("SAVED").isEmpty());

		// A second TestSupport stands for a fresh service loading the same file.
		TestSupport other = new TestSupport();
		AudioCacheService loaded = other.service(AudioCacheService.class);
		start(other, "LOAD_CACHE", "FILENAME", "a.dat");
		TestSupport.await(() -> loaded.getItem(uri).isPinned());

		// With a.dat loaded, requestLoad first starts AudioCacheSaver for a.dat and loads b.dat
		// only after saving ends.
		loaded.requestLoad("b.dat");
		List<Intent> started = other.started();
		assertEquals(1, started.size());
		assertEquals(AudioCacheSaver.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("a.dat", started.get(0).getStringExtra(P + "extra.FILENAME"));
		other.deliver(started.get(0));
		TestSupport.await(() -> !loaded.saving);
		other.settle();
		TestSupport.await(() -> "b.dat".equals(loaded.cacheFileName));
		// b.dat was never saved, so after the switch the pinned entry from a.dat is gone.
		assertFalse(loaded.containsItem(uri));
	}

	@Test
	public void htmlAnswerIsAnErrorAndNoNetworkRefuses() throws Exception {
		String page = base + "p.html";
		start(system, "DOWNLOAD", "FROM_URI", page);
		// An HTML answer marks the entry ERROR, sends one ERROR broadcast and leaves no file
		// behind.
		TestSupport.await(() -> cache.getStatus(page) == CacheStatus.ERROR);
		assertEquals(1, sent("ERROR").size());
		assertFalse(new File(cache.getFilePath(page)).exists());

		offline();
		// Offline, download returns false and adds no entry at all.
		assertFalse(cache.download(base + "t.ogg", false, false));
		assertFalse(cache.containsItem(base + "t.ogg"));
	}

	@Test
	public void queuedDownloadIsCancelled() throws Exception {
		// Stalls the server so the download is still QUEUED when it is cancelled.
		held = new CountDownLatch(1);
		String uri = base + "t.ogg";
		start(system, "DOWNLOAD", "FROM_URI", uri);
		assertEquals(CacheStatus.QUEUED, cache.getStatus(uri));
		cache.cancelDownload(uri);
		system.settle();
		// Released only after the cancel, so the status must end as CANCELLED with no file
		// written.
		held.countDown();
		TestSupport.await(() -> cache.getStatus(uri) == CacheStatus.CANCELLED);
		assertFalse(new File(cache.getFilePath(uri)).exists());
	}

	@Test
	public void loaderReplyForAnotherFileIsIgnored() {
		cache.requestLoad("x.dat");
		system.started();
		// A LOADED reply for y.dat must not replace the store while x.dat is the file asked for;
		// the x.dat reply then sets the file name.
		CacheStore before = cache.cache;
		loaded("y.dat");
		assertSame(before, cache.cache);
		loaded("x.dat");
		assertEquals("x.dat", cache.cacheFileName);
	}

	private void loaded(String fileName) {
		system.app.sendBroadcast(new Intent(P + "AudioCacheLoader.broadcast.LOADED")
				.putExtra(P + "extra.FILENAME", fileName).putExtra(P + "extra.AUDIO_CACHE", new AudioCacheMap()));
		// Runs the main looper so the broadcast reaches the service before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void offline() {
		// A null active network makes the service see no connection.
		shadowOf((ConnectivityManager) system.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Starts AudioCacheService with an AudioCache action, as the app does, and delivers what follows. */
	private static void start(TestSupport system, String action, String extra, String value) {
		system.app.startService(new Intent(P + "AudioCache.action." + action, null, system.app, AudioCacheService.class)
				.putExtra(P + "extra." + extra, value));
		// Settles so the start command and whatever it posts have run before the caller checks.
		system.settle();
	}

	/** The AudioCache broadcasts of that name sent so far. */
	private List<Intent> sent(String name) {
		// Matched on the full AudioCache broadcast action, so broadcasts from other services are
		// not counted.
		return shadowOf(system.app).getBroadcastIntents().stream()
				.filter(i -> (P + "AudioCache.broadcast." + name).equals(i.getAction())).collect(Collectors.toList());
	}
}
