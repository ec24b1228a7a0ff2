/*
 * Stand-in, for tests and the start only: it stands in for the app's own web service (the
 * WCF-style JSON services under /Services/) and for the sites that the app reads (test.html, the
 * news feed, the agreement page and the ad page), with the SMS gateway reduced to a printed line.
 * It listens on 127.0.0.1 port 80, keeps its state in memory and works out every answer from the
 * requests and that state. Accounts get no days and no messages but through a test's own call.
 * Replies are plain UTF-8, sent chunked, without a content length.
 */
package talvirel.shahdoost.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * One instance per JVM serves every request: handle routes by path, and each /Services/ call runs
 * under the instance's lock, the same lock that the test's synchronized calls take, so a giveDays,
 * setPrice or queueMessage is seen by the next request. Each service call first creates an empty
 * account for its phoneNumber if none exists. Unknown paths get 404, and any call that throws,
 * such as an unknown endpoint or a body that is not JSON, gets 400.
 */
public class ServiceStandIn {
	public static final String AD_URL = "http://127.0.0.1/ad.html";
	private static ServiceStandIn running;

	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final Map<String, String> versions = new HashMap<String, String>();
	private final Map<String, Integer> days = new HashMap<String, Integer>();
	private final Properties prices = new Properties();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<String> smsLog = Collections.synchronizedList(new ArrayList<String>());
	private final SecureRandom random = new SecureRandom();
	private String importantMessage = "";

	/** Starts the stand-in once for this JVM and returns it. */
	public static synchronized ServiceStandIn start() throws Exception {
		if (running == null) {
			ServiceStandIn standIn = new ServiceStandIn();
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream("stubs/prices.properties"), StandardCharsets.UTF_8)) {
				standIn.prices.load(reader);
			}
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", standIn::handle);
			server.start();
			running = standIn;
		}
		return running;
	}

	// ---- a test's own calls ----

	public synchronized void giveDays(String phoneNumber, int dayCount) {
		days.put(phoneNumber, dayCount);
	}

	public synchronized void setPrice(String itemName, String price) {
		prices.setProperty(itemName, price);
	}

	public synchronized void setImportantMessage(String message) {
		importantMessage = message;
	}

	public synchronized void queueMessage(String fromFirstName, String fromLastName, String fromPhone, String toPhone, String body) {
		JSONObject from = new JSONObject();
		JSONObject message = new JSONObject();
		try {
			from.put("FirstName", fromFirstName).put("LastName", fromLastName).put("PhoneNumber", fromPhone);
			message.put("MessageID", String.valueOf(messages.size() + 1)).put("Body", body).put("FromCustomer", from)
					.put("SentTime", "/Date(" + System.currentTimeMillis() + "+0330)/").put("to", toPhone).put("read", false);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
		messages.add(message);
	}

	/** The lines sent to the SMS gateway's stand-in, "SMS to NUMBER: CODE". */
	public List<String> smsLog() {
		return new ArrayList<String>(smsLog);
	}

	/** What the service holds for the number: FirstName, LastName, MobileDeviceID, PhoneNumber. */
	public synchronized JSONObject user(String phoneNumber) {
		return users.get(phoneNumber);
	}

	public synchronized String version(String phoneNumber) {
		return versions.get(phoneNumber);
	}

	// ---- the wire ----

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] request = exchange.getRequestBody().readAllBytes();
			String answer;
			if (path.startsWith("/Services/")) {
				String body = new String(request, StandardCharsets.UTF_8);
				synchronized (this) {
					answer = service(path.substring(path.lastIndexOf('/') + 1), body.isEmpty() ? new JSONObject() : new JSONObject(body));
				}
			} else if (path.equals("/test.html")) {
				answer = "<html><body>OK</body></html>";
			} else if (path.equals("/webservice/price_talvirel.php")) {
				answer = new String(Files.readAllBytes(Paths.get("stubs/news.txt")), StandardCharsets.UTF_8);
			} else if (path.equals("/talvirel/application/agreement.html")) {
				answer = "<html><body><h1>Agreement</h1><p>Prices shown are for information only.</p></body></html>";
			} else if (path.equals("/ad.html")) {
				answer = "Live gold prices on your home screen<br/>" + AD_URL;
			} else {
				send(exchange, 404, "");
				return;
			}
			send(exchange, 200, answer);
		} catch (Exception ex) {
			try {
				send(exchange, 400, "");
			} catch (Exception ignored) {
			}
		}
	}

	private String service(String endpoint, JSONObject request) throws Exception {
		String phoneNumber = request.optString("phoneNumber");
		JSONObject user = account(phoneNumber);
		switch (endpoint) {
		case "SendActivationCode":
			String code = String.valueOf(10000 + random.nextInt(90000));
			codes.put(phoneNumber, code);
			String line = "SMS to " + phoneNumber + ": " + code;
			smsLog.add(line);
			System.out.println(line);
			return "\"true\"";
		case "UserActivation":
			String expected = codes.get(phoneNumber);
			if (expected == null || !expected.equals(request.optString("activationCode")))
				return "";
			return user.toString();
		case "SetUserDetail":
			JSONObject detail = request.getJSONObject("userDetail");
			account(detail.getString("PhoneNumber")).put("FirstName", detail.getString("FirstName"))
					.put("LastName", detail.getString("LastName"));
			return "\"true\"";
		case "SetDeviceID":
			user.put("MobileDeviceID", request.getString("deviceID"));
			return "\"true\"";
		case "SetApplicationVersion":
			versions.put(phoneNumber, request.getString("applicationVersion"));
			return "\"true\"";
		case "GetRemainAccountTime":
			return "\"" + remainingDays(phoneNumber) + "\"";
		case "GetPriceList":
			if (remainingDays(phoneNumber) <= 0 || !request.optString("deviceID").equals(user.optString("MobileDeviceID")))
				return "";
			JSONObject priceList = new JSONObject();
			for (String itemName : prices.stringPropertyNames())
				priceList.put(itemName, prices.getProperty(itemName));
			priceList.put("DateAM", "Price update " + new SimpleDateFormat("HH:mm:ss yyyy/MM/dd").format(new Date()));
			return priceList.toString();
		case "GetNewMessage":
			JSONArray unread = new JSONArray();
			for (JSONObject message : messages)
				if (message.getString("to").equals(phoneNumber) && !message.getBoolean("read"))
					unread.put(new JSONObject(message, new String[] {"MessageID", "Body", "FromCustomer", "SentTime"}));
			return unread.toString();
		case "SetMessageRead":
			for (JSONObject message : messages)
				if (message.getString("to").equals(phoneNumber) && message.getString("MessageID").equals(request.getString("messageID")))
					message.put("read", true);
			return "\"true\"";
		case "GetImportantMessage":
			return JSONObject.quote(importantMessage);
		case "GetAdURL":
			return "\"" + AD_URL.replace("/", "\\/") + "\"";
		default:
			throw new IllegalArgumentException(endpoint);
		}
	}

	private JSONObject account(String phoneNumber) throws Exception {
		if (!users.containsKey(phoneNumber))
			users.put(phoneNumber, new JSONObject().put("FirstName", "").put("LastName", "").put("MobileDeviceID", "")
					.put("PhoneNumber", phoneNumber));
		return users.get(phoneNumber);
	}

	private int remainingDays(String phoneNumber) {
		Integer dayCount = days.get(phoneNumber);
		return dayCount == null ? 0 : dayCount;
	}

	private static void send(HttpExchange exchange, int status, String body) throws Exception {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : 0);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
