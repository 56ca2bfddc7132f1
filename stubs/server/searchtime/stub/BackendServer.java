/*
 * Stand-in for the app's own backend, which can't be had. A small in-memory HTTP server on the JDK's
 * com.sun.net.httpserver: it routes on the request PATH only (the app rewrites scheme/host/port to
 * this server, see util.NetworkUtil and the system property searchtime.server), reads form, query and
 * multipart parameters, and answers in the JSON shapes the app's data classes parse.
 * State lives in Store, seeded from stubs/server/seed.txt. No android or app classes are used.
 *
 * Run on its own (from /work/main):
 *   javac -d /tmp/x $(find stubs/server -name '*.java') && java -cp /tmp/x searchtime.stub.BackendServer 8444
 * In-process: BackendServer s = BackendServer.start(0); s.url(); ... s.stop();
 */
package searchtime.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Owns the route table and the Store. serve parses each exchange, finds its route, runs it under
 * the Store's lock and writes the answer. The HTTP status is always 200, so errors travel only in
 * the JSON meta.
 */
public final class BackendServer
{
	static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Latin-1 maps each byte to one char and back, so multipart can split binary bodies as text
	 * without changing a byte.
	 */
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	/** One endpoint. Returns a Map/List (sent as JSON) or a Raw body; throws Fail for an error meta. */
	public interface Route { Object handle(Req r) throws Exception; }

	/** An error answer: {"meta":{"code":code,"state":"fail","msg":msg}}. */
	public static final class Fail extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		final String code;
		/**
		 * The code is kept as text, the form meta codes go out in; serve parses it back to an int.
		 */
		public Fail(int code, String msg) { super(msg); this.code = String.valueOf(code); }
	}

	/** A non-JSON answer (HTML page, image). */
	public static final class Raw
	{
		final String type; final byte[] body;
		Raw(String type, byte[] body) { this.type = type; this.body = body; }
	}

	/** One parsed request. */
	public static final class Req
	{
		/**
		 * key is the text from the Authorization or security-session header, or "" when neither is
		 * sent. file and fileName hold only the first multipart file part.
		 */
		public String method, path, base, key = "", fileName;
		public byte[] file;
		/**
		 * The query and the body share this map, so a body value replaces a query value of the
		 * same name.
		 */
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, String> headers = new HashMap<>();
		/** The parameter, or "" when absent. */
		public String p(String name) { String v = params.get(name); return v == null ? "" : v; }
	}

	private final HttpServer http;
	private final Store store;
	private final Map<String, Route> routes = new HashMap<>();

	private BackendServer(HttpServer http, Store store)
	{
		this.http = http;
		this.store = store;
		// All three write into one map, so a later route with an equal path replaces an earlier
		// one.
		AccountApi.register(routes, store);
		ShopApi.register(routes, store);
		MapApi.register(routes, store);
	}

	/** Starts on 127.0.0.1:port (0 = a free port), seeded from the default seed file. */
	public static BackendServer start(int port) throws IOException { return start(port, null); }

	/** Starts with the seed read from seedPath (null = the default lookup, see Store.load). */
	public static BackendServer start(int port, String seedPath) throws IOException
	{
		Store store = Store.load(seedPath);
		// Binds to loopback only. Port 0 lets the system pick a port, which port() then reports.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final BackendServer s = new BackendServer(http, store);
		http.createContext("/", ex -> s.serve(ex));
		// Four daemon workers serve requests. serve locks the Store around each handler, so at
		// most one route runs at a time, while parsing and writing can overlap.
		http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t; }));
		http.start();
		return s;
	}

	public int port() { return http.getAddress().getPort(); }
	public String url() { return "http://127.0.0.1:" + port(); }
	public Store store() { return store; }
	public void stop() { http.stop(0); }

	public static void main(String[] args) throws Exception
	{
		// Uses port 8444 unless one is given; a second argument names a seed file. Request logging
		// is switched on here.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8444;
		BackendServer s = start(port, args.length > 1 ? args[1] : null);
		s.store.log = true;
		System.out.println("Stand-in backend listening on " + s.url() + "  (seed: " + s.store.seedSource + ")");
	}

	// ---------------------------------------------------------------- request handling

	private void serve(HttpExchange ex) throws IOException
	{
		Object out;
		Req r = null;
		try {
			r = parse(ex);
			Route route = routes.get(r.path);
			// An unrouted path may still be served as an image; anything else gets a 404 meta.
			if (route == null) route = fallback(r.path);
			synchronized (store) {
				out = route == null ? fail(404, "no such endpoint: " + r.path) : route.handle(r);
			}
		} catch (Fail f) {
			// A Fail keeps its own code. Any other exception, including one from parse, becomes a
			// 500 meta with its stack trace on stderr. When parse failed, r stays null and the log
			// shows ?.
			out = fail(Integer.parseInt(f.code), f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			out = fail(500, "server error: " + e);
		}
		byte[] body;
		String type;
		// Raw bodies keep their own content type; everything else, error maps included, is sent as
		// JSON.
		if (out instanceof Raw) {
			body = ((Raw) out).body;
			type = ((Raw) out).type;
		} else {
			body = json(out).getBytes(UTF8);
			type = "application/json; charset=UTF-8";
		}
		if (store.log) {
			// The log summary is the code and msg from a JSON map's meta, or the Raw content type.
			Map<?, ?> meta = out instanceof Map ? (Map<?, ?>) ((Map<?, ?>) out).get("meta") : null;
			String sum = out instanceof Raw ? type : meta != null ? meta.get("code") + " " + meta.get("msg") : "json";
			System.out.println((r == null ? "?" : r.method + " " + r.path + " " + r.params.keySet()) + " -> " + sum);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		// The status is 200 even for errors, since the app reads success or failure from meta.
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private Route fallback(String path)
	{
		// A path that looks like an image always gets one. A file in Store.files named by the last
		// path segment is sent as JPEG; otherwise a PNG coloured by the path's hash is generated,
		// so a given path always gets the same colour.
		String low = path.toLowerCase();
		if (low.contains("/image/") || low.endsWith(".png") || low.endsWith(".jpg") || low.endsWith(".jpeg") || low.endsWith(".gif")) {
			return r -> {
				String name = r.path.substring(r.path.lastIndexOf('/') + 1);
				byte[] stored = store.files.get(name);
				return stored != null ? new Raw("image/jpeg", stored) : new Raw("image/png", png(r.path.hashCode()));
			};
		}
		return null;
	}

	private Req parse(HttpExchange ex) throws IOException
	{
		Req r = new Req();
		r.method = ex.getRequestMethod();
		// The path of the whole request target, slashes merged: a target starting "//" is not a host here.
		String target = ex.getRequestURI().getRawSchemeSpecificPart();
		// The query is cut off before the slashes merge, and getPath decodes percent escapes; for
		// example, "//app_v1//v2/x.php?a=1" gives /app_v1/v2/x.php.
		r.path = java.net.URI.create(target.split("\\?", 2)[0].replaceAll("/{2,}", "/")).getPath();
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
			if (!h.getValue().isEmpty()) r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		String host = r.headers.get("host");
		// Built from the Host header, so URLs handed back (pages, mail links, QR images) reach the
		// address the client used. With no Host header, it uses loopback and the bound port.
		r.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
		String auth = r.headers.get("authorization");
		if (auth == null) auth = r.headers.get("security-session");
		if (auth != null) {
			// Takes the text after the first space, so both "Bearer abc" and plain "abc" give abc.
			int sp = auth.indexOf(' ');
			r.key = (sp >= 0 ? auth.substring(sp + 1) : auth).trim();
		}
		form(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(ex.getRequestBody());
		String ct = r.headers.get("content-type");
		// Multipart fills params and file. Any other non-empty body is read as a URL-encoded form,
		// whatever its content type.
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) multipart(ct, body, r);
		else if (body.length > 0) form(new String(body, UTF8), r.params);
		return r;
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	static void form(String s, Map<String, String> into) throws IOException
	{
		if (s == null) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			// Each pair splits at its first =, and a pair with no = gets an empty value. A
			// repeated name keeps its last value, and URLDecoder turns + into a space, so
			// "a=1+2&b" gives a = "1 2" and b = "".
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: text parts go to params (UTF-8), the first file part to r.file/r.fileName. */
	static void multipart(String ct, byte[] body, Req r)
	{
		int b = ct.indexOf("boundary=");
		if (b < 0) return;
		// Takes the text after boundary= up to any ;, with quotes removed: boundary="xyz"; x=y
		// gives xyz.
		String boundary = ct.substring(b + 9).split(";")[0].trim().replace("\"", "");
		String all = new String(body, LATIN1);
		// Splitting leaves a preamble and the closing "--" piece; neither has a header end, so
		// both are skipped.
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int hEnd = part.indexOf("\r\n\r\n");
			if (hEnd < 0) continue;
			String head = part.substring(0, hEnd);
			String content = part.substring(hEnd + 4);
			// This CRLF belongs to the next delimiter line, not to the part's content.
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			String name = attr(head, "name"), fname = attr(head, "filename");
			if (name == null) continue;
			if (fname != null) {
				// Later file parts are dropped, and the file part's field name is not recorded.
				if (r.file == null) { r.file = content.getBytes(LATIN1); r.fileName = fname; }
			} else {
				r.params.put(name, new String(content.getBytes(LATIN1), UTF8));
			}
		}
	}

	private static String attr(String head, String a)
	{
		// The required space or ; before the name keeps name= from matching inside filename=.
		// Values must be in double quotes.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	// ---------------------------------------------------------------- JSON and answer helpers

	/** An ordered JSON object from key, value pairs. */
	public static Map<String, Object> obj(Object... kv)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		// Insertion order is kept, so JSON keys follow the argument order. A trailing odd argument
		// is dropped, and a repeated key keeps its last value.
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	static Map<String, Object> meta(String code, String state, String msg)
	{
		return obj("code", code, "state", state, "msg", msg == null ? "" : msg);
	}

	/** {"meta":{200,success,msg}, extra pairs...}. */
	public static Map<String, Object> okMsg(String msg, Object... kv)
	{
		Map<String, Object> m = obj("meta", meta("200", "success", msg));
		// The pairs go after meta, so meta comes first in the JSON; a pair named meta would
		// replace it.
		m.putAll(obj(kv));
		return m;
	}

	public static Map<String, Object> ok(Object... kv) { return okMsg("success", kv); }

	/** A route whose error answers still carry key (set to empty), for the data classes that read it before keeping the code. */
	public static Route keeping(final String key, final Object empty, final Route route)
	{
		// Only Fail is caught, so other exceptions still reach serve as a 500 without the key. For
		// example, a 424 becomes meta plus session {"sessionkey":""}.
		return r -> {
			try {
				return route.handle(r);
			} catch (Fail f) {
				Map<String, Object> out = fail(Integer.parseInt(f.code), f.getMessage());
				out.put(key, empty);
				return out;
			}
		};
	}

	public static Map<String, Object> fail(int code, String msg) { return obj("meta", meta(String.valueOf(code), "fail", msg)); }

	public static String json(Object o)
	{
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o)
	{
		if (o == null) sb.append("null");
		else if (o instanceof Number || o instanceof Boolean) sb.append(o);
		else if (o instanceof Map) {
			sb.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) o).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				str(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				if (it.hasNext()) sb.append(',');
			}
			sb.append('}');
		} else if (o instanceof Iterable || o instanceof Object[]) {
			sb.append('[');
			Iterator<?> it = o instanceof Object[] ? Arrays.asList((Object[]) o).iterator() : ((Iterable<?>) o).iterator();
			while (it.hasNext()) { write(sb, it.next()); if (it.hasNext()) sb.append(','); }
			sb.append(']');
		} else str(sb, o.toString());
	}

	private static void str(StringBuilder sb, String s)
	{
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					// Other control characters, and < and >, become six-character unicode escapes,
					// so JSON placed inside a script tag cannot close it.
					if (c < 0x20 || c == '<' || c == '>') sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
			}
		}
		sb.append('"');
	}

	/** A minimal HTML page. */
	public static Raw html(String title, String body)
	{
		// title is escaped, but body is inserted as given, so callers escape their own text.
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px}input,button{font-size:16px;margin:4px 0;padding:6px;width:100%}</style>"
				+ "</head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
		return new Raw("text/html; charset=UTF-8", page.getBytes(UTF8));
	}

	public static String esc(String s)
	{
		// & is replaced first so that the entities added afterwards are not escaped twice. Single
		// quotes are left as they are.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A 16x16 one-colour PNG whose colour follows seed. */
	static byte[] png(int seed)
	{
		try {
			int w = 16;
			// Each row is a filter byte (0, meaning none) plus 16 RGB pixels, which is 49 bytes;
			// 16 rows make 784 bytes.
			byte[] raw = new byte[w * (1 + w * 3)];
			for (int y = 0, i = 0; y < w; y++) {
				raw[i++] = 0;
				// Each channel is one byte of seed with bit 0x40 set, so no channel drops below
				// 64. Seed 0 gives 0x40 in all three, a dark grey.
				for (int x = 0; x < w; x++) { raw[i++] = (byte) (seed >> 16 | 0x40); raw[i++] = (byte) (seed >> 8 | 0x40); raw[i++] = (byte) (seed | 0x40); }
			}
			// Deflater's default zlib format is the form a PNG IDAT chunk holds.
			Deflater d = new Deflater();
			d.setInput(raw);
			d.finish();
			byte[] buf = new byte[raw.length + 64];
			// copyOf trims the buffer to the byte count that deflate returns.
			byte[] idat = Arrays.copyOf(buf, d.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			// Width 16, height 16, bit depth 8, colour type 2 (RGB), then compression, filter and
			// interlace all 0.
			chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
			chunk(out, "IDAT", idat);
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException
	{
		byte[] t = type.getBytes(LATIN1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		// Each chunk is a 4-byte big-endian data length, the type, the data, then a CRC-32 over
		// the type and data.
		int n = data.length;
		out.write(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
		out.write(t);
		out.write(data);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
	}

	/** Items from offset, at most count. */
	public static <T> List<T> slice(List<T> all, int offset, int count)
	{
		// A bad offset or a count of 0 or less gives an empty list; otherwise a copy is returned.
		// For example, 5 items with offset 3 and count 10 give items 3 and 4.
		if (offset < 0 || count <= 0 || offset >= all.size()) return new ArrayList<>();
		return new ArrayList<>(all.subList(offset, Math.min(all.size(), offset + count)));
	}
}
