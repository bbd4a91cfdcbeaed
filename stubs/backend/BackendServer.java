/*
 * Stand-in for the SDK's backend, a sign-in and billing service that cannot be had here. State is
 * kept in memory; every answer is JSON {"c": code, "m": message, "d": data} as the SDK reads it,
 * computed from the request. What a real service would mail (reset codes) or record (game
 * accounts, deals) is printed on standard output. Products and channels come from catalogue.json.
 * Started by server.sh: java -cp json.jar BackendServer.java catalogue.json keystore.jks password port
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

	static class Device {
		final int muid;
		final List<String> uids = new ArrayList<>();
		boolean unbound;

		Device(int muid) {
			this.muid = muid;
		}
	}

	static JSONObject catalogue;
	static final Map<String, Device> devices = new HashMap<>();
	static final Map<String, JSONObject> accounts = new HashMap<>();
	static final Map<String, String> passwords = new HashMap<>();
	static final Map<String, String> uidsByEmail = new HashMap<>();
	static final Map<String, String> resetCodes = new HashMap<>();
	static final Map<Integer, JSONObject> deals = new HashMap<>();
	static final SecureRandom random = new SecureRandom();
	static int nextMuid = 1, nextUid = 1001, nextDid = 1;

	public static void main(String[] args) throws Exception {
		catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
		char[] password = args[2].toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(new FileInputStream(args[1]), password);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[3])), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", BackendServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("backend stand-in listening on 127.0.0.1:" + args[3]);
	}

	static void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
			String body;
			String type = "application/json";
			if (path.startsWith("/announce/") || path.startsWith("/i/pay/")) {
				body = page(path);
				type = "text/html";
			} else {
				JSONObject params = params(exchange);
				synchronized (BackendServer.class) {
					body = route(exchange.getRequestMethod() + " " + path, params, base).toString();
				}
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	/** The query's values, then the JSON body's, which win. */
	static JSONObject params(HttpExchange exchange) throws Exception {
		JSONObject params = new JSONObject();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		if (body.startsWith("{")) {
			JSONObject json = new JSONObject(body);
			for (String key : json.keySet()) {
				params.put(key, json.get(key));
			}
		}
		return params;
	}

	static JSONObject answer(int code, String message, Object data) {
		return new JSONObject().put("c", code).put("m", message).put("d", data == null ? new JSONObject() : data);
	}

	static JSONObject route(String request, JSONObject p, String base) {
		if (p.optString("ak").isEmpty()) {
			return answer(401, "Invalid app key", null);
		}
		switch (request) {
		case "POST /i/users/device.json":
			return device(p, base);
		case "POST /i/users/bind.json":
			return bind(p);
		case "POST /i/users/signin.json":
			return signin(p);
		case "POST /i/users/secure.json":
			return secure(p);
		case "POST /i/users/change.json":
			return change(p);
		case "POST /i/users/reset.json":
			return reset(p);
		case "POST /i/users/verifynchange.json":
			return verifyAndChange(p);
		case "POST /i/users/bindgameaccount.json":
			System.out.println("game account: uid=" + p.opt("uid") + " gameAccountId=" + p.optString("gameAccountId")
					+ " gameServer=" + p.optString("gameServer"));
			return answer(200, "Game account bound", null);
		case "DELETE /users.json":
			Device device = device(p);
			device.uids.clear();
			device.unbound = true;
			return answer(200, "This device was unbound from its accounts", null);
		case "GET /i/products.json":
			return answer(200, "", new JSONObject().put("products", catalogue.get("products"))
					.put("channels", catalogue.get("channels")).put("play", catalogue.get("play")));
		case "POST /i/deals.json":
			return createDeal(p);
		case "POST /i/default.json":
		case "POST /i/paypal.json":
		case "POST /i/mycard.json":
			return webPayment(request.substring(request.lastIndexOf('/') + 1, request.length() - 5), p, base);
		case "PUT /i/deals/0/play.json":
			return recordPlayPayment(p);
		default:
			return answer(404, "Unknown request " + request, null);
		}
	}

	static Device device(JSONObject p) {
		return devices.computeIfAbsent(p.optString("guid"), guid -> new Device(nextMuid++));
	}

	static JSONObject newAccount(String email, String display) {
		String uid = String.valueOf(nextUid++);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date now = new Date();
		JSONObject account = new JSONObject().put("uid", uid).put("identifier", "DEFAULT").put("email", email)
				.put("display", display).put("date", format.format(now)).put("ts", String.valueOf(now.getTime() / 1000));
		accounts.put(uid, account);
		return account;
	}

	static JSONObject signedIn(String message, Device device, String uid) {
		if (!device.uids.contains(uid)) {
			device.uids.add(uid);
		}
		device.unbound = false;
		return answer(200, message, new JSONObject().put("account", accounts.get(uid)).put("muid", device.muid));
	}

	static JSONObject device(JSONObject p, String base) {
		boolean known = devices.containsKey(p.optString("guid"));
		Device device = device(p);
		if (device.unbound) {
			return answer(405, "Please sign in", null);
		}
		if (!known) {
			device.uids.add(newAccount("", "Guest " + nextUid).getString("uid"));
		}
		JSONArray list = new JSONArray();
		for (String uid : device.uids) {
			list.put(accounts.get(uid));
		}
		return answer(200, "", new JSONObject().put("muid", device.muid).put("accounts", list)
				.put("announceUrls", new JSONArray().put(base + "/announce/1.html").put(base + "/announce/2.html")));
	}

	static JSONObject bind(JSONObject p) {
		Device device = device(p);
		String email = p.optString("email");
		String password = p.optString("password");
		String uid = uidsByEmail.get(email);
		if (!p.has("confirm") && p.optString("name").isEmpty()) {
			if (uid == null) {
				return answer(402, "This email address is not registered yet, please sign up", null);
			}
			if (!password.equals(passwords.get(uid))) {
				return answer(401, "The password is incorrect", null);
			}
			return signedIn("Signed in", device, uid);
		}
		if (uid != null) {
			return answer(409, "This email address is already registered", null);
		}
		for (String bound : device.uids) {
			if (!accounts.get(bound).getString("email").isEmpty()) {
				return answer(4030, "This device is bound to another account. Unbind it and sign up?", null);
			}
		}
		String name = p.optString("name");
		uid = newAccount(email, name.isEmpty() ? email : name).getString("uid");
		passwords.put(uid, password);
		uidsByEmail.put(email, uid);
		return signedIn("Signed up", device, uid);
	}

	static JSONObject signin(JSONObject p) {
		String uid = p.optString("uid");
		if (!accounts.containsKey(uid)) {
			return answer(404, "This account does not exist", null);
		}
		return signedIn("Signed in", device(p), uid);
	}

	static JSONObject secure(JSONObject p) {
		JSONObject account = accounts.get(p.optString("uid"));
		String email = p.optString("email");
		if (account == null) {
			return answer(404, "This account does not exist", null);
		}
		if (uidsByEmail.containsKey(email)) {
			return answer(409, "This email address is already registered", null);
		}
		String uid = account.getString("uid");
		account.put("email", email).put("display", email);
		passwords.put(uid, p.optString("password"));
		uidsByEmail.put(email, uid);
		return signedIn("Your account is secured", device(p), uid);
	}

	static JSONObject change(JSONObject p) {
		String uid = p.optString("uid");
		if (!accounts.containsKey(uid) || !p.optString("current").equals(passwords.get(uid))) {
			return answer(401, "The current password is incorrect", null);
		}
		passwords.put(uid, p.optString("password"));
		return answer(200, "Your password was changed", new JSONObject().put("account", accounts.get(uid)));
	}

	static JSONObject reset(JSONObject p) {
		String email = p.optString("email");
		String uid = uidsByEmail.get(email);
		if (uid == null) {
			return answer(404, "No account uses this email address", null);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		resetCodes.put(code, uid);
		System.out.println("reset code for " + email + ": " + code);
		return answer(200, "A code was sent to " + email, null);
	}

	static JSONObject verifyAndChange(JSONObject p) {
		String uid = resetCodes.remove(p.optString("code"));
		if (uid == null) {
			return answer(403, "This code is not valid", null);
		}
		passwords.put(uid, p.optString("password"));
		return answer(200, "Your password was changed", null);
	}

	static JSONObject product(int id) {
		JSONArray products = catalogue.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getInt("id") == id) {
				return products.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject createDeal(JSONObject p) {
		JSONArray items = p.optJSONArray("products");
		JSONObject product = items == null || items.isEmpty() ? null : product(items.getJSONObject(0).optInt("product_id"));
		if (product == null) {
			return answer(404, "This product does not exist", null);
		}
		int did = nextDid++;
		JSONObject channel = p.optJSONObject("channel");
		JSONObject deal = new JSONObject().put("did", did).put("product", product)
				.put("channel", channel == null ? "" : channel.optString("identifier")).put("info", p.opt("info"));
		deals.put(did, deal);
		System.out.println("deal: " + deal);
		return answer(200, "", new JSONObject().put("did", did));
	}

	static JSONObject webPayment(String channel, JSONObject p, String base) {
		JSONObject ids = p.optJSONObject("ids");
		JSONObject deal = ids == null ? null : deals.get(ids.optInt("did"));
		if (deal == null) {
			return answer(404, "This deal does not exist", null);
		}
		deal.put("channel", channel.toUpperCase());
		return answer(200, "", new JSONObject().put("wv", base + "/i/pay/" + deal.getInt("did") + ".html"));
	}

	static JSONObject recordPlayPayment(JSONObject p) {
		JSONObject ids = p.optJSONObject("ids");
		JSONObject deal = ids == null ? null : deals.get(ids.optInt("did"));
		if (deal == null) {
			return answer(404, "This deal does not exist", null);
		}
		deal.put("transaction", p.opt("transaction")).put("paid", true);
		System.out.println("paid on Google Play: " + deal);
		return answer(200, "Payment recorded", new JSONObject().put("did", deal.getInt("did")));
	}

	/** Announcement pages, and the payment page that answers the SDK through window.android. */
	static String page(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
		if (path.startsWith("/announce/")) {
			return "<html><body><h1>Announcement " + name + "</h1></body></html>";
		}
		JSONObject deal;
		synchronized (BackendServer.class) {
			deal = deals.get(Integer.parseInt(name));
		}
		if (deal == null) {
			return "<html><body>This deal does not exist</body></html>";
		}
		JSONObject product = deal.getJSONObject("product");
		JSONObject result = answer(200, "", new JSONObject().put("price", product.getString("price"))
				.put("currency", product.getString("currency")));
		return "<html><body><h1>" + product.getString("title") + ": " + product.getString("localized_price")
				+ "</h1><button onclick='window.android.anResult(" + JSONObject.quote(result.toString())
				+ ")'>Pay</button></body></html>";
	}
}
