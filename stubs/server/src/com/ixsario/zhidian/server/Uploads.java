/*
 * Stands in for the shop's server, which can't be had: its upload service,
 * POST /api/upload/controller. It reads the app's multipart/form-data upload (a file part named
 * "Filedata" or "FileData" and string parts such as Path, LimitFileSize, fileSingleSizeLimit),
 * keeps the file in memory and serves it back over GET under /api/upload/PATH/NAME, the address
 * HttpUtilHelper builds from the upload address, the Path it sent and the returned file name.
 */
package com.ixsario.zhidian.server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Uploads {

	/** One part of a multipart body; filename is null for a string part. */
	public static class Part {
		public String name;
		public String filename;
		public String contentType;
		public byte[] data;

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** A stored file. */
	public static class Stored {
		public final byte[] data;
		public final String contentType;

		Stored(byte[] data, String contentType) {
			this.data = data;
			this.contentType = contentType;
		}
	}

	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern SAFE_PATH = Pattern.compile("[^\\\\?#%\\x00-\\x1f]*");

	private final Map<String, Stored> files = new ConcurrentHashMap<String, Stored>();
	private final SecureRandom random = new SecureRandom();

	/** The stored file at a path such as /api/upload/commentpic/20240301/x.jpg, or null. */
	public Stored get(String path) {
		return files.get(path);
	}

	/**
	 * Stores the uploaded file and answers {success, state "SUCCESS", message, filename, filePath
	 * (its full URL on base)}, or {success false, state "FAIL", message, error}.
	 */
	public JSONObject receive(String contentType, byte[] body, Map<String, String> query, String base) throws Exception {
		List<Part> parts = parse(contentType, body);
		if (parts == null) {
			return refuse("请以multipart/form-data方式上传");
		}
		Part file = null;
		String path = null;
		long limit = -1;
		for (Part p : parts) {
			if (p.name == null) {
				continue;
			}
			if (p.name.equalsIgnoreCase("Filedata") && file == null) {
				file = p;
			} else if (p.name.equals("Path")) {
				path = p.text().trim();
			} else if (p.name.equals("LimitFileSize")) {
				limit = smaller(limit, number(p.text()) * 1024);
			} else if (p.name.equals("fileSingleSizeLimit")) {
				limit = smaller(limit, number(p.text()));
			}
		}
		if (file == null) {
			return refuse("没有上传文件");
		}
		if (file.data.length == 0) {
			return refuse("上传的文件为空");
		}
		if (limit >= 0 && file.data.length > limit) {
			return refuse("文件大小超过限制");
		}
		if (path == null || path.isEmpty()) {
			String module = query.get("module");
			if (module == null || !module.matches("[A-Za-z0-9_]+")) {
				module = "upload";
			}
			path = module + "/" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "/";
		}
		if (!SAFE_PATH.matcher(path).matches() || path.contains("..") || path.startsWith("/")) {
			return refuse("上传路径无效");
		}
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		String ext = ".jpg";
		if (file.filename != null) {
			int dot = file.filename.lastIndexOf('.');
			if (dot >= 0 && file.filename.substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) {
				ext = file.filename.substring(dot).toLowerCase();
			}
		}
		String name = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"))
				+ String.format("%04d", random.nextInt(10000)) + ext;
		String key = "/api/upload/" + path + name;
		files.put(key, new Stored(file.data, StubServer.contentType(name)));

		JSONObject reply = new JSONObject();
		reply.put("success", true);
		reply.put("state", "SUCCESS");
		reply.put("message", "上传成功");
		reply.put("filename", name);
		reply.put("filePath", base + key);
		return reply;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static long smaller(long a, long b) {
		if (a < 0) {
			return b;
		}
		if (b < 0) {
			return a;
		}
		return Math.min(a, b);
	}

	private static JSONObject refuse(String message) throws Exception {
		JSONObject reply = new JSONObject();
		reply.put("success", false);
		reply.put("state", "FAIL");
		reply.put("message", message);
		reply.put("error", message);
		return reply;
	}

	/** The parts of a multipart/form-data body, or null when the body is not one. */
	public static List<Part> parse(String contentType, byte[] body) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
			return null;
		}
		Matcher m = Pattern.compile("boundary=(\"([^\"]+)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
		if (!m.find()) {
			return null;
		}
		String boundary = m.group(2) != null ? m.group(2) : m.group(1);
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<Part>();
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			int headerEnd = indexOf(body, headEnd, start);
			if (headerEnd >= 0 && headerEnd + 4 <= end) {
				Part part = new Part();
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				for (String line : headers.split("\r\n")) {
					String lower = line.toLowerCase();
					if (lower.startsWith("content-disposition:")) {
						Matcher n = NAME.matcher(line);
						if (n.find()) {
							part.name = n.group(1);
						}
						Matcher f = FILENAME.matcher(line);
						if (f.find()) {
							part.filename = f.group(1);
						}
					} else if (lower.startsWith("content-type:")) {
						part.contentType = line.substring("content-type:".length()).trim();
					}
				}
				part.data = Arrays.copyOfRange(body, headerEnd + 4, end);
				parts.add(part);
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
