/*
 * Stand-in for the servers the app calls and that can't be had here: its backend (chat.example,
 * push.example, uandi.example: pairing, pushes, locations, moments) and the weather API
 * (api.wunderground.com). JDK HTTP and HTTPS servers on 127.0.0.1, reached through the JVM's proxy
 * settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, the same for https.), so the app's URLs
 * stay: PORT tunnels each CONNECT to the HTTPS server and hands other requests to the HTTP one. The
 * account pages (uandi.example) are served over https only, with a self-signed certificate for
 * uandi.example made by keytool; tls() gives a context that trusts it. It dispatches on the path's
 * last segment. State lives in memory; each mail or push it would send is printed.
 * DATAFILE lines: "location <email> <lat>,<lng>", "moment <email> <name> <yyyy-MM-ddTHH:mm>",
 * "station <city> <lat>,<lng> <temp_c>".
 *
 * Run: java stubs/server/UandiServer.java PORT [DATAFILE]
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * One proxy socket on the given port accepts every client; tunnel routes each connection to one of
 * two in-process servers, and both hand requests to handle. handle parses the query, turns
 * plain-HTTP requests for uandi.example away, and sends the rest to the icon, to weather or to
 * answer. answer drives pairing in a fixed order: android_register stores a user and issues a
 * code, android_have_code consumes it and creates the partner with a shared start date, and only
 * then does android_gcmid answer. handle and load are synchronized, so the maps and lists are only
 * touched under this object's lock.
 */
public class UandiServer {
	/**
	 * One account, keyed by email; name and device stay empty for the partner until set.
	 */
	static class User {
		/**
		 * Every field but email starts as "", so checks such as since.isEmpty() need no null test.
		 */
		String name = "", email, device = "", partner = "", since = "";
	}

	/**
	 * Email to account; a second registration under the same email replaces the first.
	 */
	final Map<String, User> users = new HashMap<>();
	/** pairing code -> email of the user who registered */
	public final Map<String, String> codes = new HashMap<>();
	/** "device message", each push sent */
	public final List<String> pushes = new ArrayList<>();
	/**
	 * Email to its "lat,lng" text, as read from DATAFILE.
	 */
	final Map<String, String> locations = new HashMap<>();
	/**
	 * Each entry is {email, moment name, time}; android_get_moments reads them.
	 */
	final List<String[]> moments = new ArrayList<>();
	/**
	 * Each entry is {city, "lat,lng", temp_c}, searched by weather.
	 */
	final List<String[]> stations = new ArrayList<>();
	final Random random = new Random();
	/**
	 * A 16 by 16 orange PNG, answered for any path ending in .png.
	 */
	final byte[] icon;
	final HttpServer server;
	final HttpsServer secure;
	final ServerSocket proxy;
	/**
	 * Cached by tls(), so every server in this JVM shares one key and certificate.
	 */
	static SSLContext tls;

	public static void main(String[] args) throws Exception {
		UandiServer s = new UandiServer(Integer.parseInt(args[0]));
		if (args.length > 1)
			for (String line : Files.readAllLines(Paths.get(args[1])))
				s.load(line);
		System.out.println("listening on 127.0.0.1:" + s.port());
	}

	public UandiServer(int port) throws Exception {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.ORANGE);
		graphics.fillRect(0, 0, 16, 16);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		icon = png.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secure.createContext("/", this::handle);
		secure.start();
		// Binding port 0 here would pick a free port, which port() then reports.
		proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			// stop() closes the socket, so accept throws, the exception is dropped and this test
			// ends the loop.
			while (!proxy.isClosed())
				try {
					Socket client = proxy.accept();
					new Thread(() -> tunnel(client)).start();
				} catch (IOException closed) {
				}
		});
		// A daemon thread, so this loop alone never keeps the JVM running.
		accept.setDaemon(true);
		accept.start();
	}

	public int port() {
		return proxy.getLocalPort();
	}

	/**
	 * Closing the proxy first stops new tunnels before both servers shut down immediately.
	 */
	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
		}
		server.stop(0);
		secure.stop(0);
	}

	/** The key and certificate for uandi.example, made once a run; trusts that certificate */
	public static synchronized SSLContext tls() throws Exception {
		if (tls != null)
			return tls;
		// The empty temp file is deleted so keytool creates the keystore itself; keytool fails
		// when asked to load an existing empty file.
		File store = File.createTempFile("uandi", ".p12");
		store.delete();
		store.deleteOnExit();
		char[] password = "stand-in".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "uandi", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=uandi.example", "-ext", "SAN=dns:uandi.example", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", "stand-in").inheritIO().start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same keystore serves as trust store, so the context trusts exactly its own
		// self-signed certificate.
		trustManagers.init(keys);
		tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		return tls;
	}

	/** One proxy connection: a CONNECT is answered and piped to the HTTPS server, else the request goes to the HTTP one */
	void tunnel(Socket client) {
		try {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			// Reads one byte at a time up to the blank line ending the request head, so no body or
			// TLS bytes are consumed.
			while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					client.close();
					return;
				}
				head.write(b);
			}
			boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
			// CONNECT carries TLS after the head and goes to the HTTPS server; anything else is a
			// plain request and goes to the HTTP server.
			Socket target = new Socket(InetAddress.getLoopbackAddress(), (connect ? secure : server).getAddress().getPort());
			// A CONNECT head is answered here and not forwarded; a plain head was already read off
			// the client, so it is replayed to the target.
			if (connect)
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			else
				target.getOutputStream().write(head.toByteArray());
			Thread back = new Thread(() -> pipe(target, client));
			back.setDaemon(true);
			back.start();
			// Client-to-target runs on this thread and target-to-client on the daemon, so
			// keep-alive requests also pass through.
			pipe(client, target);
		} catch (IOException e) {
		}
	}

	/** Copies until either side ends, then closes both */
	static void pipe(Socket from, Socket to) {
		// Closing both sockets makes the opposite pipe fail with an IOException, which ends that
		// thread too.
		try (from; to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException closed) {
		}
	}

	/** One DATAFILE line; names may hold spaces */
	public synchronized void load(String line) {
		// For "station New York 40.7,-74.0 21" the fields are [station, New, York, 40.7,-74.0,
		// 21], n is 6, the city joins fields 1 to 3 into "New York", and the last two give
		// position and temperature; a moment's name likewise spans everything between the email
		// and the last field. A blank line gives [""] and is skipped; a line with too few fields
		// throws.
		String[] f = line.trim().split("\\s+");
		int n = f.length;
		if (f[0].equals("location"))
			locations.put(f[1], f[2]);
		else if (f[0].equals("moment"))
			moments.add(new String[] {f[1], String.join(" ", List.of(f).subList(2, n - 1)), f[n - 1]});
		else if (f[0].equals("station"))
			stations.add(new String[] {String.join(" ", List.of(f).subList(1, n - 2)), f[n - 2], f[n - 1]});
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// Only the last path segment picks the answer, so any directory prefix serves the same
		// page.
		String page = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		byte[] body;
		// Proxied plain-HTTP requests carry an absolute URI with a host, while requests through a
		// CONNECT tunnel do not, so uandi.example is refused over http and served over https.
		if ("uandi.example".equals(exchange.getRequestURI().getHost())) {
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
			return;
		} else if (page.endsWith(".png"))
			body = icon;
		else if (path.contains("/geolookup/"))
			body = weather(page.replace(".json", "")).getBytes(StandardCharsets.UTF_8);
		else
			body = ("{\"message\":" + answer(page, q) + "}").getBytes(StandardCharsets.UTF_8);
		// Every answer is status 200; failure shows only as status "0" inside message.
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	String answer(String page, Map<String, String> q) {
		String email = q.getOrDefault("email", "");
		User user = users.get(email);
		switch (page) {
		// All four fields must be non-empty; the partner is then told the code by a printed line.
		case "android_register.php":
			for (String key : new String[] {"name", "email", "partner_email", "user_deviceid"})
				if (q.getOrDefault(key, "").isEmpty())
					return status("0");
			user = new User();
			user.name = q.get("name");
			user.email = email;
			user.device = q.get("user_deviceid");
			user.partner = q.get("partner_email");
			users.put(email, user);
			// Six digits, zero-padded (4217 gives "004217"); a code already pending is drawn
			// again.
			String code;
			do
				code = String.format("%06d", random.nextInt(1000000));
			while (codes.containsKey(code));
			codes.put(code, email);
			System.out.println("mail to " + user.partner + ": code " + code);
			return status("1");
		case "android_have_code.php":
			// remove makes each code single-use; an unknown code gives get(null), which is null,
			// and so "0".
			User first = users.get(codes.remove(q.getOrDefault("code", "")));
			if (first == null)
				return status("0");
			User second = new User();
			second.email = first.partner;
			second.device = q.getOrDefault("user_deviceid", "");
			second.partner = first.email;
			// Both partners get today's date; until this runs, android_gcmid refuses the first
			// user.
			second.since = first.since = LocalDate.now().toString();
			users.put(second.email, second);
			return object("status", "1", "my_email", second.email);
		case "android_gcmid.php":
			// Needs the user, the partner's own entry and a start date, so it works only after
			// android_have_code.
			User partner = user == null ? null : users.get(user.partner);
			if (partner == null || user.since.isEmpty())
				return status("0");
			return object("status", "1", "my_email", user.email, "my_user_device", user.device,
					"my_name", user.name, "my_dob", "", "my_gender", "", "partner_email", partner.email,
					"partner_dob", "", "partner_gender", "", "partner_name", partner.name,
					"partner_user_device", partner.device, "togathersince", user.since);
		case "android_push.php":
			String device = q.getOrDefault("user_deviceid", "");
			// The device id must belong to some account; a partner who joined without
			// user_deviceid has device "", so an empty id is accepted then.
			if (users.values().stream().noneMatch(u -> u.device.equals(device)))
				return status("0");
			System.out.println("push " + device + " " + q.get("message"));
			pushes.add(device + " " + q.get("message"));
			return status("1");
		case "android_get_location.php":
			// Both outcomes are a one-element array, matching the moments answer.
			if (!locations.containsKey(email))
				return "[" + status("No data found.") + "]";
			return "[" + object("location", locations.get(email)) + "]";
		case "android_get_moments.php":
			List<String> found = new ArrayList<>();
			LocalDateTime now = LocalDateTime.now();
			for (String[] m : moments) {
				// Moments already past give a negative duration and are left out.
				Duration left = Duration.between(now, LocalDateTime.parse(m[2]));
				// A moment counts for the user or the partner; 26 hours 5 minutes left reads "1
				// days 2 hours 5 minutes".
				if ((m[0].equals(email) || m[0].equals(q.get("partner_email"))) && !left.isNegative())
					found.add(object("status", "Data found.", "name", m[1], "remain_time",
							left.toDays() + " days " + left.toHoursPart() + " hours " + left.toMinutesPart() + " minutes"));
			}
			// List.toString joins the objects with ", " inside brackets, which is already a JSON
			// array.
			return found.isEmpty() ? "[" + object("status", "No data found.") + "]" : found.toString();
		default:
			return status("0");
		}
	}

	/** The station nearest to "lat,lng" */
	String weather(String latLng) {
		// latLng comes from a page such as "12.5,77.6.json" with ".json" removed; a malformed
		// value throws NumberFormatException.
		String[] at = latLng.split(",");
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] s : stations) {
			String[] ll = s[1].split(",");
			double dLat = Double.parseDouble(ll[0]) - Double.parseDouble(at[0]);
			double dLng = Double.parseDouble(ll[1]) - Double.parseDouble(at[1]);
			// Squared degree differences are enough to rank distances; the strict comparison keeps
			// the first of two equally near stations.
			if (dLat * dLat + dLng * dLng < bestDistance) {
				bestDistance = dLat * dLat + dLng * dLng;
				best = s;
			}
		}
		// With no stations loaded, weather answers an empty object.
		if (best == null)
			return "{}";
		return "{\"location\":" + object("city", best[0]) + ",\"current_observation\":"
				+ object("temp_c", best[2], "icon_url", "http://icons.wunderground.com/i/c/k/clear.png") + "}";
	}

	static String status(String status) {
		return object("status", status);
	}

	/** A JSON object of string values from name, value, ... */
	static String object(String... pairs) {
		// Names and values alternate; an odd number of arguments throws
		// ArrayIndexOutOfBoundsException.
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2)
			json.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
		return json.append('}').toString();
	}

	static String quote(String s) {
		// Only backslash and double quote are escaped.
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
