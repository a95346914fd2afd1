/*
 * The app's server replacement: a small working stand-in of the kindergarten server that
 * GlobalData.COMMON_URL names, served on 127.0.0.1 under /bbtong/ (JDK HttpServer, Gson, ZXing core).
 * Its data is stubs/seed.json (read from the working directory), loaded on start and on reset() and
 * then kept and changed in memory. Run alone: main(port), which prints the base URL.
 *
 * Every endpoint takes form or query parameters and answers {"status": ..., "data": ...}; a refusal
 * carries a readable "msg". Statuses: 10000 ok, 10001 phone already registered, 10002 not logged in
 * (guest or unknown securityword), 10003 unknown phone or e-mail, 10004 wrong password,
 * 10005 wrong old password, 10006 unknown id or missing field. The guest securityword "12345678"
 * reads the public pages. Beside them: image/... answers a PNG, schoolCode.do a QR code of
 * {"schoolId","date"}, schoolSSSP.do the school's video page, the share pages a plain page, and
 * ezviz/api the camera cloud (access token, device info by serial) of com.ys.util.EzvizConfig.
 */
package com.qualazo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class StubServer {
	private static final String GUEST = "12345678";
	private static final String PLAYER = "http://player.youku.com/embed/";

	private final HttpServer http;
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final Random random = new Random();
	private JsonObject db;
	private final Set<String> tokens = new HashSet<String>();

	/** A refusal: answered as {"status": status, "msg": msg}. */
	private static class Refusal extends RuntimeException {
		final String status;

		Refusal(String status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private StubServer(HttpServer http) {
		this.http = http;
	}

	public static StubServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		final StubServer server = new StubServer(http);
		server.reset();
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.serve(exchange);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		}));
		http.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.getBaseUrl());
		Thread.currentThread().join();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/bbtong/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Reloads stubs/seed.json: every change made since is forgotten. */
	public synchronized void reset() {
		try {
			String text = new String(Files.readAllBytes(new File("stubs/seed.json").toPath()), "UTF-8");
			db = JsonParser.parseString(text).getAsJsonObject();
		} catch (IOException e) {
			throw new RuntimeException("stubs/seed.json: " + e, e);
		}
		YearMonth now = YearMonth.now();
		for (JsonObject n : all("notices")) {
			YearMonth ym = now.plusMonths(n.get("monthOffset").getAsInt());
			int day = Math.min(n.get("day").getAsInt(), ym.lengthOfMonth());
			n.addProperty("changeTime", String.format("%s-%02d %s", ym, day, s(n, "time")));
		}
	}

	/** Test-only: the one way a user's vip (service days) changes. */
	public synchronized void setVip(String phone, String vip) {
		find("users", "phone", phone).addProperty("vip", vip);
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!path.startsWith("/bbtong/")) {
				send(ex, 404, "text/plain", bytes("not found"));
				return;
			}
			String name = path.substring("/bbtong/".length());
			byte[] body = read(ex.getRequestBody());
			Map<String, String> p = new HashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), p);
			if (name.startsWith("image/")) {
				send(ex, 200, "image/png", placeholder(name));
			} else if (name.equals("ezviz/api")) {
				send(ex, 200, "application/json;charset=UTF-8", bytes(ezviz(new String(body, "UTF-8"))));
			} else if (name.equals("schoolCode.do")) {
				byte[] png = schoolCode(p.get("schoolId"));
				send(ex, png == null ? 404 : 200, png == null ? "text/plain" : "image/png", png == null ? bytes("no such school") : png);
			} else if (name.equals("schoolSSSP.do") || name.equals("schoolShare.do") || name.equals("knowledgeShare.do")
					|| name.equals("setting.jsp")) {
				send(ex, 200, "text/html;charset=UTF-8", bytes(page(name, p)));
			} else {
				form(new String(body, "UTF-8"), p);
				JsonObject reply;
				try {
					synchronized (this) {
						reply = route(name, p);
					}
				} catch (Refusal r) {
					reply = new JsonObject();
					reply.addProperty("status", r.status);
					reply.addProperty("msg", r.getMessage());
				}
				if (reply == null) {
					reply = new JsonObject();
					reply.addProperty("status", "404");
					reply.addProperty("msg", "未知接口: " + name);
				}
				send(ex, "404".equals(s(reply, "status")) ? 404 : 200, "application/json;charset=UTF-8", bytes(gson.toJson(reply)));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", bytes(String.valueOf(e)));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	private static byte[] bytes(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Adds the pairs of a query string or form body to p. */
	private static void form(String text, Map<String, String> p) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	// ---------------------------------------------------------------- JSON endpoints

	/** Answers one endpoint, or null for an unknown one. */
	private JsonObject route(String name, Map<String, String> p) {
		JsonObject u;
		switch (name) {
		case "appLogin.do":
			u = find("users", "phone", p.get("phone"));
			if (u == null) {
				throw new Refusal("10003", "该手机号未注册");
			}
			if (!s(u, "password").equals(p.get("password"))) {
				throw new Refusal("10004", "手机号或密码错误");
			}
			return login(u, p.get("token"));
		case "thirdLogin.do":
			need(p, "id");
			u = find("users", "thirdId", p.get("id"));
			if (u == null) {
				u = new JsonObject();
				u.addProperty("id", nextId("users"));
				u.addProperty("phone", "");
				u.addProperty("nickname", p.containsKey("name") ? p.get("name") : "");
				u.addProperty("photo", p.containsKey("photo") ? p.get("photo") : "image/default.png");
				u.addProperty("vip", "0");
				u.addProperty("type", "2");
				u.addProperty("thirdId", p.get("id"));
				arr("users").add(u);
			}
			return login(u, p.get("token"));
		case "getVerificationCode.do":
			need(p, "phone");
			if (find("users", "phone", p.get("phone")) != null) {
				throw new Refusal("10001", "该手机号已注册");
			}
			return code(ok(null));
		case "register.do":
			need(p, "phone", "password");
			if (find("users", "phone", p.get("phone")) != null) {
				throw new Refusal("10001", "该手机号已注册");
			}
			u = new JsonObject();
			u.addProperty("id", nextId("users"));
			u.addProperty("phone", p.get("phone"));
			u.addProperty("password", p.get("password"));
			u.addProperty("email", p.containsKey("email") ? p.get("email") : "");
			u.addProperty("nickname", p.containsKey("nickname") ? p.get("nickname") : p.get("phone"));
			u.addProperty("photo", p.containsKey("photo") ? p.get("photo") : "image/default.png");
			u.addProperty("vip", "0");
			u.addProperty("type", "1");
			arr("users").add(u);
			return ok(userOut(u));
		case "getUserMsg.do":
			return ok(userOut(user(p)));
		case "setUserMsg.do":
			u = user(p);
			for (String key : new String[] {"nickname", "photo", "email"}) {
				if (p.containsKey(key)) {
					u.addProperty(key, p.get(key));
				}
			}
			return ok(userOut(u));
		case "setUserPassword.do":
			u = user(p);
			need(p, "newPassword");
			if (!s(u, "password").equals(p.get("oldPassword"))) {
				throw new Refusal("10005", "原密码错误");
			}
			u.addProperty("password", p.get("newPassword"));
			return ok(null);
		case "getPasswordCode.do":
			u = byPhoneOrEmail(p);
			if (u == null) {
				throw new Refusal("10003", "手机号或邮箱不存在");
			}
			JsonObject reply = code(ok(null));
			reply.addProperty("userId", s(u, "id"));
			return reply;
		case "resetPassword.do":
			need(p, "password");
			u = find("users", "id", p.get("userId"));
			if (u == null) {
				throw new Refusal("10003", "用户不存在");
			}
			u.addProperty("password", p.get("password"));
			return ok(null);
		case "getAgreement.do":
			return ok(html(db.getAsJsonObject("pages").get("agreement").getAsString()));
		case "getAboutUs.do":
			return ok(html(db.getAsJsonObject("pages").get("aboutUs").getAsString()));

		case "getChildren.do":
			u = user(p);
			JsonArray children = new JsonArray();
			for (JsonObject c : where("children", "parentId", s(u, "id"))) {
				children.add(childOut(c));
			}
			return ok(children);
		case "getChildrenCode.do":
			u = user(p);
			if (u != byPhoneOrEmail(p)) {
				throw new Refusal("10003", "手机或邮箱不存在");
			}
			return code(ok(null));
		case "setChildrenPassword.do": {
			JsonObject c = ownChild(user(p), p.get("childrenId"));
			need(p, "newPassword");
			if (!s(c, "password").equals(p.get("oldPassword"))) {
				throw new Refusal("10005", "原接送密码错误");
			}
			c.addProperty("password", p.get("newPassword"));
			return ok(null);
		}
		case "checkChildrenPassword.do": {
			JsonObject c = find("children", "id", p.get("childrenId"));
			return ok(new JsonPrimitive(c != null && s(c, "password").equals(p.get("password"))));
		}
		case "getChildrenBySchoolId.do": {
			school(p.get("schoolId"));
			u = known(p);
			JsonArray list = new JsonArray();
			for (JsonObject c : all("children")) {
				boolean match = p.containsKey("name") ? s(c, "name").contains(p.get("name"))
						: u != null && s(c, "parentId").equals(s(u, "id"));
				if (match && s(grade(c), "schoolId").equals(p.get("schoolId"))) {
					list.add(childOut(c));
				}
			}
			return ok(list);
		}
		case "getChildrenPY.do": {
			JsonObject c = ownChild(user(p), p.get("childrenId"));
			JsonObject page = paged(where("comments", "childrenId", s(c, "id")), p, "id", "teacher", "content", "changeTime");
			page.add("pageNo", page.get("pageCount"));
			return ok(page);
		}
		case "removeChildrenPY.do": {
			u = user(p);
			JsonObject py = find("comments", "id", p.get("pyId"));
			if (py == null) {
				throw new Refusal("10006", "批条不存在");
			}
			ownChild(u, s(py, "childrenId"));
			arr("comments").remove(py);
			return ok(null);
		}
		case "addChildrenQJ.do": {
			u = user(p);
			ownChild(u, p.get("childrenId"));
			return ok(store("leaves", u, p));
		}
		case "addFeedback.do":
			return ok(store("feedbacks", user(p), p));
		case "addRXSQ.do":
			school(p.get("schoolId"));
			return ok(store("applications", known(p), p));

		case "getBusinessList.do": {
			JsonObject list = new JsonObject();
			list.add("business", pick(all("businesses"), "id", "name", "photo", "price", "content"));
			return ok(list);
		}
		case "getBusiness.do":
			return ok(must("businesses", p.get("businessId")));
		case "addOrder.do": {
			u = user(p);
			JsonObject b = must("businesses", p.get("businessId"));
			JsonObject order = new JsonObject();
			order.addProperty("id", nextId("orders"));
			order.addProperty("userId", s(u, "id"));
			order.addProperty("businessId", s(b, "id"));
			order.addProperty("name", s(b, "name"));
			order.addProperty("price", s(b, "price"));
			order.addProperty("state", "0");
			order.addProperty("stateName", "未支付");
			order.addProperty("changeTime", now("yyyy-MM-dd HH:mm"));
			arr("orders").add(order);
			return ok(order);
		}
		case "getOrders.do": {
			List<JsonObject> orders = where("orders", "userId", s(user(p), "id"));
			Collections.reverse(orders);
			return ok(pick(orders, "id", "businessId", "name", "price", "state", "stateName", "changeTime"));
		}

		case "getBanners.do":
			return ok(pick(all("banners"), "id", "photo", "title"));
		case "getBanner.do":
			return ok(must("banners", p.get("bannerId")));
		case "getSchools.do": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			String search = p.containsKey("search") ? p.get("search") : p.get("name");
			for (JsonObject school : all("schools")) {
				if (search == null || s(school, "name").contains(search)) {
					list.add(school);
				}
			}
			return ok(paged(list, p, "id", "name", "photo", "bbsContent", "praise", "parentCount"));
		}
		case "getSchoolById.do": {
			JsonObject school = find("schools", "id", p.get("schoolId"));
			return ok(school == null ? null : pick(school, "id", "name", "password", "photo", "bbsContent", "praise", "parentCount"));
		}
		case "getSchoolBanners.do":
			school(p.get("schoolId"));
			return ok(pick(where("schoolBanners", "schoolId", p.get("schoolId")), "id", "photo", "title"));
		case "getSchoolBanner.do":
			return ok(must("schoolBanners", p.get("bannerId")));
		case "getSchoolJS.do": {
			JsonObject school = school(p.get("schoolId"));
			JsonObject js = html(or(school, "htmlContent", "<p>" + s(school, "name") + "</p>"));
			js.addProperty("content", or(school, "content", s(school, "name")));
			return ok(js);
		}
		case "getSchoolRY.do":
			return ok(html(or(school(p.get("schoolId")), "honourHtml", "<p>暂无荣誉信息</p>")));
		case "getSchoolZS.do":
			return ok(html(or(school(p.get("schoolId")), "admissionHtml", "<p>暂无招生信息</p>")));
		case "getSchoolTeachers.do":
			school(p.get("schoolId"));
			return ok(pick(where("teachers", "schoolId", p.get("schoolId")), "id", "name", "title", "headphoto"));
		case "getSchoolTeacher.do":
			return ok(must("teachers", p.get("teacherId")));
		case "getSchoolSSTP.do":
			school(p.get("schoolId"));
			return ok(paged(where("photos", "schoolId", p.get("schoolId")), p, "id", "photo", "title"));

		case "getSchoolBBS.do": {
			school(p.get("schoolId"));
			u = known(p);
			List<JsonObject> list = new ArrayList<JsonObject>();
			String search = p.get("search");
			for (JsonObject post : where("posts", "schoolId", p.get("schoolId"))) {
				if (search == null || s(post, "content").contains(search) || s(post, "userName").contains(search)) {
					list.add(post);
				}
			}
			JsonObject page = paged(list, p, "id", "userName", "userPhoto", "content", "changeTime", "photos");
			for (JsonElement e : page.getAsJsonArray("entities")) {
				JsonObject post = find("posts", "id", s(e.getAsJsonObject(), "id"));
				e.getAsJsonObject().addProperty("praise", s(post, "praise"));
				e.getAsJsonObject().addProperty("isPraise", u != null && praisedBy(post).contains(id(u)) ? "1" : "0");
			}
			return ok(page);
		}
		case "addPraise.do": {
			u = user(p);
			JsonObject post = must("posts", p.get("id"));
			JsonArray by = praisedBy(post);
			boolean undo = by.contains(id(u));
			if (undo) {
				by.remove(id(u));
			} else {
				by.add(id(u));
			}
			post.addProperty("praise", post.get("praise").getAsInt() + (undo ? -1 : 1));
			JsonObject praise = new JsonObject();
			praise.addProperty("praise", s(post, "praise"));
			praise.addProperty("isPraise", undo ? "0" : "1");
			return ok(praise);
		}
		case "getKnowledges.do": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			String type = p.get("type");
			String search = p.get("search");
			for (JsonObject k : all("knowledge")) {
				if ((type == null || type.isEmpty() || type.equals("1") || type.equals(s(k, "type")))
						&& (search == null || s(k, "title").contains(search) || s(k, "content").contains(search))) {
					list.add(k);
				}
			}
			return ok(paged(list, p, "id", "type", "photo", "title", "changeTime"));
		}
		case "getKnowledge.do": {
			JsonObject k = must("knowledge", p.get("knowledgeId"));
			k.addProperty("readTime", k.get("readTime").getAsInt() + 1);
			JsonObject out = k.deepCopy();
			out.addProperty("readTime", s(k, "readTime"));
			return ok(out);
		}
		case "getNotify.do": {
			school(p.get("schoolId"));
			String month = String.format("%s-%02d", p.get("year"), parseInt(p.get("month"), 0));
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject n : where("notices", "schoolId", p.get("schoolId"))) {
				if (s(n, "changeTime").startsWith(month)) {
					list.add(n);
				}
			}
			Collections.sort(list, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return s(b, "changeTime").compareTo(s(a, "changeTime"));
				}
			});
			return ok(paged(list, p, "id", "typeName", "content", "changeTime"));
		}
		case "getSchoolFood.do":
			school(p.get("schoolId"));
			return ok(pick(where("recipes", "schoolId", p.get("schoolId")), "week1", "week2", "week3", "week4", "week5", "week6", "week7"));
		case "getSchoolKC.do": {
			JsonObject week = find("syllabus", "gradeId", p.get("gradeId"));
			return ok(week == null ? new JsonArray() : week.getAsJsonArray("days"));
		}
		case "getSchoolMonitors.do": {
			school(p.get("schoolId"));
			JsonObject list = new JsonObject();
			list.add("list", paged(where("cameras", "schoolId", p.get("schoolId")), p, "id", "title", "link"));
			return ok(list);
		}
		default:
			return null;
		}
	}

	private JsonObject login(JsonObject u, String token) {
		String word;
		do {
			word = UUID.randomUUID().toString().replace("-", "");
		} while (find("users", "securityword", word) != null);
		u.addProperty("securityword", word);
		u.addProperty("token", token == null ? "" : token);
		return ok(userOut(u));
	}

	/** The user of the securityword, refused for a guest or an unknown one. */
	private JsonObject user(Map<String, String> p) {
		JsonObject u = known(p);
		if (u == null) {
			throw new Refusal("10002", GUEST.equals(p.get("securityword")) ? "请先登录" : "登录已失效，请重新登录");
		}
		return u;
	}

	/** The user of the securityword, or null (guest, unknown or none). */
	private JsonObject known(Map<String, String> p) {
		String word = p.get("securityword");
		return word == null || word.isEmpty() || GUEST.equals(word) ? null : find("users", "securityword", word);
	}

	private JsonObject byPhoneOrEmail(Map<String, String> p) {
		if (p.containsKey("phone")) {
			return find("users", "phone", p.get("phone"));
		}
		return p.containsKey("email") ? find("users", "email", p.get("email")) : null;
	}

	private JsonObject userOut(JsonObject u) {
		JsonObject out = pick(u, "id", "phone", "email", "nickname", "photo", "vip", "type", "securityword");
		String photo = s(u, "photo");
		out.addProperty("photo", photo.isEmpty() || photo.startsWith("http") ? photo : getBaseUrl() + photo);
		return out;
	}

	private JsonObject ownChild(JsonObject u, String childrenId) {
		JsonObject c = find("children", "id", childrenId);
		if (c == null || !s(c, "parentId").equals(s(u, "id"))) {
			throw new Refusal("10006", "无此孩子");
		}
		return c;
	}

	private JsonObject grade(JsonObject child) {
		return find("grades", "id", s(child, "gradeId"));
	}

	private JsonObject childOut(JsonObject c) {
		JsonObject g = grade(c);
		JsonObject out = pick(c, "id", "name", "gradeId");
		out.addProperty("gradeName", s(g, "name"));
		out.addProperty("teacher", s(g, "teacher"));
		out.addProperty("schoolId", s(g, "schoolId"));
		out.addProperty("schoolName", s(find("schools", "id", s(g, "schoolId")), "name"));
		return out;
	}

	private JsonObject school(String id) {
		return must("schools", id);
	}

	private JsonArray praisedBy(JsonObject post) {
		return post.getAsJsonArray("praisedBy");
	}

	private static JsonPrimitive id(JsonObject u) {
		return new JsonPrimitive(s(u, "id"));
	}

	/** Keeps a request's fields (all but the securityword) with its user and time. */
	private JsonObject store(String table, JsonObject u, Map<String, String> p) {
		JsonObject item = new JsonObject();
		item.addProperty("id", nextId(table));
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("securityword")) {
				item.addProperty(e.getKey(), e.getValue());
			}
		}
		item.addProperty("userId", u == null ? "" : s(u, "id"));
		item.addProperty("changeTime", now("yyyy-MM-dd HH:mm"));
		arr(table).add(item);
		return item;
	}

	/** One page of items, with the page size and number the request sends (all items when it sends none). */
	private JsonObject paged(List<JsonObject> items, Map<String, String> p, String... keys) {
		int size = parseInt(p.get("pageSize"), items.size());
		int no = Math.max(1, parseInt(p.get("pageNo"), 1));
		List<JsonObject> page = new ArrayList<JsonObject>();
		for (int i = (no - 1) * size; size > 0 && i < items.size() && i < no * size; i++) {
			page.add(items.get(i));
		}
		JsonObject out = new JsonObject();
		out.addProperty("pageSize", String.valueOf(size));
		out.addProperty("pageCount", String.valueOf(size > 0 ? (items.size() + size - 1) / size : 0));
		out.add("entities", pick(page, keys));
		return out;
	}

	private static void need(Map<String, String> p, String... keys) {
		for (String key : keys) {
			if (p.get(key) == null || p.get(key).trim().isEmpty()) {
				throw new Refusal("10006", "缺少参数: " + key);
			}
		}
	}

	private JsonObject ok(JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", "10000");
		reply.add("data", data == null ? JsonNull.INSTANCE : data);
		return reply;
	}

	/** Adds a new verification code (six random digits) at the top level of the reply. */
	private JsonObject code(JsonObject reply) {
		reply.addProperty("verificationCode", String.format("%06d", random.nextInt(1000000)));
		return reply;
	}

	private static JsonObject html(String html) {
		JsonObject out = new JsonObject();
		out.addProperty("htmlContent", html);
		return out;
	}

	// ---------------------------------------------------------------- data access

	private JsonArray arr(String table) {
		return db.getAsJsonArray(table);
	}

	private List<JsonObject> all(String table) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : arr(table)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	private List<JsonObject> where(String table, String key, String value) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : all(table)) {
			if (value != null && value.equals(s(o, key))) {
				list.add(o);
			}
		}
		return list;
	}

	private JsonObject find(String table, String key, String value) {
		List<JsonObject> list = where(table, key, value);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The item of that id, or the refusal 10006. */
	private JsonObject must(String table, String id) {
		JsonObject o = find(table, "id", id);
		if (o == null) {
			throw new Refusal("10006", "没有找到该记录");
		}
		return o;
	}

	private String nextId(String table) {
		int max = 0;
		for (JsonObject o : all(table)) {
			max = Math.max(max, parseInt(s(o, "id"), 0));
		}
		return String.valueOf(max + 1);
	}

	private static String s(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static String or(JsonObject o, String key, String fallback) {
		return o.has(key) ? s(o, key) : fallback;
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject out = new JsonObject();
		for (String key : keys) {
			if (o.has(key)) {
				out.add(key, o.get(key).deepCopy());
			}
		}
		return out;
	}

	private static JsonArray pick(List<JsonObject> list, String... keys) {
		JsonArray out = new JsonArray();
		for (JsonObject o : list) {
			out.add(pick(o, keys));
		}
		return out;
	}

	private static int parseInt(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	// ---------------------------------------------------------------- pages, pictures, camera cloud

	private synchronized String page(String name, Map<String, String> p) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		if (name.equals("schoolSSSP.do")) {
			html.append("<h3>学校视频</h3>");
			for (JsonObject v : where("videos", "schoolId", p.get("schoolId"))) {
				html.append("<p><a href=\"").append(PLAYER).append(s(v, "vid")).append("\">").append(s(v, "title")).append("</a></p>");
			}
		} else if (name.equals("schoolShare.do")) {
			JsonObject school = find("schools", "id", p.get("schoolId"));
			html.append("<h3>").append(s(school, "name")).append("</h3>").append(s(school, "htmlContent"));
		} else if (name.equals("knowledgeShare.do")) {
			html.append(s(find("knowledge", "id", p.get("knowledgeId")), "htmlContent"));
		} else {
			html.append(db.getAsJsonObject("pages").get("aboutUs").getAsString());
		}
		return html.append("</body></html>").toString();
	}

	/** The school's QR code: the JSON text {"schoolId": id, "date": today}, or null for an unknown school. */
	private synchronized byte[] schoolCode(String schoolId) {
		if (find("schools", "id", schoolId) == null) {
			return null;
		}
		JsonObject text = new JsonObject();
		text.addProperty("schoolId", schoolId);
		text.addProperty("date", now("yyyy-MM-dd"));
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.MARGIN, 2);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix m = new QRCodeWriter().encode(gson.toJson(text), BarcodeFormat.QR_CODE, 240, 240, hints);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < m.getHeight(); y++) {
				for (int x = 0; x < m.getWidth(); x++) {
					img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
				}
			}
			return png(img);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A 48x48 solid square, its colour taken from the name. */
	private static byte[] placeholder(String name) {
		int h = name.hashCode();
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f)));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/**
	 * The camera cloud at ezviz/api, as com.ys.util.EzvizConfig says at its top: the body is the JSON
	 * sign {"method": ..., "params": {...}}. "token/getAccessToken" gets a new access token;
	 * "camera/getDeviceInfoBySerial" with an issued accessToken gets the info of the camera whose
	 * link is the deviceSerial ([] when none). Replies are {"result": {"code", "msg", "data"}}.
	 */
	private synchronized String ezviz(String body) {
		Map<String, String> p = new HashMap<String, String>();
		try {
			flatten(JsonParser.parseString(body), p);
		} catch (RuntimeException e) {
			p.put("method", "");
		}
		JsonObject result = new JsonObject();
		result.addProperty("code", "200");
		result.addProperty("msg", "操作成功");
		// Any caller gets a token here: no request field is checked, while the real camera cloud
		// issues one only for a valid app key and secret.
		if ("token/getAccessToken".equals(p.get("method"))) {
			String token = "at." + UUID.randomUUID().toString().replace("-", "");
			// Issued tokens stay valid for the server's whole life: reset() leaves them, and one
			// is still accepted after its expireTime, while the real camera cloud refuses an
			// expired token.
			tokens.add(token);
			JsonObject data = new JsonObject();
			data.addProperty("accessToken", token);
			data.addProperty("expireTime", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
			result.add("data", data);
		} else if (!"camera/getDeviceInfoBySerial".equals(p.get("method"))) {
			result.addProperty("code", "10001");
			result.addProperty("msg", "未知方法");
		} else if (!tokens.contains(p.get("accessToken"))) {
			result.addProperty("code", "10002");
			result.addProperty("msg", "accessToken异常或过期");
		} else {
			JsonArray devices = new JsonArray();
			JsonObject cam = find("cameras", "link", p.get("deviceSerial"));
			if (cam != null) {
				JsonObject d = new JsonObject();
				d.addProperty("deviceId", s(cam, "link"));
				d.addProperty("deviceName", s(cam, "title"));
				d.addProperty("cameraId", "camera" + s(cam, "id"));
				d.addProperty("cameraNo", 1);
				// These are fixed values: every device found is reported online, unencrypted,
				// unshared, with defence off and one camera, whatever its state, while the real
				// camera cloud reports each device's own state.
				d.addProperty("status", 1);
				d.addProperty("isShared", 0);
				// picUrl points at an image/ path of this server, so the snapshot is a coloured
				// placeholder square, not a picture taken by the camera.
				d.addProperty("picUrl", getBaseUrl() + "image/camera" + s(cam, "id") + ".png");
				d.addProperty("isEncrypt", 0);
				d.addProperty("defence", 0);
				devices.add(d);
			}
			result.add("data", devices);
		}
		JsonObject reply = new JsonObject();
		reply.add("result", result);
		return gson.toJson(reply);
	}

	/** Collects the string values of a JSON tree by key. */
	private static void flatten(JsonElement e, Map<String, String> p) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
				if (entry.getValue().isJsonPrimitive()) {
					p.put(entry.getKey(), entry.getValue().getAsString());
				} else {
					flatten(entry.getValue(), p);
				}
			}
		} else if (e.isJsonArray()) {
			for (JsonElement item : e.getAsJsonArray()) {
				flatten(item, p);
			}
		} else if (!e.isJsonNull()) {
			throw new IllegalArgumentException("not a JSON object");
		}
	}
}
