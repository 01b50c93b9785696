/*
 * Checks HttpGetAsyncTask against a loopback echo server: the query encoding, the token header,
 * and null on an answer other than 200.
 */
package com.aldatia.thirdpay.serverutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpGetAsyncTaskTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Echoes the raw query and the token header; /missing answers 404.
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getRawQuery() + "|"
					+ exchange.getRequestHeaders().getFirst("token")).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200,
					body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void sendsEncodedQueryAndToken() throws Exception {
		Map<String, String> data = new LinkedHashMap<>();
		data.put("name", "a b&c");
		data.put("city", "台北");
		data.put("none", null);

		// LinkedHashMap keeps this order: the space becomes +, & becomes %26, the two Chinese
		// characters go as their six UTF-8 bytes, and the null value goes as the text null.
		assertEquals("name=a+b%26c&city=%E5%8F%B0%E5%8C%97&none=null|tok-1",
				new HttpGetAsyncTask(data, "tok-1").execute(base + "/query").get());
		// An empty map still leaves an empty query rather than none, since the echo's first part
		// is empty; with no token, the second part reads null.
		assertEquals("|null", new HttpGetAsyncTask(new LinkedHashMap<>(), null).execute(base + "/query").get());
	}

	@Test
	public void nonOkAnswerGivesNull() throws Exception {
		// The 404 from /missing gives null, and a null map is accepted.
		assertNull(new HttpGetAsyncTask(null, null).execute(base + "/missing").get());
	}
}
