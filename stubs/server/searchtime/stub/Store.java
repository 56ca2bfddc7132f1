/*
 * Stand-in for the app's own backend, which can't be had: its in-memory state (members, sessions,
 * shops, reviews, orders, wallets...) seeded from one plain text file, plus the shared rules
 * (AES field decoding, distances, identity keys, TOTP).
 */
package searchtime.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Store
{
	public static final String AES_KEY = "searchtimeAESkey";
	public static final String[] COINS = {"SSC", "BTC", "ETH", "PAC"};

	public static final class Member
	{
		public String id, email, pw, pin, nick, name, phone, adult, img = "", idKey, otpSecret, otpPending, pushKey = "";
		public final Map<String, Double> bal = new HashMap<>();      // point, SSC, BTC, ETH, PAC
		public final Map<String, String> wallet = new HashMap<>();   // coin -> address or "Empty"
	}

	public static final class Shop
	{
		public String id, cat, name, desc, addr, addr2, phone, cond, act, open, minMoney, feature, img, thumbDir, thumb, photos, flags;
		public double lat, lng;
		public final List<String[]> info = new ArrayList<>();  // title, message
		public final List<String[]> menu = new ArrayList<>();  // title, image, price line, message
	}

	public static final class Review
	{
		public String id, shop, user, grade, date, img, desc;
		public final List<String[]> comments = new ArrayList<>(); // src_id, date, text
	}

	public static final class Order
	{
		public String id, code, user, shop, step, money, point, type, coin, price, fee, date, expect, method = "4", takeout = "0", request = "";
		public final List<String[]> menus = new ArrayList<>(); // od_id, name, count, price, extra
	}

	public static final class Pending
	{
		public String id, user, shop, money, type, coin, point, price, state = "pending";
	}

	public static final class EmailKey
	{
		public String key, email, type;
		public long issued;
		public boolean verified;
	}

	public static final class Identity
	{
		public String key, name, phone, idKey;
		public boolean used;
	}

	public final Map<String, Member> members = new LinkedHashMap<>();
	public final Map<String, Shop> shops = new LinkedHashMap<>();
	public final Map<String, String> categories = new LinkedHashMap<>();
	public final List<Review> reviews = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	public final Map<String, Pending> pendings = new HashMap<>();
	public final Map<String, String> blacklist = new HashMap<>();        // shop|user -> reason
	public final Map<String, Set<String>> favorites = new HashMap<>();   // user -> shop ids
	public final List<String[]> notices = new ArrayList<>();             // id, title, body
	public final List<String[]> events = new ArrayList<>();              // id, title, start, end, run, body
	public final List<String[]> places = new ArrayList<>();              // title, lat, lng, aliases
	public final List<String[]> provisions = new ArrayList<>();          // id, title, ok, require, body
	public final Map<String, String[]> versions = new HashMap<>();       // package -> version, compulsion
	public final Map<String, String> quotes = new LinkedHashMap<>();     // coin -> KRW, and "fee"
	public final Map<String, String> sessions = new HashMap<>();         // session key -> member id
	public final Map<String, EmailKey> emailKeys = new HashMap<>();
	public final Map<String, Identity> identities = new HashMap<>();     // issued identity key -> person
	public final Map<String, byte[]> files = new HashMap<>();            // uploaded review images
	public String mainNotice = "", mainEventStart = "", mainEventEnd = "", mainEventImage = "", seedSource = "";
	/** How long an email key stays usable, in ms. */
	public long emailKeyTtl = 30 * 60 * 1000L;
	/** Logs each request to stdout (on when run from main). */
	public boolean log = Boolean.parseBoolean(System.getProperty("searchtime.stub.log", "false"));
	private int seq = 1000;
	private final SecureRandom random = new SecureRandom();

	// ---------------------------------------------------------------- seed

	/**
	 * Seed lookup: the given path; else -Dsearchtime.seed; else the class path resource
	 * /searchtime/stub/seed.txt or /seed.txt; else stubs/server/seed.txt or seed.txt under the working dir.
	 */
	public static Store load(String path) throws IOException
	{
		Store s = new Store();
		if (path == null) path = System.getProperty("searchtime.seed");
		InputStream in = null;
		if (path != null) { in = new FileInputStream(path); s.seedSource = path; }
		for (String res : new String[] {"/searchtime/stub/seed.txt", "/seed.txt"})
			if (in == null && (in = Store.class.getResourceAsStream(res)) != null) s.seedSource = "classpath:" + res;
		for (String f : new String[] {"stubs/server/seed.txt", "seed.txt", "../stubs/server/seed.txt"})
			if (in == null && new File(f).isFile()) { in = new FileInputStream(f); s.seedSource = new File(f).getAbsolutePath(); }
		if (in == null) throw new IOException("seed.txt not found (give -Dsearchtime.seed=<path>)");
		try {
			s.seed(new String(BackendServer.readAll(in), BackendServer.UTF8));
		} finally {
			in.close();
		}
		return s;
	}

	void seed(String text)
	{
		int lineNo = 0;
		for (String line : text.split("\r?\n")) {
			lineNo++;
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++) f[i] = f[i].trim().replace("\\n", "\n");
			try {
				seedLine(f);
			} catch (RuntimeException e) {
				throw new IllegalArgumentException("seed line " + lineNo + ": " + line, e);
			}
		}
	}

	private void seedLine(String[] f)
	{
		switch (f[0]) {
			case "category": categories.put(f[1], f[2]); break;
			case "member": {
				Member m = new Member();
				m.id = f[1]; m.email = f[2]; m.pw = f[3]; m.pin = f[4]; m.nick = f[5]; m.name = f[6]; m.phone = f[7]; m.adult = f[8];
				m.bal.put("point", Double.valueOf(f[9]));
				for (int i = 0; i < 4; i++) {
					m.bal.put(COINS[i], Double.valueOf(f[10 + i]));
					m.wallet.put(COINS[i], f[14 + i]);
				}
				m.idKey = idKey(m.name, m.phone);
				members.put(m.id, m);
				break;
			}
			case "shop": {
				Shop s = new Shop();
				s.id = f[1]; s.cat = f[2]; s.name = f[3]; s.desc = f[4]; s.addr = f[5]; s.addr2 = f[6]; s.phone = f[7];
				s.lat = Double.parseDouble(f[8]); s.lng = Double.parseDouble(f[9]);
				s.cond = f[10]; s.act = f[11]; s.open = f[12]; s.minMoney = f[13]; s.feature = f[14].replace(',', '|'); s.img = f[15];
				s.thumbDir = f[16]; s.thumb = f[17]; s.photos = f[18].replace(',', '|'); s.flags = f[19];
				shops.put(s.id, s);
				break;
			}
			case "info": shops.get(f[1]).info.add(new String[] {f[2], f[3]}); break;
			case "menu": shops.get(f[1]).menu.add(new String[] {f[2], f[3], f[4], f[5]}); break;
			case "review": {
				Review r = new Review();
				r.id = f[1]; r.shop = f[2]; r.user = f[3]; r.grade = f[4]; r.date = f[5]; r.img = f[6]; r.desc = f[7];
				reviews.add(r);
				break;
			}
			case "comment":
				for (Review r : reviews) if (r.id.equals(f[2])) r.comments.add(new String[] {f[1], f[3], f[4]});
				break;
			case "order": {
				Order o = new Order();
				o.id = f[1]; o.code = f[2]; o.user = f[3]; o.shop = f[4]; o.step = f[5]; o.money = f[6]; o.point = f[7];
				o.type = f[8]; o.coin = f[9]; o.price = f[10]; o.fee = f[11]; o.date = f[12]; o.expect = f[13];
				orders.add(o);
				break;
			}
			case "odmenu":
				for (Order o : orders) if (o.code.equals(f[1])) o.menus.add(new String[] {String.valueOf(o.menus.size() + 1), f[2], f[3], f[4], f[5]});
				break;
			case "blacklist": blacklist.put(f[1] + "|" + f[2], f[3]); break;
			case "favorite": favs(f[1]).add(f[2]); break;
			case "notice": notices.add(new String[] {f[1], f[2], f[3]}); break;
			case "event": events.add(new String[] {f[1], f[2], f[3], f[4], f[5], f[6]}); break;
			case "mainnotice": mainNotice = f[1]; break;
			case "mainevent": mainEventStart = f[1]; mainEventEnd = f[2]; mainEventImage = f[3]; break;
			case "quote": quotes.put(f[1], f[2]); break;
			case "place": places.add(new String[] {f[1], f[2], f[3], f.length > 4 ? f[4] : ""}); break;
			case "provision": provisions.add(new String[] {f[1], f[2], f[3], f[4], f[5]}); break;
			case "version": versions.put(f[1], new String[] {f[2], f[3]}); break;
			default: throw new IllegalArgumentException("unknown record " + f[0]);
		}
	}

	// ---------------------------------------------------------------- lookups

	public Set<String> favs(String user)
	{
		Set<String> s = favorites.get(user);
		if (s == null) favorites.put(user, s = new LinkedHashSet<>());
		return s;
	}

	public Member byEmail(String email)
	{
		for (Member m : members.values()) if (m.email.equalsIgnoreCase(email.trim())) return m;
		return null;
	}

	public Member byNick(String nick)
	{
		for (Member m : members.values()) if (m.nick.equalsIgnoreCase(nick.trim())) return m;
		return null;
	}

	public Member byIdKey(String idKey)
	{
		for (Member m : members.values()) if (m.idKey.equals(idKey)) return m;
		return null;
	}

	/** The member of a session key, or null. */
	public Member session(String key)
	{
		String id = key == null ? null : sessions.get(key);
		return id == null ? null : members.get(id);
	}

	public String newSession(Member m)
	{
		String key = token(16);
		sessions.put(key, m.id);
		return key;
	}

	/** True when the member has an order at the shop in step 5 (complete). */
	public boolean completedOrder(String user, String shop)
	{
		for (Order o : orders) if (o.user.equals(user) && o.shop.equals(shop) && o.step.equals("5")) return true;
		return false;
	}

	public synchronized String nextId() { return String.valueOf(++seq); }

	public String token(int bytes)
	{
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	// ---------------------------------------------------------------- shared rules

	/** AES/ECB/PKCS5Padding with the app's key, standard Base64 in; null when the value can't be decoded. */
	public static String aes(String b64)
	{
		if (b64 == null || b64.isEmpty()) return null;
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(BackendServer.UTF8), "AES"));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), BackendServer.UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Encrypts like the app does (for tests and tools). */
	public static String aesEncode(String plain)
	{
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(BackendServer.UTF8), "AES"));
			return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(BackendServer.UTF8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stable identity key of a person (the same name and phone always give the same key). */
	public static String idKey(String name, String phone)
	{
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest((name.trim() + "|" + phone.replaceAll("\\D", "")).getBytes(BackendServer.UTF8));
			StringBuilder sb = new StringBuilder("IDK");
			for (int i = 0; i < 10; i++) sb.append(String.format("%02x", h[i] & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Great-circle distance in km. */
	public static double km(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** A plain decimal text: 0.5 -> "0.5", 15000.0 -> "15000". */
	public static String num(double d)
	{
		return BigDecimal.valueOf(d).setScale(8, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	public static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

	public static String now() { return now("yyyy-MM-dd HH:mm:ss"); }

	// ---------------------------------------------------------------- TOTP (RFC 6238, SHA1, 30 s, 6 digits)

	private static final String B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	public String newOtpSecret()
	{
		byte[] b = new byte[20];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		int buf = 0, bits = 0;
		for (byte x : b) {
			buf = (buf << 8) | (x & 0xff);
			bits += 8;
			while (bits >= 5) { sb.append(B32.charAt((buf >> (bits - 5)) & 31)); bits -= 5; }
		}
		return sb.toString();
	}

	static byte[] base32(String s)
	{
		s = s.replace("=", "").replace(" ", "").toUpperCase();
		byte[] out = new byte[s.length() * 5 / 8];
		int buf = 0, bits = 0, n = 0;
		for (char c : s.toCharArray()) {
			int v = B32.indexOf(c);
			if (v < 0) throw new IllegalArgumentException("not base32");
			buf = (buf << 5) | v;
			bits += 5;
			if (bits >= 8) { out[n++] = (byte) (buf >> (bits - 8)); bits -= 8; }
		}
		return out;
	}

	/** The 6-digit code of a Base32 secret for time step counter. */
	public static String totp(String secret, long counter)
	{
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(base32(secret), "HmacSHA1"));
			byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
			int o = h[h.length - 1] & 0xf;
			int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
			return String.format("%06d", bin % 1000000);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** True when code matches the current 30 s step or the one before or after. */
	public static boolean totpOk(String secret, String code)
	{
		if (secret == null || code == null || !code.trim().matches("\\d{6}")) return false;
		long t = System.currentTimeMillis() / 30000L;
		for (long c = t - 1; c <= t + 1; c++) if (totp(secret, c).equals(code.trim())) return true;
		return false;
	}
}
