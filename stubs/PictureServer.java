/*
 * Stand-in for the picture server (the host of Variable.PICTURE_URL), which can't be had here.
 * It answers the app's own URLs from a folder of pictures, one subfolder per category id:
 *   .../getJsjPicDataNew.jhtml?type=jsonp                         the category list
 *   .../getJsjPicDataNew.jhtml?type=jsonp&categoryId=C&page=P&pageSize=N   page P of category C
 *   /pic/C/NAME                                                   a picture file
 * Start it as `java stubs/PictureServer.java FOLDER PORT`, or with start(folder, port) from a
 * test; it listens on 127.0.0.1, and the JVM proxy setting -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT sends the app's requests to it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureServer implements HttpHandler {
	private final File folder;

	private PictureServer(File folder) {
		this.folder = folder;
	}

	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new PictureServer(folder));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("picture server on 127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/pic/")) {
			File file = new File(folder, path.substring(5));
			if (path.contains("..") || !file.isFile()) {
				send(exchange, 404, "text/plain", new byte[0]);
			} else {
				send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
			}
			return;
		}
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String json = query.containsKey("categoryId") ? page(exchange.getRequestHeaders()
				.getFirst("Host"), query) : categories();
		if ("jsonp".equals(query.get("type"))) {
			json = "callback(" + json + ")";
		}
		send(exchange, 200, "application/javascript; charset=utf-8",
				json.getBytes(StandardCharsets.UTF_8));
	}

	/** Categories 1 to the highest numbered subfolder, with the number of pictures in each. */
	private String categories() {
		int last = 0;
		for (String name : list(folder)) {
			if (name.matches("\\d+") && new File(folder, name).isDirectory()) {
				last = Math.max(last, Integer.parseInt(name));
			}
		}
		StringBuilder json = new StringBuilder("{\"categories\":[");
		for (int id = 1; id <= last; id++) {
			int total = pictures(id).size();
			json.append(id > 1 ? "," : "").append("{\"categoryId\":").append(id)
					.append(",\"categoryName\":\"").append(id).append("\",\"categoryTotal1\":")
					.append(total).append(",\"categoryTotal2\":").append(total).append("}");
		}
		return json.append("]}").toString();
	}

	/** One page of a category's pictures; a page past the end is empty. */
	private String page(String host, Map<String, String> query) {
		int id = Integer.parseInt(query.get("categoryId"));
		int page = Integer.parseInt(query.get("page"));
		int size = Integer.parseInt(query.get("pageSize"));
		List<String> pictures = pictures(id);
		StringBuilder json = new StringBuilder("{\"pictures\":[");
		for (int i = (page - 1) * size; i < Math.min(page * size, pictures.size()); i++) {
			String url = "http://" + host + "/pic/" + id + "/" + pictures.get(i);
			json.append(i > (page - 1) * size ? "," : "").append("{\"categoryId\":\"").append(id)
					.append("\",\"picUrl1\":\"").append(url).append("\",\"picUrl3\":\"")
					.append(url).append("\"}");
		}
		return json.append("]}").toString();
	}

	private List<String> pictures(int id) {
		List<String> pictures = new ArrayList<String>();
		for (String name : list(new File(folder, String.valueOf(id)))) {
			if (new File(folder, id + "/" + name).isFile()) {
				pictures.add(name);
			}
		}
		return pictures;
	}

	private static List<String> list(File dir) {
		String[] names = dir.list();
		List<String> sorted = new ArrayList<String>(Arrays.asList(names == null ? new String[0] : names));
		sorted.sort(null);
		return sorted;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
