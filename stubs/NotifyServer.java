/*
 * Stand-in for the notification server (http://appserver.example/app/NotifyService.php), which
 * can't be had here. Run it with the plain JDK:
 *   java stubs/NotifyServer.java PORT DATAFILE [SLEEP_ON_SUCCESS SLEEP_ON_FAIL]
 * GET /app/NotifyService.php?deviceId=... answers sleepOnSuccess, sleepOnFail and, as newNotify,
 * the next line of DATAFILE (one notification JSON object a line) that this device has not been
 * given yet; once all are given, none. "{server}" in a line stands for this server's address.
 * Any other path serves the file of that name from DATAFILE's folder (the icons and images).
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotifyServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path data = Path.of(args[1]).toAbsolutePath();
		String sleeps = String.format("\"sleepOnSuccess\":%s,\"sleepOnFail\":%s",
				args.length > 2 ? args[2] : "3600", args.length > 3 ? args[3] : "600");
		String server = "http://127.0.0.1:" + port;
		List<String> notifications = Files.readAllLines(data).stream()
				.filter(line -> !line.isBlank()).map(line -> line.replace("{server}", server)).toList();
		Map<String, Integer> given = new ConcurrentHashMap<>();

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/app/NotifyService.php", exchange -> {
			String deviceId = query(exchange, "deviceId");
			int next = given.merge(deviceId, 1, Integer::sum) - 1;
			String body = next < notifications.size()
					? "{" + sleeps + ",\"newNotify\":" + notifications.get(next) + "}"
					: "{" + sleeps + "}";
			System.out.println("deviceId=" + deviceId + " -> " + body);
			send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
		});
		http.createContext("/", exchange -> {
			Path file = data.resolveSibling(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
			if (Files.isRegularFile(file)) {
				send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		});
		http.start();
		System.out.println("NotifyServer on " + server + " with " + notifications.size() + " notifications");
	}

	private static String query(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].equals(name) && kv.length == 2) {
				return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
