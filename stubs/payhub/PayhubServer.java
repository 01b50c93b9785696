/*
 * STAND-IN for the payhub member and pay servers (the maker's billing service, which can't be had
 * here). A small HTTP server on loopback that accepts one AppID and ApiKey, hands out a web account
 * per NPUID, and makes a payment-page URL per GameOrder. It never reports anything as paid. Once
 * per JVM it routes https to itself: hosts ending in "payhub.example" open as plain http on its
 * port with the same path; any other https host fails, as this machine has no network. Not in the
 * jar.
 */
package payhub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PayhubServer {

	public static final String WEB_LOGIN = "/api/MemberV3/GetWebAccountLogin";
	public static final String PAY_URL = "/api/ToolList/ThirdPayUrl_Get";

	// System properties, not static fields: Robolectric loads this class afresh for each sandbox,
	// while the https routing is set once per JVM.
	private static final String PORT = "payhub.stub.port";
	private static final String ROUTED = "payhub.stub.routed";

	private final HttpServer server;
	private final String appId;
	private final String apiKey;
	/** NPUID to {Account, Password}. */
	private final Map<String, String[]> webAccounts = new ConcurrentHashMap<>();
	/** GameOrder to the payment-page URL made for it. */
	public final Map<String, String> paymentUrls = new ConcurrentHashMap<>();
	/** Path to the fields of the last request received there. */
	public final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();

	public static PayhubServer start(String appId, String apiKey) throws IOException {
		return new PayhubServer(appId, apiKey);
	}

	private PayhubServer(String appId, String apiKey) throws IOException {
		this.appId = appId;
		this.apiKey = apiKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(WEB_LOGIN, this::handle);
		server.createContext(PAY_URL, this::handle);
		server.start();
		System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
		routeHttps();
	}

	public void stop() {
		System.clearProperty(PORT);
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] answer;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> fields = path.equals(WEB_LOGIN) ? form(body) : json(body);
			received.put(path, fields);
			answer = (path.equals(WEB_LOGIN) ? webLogin(fields) : payUrl(fields)).toString()
					.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 400;
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private JSONObject webLogin(Map<String, String> f) throws Exception {
		String npuid = f.get("NPUID");
		if (!signed(f, npuid + apiKey + f.get("PackageName") + appId + apiKey)) {
			return new JSONObject().put("Status", -1);
		}
		String[] web = webAccounts.computeIfAbsent(npuid, uid -> new String[] {
				"web_" + uid, UUID.randomUUID().toString().substring(0, 12) });
		return new JSONObject().put("Status", 1).put("Account", web[0]).put("Password", web[1]);
	}

	private JSONObject payUrl(Map<String, String> f) throws Exception {
		if (!signed(f, appId + apiKey + f.get("Timestamp") + "payhub" + apiKey)) {
			return new JSONObject().put("Code", -1);
		}
		String[] web = webAccounts.get(f.get("UID"));
		if (web == null || !web[0].equals(f.get("Account")) || !web[1].equals(f.get("Password"))) {
			return new JSONObject().put("Code", -2);
		}
		String order = f.get("GameOrder");
		String url = "https://pay.payhub.example/ThirdPay?GameOrder="
				+ URLEncoder.encode(order, "UTF-8") + "&ItemPrice="
				+ URLEncoder.encode(f.get("ItemPrice"), "UTF-8") + "&Trade=" + UUID.randomUUID();
		if (paymentUrls.putIfAbsent(order, url) != null) {
			return new JSONObject().put("Code", -3);
		}
		return new JSONObject().put("Code", 1).put("Url", url);
	}

	private boolean signed(Map<String, String> f, String signed) throws Exception {
		return appId.equals(f.get("AppID")) && md5(signed).equals(f.get("Sign"));
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return fields;
	}

	private static Map<String, String> json(String body) throws Exception {
		Map<String, String> fields = new HashMap<>();
		JSONObject object = new JSONObject(body);
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			fields.put(key, String.valueOf(object.get(key)));
		}
		return fields;
	}

	private static void routeHttps() {
		if (System.getProperty(ROUTED) != null) {
			return;
		}
		System.setProperty(ROUTED, "true");
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null
				: new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL u) throws IOException {
						String port = System.getProperty(PORT);
						if (port == null || !u.getHost().endsWith("payhub.example")) {
							throw new IOException("no network here for " + u.getHost());
						}
						return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile())
								.openConnection();
					}
				});
	}
}
