// Stand-in for the app's web API (https://service.example/Api/api/...), used by the tests and the
// start command in place of the real server, which cannot be reached here. It keeps its state in
// memory, seeded from stubs/data.json at start, and draws its pictures itself.
// Run from the project folder as root (port 443):
//   java -classpath <gson.jar> stubs/ApiServer.java <keystore.p12> <password> <secondsToLive>
// It serves HTTPS on 127.0.0.1:443 with the key "api" of the PKCS12 key store and exits by itself
// after secondsToLive seconds.

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

	static final String BASE = "https://service.example";
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	static class User { String email, password; long points; }
	static class Project { long id, vote; String color; Map<String, String> title, text; transient String img; }
	static class Picture { long id; String owner, title, img; Set<String> likedBy = new HashSet<>(); }
	static class Pending { String img, title; int points; }

	static JsonObject data;                                     // data.json as read
	static final Map<String, User> users = new HashMap<>();     // lower-case e-mail -> user
	static final Map<String, String> sessions = new HashMap<>(); // session id -> e-mail
	static final Map<String, Pending> pending = new HashMap<>(); // session id -> preview not yet published
	static final List<Project> projects = new ArrayList<>();
	static final TreeMap<Long, Picture> pictures = new TreeMap<>(); // id -> published picture

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		data = JsonParser.parseString(Files.readString(Path.of("stubs", "data.json"))).getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("users")) {
			User u = GSON.fromJson(e, User.class);
			users.put(u.email.toLowerCase(), u);
		}
		for (JsonElement e : data.getAsJsonArray("projects")) {
			Project p = GSON.fromJson(e, Project.class);
			p.img = png(projectImage(Color.decode(p.color)));
			projects.add(p);
		}
		JsonArray seed = data.getAsJsonArray("pictures");
		for (int i = 0; i < seed.size(); i++) {
			Picture p = GSON.fromJson(seed.get(i), Picture.class);
			p.id = i + 1;
			p.img = png(framed(scene(i, seed.size()), frameColor(1 + i % 3)));
			pictures.put(p.id, p);
		}

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(args[0])) {
			ks.load(in, args[1].toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, args[1].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", ApiServer::handle);
		server.start();
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				System.exit(0);
			}
		}, Long.parseLong(args[2]) * 1000);
		System.out.println("ApiServer: https://service.example/Api/api/ on 127.0.0.1:443, " + pictures.size()
				+ " pictures, exits in " + args[2] + " s");
	}

	// ---- HTTP ----

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		int code = 200;
		String type = "application/json; charset=utf-8", out;
		try {
			synchronized (ApiServer.class) {
				if (path.startsWith("/Api/api/")) {
					Map<String, Object> answer = api(path.substring(9), query, ex.getRequestHeaders(), body);
					if (answer == null) {
						code = 404;
						answer = error(msg(lang(ex.getRequestHeaders().getFirst("lngCode")), "call.unknown", path));
					}
					out = GSON.toJson(answer);
				} else {
					type = "text/html; charset=utf-8";
					out = page(path);
					if (out == null) {
						code = 404;
						out = "<html><body><h1>Not found</h1></body></html>";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = GSON.toJson(error("Server error: " + e));
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null || raw.isEmpty())
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return q;
	}

	static Map<String, Object> answer(String status, String message, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("message", message);
		m.put("data", data);
		return m;
	}

	static Map<String, Object> ok(String message, Object data) {
		return answer("SUCCESS", message, data);
	}

	static Map<String, Object> error(String message) {
		return answer("ERROR", message, null);
	}

	static Map<String, Object> noSession(String lng) {
		Map<String, Object> m = error(msg(lng, "session.unknown"));
		m.put("code", 108);
		return m;
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** "en" or "fr"; anything else gets "en". */
	static String lang(String code) {
		return "fr".equalsIgnoreCase(code) ? "fr" : "en";
	}

	static String msg(String lng, String key, Object... args) {
		return String.format(data.getAsJsonObject("messages").getAsJsonObject(lng).get(key).getAsString(), args);
	}

	static long number(String s) {
		return s == null || s.isEmpty() ? 0 : Long.parseLong(s.trim());
	}

	static String string(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	// ---- the calls ----

	static Map<String, Object> api(String call, Map<String, String> q, Headers h, String body) throws IOException {
		String lng = lang(h.getFirst("lngCode"));
		String session = h.getFirst("session");
		User user = session == null || !sessions.containsKey(session) ? null : users.get(sessions.get(session));
		String c = call.toLowerCase();
		if (c.startsWith("quiz/getrandomquestionbytypeid/"))
			return question(call.substring(call.lastIndexOf('/') + 1), h.getFirst("QuestionLngCode"), lng);
		switch (c) {
		case "user/postlogin": {
			JsonObject b = JsonParser.parseString(body).getAsJsonObject();
			User u = users.get(string(b, "Email").toLowerCase());
			if (u == null || !u.password.equals(string(b, "Password")))
				return error(msg(lng, "login.wrong"));
			String id = UUID.randomUUID().toString();
			sessions.put(id, u.email.toLowerCase());
			return ok(msg(lng, "login.ok"), id);
		}
		case "user/resetpassword": {
			String email = q.getOrDefault("email", "");
			User u = users.get(email.toLowerCase());
			if (u == null)
				return error(msg(lng, "reset.unknown", email));
			u.password = UUID.randomUUID().toString().substring(0, 8);
			System.out.println("ApiServer: new password for " + u.email + ": " + u.password);
			return ok(msg(lng, "reset.sent", email), null);
		}
		case "user/getsessionstatus":
			return user == null ? noSession(lng) : ok(msg(lng, "session.ok"), null);
		case "user/checkeventexpired":
			return ok(msg(lng, "ok"), Instant.now().isAfter(Instant.parse(data.get("eventEnd").getAsString())));
		case "user/gettopusers": {
			List<Object> top = new ArrayList<>();
			users.values().stream().filter(u -> newestPicture(u) != null)
					.sorted(Comparator.comparingLong((User u) -> -u.points).thenComparing(u -> u.email)).limit(3)
					.forEach(u -> {
						Picture newest = newestPicture(u);
						top.add(map("imageId", newest.id, "imageBase64", newest.img, "points", u.points));
					});
			return ok(msg(lng, "ok"), top);
		}
		case "language/getvalues": {
			List<Object> values = new ArrayList<>();
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("texts").getAsJsonObject(lng).entrySet())
				values.add(map("codeKey", e.getKey(), "value", e.getValue().getAsString()));
			return ok(msg(lng, "ok"), values);
		}
		case "language/getpermittedlanguages":
			return ok(msg(lng, "ok"), data.get("languages"));
		case "projects/getprojectpointscount":
			return ok(msg(lng, "ok"), projects.stream().mapToLong(p -> p.vote).sum());
		case "projects/get":
			return ok(msg(lng, "ok"), projects.stream().map(p -> project(p, lng)).collect(Collectors.toList()));
		case "projects/getprojectbyid": {
			String l = lang(q.get("lngCode"));
			Project p = project(number(q.get("projectId")));
			return p == null ? error(msg(l, "project.unknown", q.get("projectId"))) : ok(msg(l, "ok"), List.of(project(p, l)));
		}
		case "quiz/postinviteusersforbonuspoints": {
			if (user == null)
				return noSession(lng);
			Set<String> addresses = new HashSet<>();
			for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("EmailAddresses"))
				if (e.getAsString().trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
					addresses.add(e.getAsString().trim().toLowerCase());
			long bonus = addresses.size() * data.get("bonusPerAddress").getAsLong();
			user.points += bonus;
			return ok(msg(lng, "invite.ok", bonus), bonus);
		}
		case "images/postpreviewimage": {
			if (user == null)
				return noSession(lng);
			JsonObject b = JsonParser.parseString(body).getAsJsonObject();
			int frame = b.get("Frame").getAsInt(), avatar = b.get("Avatar").getAsInt();
			if (frameColor(frame) == null)
				return error(msg(lng, "frame.unknown", frame));
			String photo = string(b, "ImageBase64");
			BufferedImage img = !photo.isEmpty() ? ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(photo)))
					: avatar == 1 || avatar == 2 ? avatar(avatar == 1) : null;
			if (img == null)
				return error(msg(lng, "picture.bad"));
			Pending p = new Pending();
			p.img = png(framed(img, frameColor(frame)));
			p.points = b.get("Points").getAsInt();
			pending.put(session, p);
			return ok(msg(lng, "ok"), map("img", p.img));
		}
		case "images/postpreviewimgsettitle": {
			String l = lang(q.get("lngCode"));
			Pending p = sessions.containsKey(q.get("session")) ? pending.get(q.get("session")) : null;
			if (p == null)
				return error(msg(l, "picture.none"));
			p.title = q.getOrDefault("title", "");
			return ok(msg(l, "ok"), null);
		}
		case "images/postimage": {
			if (user == null)
				return noSession(lng);
			Pending p = pending.get(session);
			if (p == null)
				return error(msg(lng, "picture.none"));
			JsonArray votes = JsonParser.parseString(body).getAsJsonArray();
			for (JsonElement v : votes)
				if (project(v.getAsJsonObject().get("Id").getAsLong()) == null)
					return error(msg(lng, "project.unknown", v.getAsJsonObject().get("Id")));
			for (JsonElement v : votes) {
				long vote = v.getAsJsonObject().get("Vote").getAsLong();
				project(v.getAsJsonObject().get("Id").getAsLong()).vote += vote;
				user.points += vote;
			}
			Picture pic = new Picture();
			pic.id = pictures.isEmpty() ? 1 : pictures.lastKey() + 1;
			pic.owner = user.email;
			pic.title = p.title;
			pic.img = p.img;
			pictures.put(pic.id, pic);
			pending.remove(session);
			return ok(msg(lng, "picture.published"), map("link", BASE + "/Images/" + pic.id));
		}
		case "images/getcounter":
			return ok(msg(lng, "ok"), map("Counter", pictures.size()));
		case "images/getimages": {
			long size = number(q.get("pageSize")), page = number(q.get("pageNumber")), start = number(q.get("startPic"));
			return ok(msg(lng, "ok"), pictures.descendingMap().values().stream().filter(p -> start == 0 || p.id <= start)
					.skip(page * size).limit(size).map(p -> map("imgId", p.id, "img", p.img)).collect(Collectors.toList()));
		}
		case "images/getimage": {
			Picture p = pictures.get(number(q.get("picID")));
			return p == null ? error(msg(lng, "picture.unknown", q.get("picID")))
					: ok(msg(lng, "ok"), map("imgId", p.id, "img", p.img, "likes", p.likedBy.size()));
		}
		case "images/getlikestatus":
		case "images/postlikeimage": {
			if (user == null)
				return noSession(lng);
			Picture p = pictures.get(number(q.get("picID")));
			if (p == null)
				return error(msg(lng, "picture.unknown", q.get("picID")));
			if (c.equals("images/getlikestatus"))
				return ok(msg(lng, "ok"), map("hasLike", p.likedBy.contains(user.email.toLowerCase())));
			if (!p.likedBy.add(user.email.toLowerCase()))
				return error(msg(lng, "like.twice"));
			return ok(msg(lng, "ok"), map("counter", p.likedBy.size()));
		}
		default:
			return null;
		}
	}

	static Map<String, Object> question(String type, String questionLng, String lng) {
		JsonObject byLanguage = data.getAsJsonObject("questions").getAsJsonObject(type);
		if (byLanguage == null)
			return error(msg(lng, "type.unknown", type));
		JsonArray list = byLanguage.getAsJsonArray(lang(questionLng));
		JsonElement one = list.get(ThreadLocalRandom.current().nextInt(list.size()));
		return ok(msg(lng, "ok"), map("kind", Integer.parseInt(type), "questions", List.of(one)));
	}

	static Project project(long id) {
		return projects.stream().filter(p -> p.id == id).findFirst().orElse(null);
	}

	static Map<String, Object> project(Project p, String lng) {
		return map("id", p.id, "title", p.title.get(lng), "text", p.text.get(lng), "img", p.img,
				"link", BASE + "/" + lng + "/Projects/" + p.id, "vote", p.vote);
	}

	static Picture newestPicture(User u) {
		return pictures.descendingMap().values().stream().filter(p -> p.owner.equalsIgnoreCase(u.email)).findFirst()
				.orElse(null);
	}

	/** The small web pages the texts and projects link to. */
	static String page(String path) {
		String html = null;
		JsonObject pages = data.getAsJsonObject("pages");
		for (String key : pages.keySet())
			if (path.equals(key) || path.startsWith(key + "/"))
				html = pages.get(key).getAsString();
		if (path.matches("/(en|fr)/Projects/\\d+")) {
			Project p = project(Long.parseLong(path.substring(path.lastIndexOf('/') + 1)));
			String l = path.substring(1, 3);
			if (p != null)
				html = "<h1>" + p.title.get(l) + "</h1><p>" + p.text.get(l) + "</p><img src=\"data:image/png;base64," + p.img + "\">";
		}
		if (path.matches("/Images/\\d+")) {
			Picture p = pictures.get(Long.parseLong(path.substring(8)));
			if (p != null)
				html = "<h1>" + (p.title == null ? "" : p.title.replace("&", "&amp;").replace("<", "&lt;")) + "</h1><img src=\"data:image/png;base64," + p.img + "\">";
		}
		return html == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>";
	}

	// ---- pictures ----

	static Color frameColor(int frame) {
		JsonElement c = data.getAsJsonObject("frames").get(String.valueOf(frame));
		return c == null ? null : Color.decode(c.getAsString());
	}

	static String png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	static Graphics2D graphics(BufferedImage img, Color background) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(background);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		return g;
	}

	/** The picture with a border in the frame's colour. */
	static BufferedImage framed(BufferedImage src, Color color) {
		int b = Math.max(4, Math.min(src.getWidth(), src.getHeight()) / 16);
		BufferedImage img = new BufferedImage(src.getWidth() + 2 * b, src.getHeight() + 2 * b, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(img, color);
		g.drawImage(src, b, b, null);
		g.dispose();
		return img;
	}

	/** Seed picture i of n: a sky, a sun and a hill, each in its own colours. */
	static BufferedImage scene(int i, int n) {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(img, Color.getHSBColor((float) i / n, 0.3f, 0.95f));
		g.setColor(new Color(255, 200, 40));
		g.fillOval(10 + i * 13 % 70, 10 + i * 7 % 30, 28, 28);
		g.setColor(Color.getHSBColor(((float) i / n + 0.4f) % 1, 0.6f, 0.6f));
		g.fillOval(-40 + i * 11 % 60, 75, 200, 120);
		g.dispose();
		return img;
	}

	/** Avatar 1 (a woman: long hair, a dress) or 2 (a man: short hair, a shirt). */
	static BufferedImage avatar(boolean woman) {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(img, new Color(225, 238, 246));
		Color skin = new Color(240, 200, 165), hair = woman ? new Color(150, 80, 30) : new Color(60, 40, 30);
		if (woman) {
			g.setColor(hair);
			g.fillRoundRect(58, 35, 84, 110, 60, 60);
			g.setColor(new Color(200, 60, 110));
			g.fill(new Polygon(new int[] { 100, 40, 160 }, new int[] { 110, 200, 200 }, 3));
		} else {
			g.setColor(new Color(50, 90, 160));
			g.fillRoundRect(45, 125, 110, 100, 40, 40);
		}
		g.setColor(skin);
		g.fillOval(68, 45, 64, 76);
		if (!woman) {
			g.setColor(hair);
			g.fillArc(66, 38, 68, 50, 0, 180);
		}
		g.setColor(Color.DARK_GRAY);
		g.fillOval(86, 75, 8, 8);
		g.fillOval(106, 75, 8, 8);
		g.drawArc(88, 88, 24, 16, 200, 140);
		g.dispose();
		return img;
	}

	/** A project's image: its colour with a few light circles. */
	static BufferedImage projectImage(Color color) {
		BufferedImage img = new BufferedImage(240, 135, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(img, color);
		g.setColor(new Color(255, 255, 255, 90));
		for (int i = 0; i < 4; i++)
			g.fillOval(20 + i * 55, 30 + i % 2 * 30, 50, 50);
		g.dispose();
		return img;
	}
}
