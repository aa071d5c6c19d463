/*
 * Stand-in for the stats server behind http://stats.example/saveappcount.php, which can't be had
 * here. It counts the clicks sent for each name, keeps the imei of each, and answers with the
 * count. Start it with: java stubs/stats/StatsServer.java <port>
 * and point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 */
package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsServer implements HttpHandler {

	/** For each name, the imei sent with each of its clicks. */
	public final Map<String, List<String>> clicks = new HashMap<>();
	public final HttpServer server;

	public StatsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/saveappcount.php", this);
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], keyValue.length < 2 ? ""
					: URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
		}
		int count;
		synchronized (clicks) {
			List<String> imeis = clicks.computeIfAbsent(query.get("name"), name -> new ArrayList<>());
			imeis.add(query.get("imei"));
			count = imeis.size();
		}
		System.out.println("click " + query.get("name") + " imei=" + query.get("imei") + " count=" + count);
		byte[] body = String.valueOf(count).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		new StatsServer(Integer.parseInt(args[0]));
	}
}
