/*
 * Stand-in for the app's own backend, which can't be had: account endpoints (version, login and
 * sessions, join with email keys and the identity check, password/nickname/PIN, OTP) and the
 * stand-in identity check pages the app's WebViews open.
 */
package searchtime.stub;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import searchtime.stub.BackendServer.Fail;
import searchtime.stub.BackendServer.Req;
import searchtime.stub.BackendServer.Route;
import searchtime.stub.Store.EmailKey;
import searchtime.stub.Store.Identity;
import searchtime.stub.Store.Member;

import static searchtime.stub.BackendServer.esc;
import static searchtime.stub.BackendServer.html;
import static searchtime.stub.BackendServer.obj;
import static searchtime.stub.BackendServer.ok;
import static searchtime.stub.BackendServer.okMsg;

/**
 * Registers the account routes into the shared route map. Every handler runs while
 * BackendServer.serve holds the Store's lock, so handlers change Store maps and Member fields
 * directly. An error leaves a handler as a Fail, which serve turns into the fail meta.
 */
final class AccountApi
{
	/**
	 * A prefixes the app_v1 routes and B the service_v1 routes. serve finds a route only by an
	 * exact match of the full path.
	 */
	static final String A = "/app_v1/v2/", B = "/service_v1/v2/";

	/** The member of the request's session (Authorization key), else 424. */
	static Member need(Store s, Req r)
	{
		// r.key is the text of the Authorization or security-session header. user_id is optional:
		// an empty one is skipped, but a given one must equal the session member's id. For
		// example, a session of member "7" sent with user_id=8 gives 403.
		Member m = s.session(r.key);
		if (m == null) throw new Fail(424, "Your session has expired. Please log in again.");
		String uid = r.p("user_id");
		if (!uid.isEmpty() && !uid.equals(m.id)) throw new Fail(403, "user_id does not match the session");
		return m;
	}

	/** An AES-encoded parameter, decoded; 400 when missing or undecodable. */
	static String dec(Req r, String name)
	{
		// Req.p turns an absent parameter into an empty string before Store.aes sees it; only a
		// null from Store.aes raises the 400.
		String v = Store.aes(r.p(name));
		if (v == null) throw new Fail(400, name + " is missing or not AES encoded");
		return v;
	}

	static void check(boolean ok, int code, String msg) { if (!ok) throw new Fail(code, msg); }

	static boolean isEmail(String e) { return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

	/** An email key for email and type: 421 when unknown or not verified, 422 when expired. */
	static EmailKey emailKey(Store s, String key, String email, String type)
	{
		// The first check throws when k is null, and the TTL line relies on that before it reads
		// k.issued. The email matches ignoring case, and the type must match exactly. Expiry is
		// tested before verification, so an expired key answers 422 even when it was verified. The
		// key is not removed here; callers remove it after use.
		EmailKey k = s.emailKeys.get(key);
		check(k != null && k.email.equalsIgnoreCase(email) && k.type.equals(type), 421, "The email has not been verified.");
		check(System.currentTimeMillis() - k.issued <= s.emailKeyTtl, 422, "The email verification has expired. Please send it again.");
		check(k.verified, 421, "The email has not been verified. Open the link in the mail first.");
		return k;
	}

	static void register(Map<String, Route> m, final Store s)
	{
		m.put(A + "comm/get_version.php", r -> {
			// versions maps a package name to an array: index 0 goes out as version and index 1 as
			// compulsion.
			String[] v = s.versions.get(r.p("package"));
			check(v != null, 404, "unknown package " + r.p("package"));
			return ok("result", obj("version", v[0], "compulsion", v[1]));
		});

		m.put(A + "mem/login.php", r -> {
			// An unknown email and a wrong password give the same 401. On success app_push_key
			// replaces the member's push key, and the key becomes "" when the parameter is absent.
			String email = dec(r, "email"), pw = dec(r, "pw");
			Member u = s.byEmail(email);
			check(u != null && u.pw.equals(pw), 401, "The email or password is wrong.");
			u.pushKey = r.p("app_push_key");
			return ok("session", obj("sessionkey", s.newSession(u)));
		});

		m.put(B + "mem/login.php", BackendServer.keeping("session", obj("sessionkey", ""), r -> {
			// Trades the caller's session for a new one, removing the old key first. keeping makes
			// a failure answer still carry session with an empty sessionkey.
			Member u = s.session(r.key);
			check(u != null, 424, "The session is not valid. Please log in again.");
			s.sessions.remove(r.key);
			u.pushKey = r.p("app_push_key");
			return ok("session", obj("sessionkey", s.newSession(u)));
		}));

		m.put(B + "mem/list_info.php", r -> {
			// A non-empty sessionkey parameter is used in place of the header key. A coin missing
			// from the wallet comes out as JSON null through Map.get, while BCH, LTC and ETC are
			// always the text Empty.
			Member u = s.session(r.p("sessionkey").isEmpty() ? r.key : r.p("sessionkey"));
			check(u != null, 424, "The session is not valid.");
			return ok("result", obj("u_phone", u.phone, "u_id", u.id, "email", u.email, "u_nick", u.nick, "u_img", u.img, "adult", u.adult,
					"SSC", u.wallet.get("SSC"), "BTC", u.wallet.get("BTC"), "ETH", u.wallet.get("ETH"), "PAC", u.wallet.get("PAC"),
					"BCH", "Empty", "LTC", "Empty", "ETC", "Empty"));
		});

		m.put(A + "mem/list_provision.php", r -> {
			// Each provision row is read by position (id, title, ok, require). Its URL points at
			// this server's pages path through the request's base.
			check(s.versions.containsKey(r.p("package")), 404, "unknown package " + r.p("package"));
			List<Object> list = new ArrayList<>();
			for (String[] p : s.provisions)
				list.add(obj("provision_id", p[0], "provision_title", p[1], "provision_ok", p[2], "provision_require", p[3],
						"provision_url", r.base + "/pages/provision.php?id=" + p[0]));
			return ok("result", list);
		});

		m.put(A + "mem/validate_dup.php", r -> {
			// The value is trimmed first; state 1 tests an email, state 3 a nickname, and any
			// other state gives 400. Both outcomes are success answers, with is_duplicated set to
			// "1" or "0".
			String state = r.p("state"), value = r.p("value").trim();
			boolean dup;
			if (state.equals("1")) {
				check(isEmail(value), 400, "Please enter a valid email address.");
				dup = s.byEmail(value) != null;
			} else if (state.equals("3")) {
				check(!value.isEmpty(), 400, "Please enter a nickname.");
				dup = s.byNick(value) != null;
			} else throw new Fail(400, "state must be 1 (email) or 3 (nickname)");
			return okMsg(dup ? "already in use" : "available", "result", obj("state", state, "is_duplicated", dup ? "1" : "0"));
		});

		m.put(A + "mem/check_email.php", r -> {
			// Type 1 needs an email that no member uses, and type 2 needs one that a member uses.
			// verified is not set here: only opening the printed link sets it. The mail is just a
			// stdout line, and its link is built from the request's base URL.
			String email = r.p("email").trim(), type = r.p("type");
			check(isEmail(email), 400, "Please enter a valid email address.");
			check(type.equals("1") || type.equals("2"), 400, "type must be 1 (join) or 2 (password reset)");
			if (type.equals("1")) check(s.byEmail(email) == null, 409, "This email is already registered.");
			else check(s.byEmail(email) != null, 404, "No member uses this email.");
			EmailKey k = new EmailKey();
			k.key = s.token(12); k.email = email; k.type = type; k.issued = System.currentTimeMillis();
			s.emailKeys.put(k.key, k);
			System.out.println("[mail to " + email + "] verify: " + r.base + A + "mem/verify_email.php?key=" + k.key);
			return okMsg("A verification mail was sent.", "result", obj("key", k.key));
		});

		// The link of the verification mail.
		m.put(A + "mem/verify_email.php", r -> {
			// A browser opens the mail link, so this route answers with HTML pages rather than
			// JSON. Unknown and expired keys change nothing. A verified key stays stored until the
			// join route or the reset route removes it.
			EmailKey k = s.emailKeys.get(r.p("key"));
			if (k == null) return html("Email verification", "<p>Unknown key.</p>");
			if (System.currentTimeMillis() - k.issued > s.emailKeyTtl) return html("Email verification", "<p>This link has expired.</p>");
			k.verified = true;
			return html("Email verification", "<p>" + esc(k.email) + " is verified. Go back to the app.</p>");
		});

		m.put(A + "mem/member_register.php", r -> {
			// Every personal field is decoded first, so one missing field stops the join with 400
			// before any other check runs. The email key must be type 1 and verified, and it is
			// removed only after the member is stored, so a rejected join can be retried with the
			// same key.
			String email = dec(r, "email").trim(), pw = dec(r, "pw"), nick = dec(r, "nick").trim(), pin = dec(r, "pin");
			String phone = dec(r, "phone"), name = dec(r, "name"), idKey = r.p("id_key");
			check(isEmail(email), 400, "Please enter a valid email address.");
			EmailKey k = emailKey(s, r.p("email_key"), email, "1");
			check(s.byEmail(email) == null, 409, "This email is already registered.");
			check(!nick.isEmpty() && s.byNick(nick) == null, 409, "This nickname is already in use.");
			check(pw.length() >= 4, 400, "The password is too short.");
			check(pin.matches("\\d{4,6}"), 400, "The PIN must be 4 to 6 digits.");
			boolean known = false;
			// An id_key counts as known when any identity or existing member carries it. The next
			// check rejects one that a member already holds, so a join needs an identity key that
			// no account uses yet.
			for (Identity i : s.identities.values()) known |= i.idKey.equals(idKey);
			for (Member x : s.members.values()) known |= x.idKey.equals(idKey);
			check(known, 403, "Please complete the identity check first.");
			check(s.byIdKey(idKey) == null, 409, "This person already has an account.");
			// provision is scanned with regexes rather than parsed as JSON. Each brace group
			// counts as agreed when it holds provision_ok set to "ok", and its provision_id,
			// quoted or bare, is collected. For example,
			// [{"provision_id":"2","provision_ok":"ok"},{"provision_id":"3"}] gives agreed = [2].
			Matcher pm = Pattern.compile("\\{[^}]*\\}").matcher(r.p("provision"));
			List<String> agreed = new ArrayList<>();
			while (pm.find()) {
				Matcher id = Pattern.compile("\"provision_id\"\\s*:\\s*\"?([^\",}]*)").matcher(pm.group());
				if (id.find() && pm.group().matches("(?s).*\"provision_ok\"\\s*:\\s*\"ok\".*")) agreed.add(id.group(1).trim());
			}
			// A row whose require field is the text true must be in agreed; any other row may be
			// left out.
			for (String[] p : s.provisions) check(!p[3].equals("true") || agreed.contains(p[0]), 400, "Please agree to: " + p[1]);
			String ref = r.p("referee").trim();
			// The referee is checked but not stored: it may be empty or a member's nickname, email
			// or id.
			check(ref.isEmpty() || s.byNick(ref) != null || s.byEmail(ref) != null || s.members.containsKey(ref), 404, "Unknown referee " + ref);
			Member u = new Member();
			// adult is fixed to "1". point and every coin in Store.COINS start at 0.0, and every
			// coin's wallet starts at Empty.
			u.id = s.nextId(); u.email = email; u.pw = pw; u.nick = nick; u.pin = pin; u.phone = phone; u.name = name; u.idKey = idKey; u.adult = "1";
			u.bal.put("point", 0.0);
			for (String c : Store.COINS) { u.bal.put(c, 0.0); u.wallet.put(c, "Empty"); }
			s.members.put(u.id, u);
			s.emailKeys.remove(k.key);
			return okMsg("Welcome, " + nick);
		});

		m.put(A + "mem/certified.php", r -> {
			// type must decode, but a value that is absent or cannot be decoded only acts as an
			// empty field list. A bad type fails before the key is marked used, so that key stays
			// usable.
			String type = Store.aes(r.p("type"));
			check(type != null, 400, "type is missing or not AES encoded");
			String value = Store.aes(r.p("value"));
			Identity id = s.identities.get(r.p("key"));
			check(id != null && !id.used, 404, "Unknown or used identity key. Please check again.");
			// The identity is marked used before any fields are read, so each identity key answers
			// once.
			id.used = true;
			Map<String, Object> res = obj();
			// value is a comma list of names: id_key, name, phone, and id (the email of a member
			// holding this id_key). Any other name is skipped.
			for (String f : (value == null ? "" : value).split(",")) {
				f = f.trim();
				Member u = s.byIdKey(id.idKey);
				if (f.equals("id_key")) res.put("id_key", id.idKey);
				else if (f.equals("name")) res.put("name", id.name);
				else if (f.equals("phone")) res.put("phone", id.phone);
				else if (f.equals("id") && u != null) res.put("id", u.email);
			}
			// check is added when type is 3, when value did not decode, or when value contains
			// check anywhere. It is "1" only when the request's session member holds this
			// identity's id_key.
			if (type.equals("3") || value == null || value.contains("check")) {
				Member u = s.session(r.key);
				res.put("check", u != null && u.idKey.equals(id.idKey) ? "1" : "0");
			}
			return ok("result", res);
		});

		m.put(A + "mem/list_pin.php", r -> {
			Member u = need(s, r);
			// A wrong PIN still gets a success answer, with pincheck set to fail.
			return ok("result", obj("pincheck", u.pin.equals(dec(r, "pin")) ? "success" : "fail"));
		});

		m.put(A + "mem/update_mem.php", r -> {
			Member u = need(s, r);
			// type picks one change. password needs the current password and at least 4
			// characters; nick must be non-empty and either unused or already this member's; pin
			// must be 4 to 6 digits. All checks run before the field is written.
			String type = r.p("type");
			if (type.equals("password")) {
				check(u.pw.equals(dec(r, "oldpw")), 401, "The current password is wrong.");
				String pw = dec(r, "newpw");
				check(pw.length() >= 4, 400, "The password is too short.");
				u.pw = pw;
			} else if (type.equals("nick")) {
				String nick = dec(r, "nick").trim();
				Member other = s.byNick(nick);
				check(!nick.isEmpty(), 400, "Please enter a nickname.");
				check(other == null || other == u, 409, "This nickname is already in use.");
				u.nick = nick;
			} else if (type.equals("pin")) {
				String pin = dec(r, "pin");
				check(pin.matches("\\d{4,6}"), 400, "The PIN must be 4 to 6 digits.");
				u.pin = pin;
			} else throw new Fail(400, "type must be password, nick or pin");
			return okMsg(type + " changed");
		});

		m.put(A + "mem/update_reset_password_en.php", r -> {
			// The key must be type 2, match the email, be verified and be unexpired. It is removed
			// after the change, so it works once.
			String email = dec(r, "email").trim(), pw = dec(r, "newpw");
			EmailKey k = emailKey(s, r.p("key"), email, "2");
			Member u = s.byEmail(email);
			check(u != null, 404, "No member uses this email.");
			check(pw.length() >= 4, 400, "The password is too short.");
			u.pw = pw;
			s.emailKeys.remove(k.key);
			return okMsg("password changed");
		});

		m.put(B + "mem/member_password_update.php", r -> {
			// Sets a new password with neither a session nor an email key. The email's member must
			// carry the given id_key, which arrives plain, not AES-encoded.
			String email = dec(r, "email").trim(), pw = dec(r, "pw");
			Member u = s.byEmail(email);
			check(u != null && u.idKey.equals(r.p("id_key")), 404, "No member matches this email and identity.");
			check(pw.length() >= 4, 400, "The password is too short.");
			u.pw = pw;
			return okMsg("password changed");
		});

		// OTP (TOTP, RFC 6238): get issues a secret, set confirms it with a code, check and delete need a code.
		m.put(B + "otp/get_otp.php", r -> {
			// When a secret is already registered, this answers code 202 through Fail, so its
			// state is fail. Each call replaces otpPending, so only the latest secret can be
			// confirmed. otpcode hands that secret out, and set_otp expects it back.
			Member u = need(s, r);
			check(u.otpSecret == null, 202, "OTP is already registered.");
			u.otpPending = s.newOtpSecret();
			String uri = "otpauth://totp/SearchTime:" + URLEncoder.encode(u.email, "UTF-8") + "?secret=" + u.otpPending
					+ "&issuer=SearchTime&algorithm=SHA1&digits=6&period=30";
			// otpqr is the URL of the QR image the app loads (a placeholder image served by this server, the QR's text in its query).
			return ok("result", obj("otpqr", r.base + "/image/otp_qr.png?data=" + URLEncoder.encode(uri, "UTF-8"), "otpcode", u.otpPending));
		});
		m.put(B + "otp/set_otp.php", r -> {
			// The pending secret must come back as otpcode, together with a current TOTP code for
			// it as otpkey. Only then does it become otpSecret.
			Member u = need(s, r);
			check(u.otpSecret == null, 409, "OTP is already registered.");
			check(u.otpPending != null && u.otpPending.equals(r.p("otpcode").trim()), 400, "Unknown OTP secret. Please start again.");
			check(Store.totpOk(u.otpPending, r.p("otpkey")), 401, "The OTP code is wrong.");
			u.otpSecret = u.otpPending;
			u.otpPending = null;
			return okMsg("OTP registered");
		});
		m.put(B + "otp/check_otp.php", r -> {
			Member u = need(s, r);
			check(u.otpSecret != null, 404, "OTP is not registered.");
			check(Store.totpOk(u.otpSecret, r.p("otpkey")), 401, "The OTP code is wrong.");
			return okMsg("OTP ok");
		});
		m.put(B + "otp/delete_otp.php", r -> {
			Member u = need(s, r);
			check(u.otpSecret != null, 404, "OTP is not registered.");
			check(Store.totpOk(u.otpSecret, r.p("otpkey")), 401, "The OTP code is wrong.");
			u.otpSecret = null;
			return okMsg("OTP deleted");
		});

		// Identity check pages (stand-in sign-in service): name + phone -> a key handed to the JS bridge.
		m.put("/ext_api/nice/checkplus_main.php", r -> {
			// Without a usable name and phone, the route shows the form. The payload is
			// JSON-encoded twice, so the script call gets a string literal holding the JSON text,
			// not an object.
			Identity id = identity(s, r);
			if (id == null) return identityForm(r, "");
			String payload = BackendServer.json(obj("meta", obj("result", obj("key", id.key))));
			return bridge(BackendServer.json(payload), id.key);
		});
		m.put("/ext_api/kmc/service_call.php", r -> {
			Identity id = identity(s, r);
			// plusInfo rides through the form as a hidden field. The bridge gets the email of a
			// member who already holds this person's id_key, or else the new identity key.
			if (id == null) return identityForm(r, "<input type=\"hidden\" name=\"plusInfo\" value=\"" + esc(r.p("plusInfo")) + "\">");
			Member u = s.byIdKey(id.idKey);
			String value = u != null ? u.email : id.key;
			return bridge(BackendServer.json(value), value);
		});
	}

	/** Issues an identity key when the form was sent with a name and a phone number, else null. */
	private static Identity identity(Store s, Req r)
	{
		// Non-digits are stripped first, so "010-1234-5678" becomes 01012345678 and passes as 01
		// plus 8 or 9 digits. Each valid post stores a new Identity with a fresh key, even for a
		// person seen before.
		String name = r.p("name").trim(), phone = r.p("phone").replaceAll("\\D", "");
		if (name.isEmpty() || !phone.matches("01\\d{8,9}")) return null;
		Identity id = new Identity();
		id.key = "KEY" + s.token(10); id.name = name; id.phone = phone; id.idKey = Store.idKey(name, phone);
		s.identities.put(id.key, id);
		return id;
	}

	private static Object identityForm(Req r, String extra)
	{
		// The error line shows only after a name field was sent, so a first GET sees a plain form.
		// The form posts back to this same path.
		String err = r.params.containsKey("name") ? "<p style=\"color:red\">Enter your name and a mobile number (01x...).</p>" : "";
		return html("Identity check (stand-in)", err + "<form method=\"post\" action=\"" + r.path + "\">" + extra
				+ "<label>Name<input name=\"name\" id=\"name\"></label><label>Mobile phone<input name=\"phone\" id=\"phone\" type=\"tel\"></label>"
				+ "<button type=\"submit\" id=\"submit\">Confirm</button></form>");
	}

	/** A page that hands jsArg (a JS literal) to window.testInterfaceName.callMethodName. */
	private static Object bridge(String jsArg, String shown)
	{
		// shown is HTML-escaped, but jsArg goes into the script unchanged, so it must be a JS
		// literal; json escapes < and >, which keeps a closing script tag out. The call is skipped
		// where the interface is absent.
		return html("Identity confirmed", "<p id=\"result\">" + esc(shown) + "</p><script>"
				+ "if(window.testInterfaceName){window.testInterfaceName.callMethodName(" + jsArg + ");}</script>");
	}
}
