// Stand-in for the app's own server, which can't be had: a small local HTTP server on 127.0.0.1
// that answers the paths in URLS with the envelopes the app parses, from the data set in
// stubs/server/data. It speaks plain HTTP/1.1 on a ServerSocket because the app looks for the
// response header named exactly "Set-Cookie", and com.sun.net.httpserver lower-cases header names.
package com.dalsaza.project.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInBackend {

	private final ServerSocket serverSocket;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final String baseUrl;
	private final BackendStore store;
	private volatile boolean running = true;
	/** The access log: each request's method and target (path with its query), as a server logs them. */
	public final List<String> requestLines = new CopyOnWriteArrayList<>();

	private StandInBackend(int port, File dataDir) throws IOException {
		// Bound to the loopback address alone, so only programs on this machine can reach it.
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		baseUrl = "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
		store = new BackendStore(dataDir, baseUrl);
		Thread acceptor = new Thread(this::acceptLoop, "stand-in-backend");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts the server on port (0 = a free port), with the data set of the backend.data setting. */
	public static StandInBackend start(int port) throws IOException {
		String dir = System.getProperty("backend.data", "stubs/server/data");
		return new StandInBackend(port, new File(dir));
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public BackendStore getStore() {
		return store;
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException ignored) {
		}
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		StandInBackend backend = start(port);
		System.out.println(backend.getBaseUrl());
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (running) {
			try {
				final Socket socket = serverSocket.accept();
				pool.execute(() -> serve(socket));
			} catch (IOException e) {
				if (running) {
					e.printStackTrace();
				}
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(15000);
			Request req = Request.read(s.getInputStream());
			if (req == null) {
				return;
			}
			requestLines.add(req.method + " " + req.target);
			Response res;
			try {
				res = store.handle(req);
			} catch (Exception e) {
				e.printStackTrace();
				res = Response.text(500, "Internal Server Error");
			}
			System.out.println("[backend] " + req.method + " " + req.path + " " + req.params + " -> " + res.status);
			write(s.getOutputStream(), req, res);
		} catch (IOException e) {
			// the client went away, e.g. after reading only the headers of a download
		}
	}

	private static void write(OutputStream out, Request req, Response res) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(res.status).append(' ').append(reason(res.status)).append("\r\n");
		for (Map.Entry<String, String> h : res.headers.entrySet()) {
			head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		}
		head.append("Content-Length: ").append(res.body.length).append("\r\n");
		// Every response closes the connection, so each socket carries one request, unlike the
		// persistent connections HTTP/1.1 assumes by default.
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (!"HEAD".equals(req.method)) {
			out.write(res.body);
		}
		out.flush();
	}

	private static String reason(int status) {
		switch (status) {
			case 200: return "OK";
			case 206: return "Partial Content";
			case 404: return "Not Found";
			case 416: return "Range Not Satisfiable";
			// Statuses not listed get the phrase "Error" instead of their standard phrase, so a
			// 500 goes out as "500 Error"; clients take the outcome from the number.
			default: return "Error";
		}
	}

	/** One HTTP request: path with repeated '/' collapsed, query params merged with form params. */
	public static class Request {
		public String method;
		public String target;
		public String path;
		public final Map<String, String> headers = new HashMap<>();
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, Part> files = new HashMap<>();
		public byte[] body = new byte[0];

		static Request read(InputStream in) throws IOException {
			String line = readLine(in);
			if (line == null || line.isEmpty()) {
				return null;
			}
			String[] first = line.split(" ");
			Request r = new Request();
			r.method = first[0].toUpperCase(Locale.ROOT);
			String target = first.length > 1 ? first[1] : "/";
			r.target = target;
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int c = line.indexOf(':');
				if (c > 0) {
					r.headers.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
				}
			}
			int q = target.indexOf('?');
			String rawPath = q >= 0 ? target.substring(0, q) : target;
			r.path = rawPath.replaceAll("/+", "/").replaceAll("^/", "").replaceAll("/$", "");
			if (q >= 0) {
				parseQuery(target.substring(q + 1), r.params);
			}
			r.body = readBody(in, r.headers);
			r.parseBody();
			return r;
		}

		public String param(String key) {
			return params.get(key);
		}

		/** The value of the "eetk" cookie, or "" when there is none. */
		public String token() {
			String cookie = headers.get("cookie");
			if (cookie == null) {
				return "";
			}
			for (String piece : cookie.split(";")) {
				String p = piece.trim();
				if (p.startsWith("eetk=")) {
					return decode(p.substring(5));
				}
			}
			return "";
		}

		private void parseBody() {
			if (body.length == 0) {
				return;
			}
			String ct = headers.getOrDefault("content-type", "");
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String boundary = null;
			int b = ct.indexOf("boundary=");
			if (b >= 0) {
				boundary = ct.substring(b + 9).trim();
			} else if (text.contains("Content-Disposition: form-data")) {
				// the app's post() sends multipart parts under a form-urlencoded header
				int start = text.indexOf("--");
				int end = text.indexOf("\r\n", start);
				if (start >= 0 && end > start) {
					boundary = text.substring(start + 2, end);
				}
			} else if (ct.startsWith("application/x-www-form-urlencoded") && text.contains("=")) {
				parseQuery(text.trim(), params);
				return;
			}
			if (boundary != null) {
				parseMultipart(text, "--" + boundary);
			}
		}

		private void parseMultipart(String text, String delimiter) {
			int pos = text.indexOf(delimiter);
			while (pos >= 0) {
				int partStart = pos + delimiter.length();
				if (text.startsWith("--", partStart)) {
					break;
				}
				int next = text.indexOf(delimiter, partStart);
				String part = text.substring(partStart, next >= 0 ? next : text.length());
				int headEnd = part.indexOf("\r\n\r\n");
				if (headEnd >= 0) {
					String head = part.substring(0, headEnd);
					String content = part.substring(headEnd + 4);
					if (content.endsWith("\r\n")) {
						content = content.substring(0, content.length() - 2);
					}
					String name = attr(head, "name");
					String fileName = attr(head, "filename");
					if (name != null && fileName != null) {
						files.put(name, new Part(fileName, content.getBytes(StandardCharsets.ISO_8859_1)));
					} else if (name != null) {
						// Unlike standard multipart/form-data handling, a text field is also
						// trimmed and URL-decoded here, so a '+' in it becomes a space.
						String value = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
						// putIfAbsent keeps a value already taken from the query string, so a
						// query parameter wins over a form field of the same name.
						params.putIfAbsent(name, decode(value));
					}
				}
				pos = next;
			}
		}

		private static String attr(String head, String key) {
			int i = head.indexOf("; " + key + "=\"");
			if (i < 0) {
				return null;
			}
			int s = i + key.length() + 4;
			return head.substring(s, head.indexOf('"', s));
		}

		private static void parseQuery(String query, Map<String, String> into) {
			for (String pair : query.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int e = pair.indexOf('=');
				String k = decode(e >= 0 ? pair.substring(0, e) : pair);
				into.put(k, e >= 0 ? decode(pair.substring(e + 1)) : "");
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		private static String readLine(InputStream in) throws IOException {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				if (c == '\n') {
					break;
				}
				if (c != '\r') {
					buf.write(c);
				}
			}
			if (c == -1 && buf.size() == 0) {
				return null;
			}
			return buf.toString("UTF-8");
		}

		private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
				String size;
				while ((size = readLine(in)) != null) {
					int n = Integer.parseInt(size.split(";")[0].trim(), 16);
					if (n == 0) {
						readLine(in);
						break;
					}
					buf.write(in.readNBytes(n));
					readLine(in);
				}
			} else if (headers.containsKey("content-length")) {
				buf.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
			}
			return buf.toByteArray();
		}
	}

	/** An uploaded file part. */
	public static class Part {
		public final String fileName;
		public final byte[] bytes;

		Part(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}

	public static class Response {
		public final int status;
		public final Map<String, String> headers = new LinkedHashMap<>();
		public final byte[] body;

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.body = body;
			headers.put("Content-Type", contentType);
		}

		public static Response json(String json) {
			return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		public static Response text(int status, String text) {
			return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public Response cookie(String token) {
			headers.put("Set-Cookie", "eetk=" + token + "; Path=/");
			return this;
		}
	}
}
