// Stand-in for Twitter's service: an HTTP server on 127.0.0.1 (ephemeral port) with one app
// (consumer) and one user. It checks each call's OAuth 1.0a HMAC-SHA1 signature, runs the sign-in
// (request token, authenticate page that redirects to the callback with a verifier, access token),
// answers users/show and keeps each tweet's text and media size. Unknown tokens get 401.
package com.lannoria.whocantdraw.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TwitterService {

	public static final long USER_ID = 42;
	public static final String NAME = "Ann Example";
	private static final SecureRandom RANDOM = new SecureRandom();
	public final String consumerKey = token(), consumerSecret = token();
	/** What was tweeted: the text, and the media's size in bytes. */
	public final List<String> tweets = new ArrayList<String>();
	public final List<Integer> mediaSizes = new ArrayList<Integer>();
	private final Map<String, String> secrets = new HashMap<String, String>(); // token -> its secret
	private final Map<String, String> callbacks = new HashMap<String, String>(); // request token -> callback
	private final Map<String, String> verifiers = new HashMap<String, String>(); // request token -> verifier
	private final HttpServer server;

	public TwitterService() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			synchronized (this) {
				try {
					handle(x);
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange x) throws Exception {
		String path = x.getRequestURI().getPath(), type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> params = form(x.getRequestURI().getRawQuery()), parts = new HashMap<String, String>();
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = x.getRequestBody().read(buf)) > 0; ) {
			in.write(buf, 0, n);
		}
		String body = in.toString("ISO-8859-1");
		if (type.startsWith("application/x-www-form-urlencoded")) {
			params.putAll(form(body));
		} else if (type.startsWith("multipart/")) { // not signed
			for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
				Matcher m = Pattern.compile("(?s)name=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n").matcher(part);
				if (m.find()) {
					parts.put(m.group(1), m.group(2));
				}
			}
		}
		String token = params.get("oauth_token");
		// Twitter shows a sign-in and consent page for this path; the stub redirects to the
		// callback at once.
		if (path.matches("/oauth/(authenticate|authorize)") && callbacks.containsKey(token)) { // signed in, app allowed
			String verifier = token();
			verifiers.put(token, verifier);
			x.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			send(x, 302, "");
			return;
		}
		Map<String, String> oauth = new HashMap<String, String>();
		Matcher m = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"").matcher(String.valueOf(x.getRequestHeaders().getFirst("Authorization")));
		while (m.find()) {
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		String signature = oauth.remove("oauth_signature");
		params.putAll(oauth);
		token = oauth.get("oauth_token");
		String secret = token == null ? "" : secrets.get(token);
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			pairs.add(enc(e.getKey()) + "=" + enc(e.getValue()));
		}
		Collections.sort(pairs);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(String.valueOf(secret))).getBytes("UTF-8"), "HmacSHA1"));
		String base = x.getRequestMethod() + "&" + enc("http://" + x.getRequestHeaders().getFirst("Host") + path) + "&" + enc(String.join("&", pairs));
		// Only the consumer key, token and signature are checked; Twitter also rejects a stale
		// oauth_timestamp or a reused nonce, which pass here.
		if (!consumerKey.equals(oauth.get("oauth_consumer_key")) || secret == null
				|| !Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))).equals(signature)) {
			// Each check failure gives code 89; Twitter reports a bad signature as code 32.
			send(x, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token\"}]}");
			return;
		}
		boolean request = callbacks.containsKey(token), access = token != null && !request;
		String user = "{\"id\":" + USER_ID + ",\"name\":\"" + NAME + "\",\"screen_name\":\"ann\"}";
		if (path.equals("/oauth/request_token") && token == null && params.containsKey("oauth_callback")) {
			String issued = token(), issuedSecret = token();
			secrets.put(issued, issuedSecret);
			callbacks.put(issued, params.get("oauth_callback"));
			send(x, 200, "oauth_token=" + issued + "&oauth_token_secret=" + issuedSecret + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/access_token") && request && String.valueOf(params.get("oauth_verifier")).equals(verifiers.get(token))) {
			secrets.remove(token);
			callbacks.remove(token);
			String issued = USER_ID + "-" + token(), issuedSecret = token();
			secrets.put(issued, issuedSecret);
			send(x, 200, "oauth_token=" + issued + "&oauth_token_secret=" + issuedSecret + "&user_id=" + USER_ID + "&screen_name=ann");
		} else if (path.equals("/1.1/users/show.json") && access && String.valueOf(USER_ID).equals(params.get("user_id"))) {
			send(x, 200, user);
		} else if (path.equals("/1.1/statuses/update_with_media.json") && access && parts.containsKey("status") && parts.containsKey("media[]")) {
			String text = new String(parts.get("status").getBytes("ISO-8859-1"), "UTF-8");
			tweets.add(text);
			mediaSizes.add(parts.get("media[]").length());
			// Tweet ids count up from 1, and the reply holds only id, text and user, far fewer
			// fields than Twitter's.
			send(x, 200, "{\"id\":" + tweets.size() + ",\"text\":\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"user\":" + user + "}");
		} else {
			send(x, 400, "");
		}
	}

	private static void send(HttpExchange x, int code, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		x.getResponseBody().write(bytes);
		x.close();
	}

	private static Map<String, String> form(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
		}
		return map;
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String token() {
		return new BigInteger(96, RANDOM).toString(36);
	}
}
