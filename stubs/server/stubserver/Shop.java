// The stand-in shop server's state and endpoints (see ShopServer): stands in for the shop's JSON backend, which can't be
// had here. State is kept in memory, seeded from seed.json; replies use the app's entity field names as JSON keys.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

class Shop {

	static class Category { int id, fatherid; String name, imgurl; }
	static class Product { int id, cateid, volume, stock; String name, price, currentprice, unit; List<String> imgs, cities; List<Map<String, String>> attr; }
	static class Comment { int productid; String nickname, date, contents, score; }
	static class Area { String id, fatherid, name; }
	static class Coupon { String id, couponName, price, orderprice, startDate, endingDate; }
	static class Exchange { String id, name, iconimgurl, integral; }
	static class Message { String date, msg, sender; }
	static class Member { String id, loginname, loginpwd, nickname, realname = "", face; int status = 1, points; }
	static class Version { String ver_and, durl_and; }
	static class Seed {
		String fileBase, telephone;
		int newMemberPoints;
		Version version;
		List<Category> categories;
		List<Product> products;
		List<Comment> comments;
		List<Area> areas;
		List<String> cities;
		List<Coupon> coupons;
		List<Exchange> exchange;
		List<Message> messages;
		List<Member> members;
	}

	static class CartLine { int id, productid, buycount; String memberid; }
	static class Address { int id; String name, mobile, province = "", city = "", district = "", address; boolean isdefault; transient String memberid; }
	static class Line { int productid, buycount; String name, price, iconimgurl; }
	static class Order {
		int id, statusvalue, reminders;
		String serialnumber, orderprice, status, receiver, mobile, address;
		List<Line> details = new ArrayList<>();
		transient String memberid, city, remark, couponid;
	}
	static class Held { String memberid, couponid; boolean used; }
	static class Record { String id, productid, name, iconimgurl, integral, date; transient String memberid; }
	static class Pick { int pid, count; }

	static final Map<Integer, String> STATUS = Map.of(1, "待付款", 2, "待发货", 3, "待收货", 4, "待评价", 5, "交易完成", 10, "交易关闭");
	static final Path FILES = Path.of("stubs/server/files");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Function<ShopServer.Req, Object>> routes = new HashMap<>();
	private final Random random = new Random();
	private final Seed seed;
	private final Map<String, Member> members = new LinkedHashMap<>();
	private final Map<String, String> bindings = new HashMap<>(); // "platform:token" -> memberid
	private final Map<String, Set<Integer>> favourites = new HashMap<>();
	private final List<CartLine> cart = new ArrayList<>();
	private final List<Address> addresses = new ArrayList<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<Held> held = new ArrayList<>();
	private final List<Record> records = new ArrayList<>();
	private final List<String[]> feedback = new ArrayList<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private int nextId = 1, nextMember = 1001;

	Shop(String seedFile) throws IOException {
		try (Reader in = Files.newBufferedReader(Path.of(seedFile), UTF_8)) {
			seed = gson.fromJson(in, Seed.class);
		}
		seed.categories.forEach(c -> c.imgurl = url(c.imgurl));
		seed.products.forEach(p -> p.imgs.replaceAll(this::url));
		seed.exchange.forEach(x -> x.iconimgurl = url(x.iconimgurl));
		seed.version.durl_and = url(seed.version.durl_and);
		for (Member m : seed.members) {
			m.face = url("face.png");
			members.put(m.id, m);
		}
		route("/json/user/login.aspx", this::login);
		route("/json/user/checkuser.aspx", this::checkuser);
		route("/json/user/register.aspx", this::register);
		route("/json/user/findpwd.aspx", this::findpwd);
		route("/json/user/info.aspx", this::info);
		route("/json/user/infoupdate.aspx", this::infoupdate);
		route("/json/user/callup.aspx", r -> ok("telephone", seed.telephone));
		route("/json/user/message.aspx", r -> member(r) == null ? err("请先登录") : list(seed.messages));
		route("/json/user/feedback.aspx", this::feedback);
		route("/json/user/receiver/list.aspx", r -> member(r) == null ? err("请先登录") : list(addressesOf(member(r).id)));
		route("/json/user/receiver/update.aspx", this::receiverUpdate);
		route("/json/user/receiver/delete.aspx", this::receiverDelete);
		route("/json/user/receiver/setdefault.aspx", this::receiverDefault);
		route("/json/user/shoppingcar/list.aspx", this::cartList);
		route("/json/user/shoppingcar/add.aspx", this::cartAdd);
		route("/json/user/shoppingcar/update.aspx", this::cartUpdate);
		route("/json/user/shoppingcar/delete.aspx", this::cartDelete);
		route("/json/category/list.aspx", r -> list(filter(seed.categories, c -> c.fatherid == num(r.get("fatherid"), 0))));
		route("/json/area/list.aspx", r -> list(filter(seed.areas, a -> a.fatherid.equals(r.get("fatherid").isEmpty() ? "0" : r.get("fatherid")))));
		route("/json/area/citylist.aspx", r -> list(seed.cities.stream().map(c -> map("name", c)).collect(Collectors.toList())));
		route("/json/home/show.aspx", this::homeShow);
		route("/json/product/list.aspx", this::productList);
		route("/json/product/detail.aspx", this::productDetail);
		route("/json/comment/list.aspx", r -> list(page(filter(seed.comments, c -> r.get("productid").equals("" + c.productid)), r)));
		route("/json/comment/add.aspx", this::commentAdd);
		route("/json/collection/list.aspx", this::collectionList);
		route("/json/collection/add.aspx", r -> collect(r, true));
		route("/json/collection/delete.aspx", r -> collect(r, false));
		route("/json/order/add.aspx", this::orderAdd);
		route("/json/order/list.aspx", this::orderList);
		route("/json/order/detail.aspx", r -> order(r.get("id")) == null ? err("订单不存在") : withRes(order(r.get("id"))));
		route("/json/order/update.aspx", this::orderUpdate);
		route("/json/order/remind.aspx", this::orderRemind);
		route("/json/pay/wechat.aspx", this::payWechat);
		route("/json/membercoupon/NoGetCoupon.aspx", this::couponsToClaim);
		route("/json/membercoupon/GetCoupon.aspx", this::claimCoupon);
		route("/json/membercoupon/MyCoupon.aspx", this::myCoupons);
		route("/json/exchange/MyIntegral.aspx", r -> member(r) == null ? err("请先登录") : ok("integral", "" + member(r).points));
		route("/json/product/ProductAndExchange.aspx", r -> list(seed.exchange));
		route("/json/product/cashProduct.aspx", this::exchange);
		route("/json/exchange/MyExchange.aspx", r -> member(r) == null ? err("请先登录") : list(filter(records, x -> x.memberid.equals(r.get("memberid")))));
		route("/json/version.aspx", r -> ok("ver_and", seed.version.ver_and, "durl_and", seed.version.durl_and));
	}

	/** The JSON reply for a path (matched case-insensitively, as IIS does), or null when there is no such endpoint. */
	String call(String path, ShopServer.Req req) {
		Function<ShopServer.Req, Object> route = routes.get(path.toLowerCase());
		return route == null ? null : gson.toJson(route.apply(req));
	}

	/** A served file: an uploaded avatar, or one under stubs/server/files/. */
	byte[] file(String name) throws IOException {
		if (uploads.containsKey(name)) return uploads.get(name);
		Path path = FILES.resolve(name);
		return name.contains("..") || !Files.isRegularFile(path) ? null : Files.readAllBytes(path);
	}

	boolean setOrderStatus(String serialnumber, int statusvalue) {
		Order o = find(orders, x -> x.serialnumber.equals(serialnumber));
		if (o == null || !STATUS.containsKey(statusvalue)) return false;
		setStatus(o, statusvalue);
		return true;
	}

	// ---- accounts

	private Object login(ShopServer.Req r) {
		String token = r.get("logintoken"), binding = r.get("platform") + ":" + token;
		Member m;
		if (r.get("loginname").isEmpty() && !token.isEmpty()) {
			m = members.get(bindings.get(binding));
			if (m == null) return map("res", 0, "errorcode", 200, "msg", "该微信账号未绑定手机号");
		} else {
			m = byLoginname(r.get("loginname"));
			if (m == null || !m.loginpwd.equals(r.get("loginpwd"))) return err("账号或密码错误");
			if (!token.isEmpty()) bindings.put(binding, m.id);
		}
		return ok("msg", m.status == 3 ? "账号审核中" : "登录成功", "status", m.status, "memberid", m.id);
	}

	private Object checkuser(ShopServer.Req r) {
		String mobile = r.get("loginname");
		boolean known = byLoginname(mobile) != null, register = "register".equals(r.get("action"));
		if (mobile.isEmpty()) return err("请输入手机号");
		if (register && known) return err("该手机号已注册");
		String code = String.format("%06d", random.nextInt(1000000));
		if (!register && !known) return map("res", 0, "msg", "手机号未绑定", "code", code); // CreateBinding registers the number with this code
		return ok("msg", "验证码已发送", "code", code);
	}

	private Object register(ShopServer.Req r) {
		if (r.get("loginname").isEmpty() || r.get("loginpwd").isEmpty()) return err("请输入手机号和密码");
		if (byLoginname(r.get("loginname")) != null) return err("该手机号已注册");
		Member m = new Member();
		m.id = "" + nextMember++;
		m.loginname = m.nickname = r.get("loginname");
		m.loginpwd = r.get("loginpwd");
		m.face = url("face.png");
		m.points = seed.newMemberPoints;
		members.put(m.id, m);
		if (!r.get("logintoken").isEmpty()) bindings.put(r.get("platform") + ":" + r.get("logintoken"), m.id);
		return ok("msg", "注册成功");
	}

	private Object findpwd(ShopServer.Req r) {
		Member m = byLoginname(r.get("loginname"));
		if (m == null) return err("该手机号未注册");
		if (r.get("loginpwd").isEmpty()) return err("请输入新密码");
		m.loginpwd = r.get("loginpwd");
		return ok("msg", "密码修改成功");
	}

	private Object info(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("用户不存在");
		Address a = find(addresses, x -> x.memberid.equals(m.id) && x.isdefault);
		return ok("face", m.face, "nickname", m.nickname, "realname", m.realname, "mobile", m.loginname, "address", a == null ? "" : fullAddress(a));
	}

	private Object infoupdate(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		if (r.has("nickname")) m.nickname = r.get("nickname");
		if (r.has("realname")) m.realname = r.get("realname");
		if (r.files.containsKey("File")) {
			String name = "upload/face" + m.id + "_" + (uploads.size() + 1) + ".jpg";
			uploads.put(name, r.files.get("File"));
			m.face = url(name);
		}
		return ok("msg", "修改成功");
	}

	private Object feedback(ShopServer.Req r) {
		if (member(r) == null) return err("请先登录");
		if (r.get("contents").trim().isEmpty()) return err("请填写反馈内容");
		feedback.add(new String[] {r.get("memberid"), r.get("contents"), now("yyyy-MM-dd HH:mm")});
		return ok("msg", "感谢您的反馈");
	}

	// ---- receiver addresses (a member with addresses always has one default)

	private Object receiverUpdate(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		Address a = r.get("id").isEmpty() ? new Address() : address(r.get("id"));
		if (a == null || (a.memberid != null && !a.memberid.equals(m.id))) return err("地址不存在");
		if (a.memberid == null) {
			a.id = nextId++;
			a.memberid = m.id;
			addresses.add(a);
		}
		a.name = r.get("name");
		a.mobile = r.get("mobile");
		a.address = r.get("address");
		a.province = r.get("province");
		a.city = r.get("city");
		a.district = r.get("district");
		setDefault(a, "1".equals(r.get("isdefault")) || find(addressesOf(m.id), x -> x != a && x.isdefault) == null);
		return ok("msg", "保存成功");
	}

	private Object receiverDelete(ShopServer.Req r) {
		Address a = address(r.get("id"));
		if (a == null) return err("地址不存在");
		addresses.remove(a);
		List<Address> rest = addressesOf(a.memberid);
		if (a.isdefault && !rest.isEmpty()) rest.get(0).isdefault = true;
		return ok("msg", "删除成功");
	}

	private Object receiverDefault(ShopServer.Req r) {
		Address a = address(r.get("id"));
		if (a == null || !a.memberid.equals(r.get("memberid"))) return err("地址不存在");
		setDefault(a, Boolean.parseBoolean(r.get("isdefault").trim()));
		return ok("msg", "设置成功");
	}

	private void setDefault(Address a, boolean isdefault) {
		if (isdefault) addressesOf(a.memberid).forEach(x -> x.isdefault = false);
		a.isdefault = isdefault;
	}

	// ---- cart

	private Object cartList(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		return list(filter(cart, c -> c.memberid.equals(m.id)).stream().map(c -> {
			Product p = product("" + c.productid);
			return map("id", c.id, "productid", p.id, "name", p.name, "catename", category(p.cateid).name, "currentprice", p.currentprice,
					"buycount", "" + c.buycount, "iconimgurl", p.imgs.get(0), "isselector", false);
		}).collect(Collectors.toList()));
	}

	private Object cartAdd(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		Product p = product(r.get("productid"));
		if (p == null) return err("商品不存在");
		int count = num(r.get("buycount"), 1);
		CartLine c = cartLine(m.id, p.id);
		if (count <= 0 || (c == null ? 0 : c.buycount) + count > p.stock) return err("库存不足");
		if (c == null) {
			c = new CartLine();
			c.id = nextId++;
			c.memberid = m.id;
			c.productid = p.id;
			cart.add(c);
		}
		c.buycount += count;
		return ok("msg", "加入购物车成功", "buycount", c.buycount, "id", c.id);
	}

	private Object cartUpdate(ShopServer.Req r) {
		CartLine c = find(cart, x -> r.get("id").equals("" + x.id));
		if (c == null) return err("购物车中没有该商品");
		int count = num(r.get("buycount"), 0);
		if (count <= 0) return err("数量有误");
		if (count > product("" + c.productid).stock) return err("库存不足");
		c.buycount = count;
		return ok("msg", "修改成功", "buycount", c.buycount, "id", c.id);
	}

	private Object cartDelete(ShopServer.Req r) {
		return cart.removeIf(x -> r.get("id").equals("" + x.id)) ? ok("msg", "删除成功") : err("购物车中没有该商品");
	}

	// ---- catalogue

	/** Home sections of the city's products: hot ones (id -1, no category), then one per first-level category. */
	private Object homeShow(ShopServer.Req r) {
		List<Object> sections = new ArrayList<>();
		List<Product> sold = soldIn(r.get("city"));
		sections.add(section(-1, "热销推荐", url("banner.png"),
				sold.stream().sorted(Comparator.comparingInt((Product p) -> p.volume).reversed()).limit(6)));
		for (Category c : filter(seed.categories, c -> c.fatherid == 0))
			sections.add(section(c.id, c.name, c.imgurl, sold.stream().filter(p -> inCategory(p, "" + c.id))));
		return list(sections);
	}

	private Map<String, Object> section(int id, String name, String imgurl, Stream<Product> products) {
		return map("id", id, "name", name, "imgurl", imgurl, "listdata", products.map(p -> map("id", p.id, "name", p.name,
				"price", p.currentprice, "iconimgurl", p.imgs.get(0), "netweight", p.unit)).collect(Collectors.toList()));
	}

	/** The city's products by name part and/or category (a first-level one takes in its children); cart fields for memberid. */
	private Object productList(ShopServer.Req r) {
		String memberid = r.get("memberid");
		return list(page(soldIn(r.get("city")).stream().filter(p -> p.name.contains(r.get("name")) && inCategory(p, r.get("cateid"))).map(p -> {
			CartLine c = cartLine(memberid, p.id);
			int n = c == null ? 0 : c.buycount;
			return map("id", p.id, "name", p.name, "currentprice", p.currentprice, "price", p.price, "unit", p.unit,
					"iconimgurl", p.imgs.get(0), "volume", p.volume, "count", n, "buycount", n, "shopcarid", c == null ? 0 : c.id,
					"iscol", favouritesOf(memberid).contains(p.id));
		}).collect(Collectors.toList()), r));
	}

	private Object productDetail(ShopServer.Req r) {
		Product p = product(r.get("id"));
		if (p == null) return err("商品不存在");
		return ok("id", p.id, "name", p.name, "price", p.price, "currentprice", p.currentprice, "unit", p.unit, "volume", p.volume,
				"stock", p.stock, "iscollect", favouritesOf(r.get("memberid")).contains(p.id),
				"imglist", p.imgs.stream().map(u -> map("iconimgurl", u)).collect(Collectors.toList()), "attr", p.attr);
	}

	/** One comment per order line ({productid, score, contents}), then the order moves from 4 to 5. */
	private Object commentAdd(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		Order o = order(r.get("orderid"));
		if (o == null || !o.memberid.equals(m.id)) return err("订单不存在");
		if (o.statusvalue != 4) return err("该订单不能评价");
		Comment[] comments = gson.fromJson(r.get("comments"), Comment[].class);
		if (comments == null || comments.length == 0) return err("请填写评价");
		for (Comment c : comments) {
			c.nickname = m.nickname;
			c.date = now("yyyy-MM-dd HH:mm");
			seed.comments.add(0, c);
		}
		setStatus(o, 5);
		return ok("msg", "评价成功");
	}

	// ---- favourites

	private Object collectionList(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		return list(page(favouritesOf(m.id).stream().map(id -> {
			Product p = product("" + id);
			CartLine c = cartLine(m.id, id);
			int n = c == null ? 0 : c.buycount;
			return map("productid", p.id, "name", p.name, "currentprice", p.currentprice, "iconimgurl", p.imgs.get(0),
					"count", n, "buycount", n, "shoppingid", c == null ? 0 : c.id);
		}).collect(Collectors.toList()), r));
	}

	private Object collect(ShopServer.Req r, boolean add) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		Product p = product(r.get("productid"));
		if (p == null) return err("商品不存在");
		Set<Integer> set = favourites.computeIfAbsent(m.id, k -> new LinkedHashSet<>());
		if (add) set.add(p.id);
		else set.remove(p.id);
		return ok("msg", add ? "收藏成功" : "已取消收藏");
	}

	// ---- orders

	/** Places an order from products=[{"pid","count"}]: total of current prices, less the coupon; state 1 (待付款). */
	private Object orderAdd(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		Address a = address(r.get("receiverid"));
		if (a == null || !a.memberid.equals(m.id)) return err("请选择收货地址");
		Pick[] picks = gson.fromJson(r.get("products"), Pick[].class);
		if (picks == null || picks.length == 0) return err("请选择商品");
		Order o = new Order();
		BigDecimal total = BigDecimal.ZERO;
		for (Pick k : picks) {
			Product p = product("" + k.pid);
			if (p == null) return err("商品不存在");
			if (k.count <= 0 || k.count > p.stock) return err(p.name + "库存不足");
			Line line = new Line();
			line.productid = p.id;
			line.name = p.name;
			line.price = p.currentprice;
			line.buycount = k.count;
			line.iconimgurl = p.imgs.get(0);
			o.details.add(line);
			total = total.add(new BigDecimal(p.currentprice).multiply(BigDecimal.valueOf(k.count)));
		}
		if (!r.get("couponid").isEmpty()) {
			Held h = held(m.id, r.get("couponid"));
			Coupon c = h == null ? null : coupon(h.couponid);
			if (c == null || h.used || expired(c)) return err("优惠券不可用");
			if (total.compareTo(new BigDecimal(c.orderprice)) < 0) return err("订单金额未达到优惠券使用条件");
			total = total.subtract(new BigDecimal(c.price)).max(BigDecimal.ZERO);
			h.used = true;
			o.couponid = c.id;
		}
		for (Line line : o.details) {
			product("" + line.productid).stock -= line.buycount;
			cart.removeIf(c -> c.memberid.equals(m.id) && c.productid == line.productid);
		}
		o.id = nextId++;
		o.serialnumber = now("yyyyMMddHHmmss") + o.id;
		o.orderprice = total.setScale(2).toPlainString();
		o.memberid = m.id;
		o.city = r.get("city");
		o.remark = r.get("remark");
		o.receiver = a.name;
		o.mobile = a.mobile;
		o.address = fullAddress(a);
		setStatus(o, 1);
		orders.add(0, o);
		return ok("msg", "下单成功", "serialnumber", o.serialnumber, "price", o.orderprice, "orderid", o.id);
	}

	private Object orderList(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		String status = r.get("status");
		return list(page(filter(orders, o -> o.memberid.equals(m.id) && (status.isEmpty() || status.equals("" + o.statusvalue))), r));
	}

	/** Cancel (10, from 1 or 2: stock and coupon come back) or confirm receipt (4, from 3). */
	private Object orderUpdate(ShopServer.Req r) {
		Order o = order(r.get("orderid"));
		if (o == null || !o.memberid.equals(r.get("memberid"))) return err("订单不存在");
		int status = num(r.get("status"), 0);
		if (status == 10 && (o.statusvalue == 1 || o.statusvalue == 2)) {
			o.details.forEach(line -> product("" + line.productid).stock += line.buycount);
			if (o.couponid != null) held(o.memberid, o.couponid).used = false;
		} else if (status != 4 || o.statusvalue != 3) {
			return err("订单状态有误");
		}
		setStatus(o, status);
		return ok("msg", status == 10 ? "订单已取消" : "已确认收货");
	}

	/** Reminds the seller to ship an order awaiting shipment (2); the order counts its reminders. */
	private Object orderRemind(ShopServer.Req r) {
		Order o = order(r.get("orderid"));
		if (o == null || !o.memberid.equals(r.get("memberid"))) return err("订单不存在");
		if (o.statusvalue != 2) return err("订单状态有误");
		o.reminders++;
		return ok("msg", "已提醒卖家尽快发货");
	}

	/** Prepay parameters for an unpaid order (the WeChat SDK stand-in never reports a payment as done). */
	private Object payWechat(ShopServer.Req r) {
		Order o = find(orders, x -> x.serialnumber.equals(r.get("serialnumber")));
		if (o == null) return err("订单不存在");
		if (o.statusvalue != 1) return err("订单状态有误");
		String nonce = Long.toHexString(random.nextLong()), time = "" + System.currentTimeMillis() / 1000;
		// Every value in this reply is made up: a fixed appid and partnerid, a prepayid built from
		// the order's serial number, and a sign that is a Java string hash. A real WeChat Pay
		// prepay order comes from WeChat, and its sign is computed with the merchant's key.
		return ok("appid", "wxstandin", "partnerid", "1900000000", "prepayid", "wx" + o.serialnumber, "noncestr", nonce,
				"timestamp", time, "sign", Integer.toHexString((o.serialnumber + nonce + time).hashCode()).toUpperCase());
	}

	// ---- coupons and points

	private Object couponsToClaim(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		return list(filter(seed.coupons, c -> !expired(c) && held(m.id, c.id) == null));
	}

	private Object claimCoupon(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		Coupon c = coupon(r.get("couponid"));
		if (c == null) return err("优惠券不存在");
		if (held(m.id, c.id) != null) return err("您已领取过该优惠券");
		if (expired(c)) return err("优惠券已过期");
		Held h = new Held();
		h.memberid = m.id;
		h.couponid = c.id;
		held.add(h);
		return ok("msg", "领取成功");
	}

	/** typeid 0: unused and valid; typeid 1: used or expired. */
	private Object myCoupons(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		boolean invalid = "1".equals(r.get("typeid"));
		return list(held.stream().filter(h -> h.memberid.equals(m.id) && (h.used || expired(coupon(h.couponid))) == invalid)
				.map(h -> coupon(h.couponid)).collect(Collectors.toList()));
	}

	/** Exchanges points for a product at the shop's own cost, and records it. */
	private Object exchange(ShopServer.Req r) {
		Member m = member(r);
		if (m == null) return err("请先登录");
		Exchange x = find(seed.exchange, e -> e.id.equals(r.get("productid")));
		if (x == null) return err("商品不存在");
		int cost = num(x.integral, 0);
		if (m.points < cost) return err("积分不足");
		m.points -= cost;
		Record rec = new Record();
		rec.id = "" + nextId++;
		rec.productid = x.id;
		rec.name = x.name;
		rec.iconimgurl = x.iconimgurl;
		rec.integral = x.integral;
		rec.date = now("yyyy-MM-dd HH:mm");
		rec.memberid = m.id;
		records.add(0, rec);
		return ok("msg", "兑换成功");
	}

	// ---- helpers

	private void route(String path, Function<ShopServer.Req, Object> handler) {
		routes.put(path.toLowerCase(), handler);
	}

	private Member member(ShopServer.Req r) {
		return members.get(r.get("memberid"));
	}

	private Member byLoginname(String loginname) {
		return find(members.values(), m -> m.loginname.equals(loginname));
	}

	private Product product(String id) {
		return find(seed.products, p -> id.equals("" + p.id));
	}

	private Category category(int id) {
		return find(seed.categories, c -> c.id == id);
	}

	private List<Product> soldIn(String city) {
		return filter(seed.products, p -> p.cities.contains(city));
	}

	private boolean inCategory(Product p, String cateid) {
		return cateid.isEmpty() || cateid.equals("" + p.cateid) || cateid.equals("" + category(p.cateid).fatherid);
	}

	private Address address(String id) {
		return find(addresses, a -> id.equals("" + a.id));
	}

	private List<Address> addressesOf(String memberid) {
		return filter(addresses, a -> a.memberid.equals(memberid));
	}

	private String fullAddress(Address a) {
		return a.province + a.city + a.district + a.address;
	}

	private CartLine cartLine(String memberid, int productid) {
		return find(cart, c -> c.memberid.equals(memberid) && c.productid == productid);
	}

	private Set<Integer> favouritesOf(String memberid) {
		return favourites.getOrDefault(memberid, Set.of());
	}

	private Order order(String id) {
		return find(orders, o -> id.equals("" + o.id));
	}

	private void setStatus(Order o, int statusvalue) {
		o.statusvalue = statusvalue;
		o.status = STATUS.get(statusvalue);
	}

	private Coupon coupon(String id) {
		return find(seed.coupons, c -> c.id.equals(id));
	}

	private Held held(String memberid, String couponid) {
		return find(held, h -> h.memberid.equals(memberid) && h.couponid.equals(couponid));
	}

	private static boolean expired(Coupon c) {
		return c.endingDate.compareTo(LocalDate.now().toString()) < 0;
	}

	private String url(String name) {
		return seed.fileBase + name;
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static <T> T find(Iterable<T> items, Predicate<T> test) {
		for (T t : items) if (test.test(t)) return t;
		return null;
	}

	private static <T> List<T> filter(List<T> items, Predicate<T> test) {
		return items.stream().filter(test).collect(Collectors.toList());
	}

	/** The ps/pn page of a list (ps defaults to the whole list). */
	private static <T> List<T> page(List<T> items, ShopServer.Req r) {
		int size = Math.max(1, num(r.get("ps"), 10000)), from = Math.max(0, num(r.get("pn"), 1) - 1) * size;
		return items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object... pairs) {
		Map<String, Object> m = map("res", 1);
		m.putAll(map(pairs));
		return m;
	}

	private static Map<String, Object> err(String msg) {
		return map("res", 0, "msg", msg);
	}

	private static Map<String, Object> list(List<?> elements) {
		return ok("count", elements.size(), "elements", elements);
	}

	private JsonObject withRes(Object entity) {
		JsonObject json = gson.toJsonTree(entity).getAsJsonObject();
		json.addProperty("res", 1);
		return json;
	}
}
