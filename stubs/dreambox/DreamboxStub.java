/*
 * DreamboxStub: a small stand-in for the Enigma2 box's web interface and stream,
 * for trying and testing the recorder without a real box.
 * It answers /web/powerstate, /web/zap and /web/getcurrent on the web port and
 * streams a .ts file at real time on the stream port, with events from a track list.
 *
 * Start from the project root (JDK 17, no build needed):
 *   java stubs/dreambox/DreamboxStub.java [--webport 8080] [--streamport 8001]
 *       [--ts stubs/dreambox/sample.ts] [--tracks stubs/dreambox/tracks.txt] [--user U --pass P]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class DreamboxStub {

	record Event(int seconds, String title, String description, String extended) {
	}

	static final int CHUNK = 188 * 20;

	static volatile boolean standby = true;
	static volatile String zapped = null;
	static volatile long streamBegan = System.currentTimeMillis();

	static List<Event> events = new ArrayList<>();
	static int totalSeconds;
	static byte[] ts;
	static String expectedAuth;

	public static void main(String[] args) throws IOException {
		Map<String, String> opts = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (!args[i].startsWith("--")) {
				throw new IllegalArgumentException("Unexpected argument: " + args[i]);
			}
			opts.put(args[i].substring(2), args[i + 1]);
		}
		int webPort = Integer.parseInt(opts.getOrDefault("webport", "8080"));
		int streamPort = Integer.parseInt(opts.getOrDefault("streamport", "8001"));
		ts = Files.readAllBytes(Path.of(opts.getOrDefault("ts", "stubs/dreambox/sample.ts")));
		for (String line : Files.readAllLines(Path.of(opts.getOrDefault("tracks", "stubs/dreambox/tracks.txt")), StandardCharsets.UTF_8)) {
			if (line.isBlank()) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			events.add(new Event(Integer.parseInt(f[0].trim()), field(f, 1), field(f, 2), field(f, 3)));
			totalSeconds += events.get(events.size() - 1).seconds();
		}
		if (totalSeconds <= 0) {
			throw new IllegalArgumentException("Track list has no duration");
		}
		if (opts.containsKey("user") || opts.containsKey("pass")) {
			String credentials = opts.getOrDefault("user", "") + ":" + opts.getOrDefault("pass", "");
			expectedAuth = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		}

		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", webPort), 0);
		web.createContext("/", DreamboxStub::handleWeb);
		web.setExecutor(Executors.newCachedThreadPool());
		HttpServer stream = HttpServer.create(new InetSocketAddress("127.0.0.1", streamPort), 0);
		stream.createContext("/", DreamboxStub::handleStream);
		stream.setExecutor(Executors.newCachedThreadPool());
		web.start();
		stream.start();
		System.out.println("DreamboxStub: web 127.0.0.1:" + webPort + ", stream 127.0.0.1:" + streamPort);
	}

	static String field(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	static boolean authorized(HttpExchange ex) throws IOException {
		if (expectedAuth == null || expectedAuth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			return true;
		}
		ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"dreambox\"");
		ex.sendResponseHeaders(401, -1);
		ex.close();
		return false;
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> params = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void handleWeb(HttpExchange ex) throws IOException {
		try (ex) {
			if (!authorized(ex)) {
				return;
			}
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = query(ex);
			String body;
			System.out.println("web: " + ex.getRequestMethod() + " " + ex.getRequestURI());
			switch (path) {
				case "/web/powerstate" -> body = powerstate(params);
				case "/web/zap" -> body = zap(params.getOrDefault("sRef", ""));
				case "/web/getcurrent" -> body = getcurrent();
				default -> {
					ex.sendResponseHeaders(404, -1);
					return;
				}
			}
			byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
		}
	}

	static synchronized String powerstate(Map<String, String> params) {
		// Only newstate 0, the toggle, changes anything here; other values, which on a real box
		// wake it, put it into standby or restart it, just return the current state.
		if ("0".equals(params.get("newstate"))) {
			standby = !standby;
		}
		return "<e2powerstate><e2instandby>" + standby + "</e2instandby></e2powerstate>\n";
	}

	static synchronized String zap(String sRef) {
		boolean ok = !standby;
		String text = ok ? "Active service is now '" + sRef + "'" : "Box is in standby";
		if (ok) {
			zapped = sRef;
		}
		return "<e2simplexmlresult><e2state>" + (ok ? "True" : "False") + "</e2state><e2statetext>"
				+ esc(text) + "</e2statetext></e2simplexmlresult>\n";
	}

	static String getcurrent() {
		long began = streamBegan;
		long nowMillis = System.currentTimeMillis();
		// Event times count from the last stream request, so each new stream starts the track list
		// over, whereas a real box follows its broadcast schedule.
		double elapsed = (nowMillis - began) / 1000.0;
		String sRef = zapped == null ? "" : zapped;
		// Only the running event is listed, or none once the track list has run out; a real box's
		// getcurrent also describes the service and the next event.
		StringBuilder sb = new StringBuilder("<e2currentserviceinformation><e2eventlist>");
		int start = 0;
		for (int i = 0; i < events.size(); i++) {
			Event e = events.get(i);
			int end = start + e.seconds();
			if (elapsed >= start && elapsed < end) {
				sb.append("<e2event>\n")
						.append("<e2eventservicereference>").append(esc(sRef)).append("</e2eventservicereference>")
						.append("<e2eventid>").append(i).append("</e2eventid>\n")
						.append("<e2eventtitle>").append(esc(e.title())).append("</e2eventtitle>")
						.append("<e2eventdescription>").append(esc(e.description())).append("</e2eventdescription>")
						.append("<e2eventdescriptionextended>").append(esc(e.extended())).append("</e2eventdescriptionextended>\n")
						.append("<e2eventstart>").append(began / 1000 + start).append("</e2eventstart>")
						.append("<e2eventduration>").append(e.seconds()).append("</e2eventduration>")
						.append("<e2eventremaining>").append(Math.round(end - elapsed)).append("</e2eventremaining>")
						.append("<e2eventcurrenttime>").append(nowMillis / 1000).append("</e2eventcurrenttime>\n")
						.append("</e2event>");
				break;
			}
			start = end;
		}
		return sb.append("</e2eventlist></e2currentserviceinformation>\n").toString();
	}

	static void handleStream(HttpExchange ex) throws IOException {
		try (ex) {
			if (!authorized(ex)) {
				return;
			}
			if (!"GET".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			String sRef = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(1), StandardCharsets.UTF_8);
			String current = zapped;
			if (current == null || !current.equals(sRef)) {
				System.out.println("stream: 404 for " + sRef);
				ex.sendResponseHeaders(404, -1);
				return;
			}
			long began = System.currentTimeMillis();
			streamBegan = began;
			System.out.println("stream: started " + sRef);
			ex.getResponseHeaders().set("Content-Type", "video/mp2t");
			ex.sendResponseHeaders(200, 0);
			// The .ts file is sent once, paced to fit the track list's total length, and the
			// response then ends, whereas a real box keeps streaming the live service.
			double bytesPerMilli = ts.length / (totalSeconds * 1000.0);
			OutputStream out = ex.getResponseBody();
			int sent = 0;
			try {
				while (sent < ts.length) {
					long due = began + (long) (sent / bytesPerMilli);
					long wait = due - System.currentTimeMillis();
					if (wait > 0) {
						Thread.sleep(wait);
					}
					int n = Math.min(CHUNK, ts.length - sent);
					out.write(ts, sent, n);
					out.flush();
					sent += n;
				}
				out.close();
				System.out.println("stream: finished " + sRef);
			} catch (IOException e) {
				System.out.println("stream: client went away after " + sent + " bytes");
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
