/*
 * Stand-in for the SDK server (http://gamesdk.example/standalone/...) and its file host, for the
 * tests and runs only; it never goes into the SDK. It serves HTTP on 127.0.0.1 at the port it is
 * given, and the SDK's requests reach it through the JVM proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=its port). Each answer is worked out from the request and the catalogue file
 * (stubs/catalogue.json): init (tag 1, for a known appid, with the pay channels of the operator its mnc
 * names), statistics (101), white list (299), version upload (300) and start-download (302). The
 * catalogue's games are served under /files/ as small apk files made from their entries, with
 * Range support as Aria needs it.
 *
 *   java stubs.SdkServer <port> [catalogue]
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
	public static final String FILES = "http://gamesdk.example/files/";

	private final JSONObject catalogue;
	/** Where the operator billing stand-in listens, for the pay channels of the init answer. */
	public String billingUrl = "http://127.0.0.1";
	private ServerSocket socket;
	/** Every request body received, oldest first. */
	public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

	public SdkServer(File catalogue) throws IOException, JSONException {
		this.catalogue = new JSONObject(new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		SdkServer server = new SdkServer(new File(args.length > 1 ? args[1] : "stubs/catalogue.json"));
		System.out.println("SDK server stand-in on 127.0.0.1:" + server.start(Integer.parseInt(args[0])));
	}

	/** Starts serving; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					new Thread(() -> serve(s)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.start();
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	/** Requests received with this tag. */
	public List<JSONObject> received(int tag) {
		List<JSONObject> list = new ArrayList<>();
		synchronized (received) {
			for (JSONObject r : received) {
				if (String.valueOf(tag).equals(r.opt("tag").toString())) {
					list.add(r);
				}
			}
		}
		return list;
	}

	private void serve(Socket s) {
		try (Socket conn = s) {
			InputStream in = new BufferedInputStream(conn.getInputStream());
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h; !(h = readLine(in)).isEmpty();) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
			// Only Content-Length is read here. A chunked request body, which HTTP/1.1 allows, is
			// taken as empty, and parsing it as JSON then throws.
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			String path = URI.create(line[1]).getPath();
			OutputStream out = conn.getOutputStream();
			if (line[0].equals("POST") && path.startsWith("/standalone/")) {
				JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
				received.add(request);
				byte[] answer = answer(request).toString().getBytes(StandardCharsets.UTF_8);
				write(out, "200 OK", "application/json", answer.length, null);
				out.write(answer);
			} else if (path.startsWith("/files/") && game("file", path.substring(7)) != null) {
				sendFile(out, line[0], apk(game("file", path.substring(7))), headers.get("range"));
			} else {
				write(out, "404 Not Found", "text/plain", 0, null);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JSONObject answer(JSONObject request) throws Exception {
		JSONObject answer = new JSONObject().put("code", 0);
		switch (Integer.parseInt(request.get("tag").toString())) {
		case 1:
			if (!catalogue.getString("appid").equals(request.optString("appid"))) {
				return new JSONObject().put("code", 1).put("msg", "unknown appid");
			}
			return init(answer, request.optString("mnc"));
		case 101:
			return answer;
		case 299:
			return answer.put("packages", packages(request, false));
		case 300:
			return answer.put("packages", packages(request, true));
		case 302:
			JSONObject game = game("url", request.optString("downloadurl"));
			if (game == null || request.optString("token").isEmpty()) {
				return new JSONObject().put("code", 2).put("msg", "nothing to download");
			}
			return answer.put("gameId", game.getString("gameId")).put("gameName", game.getString("gameName"))
					.put("packageName", game.getString("packageName")).put("downloadUrl", url(game))
					.put("totalSize", String.valueOf(apk(game).length)).put("versionName", game.getString("versionName"))
					.put("versionCode", game.getInt("versionCode")).put("updateTime", game.optString("updateTime"))
					.put("category", game.optString("category")).put("description", game.optString("description"));
		default:
			return new JSONObject().put("code", 3).put("msg", "unknown tag");
		}
	}

	/**
	 * The init answer: the catalogue's "init" part, with its "{billing}" replaced by billingUrl and
	 * only the pay channels of the operator the request's mnc names ("cm", "cu", "ct"), the
	 * white list and package names of the catalogue's games, the games as recommendations, and
	 * each banner's game filled in.
	 */
	private JSONObject init(JSONObject answer, String mnc) throws Exception {
		JSONObject init = new JSONObject(catalogue.getJSONObject("init").toString().replace("{billing}", billingUrl));
		for (Iterator<String> keys = init.keys(); keys.hasNext();) {
			String key = keys.next();
			answer.put(key, init.get(key));
		}
		JSONArray all = init.getJSONArray("payChannels");
		JSONArray channels = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (mnc.equals(all.getJSONObject(i).getString("operator"))) {
				channels.put(all.getJSONObject(i));
			}
		}
		answer.put("payChannels", channels);
		JSONArray games = catalogue.getJSONArray("games");
		JSONArray whiteList = new JSONArray();
		JSONArray names = new JSONArray();
		JSONArray recommend = new JSONArray();
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			names.put(g.getString("packageName"));
			if (g.optBoolean("whiteList")) {
				whiteList.put(g.getString("packageName"));
			}
			recommend.put(downloadGame(g, new JSONObject()));
		}
		JSONObject gameData = answer.getJSONObject("gameData").put("recommend", recommend);
		JSONArray banners = gameData.optJSONArray("banners");
		for (int i = 0; banners != null && i < banners.length(); i++) {
			downloadGame(game("gameId", banners.getJSONObject(i).getString("gameId")), banners.getJSONObject(i));
		}
		return answer.put("whiteList", whiteList).put("packageNames", names);
	}

	/** The game as the SDK's download screens take it, put into into. */
	private static JSONObject downloadGame(JSONObject game, JSONObject into) throws Exception {
		return into.put("gameId", game.getString("gameId")).put("gameName", game.getString("gameName"))
				.put("packageName", game.getString("packageName")).put("apkName", game.getString("packageName") + ".apk")
				.put("downloadUrl", url(game)).put("apkSize", String.valueOf(apk(game).length))
				.put("version", String.valueOf(game.getInt("versionCode")));
	}

	/**
	 * For the white list, the white-listed games among the packages sent, with the version sent;
	 * for the version upload, the games sent whose catalogue version code is newer than the one
	 * sent, with that newer version.
	 */
	private JSONArray packages(JSONObject request, boolean newerOnly) throws Exception {
		JSONArray sent = request.optJSONArray("packages");
		JSONArray result = new JSONArray();
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject p = sent.optJSONObject(i);
			JSONObject game = game("packageName", p == null ? sent.getString(i) : p.optString("pkgname"));
			if (game == null || (newerOnly ? game.getInt("versionCode") <= p.optInt("versionint")
					: !game.optBoolean("whiteList"))) {
				continue;
			}
			JSONObject item = new JSONObject().put("pkgname", game.getString("packageName"))
					.put("appName", game.getString("gameName")).put("url", url(game));
			if (newerOnly) {
				item.put("version", game.getString("versionName")).put("versionint", game.getInt("versionCode"))
						.put("apkMd5", md5(apk(game)));
			} else if (p != null) {
				item.put("version", p.optString("version")).put("versionint", p.optString("versionint"));
			}
			result.put(item);
		}
		return result;
	}

	/** The catalogue game whose key ("file", "url" or a field) has this value, or null. */
	private JSONObject game(String key, String value) throws Exception {
		JSONArray games = catalogue.getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			String v = key.equals("file") ? g.getString("packageName") + ".apk"
					: key.equals("url") ? url(g) : g.optString(key);
			if (v.equals(value)) {
				return g;
			}
		}
		return null;
	}

	private static String url(JSONObject game) throws JSONException {
		return FILES + game.getString("packageName") + ".apk";
	}

	/** The game's apk: a zip whose manifest names the package and its version. */
	public static byte[] apk(JSONObject game) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			ZipEntry entry = new ZipEntry("AndroidManifest.xml");
			entry.setTime(0);
			zip.putNextEntry(entry);
			zip.write(("<manifest package=\"" + game.getString("packageName") + "\" android:versionCode=\""
					+ game.getInt("versionCode") + "\" android:versionName=\"" + game.getString("versionName")
					+ "\"/>\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** The whole file, or the part a "bytes=start-[end]" range asks for, with 206. */
	private static void sendFile(OutputStream out, String method, byte[] file, String range) throws IOException {
		int start = 0;
		int end = file.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			// A suffix range such as "bytes=-500", which HTTP allows, makes parseInt throw here,
			// so the connection closes with no answer. Only the first range of a list is served. A
			// start past the file's end gets a 206 header and then a failed write, where HTTP
			// answers 416.
			String[] r = range.substring(6).split("-", -1);
			start = Integer.parseInt(r[0]);
			end = r[1].isEmpty() ? end : Math.min(end, Integer.parseInt(r[1]));
			write(out, "206 Partial Content", "application/vnd.android.package-archive", end - start + 1,
					"Content-Range: bytes " + start + "-" + end + "/" + file.length);
		} else {
			write(out, "200 OK", "application/vnd.android.package-archive", file.length, null);
		}
		if (!method.equals("HEAD")) {
			out.write(file, start, end - start + 1);
		}
	}

	private static void write(OutputStream out, String status, String type, int length, String extra)
			throws IOException {
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
				+ "\r\nAccept-Ranges: bytes\r\n" + (extra == null ? "" : extra + "\r\n") + "Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
