/*
 * Stand-in for the app's own backend, which can't be had: shops (categories, lists, search,
 * detail, blacklist, favourites), reviews, coins and points, payments and orders, notices and
 * events, and the stand-in web pages (notice/event/terms pages, card payment page, Q&A page).
 */
package searchtime.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import searchtime.stub.BackendServer.Fail;
import searchtime.stub.BackendServer.Req;
import searchtime.stub.BackendServer.Route;
import searchtime.stub.Store.Member;
import searchtime.stub.Store.Order;
import searchtime.stub.Store.Pending;
import searchtime.stub.Store.Review;
import searchtime.stub.Store.Shop;

import static searchtime.stub.AccountApi.A;
import static searchtime.stub.AccountApi.B;
import static searchtime.stub.AccountApi.check;
import static searchtime.stub.AccountApi.need;
import static searchtime.stub.BackendServer.esc;
import static searchtime.stub.BackendServer.html;
import static searchtime.stub.BackendServer.obj;
import static searchtime.stub.BackendServer.ok;
import static searchtime.stub.BackendServer.okMsg;
import static searchtime.stub.BackendServer.slice;
import static searchtime.stub.Store.num;

final class ShopApi
{
	static final String FILTERS = "is_pet,is_solo,is_terrace,is_takeout,is_discount";

	static int intP(Req r, String name, int def)
	{
		String v = r.p(name).trim();
		if (v.isEmpty()) return def;
		try {
			return (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new Fail(400, name + " must be a number");
		}
	}

	static double dblP(Req r, String name) { return dblP(r, name, null); }

	/** A number parameter; def when empty (null def = required). */
	static double dblP(Req r, String name, Double def)
	{
		if (def != null && r.p(name).trim().isEmpty()) return def;
		try {
			return Double.parseDouble(r.p(name).trim());
		} catch (NumberFormatException e) {
			throw new Fail(400, name + " must be a number");
		}
	}

	static Shop shop(Store s, String id)
	{
		Shop sh = s.shops.get(id);
		if (sh == null) throw new Fail(404, "No such shop: " + id);
		return sh;
	}

	static String abs(Req r, String url) { return url.startsWith("/") ? r.base + url : url; }

	/** One shop as the shop lists carry it; distance in km from (lat, lng). */
	static Map<String, Object> shopJson(Req r, Shop sh, double lat, double lng)
	{
		return obj("s_id", sh.id, "s_name", sh.name, "s_desc", sh.desc, "s_address", sh.addr, "s_phone", sh.phone,
				"s_condition", sh.cond, "s_activation", sh.act, "s_img", sh.img, "s_latitude", num(sh.lat), "s_longitude", num(sh.lng),
				"s_is_opened", sh.open, "distance", String.format(Locale.US, "%.2f", Store.km(lat, lng, sh.lat, sh.lng)),
				"s_min_money", sh.minMoney, "s_feature", sh.feature, "s_thumbnail_dir", sh.thumb.isEmpty() ? "" : abs(r, sh.thumbDir),
				"s_thumbnail", sh.thumb, "s_category", sh.cat);
	}

	/** Shops of category (""/"0" = all) matching the keyword and the five filters, nearest first, one page by offset. */
	static List<Object> shopList(Store s, Req r, String category, String keyword, String offsetParam)
	{
		final double lat = dblP(r, "latitude", 37.566535), lng = dblP(r, "longitude", 126.977969);
		String[] filters = FILTERS.split(",");
		String kw = keyword.trim().toLowerCase();
		List<Shop> found = new ArrayList<>();
		for (Shop sh : s.shops.values()) {
			if (!category.isEmpty() && !category.equals("0") && !category.equals(sh.cat)) continue;
			boolean pass = true;
			for (int i = 0; i < filters.length; i++) pass &= !r.p(filters[i]).equals("1") || sh.flags.charAt(i) == '1';
			if (!kw.isEmpty()) {
				StringBuilder text = new StringBuilder(sh.name + " " + sh.desc + " " + sh.addr + " " + sh.feature + " " + s.categories.get(sh.cat));
				for (String[] mn : sh.menu) text.append(' ').append(mn[0]);
				pass &= text.toString().toLowerCase().contains(kw);
			}
			if (pass) found.add(sh);
		}
		Collections.sort(found, Comparator.comparingDouble((Shop sh) -> Store.km(lat, lng, sh.lat, sh.lng)));
		List<Object> out = new ArrayList<>();
		for (Shop sh : slice(found, intP(r, offsetParam, 0), intP(r, "count", 20))) out.add(shopJson(r, sh, lat, lng));
		return out;
	}

	static Map<String, Object> paged(List<String[]> all, Req r, Listing f)
	{
		int page = intP(r, "page", 1), count = intP(r, "count", 10);
		check(page >= 1 && count >= 1, 400, "page starts at 1 and count must be positive");
		List<Object> list = new ArrayList<>();
		for (String[] x : slice(all, (page - 1) * count, count)) list.add(f.item(x));
		return ok("result", obj("page_all_count", String.valueOf((all.size() + count - 1) / count), "list_all_count", String.valueOf(all.size()), "list", list));
	}

	interface Listing { Object item(String[] x); }

	static Map<String, Object> orderItem(Store s, Order o)
	{
		Shop sh = s.shops.get(o.shop);
		Member u = s.members.get(o.user);
		int count = 0;
		for (String[] mn : o.menus) count += Integer.parseInt(mn[2]);
		return obj("o_id", o.id, "o_code", o.code, "o_step", o.step, "s_img", sh.img, "o_expect_date", o.expect, "o_date", o.date,
				"shop_name", sh.name, "shop_phone", sh.phone, "shop_category", sh.cat, "menu_count", String.valueOf(count),
				"menu_name", o.menus.isEmpty() ? "" : o.menus.get(0)[1], "point", o.point, "type", o.type, "coin", o.coin,
				"amount", o.money, "fee", o.fee, "s_id", sh.id, "user_point", u == null ? "0" : num(u.bal.get("point")));
	}

	/** Moves points and coins between a member's balances and an order (sign -1 pays, +1 refunds). */
	static void move(Member u, String type, double coin, double point, int sign)
	{
		if (sign < 0) {
			check(point <= u.bal.get("point") + 1e-9, 402, "Not enough points (you have " + num(u.bal.get("point")) + ").");
			check(coin <= 0 || coin <= u.bal.get(type) + 1e-12, 402, "Not enough " + type + " (you have " + num(u.bal.get(type)) + ").");
		}
		u.bal.put("point", u.bal.get("point") + sign * point);
		if (coin > 0) u.bal.put(type, u.bal.get(type) + sign * coin);
	}

	static void register(Map<String, Route> m, final Store s)
	{
		m.put(B + "list_category.php", r -> {
			List<Object> list = new ArrayList<>();
			for (Map.Entry<String, String> c : s.categories.entrySet()) {
				int n = 0;
				for (Shop sh : s.shops.values()) if (sh.cat.equals(c.getKey())) n++;
				list.add(obj("id", c.getKey(), "name", c.getValue(), "count", String.valueOf(n)));
			}
			return obj("meta", BackendServer.meta("200", "success", "success"), "result", list);
		});

		m.put("/app/shop_list.php", r -> ok("data", shopList(s, r, r.p("category_id"), "", "page")));
		m.put(A + "comm/list_search.php", r -> ok("data", shopList(s, r, r.p("category"), r.p("search"), "index")));

		m.put(A + "shop_detail_view.php", r -> {
			Shop sh = shop(s, r.p("shop_id"));
			List<Object> info = new ArrayList<>(), menu = new ArrayList<>();
			for (String[] i : sh.info) info.add(obj("title", i[0], "message", i[1]));
			for (String[] mn : sh.menu) menu.add(obj("title", mn[0], "image", mn[1], "image_message", mn[2], "message", mn[3]));
			Map<String, Object> shop = obj("s_id", sh.id, "s_name", sh.name, "s_desc", sh.desc, "s_img", sh.img, "s_internal_photos", sh.photos,
					"s_latitude", num(sh.lat), "s_longitude", num(sh.lng), "s_min_money", sh.minMoney, "s_condition", sh.cond,
					"s_is_opened", sh.open, "s_activation", sh.act, "s_address", sh.addr, "s_detail_address", sh.addr2,
					"s_phone", sh.phone, "s_feature", sh.feature, "s_category", sh.cat);
			return ok("result", obj("shop", shop, "info", info, "menu", menu));
		});

		m.put(A + "black_list_check.php", r -> {
			Member u = need(s, r);
			shop(s, r.p("shop_id"));
			String reason = s.blacklist.get(r.p("shop_id") + "|" + u.id);
			check(reason == null, 403, reason);
			return okMsg("ok");
		});

		m.put(A + "list_favorite.php", r -> {
			Member u = need(s, r);
			double lat = dblP(r, "latitude", 0.0), lng = dblP(r, "longitude", 0.0);
			List<Object> list = new ArrayList<>();
			List<String> ids = new ArrayList<>(s.favs(u.id));
			for (String id : slice(ids, intP(r, "page", 0), intP(r, "count", 10))) list.add(shopJson(r, s.shops.get(id), lat, lng));
			return ok("data", list);
		});
		m.put(A + "favorite_shop_check.php", r -> {
			Member u = need(s, r);
			shop(s, r.p("shop_id"));
			return okMsg(s.favs(u.id).contains(r.p("shop_id")) ? "1" : "0");
		});
		m.put(A + "favorite_shop_toggle.php", r -> {
			Member u = need(s, r);
			shop(s, r.p("shop_id"));
			if (s.favs(u.id).remove(r.p("shop_id"))) return okMsg("favorite delete");
			s.favs(u.id).add(r.p("shop_id"));
			return okMsg("favorite insert");
		});

		// Reviews: only members with a completed order at the shop may write; only the writer may delete.
		m.put("/app/review_user_check.php", r -> {
			Member u = need(s, r);
			shop(s, r.p("shop_id"));
			check(s.completedOrder(u.id, r.p("shop_id")), 500, "Only members with a completed order at this shop can write a review.");
			return okMsg("ok");
		});
		m.put(B + "shop/review_insert.php", r -> {
			Member u = need(s, r);
			Shop sh = shop(s, r.p("shop_id"));
			check(s.completedOrder(u.id, sh.id), 500, "Only members with a completed order at this shop can write a review.");
			double g = dblP(r, "grade");
			check(g > 0 && g <= 5, 400, "grade must be between 0.5 and 5");
			Review rv = new Review();
			rv.id = s.nextId(); rv.shop = sh.id; rv.user = u.id; rv.grade = String.valueOf(Math.max(1, Math.round(g)));
			rv.date = Store.now(); rv.desc = r.p("desc"); rv.img = "";
			if (r.file != null && r.file.length > 0) {
				rv.img = "review_" + rv.id + "_" + r.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
				s.files.put(rv.img, r.file);
			}
			s.reviews.add(rv);
			return okMsg("review registered");
		});
		m.put(A + "review_delete.php", r -> {
			Member u = need(s, r);
			Review found = null;
			for (Review rv : s.reviews) if (rv.id.equals(r.p("sr_id")) && rv.shop.equals(r.p("shop_id"))) found = rv;
			check(found != null, 404, "No such review.");
			check(found.user.equals(u.id), 403, "You can only delete your own review.");
			s.reviews.remove(found);
			return okMsg("review deleted");
		});
		m.put(A + "shop/review_list.php", r -> {
			shop(s, r.p("shop_id"));
			List<Review> all = new ArrayList<>();
			for (Review rv : s.reviews) if (rv.shop.equals(r.p("shop_id"))) all.add(0, rv);
			int count = intP(r, "count", 10);
			List<Object> list = new ArrayList<>();
			for (Review rv : slice(all, intP(r, "page", 0) * count, count)) {
				Member w = s.members.get(rv.user);
				List<Object> comments = new ArrayList<>();
				for (String[] c : rv.comments) comments.add(obj("src_id", c[0], "src_sr_id", rv.id, "src_comment", c[2], "src_write_date", c[1]));
				list.add(obj("u_img", w == null ? "" : w.img, "u_nick", w == null ? "(left)" : w.nick, "sr_id", rv.id, "sr_shop_id", rv.shop,
						"sr_user_id", rv.user, "sr_desc", rv.desc, "sr_grade", rv.grade, "sr_img", rv.img, "sr_date", rv.date, "comment", comments));
			}
			return ok("data", list);
		});

		// Coins and points.
		m.put(A + "comm/coin_quote.php", r -> ok("result", obj("SSC", s.quotes.get("SSC"), "BTC", s.quotes.get("BTC"), "ETH", s.quotes.get("ETH"),
				"PAC", s.quotes.get("PAC"), "fee", s.quotes.get("fee"))));
		m.put(B + "shop/list_price_coin.php", r -> {
			Map<String, Object> q = obj();
			for (String k : "SSC,BTC,BCH,LTC,ETH,ETC,PAC".split(",")) q.put(k, s.quotes.containsKey(k) ? s.quotes.get(k) : "0");
			return ok("result", q);
		});
		Route balances = r -> {
			Member u = need(s, r);
			Map<String, Object> b = obj("point", num(u.bal.get("point")));
			for (String c : Store.COINS) b.put(c, num(u.bal.get(c)));
			for (String c : "BCH,LTC,ETC".split(",")) b.put(c, "0");
			return ok("result", b);
		};
		m.put(A + "comm/my_coin_search.php", balances);
		m.put(B + "shop/list_total_coin.php", balances);

		// Payment: update_temp_orders creates a pending order (or cancels it when ot_id is sent);
		// update_orders turns it into a completed order and takes the coins and points.
		m.put(A + "update_temp_orders.php", BackendServer.keeping("ot_id", "", r -> {
			Member u = need(s, r);
			Shop sh = shop(s, r.p("shop_id"));
			if (!r.p("ot_id").isEmpty()) {
				Pending p = s.pendings.get(r.p("ot_id"));
				check(p != null && p.user.equals(u.id) && p.shop.equals(sh.id), 404, "No such payment request.");
				check(p.state.equals("pending"), 409, "This payment request is already " + p.state + ".");
				p.state = "cancelled";
				return okMsg("payment cancelled");
			}
			check(sh.act.equals("1"), 403, "This shop does not take payments yet.");
			check(!s.blacklist.containsKey(sh.id + "|" + u.id), 403, s.blacklist.get(sh.id + "|" + u.id));
			double money = dblP(r, "order_money"), coin = dblP(r, "coin"), point = dblP(r, "point");
			String type = r.p("type").toUpperCase();
			check(money > 0 && coin >= 0 && point >= 0 && point <= money, 400, "Invalid amounts.");
			check(java.util.Arrays.asList(Store.COINS).contains(type), 400, "type must be one of SSC, BTC, ETH, PAC");
			check(coin == 0 || u.adult.equals("1"), 403, "Members under 19 can pay with points only.");
			check(point <= u.bal.get("point") + 1e-9 && coin <= u.bal.get(type) + 1e-12, 402, "Your balance is not enough for this payment.");
			Pending p = new Pending();
			p.id = s.nextId(); p.user = u.id; p.shop = sh.id; p.money = num(money); p.type = type; p.coin = num(coin); p.point = num(point);
			p.price = r.p("price");
			s.pendings.put(p.id, p);
			return ok("ot_id", p.id);
		}));
		m.put(A + "update_orders.php", r -> {
			Member u = need(s, r);
			Pending p = s.pendings.get(r.p("ot_id"));
			check(p != null && p.user.equals(u.id), 404, "No such payment request.");
			check(p.state.equals("pending"), 409, "This payment request is already " + p.state + ".");
			check(p.shop.equals(r.p("shop_id")), 400, "shop_id does not match the payment request.");
			move(u, p.type, Double.parseDouble(p.coin), Double.parseDouble(p.point), -1);
			p.state = "paid";
			Order o = newOrder(s, u, p.shop, "5", p.money);
			o.point = p.point; o.type = p.type; o.coin = p.coin; o.price = p.price.isEmpty() ? r.p("price") : p.price; o.fee = r.p("fee");
			o.method = r.p("method").isEmpty() ? "4" : r.p("method");
			o.menus.add(new String[] {"1", "Payment", "1", String.valueOf((int) Double.parseDouble(p.money)), ""});
			return ok("result", obj("order_code", o.code, "expect_time", o.expect));
		});
		// Card payment result (after the payment page): a new order waiting for the shop.
		m.put(A + "mem/reg_orders.php", r -> {
			Member u = need(s, r);
			Shop sh = shop(s, r.p("shop_id"));
			double money = dblP(r, "order_money");
			check(money > 0, 400, "Invalid amount.");
			Order o = newOrder(s, u, sh.id, "1", String.valueOf((int) money));
			if (!r.p("order_code").isEmpty()) o.code = r.p("order_code");
			o.method = r.p("method"); o.takeout = r.p("takeout"); o.request = r.p("request_text");
			o.menus.add(new String[] {"1", r.p("order_list").isEmpty() ? "Order" : r.p("order_list"), "1", String.valueOf((int) money), ""});
			return ok("result", obj("order_code", o.code, "expect_time", o.expect));
		});

		m.put(A + "order_info.php", r -> {
			Member u = need(s, r);
			String step = r.p("type");
			List<Order> all = new ArrayList<>();
			for (Order o : s.orders) if (o.user.equals(u.id) && (step.isEmpty() || step.equals("0") || step.equals(o.step))) all.add(0, o);
			int count = intP(r, "count", 10);
			List<Object> list = new ArrayList<>();
			for (Order o : slice(all, intP(r, "page", 0) * count, count)) list.add(orderItem(s, o));
			return ok("result", list);
		});
		m.put(A + "order_info_detail.php", r -> {
			Member u = need(s, r);
			Order o = order(s, u, r.p("order_code"));
			Shop sh = s.shops.get(o.shop);
			Map<String, Object> order = obj("o_id", o.id, "o_shop_id", sh.name, "o_user_id", o.user, "o_point", "0", "o_code", o.code,
					"o_code_view", o.code, "o_step", o.step, "o_img", sh.img, "o_grant_date", o.date, "o_expect_date", o.expect,
					"o_order_money", o.money, "o_extra_money", "0", "o_request_text", o.request, "o_discount_money", "0",
					"o_method", o.method, "o_is_takeout", o.takeout, "o_date", o.date, "point", o.point, "coin", o.coin, "type", o.type,
					"fee", o.fee, "s_id", sh.id, "shop_phone", sh.phone);
			List<Object> menu = new ArrayList<>();
			for (String[] mn : o.menus) menu.add(obj("od_id", mn[0], "od_code", o.code, "od_name", mn[1], "od_count", mn[2], "od_price", mn[3], "od_extra", mn[4]));
			return ok("result", obj("order", order, "menu", menu));
		});
		m.put(B + "shop/order_cancel.php", r -> {
			Member u = need(s, r);
			Order o = order(s, u, r.p("order_code"));
			int step = Integer.parseInt(o.step);
			check(step <= 3 || step == 5, 409, "This order is already cancelled.");
			if (step == 5) {
				o.step = "4";
				return okMsg("cancel requested");
			}
			o.step = "6";
			move(u, o.type, o.coin.isEmpty() ? 0 : Double.parseDouble(o.coin), o.point.isEmpty() ? 0 : Double.parseDouble(o.point), 1);
			return okMsg("order cancelled");
		});

		// Notices and events.
		m.put(A + "main_notice.php", r -> ok("result", obj("message", s.mainNotice)));
		m.put(A + "main_event.php", r -> ok("result", obj("start_date", s.mainEventStart, "end_date", s.mainEventEnd, "image_host", abs(r, s.mainEventImage))));
		m.put(A + "list_notice.php", r -> paged(s.notices, r, x -> obj("title", x[1], "url", r.base + "/pages/notice.php?id=" + x[0])));
		m.put(A + "list_event.php", r -> paged(s.events, r, x -> obj("title", x[1], "start_date", x[2], "end_date", x[3], "run", x[4],
				"url", r.base + "/pages/event.php?id=" + x[0])));
		m.put("/pages/notice.php", r -> page(s.notices, r, 2));
		m.put("/pages/event.php", r -> page(s.events, r, 5));
		m.put("/pages/provision.php", r -> page(s.provisions, r, 4));
		m.put("/service_v1/app/board/qna_list.php", r -> {
			Member u = s.session(r.key);
			return html("Q&A (stand-in)", "<p>" + (u == null ? "Please log in to ask a question." : esc(u.nick) + ", you have no questions yet.") + "</p>");
		});

		// Card payment pages (stand-in PG): the service page names the pay, success and fail pages;
		// the pay page never completes, so no order is made.
		m.put("/ext_api/daoupay/service_call.php", r -> {
			String code = "PG" + Store.now("yyyyMMddHHmmss") + s.nextId(), q = "?order_code=" + code;
			String info = BackendServer.json(obj("url", r.base + "/ext_api/daoupay/pay.php" + q, "success_url", r.base + "/ext_api/daoupay/success.php" + q,
					"close_or_fail_url", r.base + "/ext_api/daoupay/fail.php" + q, "order_code", code));
			return html("Payment", "<div id=\"order_code\" style=\"display:none\">" + info.replace("&", "&amp;") + "</div><p>Connecting...</p>");
		});
		m.put("/ext_api/daoupay/pay.php", r -> html("Card payment (stand-in)", "<p id=\"status\">unpaid</p><p>Card payment is not available here; nothing was charged and no order was made.</p>"
				+ "<a id=\"close\" href=\"" + esc(r.base + "/ext_api/daoupay/fail.php?order_code=" + r.p("order_code")) + "\">Close</a>"));
		m.put("/ext_api/daoupay/fail.php", r -> html("Payment closed", "<p id=\"status\">unpaid</p>"));
		m.put("/ext_api/daoupay/success.php", r -> html("Payment", "<p id=\"status\">unpaid</p><p>No payment was made for " + esc(r.p("order_code")) + ".</p>"));
	}

	static Order newOrder(Store s, Member u, String shop, String step, String money)
	{
		Order o = new Order();
		o.id = s.nextId(); o.user = u.id; o.shop = shop; o.step = step; o.money = String.valueOf((int) Double.parseDouble(money));
		o.code = "ST" + Store.now("yyyyMMdd") + "-" + o.id; o.date = Store.now();
		o.expect = Store.now("yyyy-MM-dd HH:mm:ss"); o.point = "0"; o.type = ""; o.coin = "0"; o.price = "0"; o.fee = "0";
		s.orders.add(o);
		return o;
	}

	static Order order(Store s, Member u, String code)
	{
		for (Order o : s.orders) if (o.code.equals(code) && o.user.equals(u.id)) return o;
		throw new Fail(404, "No such order: " + code);
	}

	/** A stand-in page for a notice, event or terms entry (id in [0], title in [1], body in [bodyAt]). */
	static Object page(List<String[]> all, Req r, int bodyAt)
	{
		for (String[] x : all) if (x[0].equals(r.p("id"))) return html(x[1], "<div>" + x[bodyAt] + "</div>");
		return html("Not found", "<p>This page does not exist.</p>");
	}
}
