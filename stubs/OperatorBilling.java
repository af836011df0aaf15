/*
 * Stand-in for the operators' billing gateways behind the SDK's captcha payment (China Mobile's
 * RDO with its Xingyi and XF variants, China Unicom's YBK), for the tests and runs only; it never
 * goes into the SDK. It serves HTTP GET on 127.0.0.1, and the SDK finds it only through the pay
 * channel configuration whose rules carry its URLs (url(path) gives them):
 *   /order?mobile&code&cporderid[&cpid&appid]  captcha request of rdo_online, cm_tcrdo2, cm_xfrdo
 *   /rdo/confirm?orderNo&captcha&orderSecret   rdo_online
 *   /xingyi/confirm?orderId&vcode&time&sign    cm_tcrdo2, sign = MD5(orderId vcode time), upper case
 *   /xfrdo/confirm?orderNo&captcha&sign        cm_xfrdo, sign = md5(orderNo captcha orderSecret)
 *   /ybk/token?cpid&timestamp                  cu_ybk token of a known cp
 *   /ybk/pay?data=JSON, /ybk/confirm?data=JSON cu_ybk, signed with the cp's app key
 * A captcha request "sends" the captcha SMS: captcha(mobile) tells it, as the phone would. A
 * confirmation with the right sign and the captcha issued answers paid only after the test's own
 * setPaid(true); until then it answers unpaid.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class OperatorBilling {
	private final Map<String, String> appKeys;
	private final HttpServer server;
	private final Random random = new Random();
	private volatile boolean paid;
	/** Every request received, path and query, oldest first. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** The last captcha sent to each mobile number. */
	private final Map<String, String> sms = new ConcurrentHashMap<>();
	/** Per order number or transaction id: its captcha, and its secret or token. */
	private final Map<String, String[]> issued = new ConcurrentHashMap<>();
	/** YBK tokens to their cp id. */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();

	/** Starts on a free port of 127.0.0.1; appKeys are the YBK cps it knows, cp id to app key. */
	public OperatorBilling(Map<String, String> appKeys) throws IOException {
		this.appKeys = appKeys;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** The captcha of the last SMS sent to the number, or null. */
	public String captcha(String mobile) {
		return sms.get(mobile);
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		received.add(ex.getRequestURI().getPath() + "?" + query);
		Map<String, String> q = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		byte[] answer;
		try {
			answer = answer(ex.getRequestURI().getPath(), q).toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			answer = ("{\"resultCode\":0,\"resultcode\":\"9\",\"resultMsg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	private JSONObject answer(String path, Map<String, String> q) throws Exception {
		switch (path) {
		case "/order":
			String mobile = q.getOrDefault("mobile", "");
			if (!mobile.matches("\\d{11}") || q.getOrDefault("code", "").isEmpty() || q.getOrDefault("cporderid", "").isEmpty()) {
				return new JSONObject().put("resultCode", 0).put("resultMsg", "bad order request");
			}
			String orderNo = "RDO" + (100000 + random.nextInt(900000));
			String secret = hex(8);
			issued.put(orderNo, new String[] {send(mobile), secret});
			return new JSONObject().put("resultCode", 1).put("orderNo", orderNo).put("orderSecret", secret);
		case "/rdo/confirm":
			return rdo(q.get("orderNo"), q.get("captcha"), q.get("orderSecret"));
		case "/xingyi/confirm":
			String id = q.get("orderId");
			return rdo(id, q.get("vcode"), q.get("sign").equals(md5(id + q.get("vcode") + q.get("time")).toUpperCase())
					&& issued.containsKey(id) ? issued.get(id)[1] : null);
		case "/xfrdo/confirm":
			String no = q.get("orderNo");
			String[] order = issued.get(no);
			return rdo(no, q.get("captcha"), order != null && q.get("sign").equals(md5(no + q.get("captcha") + order[1])) ? order[1] : null);
		case "/ybk/token":
			if (!appKeys.containsKey(q.get("cpid")) || q.getOrDefault("timestamp", "").isEmpty()) {
				return new JSONObject().put("resultcode", "1");
			}
			String token = hex(16);
			tokens.put(token, q.get("cpid"));
			return new JSONObject().put("resultcode", "0").put("cptoken", token);
		case "/ybk/pay":
			JSONObject d = new JSONObject(q.get("data"));
			String key = appKeys.get(tokens.get(d.getString("cptoken")));
			if (key == null || !d.getString("cpid").equals(tokens.get(d.getString("cptoken")))
					|| !d.getString("sign").equals(md5(d.getString("mobile") + d.getString("cpid") + d.getString("cpparam")
							+ d.getString("cptoken") + d.getString("timestamp") + d.getString("appid")
							+ d.getString("goodssmscode") + d.getString("userdefined") + d.getString("typeid") + key))) {
				return new JSONObject().put("resultcode", "2");
			}
			String transaction = hex(12);
			issued.put(transaction, new String[] {send(d.getString("mobile")), d.getString("cptoken")});
			return new JSONObject().put("resultcode", "0").put("transactionid", transaction).put("userdefined", d.getString("userdefined"));
		case "/ybk/confirm":
			JSONObject c = new JSONObject(q.get("data"));
			String[] t = issued.get(c.getString("transactionid"));
			String appKey = appKeys.get(c.getString("cpid"));
			boolean ok = t != null && t[1].equals(c.getString("cptoken")) && t[0].equals(c.getString("verifycode"))
					&& c.getString("sign").equals(md5(c.getString("cptoken") + c.getString("cpid") + c.getString("timestamp")
							+ c.getString("verifycode") + c.getString("transactionid") + c.getString("userdefined")
							+ c.getString("typeid") + appKey));
			return ok && paid ? new JSONObject().put("resultcode", "0")
					: new JSONObject().put("resultcode", "1").put("resultMsg", ok ? "unpaid" : "wrong captcha or sign");
		default:
			return new JSONObject().put("resultCode", 0).put("resultcode", "9").put("resultMsg", "unknown path");
		}
	}

	/** An RDO-style answer: resultCode 1 when the captcha and secret are the order's and it is paid. */
	private JSONObject rdo(String orderNo, String captcha, String secret) throws Exception {
		String[] order = orderNo == null ? null : issued.get(orderNo);
		boolean ok = order != null && order[0].equals(captcha) && order[1].equals(secret);
		return ok && paid ? new JSONObject().put("resultCode", 1).put("resultMsg", "paid")
				: new JSONObject().put("resultCode", 0).put("resultMsg", ok ? "unpaid" : "wrong captcha or sign");
	}

	/** Sends a new six-digit captcha to the mobile number and returns it. */
	private String send(String mobile) {
		String captcha = String.valueOf(100000 + random.nextInt(900000));
		sms.put(mobile, captcha);
		return captcha;
	}

	private String hex(int length) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < length) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
