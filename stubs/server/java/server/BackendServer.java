// 应用后台的替身（stand-in for the app's backend）：本机的小 HTTP 服务器，回答 ProtocolConst 的各路径。
// 读表单与 multipart 请求，上传的文件存到临时目录，由 GET /files/<名字> 取回。
// seed.json 中写 "${server}" 的地方在载入时换成本服务器地址（如 http://127.0.0.1:18080/）。
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {
	public final Store store;
	/** 本服务器地址，以 / 结尾 */
	public final String base;
	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<>();
	private final File fileDir;

	private BackendServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		fileDir = Files.createTempDirectory("qwan-server-files").toFile();
		store = new Store(new JSONObject(readSeed().replace("${server}", base)), base);
		AccountRoutes.register(this);
		OrderRoutes.register(this);
		ContentRoutes.register(this);
		PlaceRoutes.register(this);
		http.createContext("/", this::handle);
	}

	/** 在 127.0.0.1:port 上启动，监听后返回 */
	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(port);
			s.http.start();
			System.out.println("[server] listening on " + s.base);
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in failed to start", e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public void route(String path, Route r) {
		routes.put(path, r);
	}

	/** 微信支付唯一能变成已支付的方式：测试自己调用 */
	public void markPaid(String outTradeNo) {
		synchronized (store) {
			OrderRoutes.paid(this, outTradeNo);
		}
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
	}

	private static String readSeed() throws IOException {
		try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
			if (in == null) {
				throw new IOException("seed.json not on the class path");
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		try {
			if (path.startsWith("files/")) {
				serveFile(ex, path.substring(6));
				return;
			}
			Req q = new Req(path, store);
			parseParams(q.params, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(q, body, type);
			} else {
				parseParams(q.params, new String(body, StandardCharsets.UTF_8));
			}
			System.out.println("[server] " + q);
			Route r = routes.get(path);
			JSONObject answer;
			if (r == null) {
				answer = Store.fail("unknown path " + path);
			} else {
				try {
					synchronized (store) { // 一次一个请求改数据；markPaid 也锁它
						answer = r.answer(q);
					}
				} catch (IllegalArgumentException e) { // 输入有误，消息给用户看
					answer = Store.fail(e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					answer = Store.fail(String.valueOf(e.getMessage()));
				}
			}
			if (!"1".equals(answer.optString("code"))) {
				System.out.println("[server]   -> code " + answer.optString("code") + ": " + answer.optString("msg"));
			}
			send(ex, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		File f = new File(fileDir, name);
		byte[] bytes = null;
		if (!name.contains("/") && !name.contains("..") && f.isFile()) {
			bytes = Files.readAllBytes(f.toPath());
		} else {
			try (InputStream in = BackendServer.class.getResourceAsStream("/files/" + name)) {
				if (in != null) {
					bytes = in.readAllBytes();
				}
			}
		}
		if (bytes == null && name.matches(".*\\.(png|jpg|jpeg)")) {
			bytes = picture(name); // seed 中的图片名没有文件时，画一张纯色图
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String lower = name.toLowerCase();
		send(ex, 200, lower.endsWith(".png") ? "image/png" : lower.matches(".*\\.jpe?g") ? "image/jpeg"
				: "application/octet-stream", bytes);
	}

	private static byte[] picture(String name) throws IOException {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f)));
		g.fillRect(0, 0, 120, 90);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void parseParams(Map<String, String> into, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (!k.isEmpty()) {
				into.putIfAbsent(k, v);
			}
		}
	}

	/** multipart/form-data：文本部分进参数，文件部分存到临时目录，记下 URL */
	private void parseMultipart(Req q, byte[] body, String type) throws IOException {
		String boundary = type.replaceFirst("(?i).*boundary=", "").replaceAll("^\"|\"$|;.*$", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // 结尾
			}
			start += 2; // \r\n
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataStart = headEnd + 4, dataEnd = next - 2; // 去掉 \r\n
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (name != null) {
				if (fileName == null) {
					q.params.putIfAbsent(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
				} else if (dataEnd > dataStart || !fileName.isEmpty()) {
					String ext = fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? fileName.substring(fileName.lastIndexOf('.')) : "";
					String stored = "up" + store.nextId() + ext;
					Files.write(new File(fileDir, stored).toPath(), java.util.Arrays.copyOfRange(body, dataStart, dataEnd));
					List<String> urls = q.files.get(name);
					if (urls == null) {
						q.files.put(name, urls = new ArrayList<>());
					}
					urls.add(base + "files/" + stored);
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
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
