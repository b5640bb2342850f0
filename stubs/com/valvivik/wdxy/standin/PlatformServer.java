package com.valvivik.wdxy.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velrito.trade.util.MD5;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the publisher's platform server and for Facebook's friend list, invite and photo
 * share: a small HTTP server, in memory, on localhost at the port that the app's eff_url names.
 * Each path takes a POST of form fields and answers JSON.
 */
public class PlatformServer {

	public static final int PORT = 18080;
	/** The oldest app versionCode allowed to run. */
	static final int MIN_VERSION = 1;
	/** The keys the app's eff_key_1 and eff_key_2 hold. */
	static final String COIN_KEY = "k1-wdxy-coin";
	static final String SUPPLEMENT_KEY = "k2-wdxy-supplement";

	/** serverid, name, status ("1" open, "0" closed), address, port */
	static final String[][] ZONES = { { "1", "初音服", "1", "localhost", "7001" },
			{ "2", "鏡音服", "1", "localhost", "7002" }, { "3", "巡音服", "0", "localhost", "7003" } };
	/** sid, Google Play sku, price, name, points */
	static final String[][] ITEMS = { { "101", "wdxy.diamond60", "30", "60 鑽石", "60" },
			{ "102", "wdxy.diamond300", "150", "300 鑽石", "300" } };
	/** Facebook friends, from friends.tsv: id, name, picture */
	static final List<String[]> FRIENDS = new ArrayList<String[]>();

	static class User {
		String uid, token, account, password, email, lastServer;
		boolean guest = true;
		final Set<String> invited = new LinkedHashSet<String>();
		final List<byte[]> photos = new ArrayList<byte[]>();
		/** points by server id */
		final Map<String, Integer> points = new HashMap<String, Integer>();
	}

	static class Order {
		String uid, sid;
	}

	private static HttpServer server;
	private static int ids;
	static final Map<String, User> users = new HashMap<String, User>();
	static final Map<String, User> guests = new HashMap<String, User>();
	static final Map<String, User> accounts = new HashMap<String, User>();
	static final Map<String, Order> orders = new HashMap<String, Order>();
	/** Google order ids already credited */
	static final Set<String> credited = new HashSet<String>();
	/** uid, server id, role name, question */
	public static final List<String[]> questions = new ArrayList<String[]>();

	public static synchronized void start() throws IOException {
		if (server == null) {
			try (BufferedReader friends = new BufferedReader(new InputStreamReader(
					PlatformServer.class.getResourceAsStream("friends.tsv"), StandardCharsets.UTF_8))) {
				friends.lines().forEach(line -> FRIENDS.add(line.split("\t")));
			}
			server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
			server.createContext("/", PlatformServer::exchange);
			server.start();
		}
	}

	private static void exchange(HttpExchange exchange) throws IOException {
		int status = 200;
		JSONObject answer;
		try {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			synchronized (PlatformServer.class) {
				answer = answer(exchange.getRequestURI().getPath(), form);
			}
			if (answer == null) {
				status = 404;
				answer = new JSONObject().put("message", "no such path");
			} else if (answer.has("refused")) {
				status = 400;
			}
		} catch (Exception e) {
			status = 400;
			answer = new JSONObject();
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static JSONObject answer(String path, Map<String, String> form) throws JSONException {
		User user = users.get(form.get("uid"));
		switch (path) {
		case "/version":
			return code(Integer.parseInt(form.get("version")) >= MIN_VERSION ? 200 : 300);
		case "/login":
			return login(form);
		case "/bind":
			return bind(user, form);
		case "/servers":
			JSONArray zones = new JSONArray();
			for (String[] zone : ZONES) {
				zones.put(zone(zone));
			}
			return code(1000).put("servers", zones);
		case "/zone":
			String[] zone = find(ZONES, form.get("serverid"));
			if (user == null || zone == null || zone[2].equals("0")) {
				return code(1).put("message", "伺服器維護中");
			}
			user.lastServer = zone[0];
			return code(0).put("server", zone(zone));
		case "/question":
			if (user == null || form.get("question").trim().isEmpty()) {
				return code(1001).put("message", "問題不能為空");
			}
			questions.add(new String[] { user.uid, form.get("serverid"), form.get("roleName"), form.get("question") });
			return code(1000);
		case "/fb/friends":
			JSONArray friends = new JSONArray();
			for (String[] friend : FRIENDS) {
				friends.put(new JSONObject().put("id", friend[0]).put("name", friend[1]).put("picture", friend[2]));
			}
			return code(friends.length() == 0 ? 202 : 200).put("friends", friends);
		case "/fb/invite":
			return invite(user, form.get("ids"));
		case "/fb/share":
			if (user == null) {
				return code(201);
			}
			user.photos.add(Base64.getDecoder().decode(form.get("photo")));
			return code(200);
		case "/pay/items":
			JSONArray items = new JSONArray();
			for (String[] item : ITEMS) {
				items.put(new JSONObject().put("sid", item[0]).put("id", item[1]).put("hk", item[2]).put("name", item[3]));
			}
			return code(user == null ? 1001 : 1000).put("items", items);
		case "/pay/order":
			if (user == null || find(ITEMS, form.get("sid")) == null) {
				return code(2001);
			}
			Order order = new Order();
			order.uid = user.uid;
			order.sid = form.get("sid");
			String oid = "E" + ++ids;
			orders.put(oid, order);
			return code(2000).put("oid", oid);
		case "/pay/googleCoin":
			return credit(form, true);
		case "/pay/supplement":
			return credit(form, false);
		default:
			return null;
		}
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}

	private static String[] find(String[][] table, String id) {
		for (String[] row : table) {
			if (row[0].equals(id) || row[1].equals(id)) {
				return row;
			}
		}
		return null;
	}

	private static JSONObject zone(String[] zone) throws JSONException {
		return new JSONObject().put("serverid", zone[0]).put("name", zone[1]).put("status", zone[2])
				.put("address", zone[3]).put("port", zone[4]);
	}

	private static User newUser() {
		User user = new User();
		user.uid = String.valueOf(100000 + ++ids);
		users.put(user.uid, user);
		return user;
	}

	private static JSONObject login(Map<String, String> form) throws JSONException {
		User user;
		String machineCode = form.get("machineCode");
		if (machineCode != null) {
			user = guests.get(machineCode);
			if (user == null) {
				user = newUser();
				guests.put(machineCode, user);
			}
		} else {
			user = accounts.get(form.get("account"));
			if (user == null || !user.password.equals(form.get("password"))) {
				return code(1001).put("message", "帳號或密碼錯誤");
			}
		}
		user.token = UUID.randomUUID().toString();
		JSONObject answer = code(1000).put("user", user(user));
		if (user.lastServer != null) {
			answer.put("server", zone(find(ZONES, user.lastServer)));
		}
		return answer;
	}

	private static JSONObject user(User user) throws JSONException {
		return new JSONObject().put("uid", user.uid).put("token", user.token).put("state", user.guest ? "1" : "0");
	}

	private static JSONObject bind(User user, Map<String, String> form) throws JSONException {
		String account = form.get("account");
		if (user == null || !user.guest || !user.token.equals(form.get("token"))) {
			return code(1001).put("message", "只有遊客可以綁定");
		}
		if (accounts.containsKey(account)) {
			return code(1002).put("message", "帳號已存在");
		}
		user.guest = false;
		user.account = account;
		user.password = form.get("password");
		user.email = form.get("email");
		accounts.put(account, user);
		guests.values().remove(user);
		return code(1000).put("user", user(user));
	}

	private static JSONObject invite(User user, String ids) throws JSONException {
		if (user == null || ids == null || ids.isEmpty()) {
			return code(201);
		}
		JSONArray before = new JSONArray();
		for (String id : ids.split(",")) {
			if (!user.invited.add(id)) {
				before.put(id);
			}
		}
		if (before.length() == 0) {
			return code(200);
		}
		return code(202).put("invited", before).put("all", new JSONArray(user.invited));
	}

	/**
	 * A coin request (for an order) or a supplement request (a purchase made without one): the
	 * authorization's fields must match its token, made with the request's key; the item's
	 * points are credited once per Google order. A refusal answers HTTP 400.
	 */
	private static JSONObject credit(Map<String, String> form, boolean coin) throws JSONException {
		String[] f = new String(Base64.getDecoder().decode(form.get("authorization")), StandardCharsets.UTF_8)
				.split(":", -1);
		String uid = f[0], googleOrderId = f[1];
		String sv, sku, status, time, token;
		Order order = null;
		if (coin) {
			order = orders.get(f[2]);
			sv = f[4];
			sku = f[5];
			status = f[7];
			time = f[9];
			token = uid + sku + time + sku + status + f[8] + sv + f[2] + googleOrderId + COIN_KEY;
		} else {
			sv = f[3];
			sku = f[4];
			status = f[6];
			time = f[8];
			token = uid + sv + sku + sku + status + time + googleOrderId + SUPPLEMENT_KEY;
		}
		String[] item = find(ITEMS, sku);
		User user = users.get(uid);
		if (!MD5.getMD5(token).substring(7, 23).equals(form.get("token")) || user == null || item == null
				|| !status.equals("1") || (coin && (order == null || !order.uid.equals(uid)
						|| !order.sid.equals(item[0])))) {
			return code(coin ? 3001 : 3002).put("refused", true);
		}
		int points = Integer.parseInt(item[4]);
		if (credited.add(googleOrderId)) {
			user.points.merge(sv, points, Integer::sum);
		}
		return code(3000).put("point", points);
	}
}
