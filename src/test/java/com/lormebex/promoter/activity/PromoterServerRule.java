package com.lormebex.promoter.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lormebex.promoter.Entrance;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A promoter server on 127.0.0.1 for the activity's tests: answers each path with the JSON a test
 * sets (404 when none) and records the form each request sent.
 */
final class PromoterServerRule extends ExternalResource {

	final Map<String, String> answers = new ConcurrentHashMap<>();
	final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;

	@Override
	protected void before() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below for the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/v1/expand/", exchange -> {
			Map<String, String> form = new HashMap<>();
			form.put("path", exchange.getRequestURI().getPath());
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
				// Only the first '=' splits, so a value may contain '='. A pair without one maps
				// to an empty value, and an empty body yields a single empty name with an empty
				// value.
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			// Recorded before the answer goes out, so the request is listed once the thread that
			// sent it has ended.
			requests.add(Collections.unmodifiableMap(form));
			String answer = answers.get(exchange.getRequestURI().getPath().substring("/v1/expand/".length()));
			byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			// Length -1 sends a 404 with no body, which ApiClient's read turns into an IOException
			// and so a null response.
			exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.setProperty("promoter.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	protected void after() {
		System.clearProperty("promoter.server");
		server.stop(0);
	}

	/** The form of the last request sent to that path, or null. */
	Map<String, String> last(String path) {
		Map<String, String> found = null;
		for (Map<String, String> form : requests) {
			if (form.get("path").equals("/v1/expand/" + path)) {
				found = form;
			}
		}
		return found;
	}

	/** The activity as the host app opens it: from the intent that Entrance.DoPromoter sends. */
	static ActivityController<PromoterActivity> promoterScreen() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		Entrance.DoPromoter("u1", "app1", "server1", "rule1", game);
		Intent sent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(PromoterActivity.class, sent);
	}

	/** Waits for the SDK's worker threads to end, then runs what they posted to the main looper. */
	static void awaitWorkers() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith("com.lormebex.promoter.")) {
				// A thread that starts after this scan, for example from work idled below, is not
				// waited for.
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
