package com.taltadex.picturecollect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	private MainActivity activity;
	private WebView webView;
	private Ex ex;
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.setupActivity(MainActivity.class);
		webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ex = (Ex) shadowOf(webView).getJavascriptInterface("ex");

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			byte[] body = new byte[0];
			int code = 404;
			if (path.equals("/moved")) {
				exchange.getResponseHeaders().add("Location", base + "/page");
				exchange.getResponseHeaders().add("Set-Cookie", "visit=1");
				code = 302;
			} else if (path.equals("/page") && "visit=1".equals(cookie)) {
				body = "<html><head><meta charset=\"iso-8859-1\"></head><body>café</body></html>"
						.getBytes(StandardCharsets.ISO_8859_1);
				code = 200;
			} else if (path.equals("/cat")) {
				exchange.getResponseHeaders().add("Content-Type", "image/png");
				body = PICTURE;
				code = 200;
			}
			exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void awaitJavascript(String js) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!("javascript:" + js).equals(shadowOf(webView).getLastLoadedUrl()) && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("javascript:" + js, shadowOf(webView).getLastLoadedUrl());
	}

	private String getPage(String id, String url) throws Exception {
		return new JSONObject().put("asynchOperationId", id).put("asynchOperationType", "getPage")
				.put("url", url).put("userAgent", "test").toString();
	}

	@Test
	public void startLoadsThePageWithTheBridgeBehindTheCheck() throws Exception {
		assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(ex instanceof Ex);
		assertTrue(activity.isFinishing());
		try (InputStream in = activity.getAssets().open("index.html")) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page.contains("function hidePopins()"));
			assertTrue(page.contains("function asynchResultReady(id)"));
		}
	}

	@Test
	public void loadedShowsTheWebView() {
		assertEquals(View.INVISIBLE, webView.getVisibility());
		ex.loaded();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	@Test
	public void getPageFollowsARedirectWithItsCookieAndDecodesTheDeclaredCharset() throws Exception {
		HttpURLConnection.setFollowRedirects(false); // as for a redirect between http and https
		try {
			ex.handleAsynchOperation(getPage("page", base + "/moved"));
			awaitJavascript("asynchResultReady('page');");
		} finally {
			HttpURLConnection.setFollowRedirects(true);
		}
		HttpGetResult result = ex.getAsynchResult("page");
		assertTrue(result.isSuccess());
		assertEquals(base + "/page", result.getFinalUrl());
		assertTrue(result.getData().contains("<body>café</body>"));
	}

	@Test
	public void getPageOfAMissingPageOrOfAPictureIsNotifiedAsAFailure() throws Exception {
		ex.handleAsynchOperation(getPage("missing", base + "/missing"));
		awaitJavascript("asynchResultReady('missing');");
		assertFalse(ex.getAsynchResult("missing").isSuccess());

		ex.handleAsynchOperation(getPage("picture", base + "/cat"));
		awaitJavascript("asynchResultReady('picture');");
		assertFalse(ex.getAsynchResult("picture").isSuccess());
	}

	@Test
	public void getAndSaveWebFileTakesItsExtensionFromTheContentType() throws Exception {
		File folder = Environment.getExternalStorageDirectory();
		ex.getAndSaveWebFile(ex.getFileNavigationState().getSelectedFile("cat"), base + "/cat", true);
		assertArrayEquals(PICTURE, Files.readAllBytes(new File(folder, "cat.png").toPath()));
		assertFalse(new File(folder, "cat").exists());

		ex.getAndSaveWebFile(ex.getFileNavigationState().getSelectedFile("cat"), base + "/cat", false);
		assertArrayEquals(PICTURE, Files.readAllBytes(new File(folder, "cat").toPath()));
	}

	@Test
	public void foldersAreListedFirstAndCanBeEnteredLeftAndCreated() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "b.txt").createNewFile();
		new File(root, "Zeta").mkdir();
		new File(root, "A.txt").createNewFile();
		new File(root, "alpha").mkdir();
		FileNavigationState state = ex.getFileNavigationState();

		JSONObject content = new JSONObject(state.getCurrentDirectoryContent());
		assertEquals(root.getCanonicalPath(), content.getJSONObject("currentDirectory").getString("path"));
		JSONArray files = content.getJSONArray("files");
		String[] names = { "alpha", "Zeta", "A.txt", "b.txt" };
		assertEquals(names.length, files.length());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], files.getJSONObject(i).getString("leafName"));
			assertEquals(i < 2, files.getJSONObject(i).getBoolean("isDirectory"));
		}

		state.goIn("alpha");
		assertEquals(new File(root, "alpha"), state.getCurrentDirectory().getFile());
		state.up();
		assertEquals(root, state.getCurrentDirectory().getFile());

		assertFalse(state.newFolder("  "));
		assertFalse(state.newFolder("Zeta"));
		assertEquals(root, state.getCurrentDirectory().getFile());
		assertTrue(state.newFolder("new"));
		assertTrue(new File(root, "new").isDirectory());
		assertEquals(new File(root, "new"), state.getCurrentDirectory().getFile());
	}

	@Test
	public void configValuesAreSavedAndReadBack() {
		assertNull(ex.getConfigValue("directory"));
		ex.saveConfigValue("directory", "/pictures");
		ex.saveConfigValue("other", "value");
		assertEquals("/pictures", ex.getConfigValue("directory"));
		assertEquals("value", ex.getConfigValue("other"));
		assertNull(ex.getConfigValue("unknown"));
	}

	@Test
	public void backHidesThePopinOnlyWhileOneIsDisplayed() {
		ex.setPopinDisplayed(true);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:hidePopins();", shadowOf(webView).getLastLoadedUrl());

		ex.setPopinDisplayed(false);
		webView.loadUrl("about:blank");
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void pInvokesAChainOfMethodsNamedInBase64() {
		Base64.Encoder encoder = Base64.getEncoder();
		String name = ex.p(encoder.encodeToString("getFileNavigationState".getBytes()),
				encoder.encodeToString("getCurrentDirectory".getBytes()),
				encoder.encodeToString("getLeafName".getBytes()));
		assertEquals(Environment.getExternalStorageDirectory().getName(), name);
	}
}
