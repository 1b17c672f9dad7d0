/*
 * Stands in for the shop's server, which can't be had: a small working replacement on a loopback
 * port, built on the JDK's HttpServer and org.json.
 *   POST /api/jsonroute/Post       the app's JSON methods (see Methods)
 *   POST /api/upload/controller    file uploads (see Uploads)
 *   GET  /api/upload/…             uploaded files
 *   GET  /images/NAME              seeded images from stubs/server/images
 * State is seeded from stubs/server/seed.json and kept in memory (see Store).
 *
 * Run: java -cp CLASSES:android-all.jar com.ixsario.zhidian.server.StubServer [PORT]
 * (default 18092, 0 picks a free port). The seed is looked for in the system property
 * zhidian.stub.home, else in stubs/server below the working folder or one of its parents.
 */
package com.ixsario.zhidian.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

public class StubServer {

	private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true,
			StandardCharsets.UTF_8);

	private final Store store;
	private final Methods methods;
	private final Uploads uploads = new Uploads();
	private final File images;
	private int port;

	public StubServer(Store store) {
		this.store = store;
		this.methods = new Methods(store);
		this.images = new File(store.home, "images");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18092;
		File home = findHome();
		if (home == null) {
			throw new IllegalStateException("stubs/server/seed.json not found; set -Dzhidian.stub.home=DIR");
		}
		StubServer server = new StubServer(Store.load(new File(home, "seed.json")));
		int bound = server.start(port);
		log("stub server listening on http://127.0.0.1:" + bound);
	}

	/** Writes one line to the server's console (UTF-8). */
	public static void log(String line) {
		synchronized (OUT) {
			OUT.println(line);
			OUT.flush();
		}
	}

	private static File findHome() {
		String set = System.getProperty("zhidian.stub.home");
		if (set != null) {
			return new File(set, "seed.json").isFile() ? new File(set) : null;
		}
		for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File candidate = new File(dir, "stubs/server");
			if (new File(candidate, "seed.json").isFile()) {
				return candidate;
			}
			if (new File(dir, "seed.json").isFile() && new File(dir, "images").isDirectory()) {
				return dir;
			}
		}
		return null;
	}

	/** Binds 127.0.0.1:port and serves on a thread pool; answers the bound port. */
	public int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/jsonroute/Post", this::jsonRoute);
		server.createContext("/api/upload/controller", this::upload);
		server.createContext("/api/upload/", this::uploadedFile);
		server.createContext("/images/", this::image);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		this.port = server.getAddress().getPort();
		return this.port;
	}

	/** The base URL the client reached this server by, e.g. http://127.0.0.1:18092. */
	private String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			host = "127.0.0.1:" + port;
		}
		return "http://" + host;
	}

	private static byte[] readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		ex.close();
	}

	private static void sendJson(HttpExchange ex, JSONObject reply) throws IOException {
		send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	private static void notAllowed(HttpExchange ex) throws IOException {
		send(ex, 405, "text/plain;charset=UTF-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
	}

	/** POST /api/jsonroute/Post: one JSON request object, dispatched on its "method". */
	private void jsonRoute(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				notAllowed(ex);
				return;
			}
			String text = new String(readBody(ex), StandardCharsets.UTF_8).trim();
			JSONObject reply;
			String method = "";
			int open = text.indexOf('{');
			int close = text.lastIndexOf('}');
			JSONObject req = null;
			if (open >= 0 && close > open) {
				try {
					req = new JSONObject(text.substring(open, close + 1));
				} catch (Exception e) {
					req = null;
				}
			}
			if (req == null) {
				reply = Methods.error(Methods.CODE_BAD_REQUEST, "请求格式错误");
			} else {
				method = req.optString("method");
				reply = methods.dispatch(req);
			}
			reply = (JSONObject) Store.absolute(reply, base(ex));
			log("POST " + method + " -> code " + reply.optInt("code") + ", success " + reply.optBoolean("success")
					+ ", " + reply.optString("message"));
			sendJson(ex, reply);
		} catch (Exception e) {
			e.printStackTrace();
			sendJson(ex, Methods.error(Methods.CODE_BAD_REQUEST, "服务器错误"));
		}
	}

	/** POST /api/upload/controller?…: a multipart upload. */
	private void upload(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				notAllowed(ex);
				return;
			}
			Map<String, String> query = new HashMap<String, String>();
			String raw = ex.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
								URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			JSONObject reply = uploads.receive(ex.getRequestHeaders().getFirst("Content-Type"), readBody(ex), query,
					base(ex));
			log("UPLOAD -> " + reply.optString("state") + " " + reply.optString("filePath", reply.optString("error")));
			sendJson(ex, reply);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", "upload failed".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** GET /api/upload/…: a file uploaded earlier. */
	private void uploadedFile(HttpExchange ex) throws IOException {
		if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
			notAllowed(ex);
			return;
		}
		Uploads.Stored file = uploads.get(ex.getRequestURI().getPath());
		if (file == null) {
			notFound(ex);
			return;
		}
		send(ex, 200, file.contentType, file.data);
	}

	/** GET /images/NAME: a seeded placeholder image. */
	private void image(HttpExchange ex) throws IOException {
		if (!"GET".equals(ex.getRequestMethod()) && !"HEAD".equals(ex.getRequestMethod())) {
			notAllowed(ex);
			return;
		}
		String name = ex.getRequestURI().getPath().substring("/images/".length());
		File file = new File(images, name);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
			notFound(ex);
			return;
		}
		send(ex, 200, contentType(name), Files.readAllBytes(file.toPath()));
	}

	public static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (lower.endsWith(".gif")) {
			return "image/gif";
		}
		return "application/octet-stream";
	}
}
