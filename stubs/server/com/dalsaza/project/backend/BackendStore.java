// Stand-in for the app's server: the in-memory state (loaded from stubs/server/data/store.json at
// start) and one handler per path the app calls. The SMS gateway is stood in for by the log: the
// code it "sends" is printed. Payment services are not rebuilt: orders stay unpaid unless paid
// with the card balance (comfirmOrder) or confirmed by code through markPaid.
package com.dalsaza.project.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalsaza.project.backend.StandInBackend.Part;
import com.dalsaza.project.backend.StandInBackend.Request;
import com.dalsaza.project.backend.StandInBackend.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Answers the app's HTTP calls from JSON held in memory: the constructor loads store.json, indexes
 * users by phone and preset SMS codes, and registers one handler per path, and handle runs the
 * matching handler or else file, which serves uploads, generated practice text, ad pages and data
 * files, honouring only the first byte range asked for. Handlers find the caller by comparing the
 * request token with each user's token and change the loaded objects in place, so changes last for
 * the run. handle and most public accessors are synchronized on the store, so requests and test
 * calls such as markPaid run one at a time.
 */
public class BackendStore {

	private static final int PAGE_SIZE = 15;

	private final File dataDir;
	private final File uploadDir;
	private final String baseUrl;
	private final JSONObject data;
	private final Map<String, JSONObject> users = new LinkedHashMap<>();      // phone -> user
	private final Map<String, String> smsCodes = new ConcurrentHashMap<>();   // phone -> code
	private final Map<String, String> thirdParty = new HashMap<>();           // type:openId -> phone
	private final Map<String, JSONObject> orders = new LinkedHashMap<>();
	private final List<JSONObject> history = new ArrayList<>();
	private final List<JSONObject> feedback = new ArrayList<>();
	private final Map<String, byte[]> encrypted = new ConcurrentHashMap<>();
	private final Map<String, Function<Request, Response>> routes = new HashMap<>();
	private final AtomicInteger seq = new AtomicInteger(1000);
	private final SecureRandom random = new SecureRandom();

	public BackendStore(File dataDir, String baseUrl) throws IOException {
		this.dataDir = dataDir;
		this.baseUrl = baseUrl;
		this.data = JSON.parseObject(new String(Files.readAllBytes(new File(dataDir, "store.json").toPath()), StandardCharsets.UTF_8));
		this.uploadDir = Files.createTempDirectory("standin-upload").toFile();
		for (Object o : data.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			users.put(u.getString("phone"), u);
		}
		JSONObject codes = data.getJSONObject("smsCodes");
		for (String phone : codes.keySet()) {
			smsCodes.put(phone, codes.getString(phone));
		}
		registerRoutes();
	}

	// ------------------------------------------------------------------ plumbing

	synchronized Response handle(Request req) {
		Function<Request, Response> route = routes.get(req.path);
		if (route != null) {
			return route.apply(req);
		}
		return file(req);
	}

	private void registerRoutes() {
		routes.put("user/loginMobile", this::loginMobile);
		routes.put("user/getLoginMobileCode", this::getLoginMobileCode);
		routes.put("user/loginByMobileAndCode", this::loginByMobileAndCode);
		routes.put("user/thirdPartLogin", this::thirdPartLogin);
		routes.put("user/thirdPartUserInfo", this::thirdPartUserInfo);
		routes.put("user/getMobileCode", this::getMobileCode);
		routes.put("user/regMobile", this::regMobile);
		routes.put("user/forgetPassword", this::forgetPassword);
		routes.put("user/changeLoginUserPassword", this::changePassword);
		routes.put("user/changeLoginUserNickName", this::changeNickName);
		routes.put("user/getHeaderImg", this::getHeaderImg);
		routes.put("user/uploadHeaderImg", this::uploadHeaderImg);
		routes.put("user/isCheck", this::isCheck);
		routes.put("user/check", this::check);
		routes.put("user/feedback", this::feedback);
		routes.put("index/notice", this::notice);
		routes.put("index/category", r -> Response.json(urls(data.getJSONArray("practiceCategories")).toJSONString()));
		routes.put("index/banner", this::banner);
		routes.put("index/getUpdateInfo", this::updateInfo);
		routes.put("index/find", this::find);
		routes.put("tushuV6/index", this::bookstoreIndex);
		routes.put("index/getIndexInfos", this::indexInfos);
		routes.put("tushuV6/cateList", r -> json(ok().fluentPut("data", urls(data.getJSONArray("cateGroups")))));
		routes.put("tushuV6/cateBookList", r -> bookPage(r, "cate_id"));
		routes.put("tushuV6/authorbook_list", r -> bookPage(r, "author_id"));
		routes.put("tushuV6/search", this::search);
		routes.put("tushuV6/hotSearch", r -> json(ok().fluentPut("data", data.getJSONArray("hotKeys"))));
		routes.put("tushuV6/bookinfoWithChapter", this::bookInfo);
		routes.put("tushuV6/myBook", this::myBook);
		routes.put("tushuV6/mybookInfo", this::welfareBooks);
		routes.put("tushuV6/user_subscribe", this::userSubscribe);
		routes.put("tushuV6/author_updatechapter", this::authorUpdateChapter);
		routes.put("tushuV6/subscribe_author", this::subscribeAuthor);
		routes.put("tushuV6/recommend_subscribe", this::recommendSubscribe);
		routes.put("tushuV6/author_index", this::authorIndex);
		routes.put("tushuV6/recordAudioHistory", this::recordHistory);
		routes.put("tushuV6/audioHistoryListByItem", this::historyList);
		routes.put("tushuV6/removeAudioHistory", this::removeHistory);
		routes.put("tushuV6/shareRewardTimes", this::shareRewardTimes);
		routes.put("tushuV6/getShareReward", this::getShareReward);
		routes.put("tushuV6/speech_score", this::speechScore);
		routes.put("tushuV6/buyBook", this::buyBook);
		routes.put("tushuV6/comfirmOrder", this::confirmOrder);
		routes.put("tushuV6/prepayWithAli", this::prepayWithAli);
		routes.put("tushuV6/prepayWithWx", this::prepayWithWx);
		routes.put("tushuV6/queryPayResult", this::queryPayResult);
		routes.put("tushuV6/payNotify", this::payNotify);
		routes.put("tushuV6/getCardList", this::cardList);
		routes.put("tushuV6/recharge", this::recharge);
		routes.put("tushuV6/tushuBalances", this::balances);
		routes.put("tushuV6/getAd", this::getAd);
		routes.put("tushuV6/recordAdClick", this::recordAdClick);
		routes.put("weibo/getWeiboes", this::weiboes);
		routes.put("weibo/getWeiboesById", this::weiboById);
		routes.put("pickedAlbum/getPickedAlbum", this::pickedAlbum);
		routes.put("pickedAlbum/clickPickedAlbum", this::clickPickedAlbum);
	}

	private static JSONObject header(int code, String msg) {
		return new JSONObject().fluentPut("code", code).fluentPut("msg", msg);
	}

	private static JSONObject ok() {
		return new JSONObject(true).fluentPut("header", header(0, ""));
	}

	private static Response fail(int code, String msg) {
		return json(new JSONObject(true).fluentPut("header", header(code, msg)).fluentPut("msg", msg));
	}

	private static Response json(JSONObject o) {
		return Response.json(o.toJSONString());
	}

	private static Response notLoggedIn() {
		return fail(1, "请先登录");
	}

	private JSONObject user(Request r) {
		String token = r.token();
		if (token.isEmpty()) {
			return null;
		}
		for (JSONObject u : users.values()) {
			if (token.equals(u.getString("token"))) {
				return u;
			}
		}
		return null;
	}

	private String url(String rel) {
		if (rel == null || rel.isEmpty() || rel.startsWith("http")) {
			return rel == null ? "" : rel;
		}
		return baseUrl + rel;
	}

	/** Deep copy with every value under a key ending in url/Url/img/cover/head/Image resolved. */
	private JSONArray urls(JSONArray src) {
		JSONArray out = new JSONArray();
		for (Object o : src) {
			out.add(o instanceof JSONObject ? urls((JSONObject) o) : o);
		}
		return out;
	}

	private JSONObject urls(JSONObject src) {
		JSONObject out = new JSONObject(true);
		for (Map.Entry<String, Object> e : src.entrySet()) {
			Object v = e.getValue();
			String k = e.getKey().toLowerCase();
			if (v instanceof JSONArray) {
				v = urls((JSONArray) v);
			} else if (v instanceof JSONObject) {
				v = urls((JSONObject) v);
			} else if (v instanceof String && (k.endsWith("url") || k.endsWith("img") || k.endsWith("cover") || k.endsWith("head"))) {
				v = url((String) v);
			}
			out.put(e.getKey(), v);
		}
		return out;
	}

	private static int intParam(Request r, String key, int def) {
		try {
			return Integer.parseInt(r.param(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static <T> List<T> page(List<T> all, int pageNo, int size) {
		int from = Math.max(0, (pageNo - 1) * size);
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private String newToken() {
		return "t" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + seq.incrementAndGet();
	}

	private static JSONArray arr(JSONObject o, String key) {
		JSONArray a = o.getJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			o.put(key, a);
		}
		return a;
	}

	// ------------------------------------------------------------------ users

	private JSONObject userJson(JSONObject u) {
		return new JSONObject(true).fluentPut("Mobile", u.getString("phone")).fluentPut("nick_name", u.getString("nick_name"))
				.fluentPut("header_img", url(u.getString("header_img")));
	}

	private Response loginMobile(Request r) {
		JSONObject u = users.get(r.param("UserName"));
		if (u == null || !u.getString("password").equals(r.param("Password"))) {
			return json(new JSONObject(true).fluentPut("ErrCode", 1).fluentPut("Msg", "用户名或密码错误"));
		}
		JSONObject o = new JSONObject(true).fluentPut("ErrCode", 0).fluentPut("Msg", "");
		o.putAll(userJson(u));
		return json(o).cookie(u.getString("token"));
	}

	private String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[backend] SMS to " + phone + ": your code is " + code);
		return code;
	}

	/** The last code sent to this phone and not yet used (what the user would read in the SMS). */
	public String getSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The user stored under this phone, or null. */
	public synchronized JSONObject getUser(String phone) {
		return users.get(phone);
	}

	private boolean checkSms(String phone, String code) {
		return phone != null && code != null && code.equals(smsCodes.get(phone));
	}

	/** sign_code is Base64 of DES/ECB/PKCS5 "phone:seconds" under the key of the backend.smsKey setting. */
	private Response getLoginMobileCode(Request r) {
		String phone;
		try {
			Cipher c = cipher(Cipher.DECRYPT_MODE, System.getProperty("backend.smsKey", "YOUR_DES_KEY"));
			String plain = new String(c.doFinal(Base64.getMimeDecoder().decode(r.param("sign_code"))), StandardCharsets.UTF_8);
			phone = plain.split(":")[0];
		} catch (Exception e) {
			return fail(2, "签名错误");
		}
		if (!phone.matches("\\d{11}")) {
			return fail(2, "手机号错误");
		}
		sendSms(phone);
		return json(ok());
	}

	private JSONObject findOrCreate(String phone) {
		JSONObject u = users.get(phone);
		if (u == null) {
			u = new JSONObject(true).fluentPut("phone", phone).fluentPut("password", "")
					.fluentPut("nick_name", "用户" + phone.substring(Math.max(0, phone.length() - 4)))
					.fluentPut("header_img", "img/avatar.png").fluentPut("cards", 0.0).fluentPut("token", newToken());
			users.put(phone, u);
		}
		return u;
	}

	private Response loginByMobileAndCode(Request r) {
		String phone = r.param("phone");
		if (!checkSms(phone, r.param("code"))) {
			return fail(2, "验证码错误");
		}
		smsCodes.remove(phone);
		JSONObject u = findOrCreate(phone);
		if (r.param("third_type") != null && r.param("openId") != null) {
			thirdParty.put(r.param("third_type") + ":" + r.param("openId"), phone);
		}
		JSONObject o = ok();
		o.putAll(userJson(u));
		return json(o).cookie(u.getString("token"));
	}

	private Response thirdPartLogin(Request r) {
		String phone = thirdParty.get(r.param("third_type") + ":" + r.param("openId"));
		JSONObject d = new JSONObject(true).fluentPut("bind", phone == null ? 0 : 1);
		if (phone == null) {
			return json(ok().fluentPut("data", d));
		}
		JSONObject u = users.get(phone);
		d.putAll(userJson(u));
		return json(ok().fluentPut("data", d)).cookie(u.getString("token"));
	}

	private Response thirdPartUserInfo(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		try {
			JSONObject info = JSON.parseObject(r.param("userinfo"));
			String name = info.getString("screen_name") != null ? info.getString("screen_name") : info.getString("name");
			if (name != null && !name.isEmpty()) {
				u.put("nick_name", name);
			}
			String icon = info.getString("profile_image_url");
			if (icon != null && !icon.isEmpty()) {
				u.put("header_img", icon);
			}
		} catch (Exception ignored) {
			// the profile is optional
		}
		return json(ok().fluentPut("data", userJson(u)));
	}

	private Response getMobileCode(Request r) {
		String phone = r.param("Mobile");
		if (phone == null || !phone.matches("\\d{11}")) {
			return json(new JSONObject(true).fluentPut("ErrCode", 1).fluentPut("Msg", "手机号错误"));
		}
		sendSms(phone);
		return json(new JSONObject(true).fluentPut("ErrCode", 200).fluentPut("Msg", "验证码已发送"));
	}

	private static Response errCode(int code, String msg) {
		return json(new JSONObject(true).fluentPut("ErrCode", code).fluentPut("Msg", msg));
	}

	private Response regMobile(Request r) {
		String phone = r.param("Mobile");
		String pwd = r.param("Password");
		if (!checkSms(phone, r.param("Code"))) {
			return errCode(1, "验证码错误");
		}
		if (users.containsKey(phone)) {
			return errCode(2, "该手机号已注册");
		}
		if (pwd == null || pwd.isEmpty()) {
			return errCode(3, "密码不能为空");
		}
		smsCodes.remove(phone);
		findOrCreate(phone).put("password", pwd);
		return errCode(0, "");
	}

	private Response forgetPassword(Request r) {
		String phone = r.param("Mobile");
		if (!checkSms(phone, r.param("Code"))) {
			return errCode(1, "验证码错误");
		}
		if (!users.containsKey(phone)) {
			return errCode(2, "该手机号未注册");
		}
		smsCodes.remove(phone);
		users.get(phone).put("password", r.param("Password"));
		return errCode(0, "");
	}

	private Response changePassword(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		String pwd = r.param("passwd");
		if (pwd == null || pwd.isEmpty()) {
			return fail(2, "密码不能为空");
		}
		u.put("password", pwd);
		return json(ok());
	}

	private Response changeNickName(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		if (r.param("address") != null && !r.param("address").isEmpty()) {
			u.put("address", r.param("address"));
		}
		String nick = r.param("nick_name");
		if (nick != null) {
			if (nick.trim().isEmpty()) {
				return fail(2, "昵称不能为空");
			}
			u.put("nick_name", nick.trim());
		}
		return json(ok());
	}

	private Response getHeaderImg(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		return json(ok().fluentPut("header_img", url(u.getString("header_img"))));
	}

	private Response uploadHeaderImg(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		Part part = r.files.get("header_img");
		if (part == null || part.bytes.length == 0) {
			return fail(2, "没有图片");
		}
		String ext = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')) : ".png";
		String name = "avatar_" + u.getString("phone") + "_" + seq.incrementAndGet() + ext.replaceAll("[^.A-Za-z0-9]", "");
		try {
			Files.write(new File(uploadDir, name).toPath(), part.bytes);
		} catch (IOException e) {
			return fail(3, "保存失败");
		}
		u.put("header_img", "upload/" + name);
		return json(ok().fluentPut("header_img", url(u.getString("header_img"))));
	}

	private JSONObject checkData(JSONObject u) {
		boolean today = LocalDate.now().toString().equals(u.getString("lastCheck"));
		return new JSONObject(true).fluentPut("isCheck", today).fluentPut("check_num", u.getIntValue("checkNum"))
				.fluentPut("reward", data.getDoubleValue("checkInReward"));
	}

	private Response isCheck(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return json(new JSONObject(true).fluentPut("header", header(1, "")).fluentPut("data",
					new JSONObject(true).fluentPut("isCheck", false).fluentPut("check_num", 0).fluentPut("reward", 0)));
		}
		return json(ok().fluentPut("data", checkData(u)));
	}

	private Response check(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		String today = LocalDate.now().toString();
		boolean first = !today.equals(u.getString("lastCheck"));
		if (first) {
			u.put("lastCheck", today);
			u.put("checkNum", u.getIntValue("checkNum") + 1);
			u.put("cards", u.getDoubleValue("cards") + data.getDoubleValue("checkInReward"));
		}
		JSONObject d = checkData(u).fluentPut("check", first ? "success" : "fail");
		d.remove("isCheck");
		return json(ok().fluentPut("data", d));
	}

	private Response feedback(Request r) {
		String content = r.param("Content");
		if (content == null || content.trim().isEmpty()) {
			return json(new JSONObject(true).fluentPut("ErrCode", 1).fluentPut("Msg", "内容不能为空").fluentPut("header", header(1, "内容不能为空")));
		}
		feedback.add(new JSONObject(true).fluentPut("Content", content).fluentPut("Email", r.param("Email")).fluentPut("OSInfo", r.param("OSInfo")));
		System.out.println("[backend] feedback: " + content);
		return json(new JSONObject(true).fluentPut("ErrCode", 0).fluentPut("Msg", "").fluentPut("header", header(0, "")));
	}

	public List<JSONObject> getFeedback() {
		return feedback;
	}

	private Response notice(Request r) {
		JSONObject u = user(r);
		int unread = 0;
		if (u != null) {
			JSONArray read = arr(u, "readNotices");
			for (Object n : data.getJSONArray("notices")) {
				if (!read.contains(((JSONObject) n).getInteger("id"))) {
					unread++;
				}
			}
		}
		JSONArray notices = new JSONArray();
		for (Object n : data.getJSONArray("notices")) {
			JSONObject o = (JSONObject) n;
			notices.add(new JSONObject(true).fluentPut("ID", o.getIntValue("id")).fluentPut("IconUrl", url("img/avatar.png"))
					.fluentPut("Content", o.getString("content")));
		}
		return json(ok().fluentPut("data", new JSONObject(true).fluentPut("unread_num", unread).fluentPut("Notices", notices)));
	}

	private Response banner(Request r) {
		return json(new JSONObject(true).fluentPut("Errcode", 0).fluentPut("Msg", "").fluentPut("ImageAds", urls(data.getJSONArray("banners"))));
	}

	private Response updateInfo(Request r) {
		return json(urls(data.getJSONObject("update")));
	}

	/** Publishes a release for the update check (app_ver "" means none). */
	public synchronized void publishUpdate(String appVer, String desc, String isUpdate) {
		data.getJSONObject("update").fluentPut("app_ver", appVer).fluentPut("app_desc", desc).fluentPut("is_update", isUpdate);
	}

	private Response find(Request r) {
		JSONArray items = new JSONArray();
		for (Object o : data.getJSONArray("practices")) {
			JSONObject p = (JSONObject) o;
			items.add(new JSONObject(true).fluentPut("img", url(p.getString("ImageUrl"))).fluentPut("pid", p.getString("ID"))
					.fluentPut("title1", p.getString("Title")).fluentPut("title2", p.getString("Content")));
		}
		JSONObject first = (JSONObject) data.getJSONArray("practices").get(0);
		JSONObject today = new JSONObject(true).fluentPut("img", url(first.getString("ImageUrl"))).fluentPut("pid", first.getString("ID"))
				.fluentPut("title1", first.getString("Title")).fluentPut("title2", first.getString("Content"));
		return json(new JSONObject(true).fluentPut("today", today).fluentPut("hot", items).fluentPut("essence", items));
	}

	// ------------------------------------------------------------------ books

	private List<JSONObject> books() {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : data.getJSONArray("books")) {
			list.add((JSONObject) o);
		}
		return list;
	}

	private JSONObject book(int id) {
		for (JSONObject b : books()) {
			if (b.getIntValue("auto_id") == id) {
				return b;
			}
		}
		return null;
	}

	private JSONObject author(int id) {
		for (Object o : data.getJSONArray("authors")) {
			if (((JSONObject) o).getIntValue("auto_id") == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private boolean bought(JSONObject u, JSONObject book) {
		// a free book is the user's once subscribed (buyBook at price 0)
		return u != null && arr(u, "bought").contains(book.getIntValue("auto_id"));
	}

	private boolean subscribed(JSONObject u, int authorId) {
		return u != null && arr(u, "subscribed").contains(authorId);
	}

	/** SpecialMsgBean: every value a string. */
	private JSONObject specialMsg(JSONObject b) {
		JSONObject o = new JSONObject(true);
		for (String k : new String[]{"auto_id", "title", "author", "press_org", "tushu_cover", "tushu_desc", "price", "is_cut"}) {
			o.put(k, "tushu_cover".equals(k) ? url(b.getString(k)) : b.getString(k));
		}
		return o;
	}

	private List<JSONObject> leaves(JSONObject book) {
		List<JSONObject> out = new ArrayList<>();
		for (Object p : book.getJSONArray("chapters")) {
			for (Object c : ((JSONObject) p).getJSONArray("sub")) {
				out.add((JSONObject) c);
			}
		}
		return out;
	}

	/** The bookstore's sections, live: a test may empty them. */
	public synchronized JSONArray getSections() {
		return data.getJSONArray("sections");
	}

	private Response bookstoreIndex(Request r) {
		JSONArray out = new JSONArray();
		for (Object o : data.getJSONArray("sections")) {
			JSONObject s = (JSONObject) o;
			JSONArray list = new JSONArray();
			for (Object id : s.getJSONArray("books")) {
				list.add(specialMsg(book((Integer) id)));
			}
			out.add(new JSONObject(true).fluentPut("title", s.getString("title")).fluentPut("data", list));
		}
		return json(ok().fluentPut("data", out));
	}

	/** Listening feed: one row per category that has books (its first three), then recommended authors under cate_id 0. */
	private Response indexInfos(Request r) {
		JSONArray rows = new JSONArray();
		for (Object g : data.getJSONArray("cateGroups")) {
			for (Object c : ((JSONObject) g).getJSONArray("data")) {
				JSONObject cate = (JSONObject) c;
				JSONArray rs = new JSONArray();
				for (JSONObject b : books()) {
					if (b.getIntValue("cate_id") == cate.getIntValue("cate_id") && rs.size() < 3) {
						rs.add(new JSONObject(true).fluentPut("auto_id", b.getIntValue("auto_id")).fluentPut("title", b.getString("title"))
								.fluentPut("tushu_cover", url(b.getString("tushu_cover"))));
					}
				}
				if (!rs.isEmpty()) {
					rows.add(feedRow(cate.getIntValue("cate_id"), cate.getString("title"), rs));
				}
			}
		}
		JSONArray authors = new JSONArray();
		for (Object o : data.getJSONArray("authors")) {
			JSONObject a = (JSONObject) o;
			if (a.getIntValue("recommend") == 1) {
				authors.add(new JSONObject(true).fluentPut("auto_id", a.getIntValue("auto_id")).fluentPut("author_name", a.getString("author_name"))
						.fluentPut("author_head", url(a.getString("author_head"))).fluentPut("introduce", a.getString("introduce"))
						.fluentPut("subscribe_num", a.getIntValue("subscribe_num")));
			}
		}
		if (!authors.isEmpty()) {
			rows.add(feedRow(0, "名家推荐", authors));
		}
		return json(ok().fluentPut("data", rows));
	}

	private static JSONObject feedRow(int cateId, String title, JSONArray rs) {
		JSONObject page = new JSONObject(true).fluentPut("page_no", 1).fluentPut("page_total", 1).fluentPut("record_count", rs.size()).fluentPut("record_rs", rs);
		return new JSONObject(true).fluentPut("cate_id", cateId).fluentPut("title", title).fluentPut("data", page);
	}

	private Response bookPage(Request r, String key) {
		int id = intParam(r, key, -1);
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject b : books()) {
			if (b.getIntValue(key) == id) {
				hits.add(specialMsg(b));
			}
		}
		JSONArray rs = new JSONArray();
		rs.addAll(page(hits, intParam(r, "pageNo", 1), PAGE_SIZE));
		return json(ok().fluentPut("data", new JSONObject().fluentPut("record_rs", rs)));
	}

	private Response search(Request r) {
		String word = r.param("title") == null ? "" : r.param("title").trim().toLowerCase();
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject b : books()) {
			if (b.getString("title").toLowerCase().contains(word)) {
				hits.add(new JSONObject(true).fluentPut("auto_id", b.getIntValue("auto_id")).fluentPut("chapter_num", leaves(b).size())
						.fluentPut("author", b.getString("author")).fluentPut("press_org", b.getString("press_org"))
						.fluentPut("tushu_cover", url(b.getString("tushu_cover"))).fluentPut("tushu_desc", b.getString("tushu_desc"))
						.fluentPut("price", b.getDoubleValue("price")).fluentPut("title", b.getString("title")).fluentPut("is_cut", b.getIntValue("is_cut")));
			}
		}
		JSONArray rs = new JSONArray();
		rs.addAll(page(hits, intParam(r, "pageNo", 1), PAGE_SIZE));
		return json(ok().fluentPut("data", new JSONObject().fluentPut("record_rs", rs)));
	}

	private String sizeFmt(String rel) {
		File f = new File(dataDir, rel.replace(".en5", ""));
		return f.exists() ? String.format(java.util.Locale.ROOT, "%.1fK", f.length() / 1024.0) : "";
	}

	private JSONObject chapterJson(JSONObject book, JSONObject c, int parentId, boolean isBought) {
		int type = book.getIntValue("tushu_type");
		String file = c.getString("file") == null ? "" : c.getString("file");
		return new JSONObject(true).fluentPut("auto_id", c.getIntValue("auto_id")).fluentPut("tushu_id", book.getIntValue("auto_id"))
				.fluentPut("title", c.getString("title")).fluentPut("audio_lrc", c.getString("lrc") == null ? "" : c.getString("lrc"))
				.fluentPut("parent_id", parentId).fluentPut("is_free", c.getIntValue("is_free")).fluentPut("is_leaf", parentId > 0 ? 1 : 0)
				.fluentPut("pdf_url", type == 2 ? url(file) : "").fluentPut("txt_url", type == 3 ? url(file) : "")
				.fluentPut("is_buyed", isBought ? 1 : 0).fluentPut("audio_time_slot_fmt", c.getString("time") == null ? "" : c.getString("time"))
				.fluentPut("audio_size_fmt", file.isEmpty() ? "" : sizeFmt(file)).fluentPut("audio_path_android", type == 1 ? url(file) : "");
	}

	private Response bookInfo(Request r) {
		JSONObject u = user(r);
		JSONObject b = book(intParam(r, "tushu_id", -1));
		if (b == null) {
			return json(new JSONObject(true).fluentPut("__header", header(2, "图书不存在")));
		}
		b.put("click_num", b.getIntValue("click_num") + 1);
		boolean isBought = bought(u, b);
		JSONObject a = author(b.getIntValue("author_id"));
		JSONObject info = new JSONObject(true);
		for (String k : new String[]{"auto_id", "title", "author", "press_org", "tushu_desc", "tushu_type", "is_cut", "is_recommend", "click_num", "author_id"}) {
			info.put(k, b.get(k));
		}
		info.put("tushu_cover", url(b.getString("tushu_cover")));
		info.put("price", b.getString("price"));
		info.put("is_subscribe", subscribed(u, b.getIntValue("author_id")) ? 1 : 0);
		info.put("mobile", a == null ? "" : a.getString("mobile"));
		info.put("author_head", a == null ? "" : url(a.getString("author_head")));
		info.put("is_buyed", isBought ? 1 : 0);
		info.put("buy_id", isBought && u != null ? b.getIntValue("auto_id") : 0);
		info.put("is_free", b.getDoubleValue("price") <= 0 ? 1 : 0);
		JSONArray chapters = new JSONArray();
		for (Object o : b.getJSONArray("chapters")) {
			JSONObject p = (JSONObject) o;
			JSONObject pj = chapterJson(b, p, 0, isBought);
			JSONArray sub = new JSONArray();
			for (Object c : p.getJSONArray("sub")) {
				sub.add(chapterJson(b, (JSONObject) c, p.getIntValue("auto_id"), isBought));
			}
			pj.put("sub_data", sub);
			chapters.add(pj);
		}
		return json(new JSONObject(true).fluentPut("__header", header(0, "")).fluentPut("info", info).fluentPut("chapter_list", chapters));
	}

	// ------------------------------------------------------------------ subscriptions and authors

	private Response myBook(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		JSONArray list = new JSONArray();
		for (Object id : arr(u, "bought")) {
			JSONObject b = book((Integer) id);
			if (b != null) {
				list.add(specialMsg(b));
			}
		}
		return json(ok().fluentPut("my_books", list));
	}

	/** Welfare page: the free books, paged like a book list (page_no, page_total, record_count, record_rs). */
	private Response welfareBooks(Request r) {
		List<JSONObject> free = new ArrayList<>();
		for (JSONObject b : books()) {
			if (b.getDoubleValue("price") == 0) {
				free.add(specialMsg(b));
			}
		}
		int pageNo = intParam(r, "pageNo", 1);
		JSONArray rs = new JSONArray();
		rs.addAll(page(free, pageNo, PAGE_SIZE));
		return json(ok().fluentPut("data", new JSONObject(true).fluentPut("page_no", pageNo)
				.fluentPut("page_total", (free.size() + PAGE_SIZE - 1) / PAGE_SIZE).fluentPut("record_count", free.size()).fluentPut("record_rs", rs)));
	}

	private JSONObject authorInfo(JSONObject a) {
		int chapters = 0;
		for (JSONObject b : books()) {
			if (b.getIntValue("author_id") == a.getIntValue("auto_id")) {
				chapters += leaves(b).size();
			}
		}
		return new JSONObject(true).fluentPut("auto_id", a.getIntValue("auto_id")).fluentPut("author_name", a.getString("author_name"))
				.fluentPut("introduce", a.getString("introduce")).fluentPut("author_head", url(a.getString("author_head")))
				.fluentPut("create_time", a.getString("create_time")).fluentPut("msgNum", String.valueOf(chapters));
	}

	private List<JSONObject> subscribedAuthors(JSONObject u) {
		List<JSONObject> out = new ArrayList<>();
		for (Object id : arr(u, "subscribed")) {
			JSONObject a = author((Integer) id);
			if (a != null) {
				out.add(a);
			}
		}
		return out;
	}

	private Response userSubscribe(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		JSONArray list = new JSONArray();
		for (JSONObject a : subscribedAuthors(u)) {
			list.add(authorInfo(a));
		}
		return json(ok().fluentPut("data", list));
	}

	private Response authorUpdateChapter(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		JSONArray authorList = new JSONArray();
		Map<String, JSONArray> byTag = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
		for (JSONObject a : subscribedAuthors(u)) {
			authorList.add(authorInfo(a));
			Map<String, JSONArray> chaptersByTag = new LinkedHashMap<>();
			for (JSONObject b : books()) {
				if (b.getIntValue("author_id") != a.getIntValue("auto_id")) {
					continue;
				}
				for (JSONObject c : leaves(b)) {
					String tag = c.getString("publish_time");
					chaptersByTag.computeIfAbsent(tag, t -> new JSONArray()).add(new JSONObject(true)
							.fluentPut("chapter_id", c.getIntValue("auto_id")).fluentPut("tushu_id", b.getIntValue("auto_id"))
							.fluentPut("tushu_cover", url(b.getString("tushu_cover"))).fluentPut("title", b.getString("title"))
							.fluentPut("chapter_title", c.getString("title")).fluentPut("publish_time", tag));
				}
			}
			for (Map.Entry<String, JSONArray> e : chaptersByTag.entrySet()) {
				byTag.computeIfAbsent(e.getKey(), t -> new JSONArray()).add(new JSONObject(true)
						.fluentPut("author_name", a.getString("author_name")).fluentPut("author_head", url(a.getString("author_head")))
						.fluentPut("chapter_list", e.getValue()));
			}
		}
		JSONArray newChapters = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byTag.entrySet()) {
			newChapters.add(new JSONObject().fluentPut(e.getKey(), e.getValue()));
		}
		return json(ok().fluentPut("data", new JSONObject(true).fluentPut("author_list", authorList).fluentPut("new_chapters", newChapters)));
	}

	private Response subscribeAuthor(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		int id = intParam(r, "author_id", -1);
		JSONObject a = author(id);
		if (a == null) {
			return fail(2, "作者不存在");
		}
		JSONArray subs = arr(u, "subscribed");
		boolean on = intParam(r, "status", 1) == 1;
		if (on && !subs.contains(id)) {
			subs.add(id);
			a.put("subscribe_num", a.getIntValue("subscribe_num") + 1);
		} else if (!on && subs.contains(id)) {
			subs.remove(Integer.valueOf(id));
			a.put("subscribe_num", Math.max(0, a.getIntValue("subscribe_num") - 1));
		}
		return json(ok().fluentPut("data", "success"));
	}

	private JSONArray bookList(int authorId) {
		JSONArray list = new JSONArray();
		for (JSONObject b : books()) {
			if (b.getIntValue("author_id") == authorId) {
				JSONObject o = specialMsg(b);
				o.put("tushu_id", b.getIntValue("auto_id"));
				list.add(o);
			}
		}
		return list;
	}

	private Response recommendSubscribe(Request r) {
		JSONArray list = new JSONArray();
		for (Object o : data.getJSONArray("authors")) {
			JSONObject a = (JSONObject) o;
			if (a.getIntValue("recommend") == 1) {
				list.add(new JSONObject(true).fluentPut("auto_id", a.getIntValue("auto_id")).fluentPut("author_name", a.getString("author_name"))
						.fluentPut("author_head", url(a.getString("author_head"))).fluentPut("introduce", a.getString("introduce"))
						.fluentPut("book_list", bookList(a.getIntValue("auto_id"))));
			}
		}
		return json(ok().fluentPut("data", list));
	}

	private Response authorIndex(Request r) {
		JSONObject a = author(intParam(r, "author_id", -1));
		if (a == null) {
			return fail(2, "作者不存在");
		}
		JSONArray books = bookList(a.getIntValue("auto_id"));
		JSONObject o = new JSONObject(true).fluentPut("auto_id", a.getIntValue("auto_id")).fluentPut("bookNum", books.size())
				.fluentPut("author_head", url(a.getString("author_head"))).fluentPut("author_name", a.getString("author_name"))
				.fluentPut("introduce", a.getString("introduce")).fluentPut("status", 1).fluentPut("recommend", a.getIntValue("recommend"))
				.fluentPut("subscribe_num", a.getIntValue("subscribe_num"))
				.fluentPut("is_subscribe", subscribed(user(r), a.getIntValue("auto_id")) ? 1 : 0)
				.fluentPut("mobile", a.getString("mobile")).fluentPut("book_list", books).fluentPut("comment_list", a.getJSONArray("comments"));
		return json(ok().fluentPut("data", new JSONArray().fluentAdd(o)));
	}

	// ------------------------------------------------------------------ listening history and rewards

	private Response recordHistory(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		int chapterId = intParam(r, "chapter_id", -1);
		JSONObject found = null;
		for (JSONObject b : books()) {
			for (JSONObject c : leaves(b)) {
				if (c.getIntValue("auto_id") == chapterId) {
					found = c;
				}
			}
		}
		if (found == null) {
			return fail(2, "章节不存在");
		}
		double percent;
		try {
			percent = Double.parseDouble(r.param("percent"));
		} catch (Exception e) {
			percent = 0;
		}
		String phone = u.getString("phone");
		history.removeIf(h -> phone.equals(h.getString("phone")) && h.getIntValue("chapter_id") == chapterId);
		history.add(new JSONObject().fluentPut("id", seq.incrementAndGet()).fluentPut("phone", phone).fluentPut("chapter_id", chapterId)
				.fluentPut("percent", percent).fluentPut("date", LocalDate.now().toString()));
		return json(ok());
	}

	private Response historyList(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		JSONObject groups = new JSONObject(true);
		String[] names = {"今天", "三天内", "一周内", "更早"};
		for (String n : names) {
			groups.put(n, new JSONArray());
		}
		for (int i = history.size() - 1; i >= 0; i--) {
			JSONObject h = history.get(i);
			if (!u.getString("phone").equals(h.getString("phone"))) {
				continue;
			}
			for (JSONObject b : books()) {
				for (JSONObject p : b.getJSONArray("chapters").toJavaList(JSONObject.class)) {
					for (Object co : p.getJSONArray("sub")) {
						JSONObject c = (JSONObject) co;
						if (c.getIntValue("auto_id") != h.getIntValue("chapter_id")) {
							continue;
						}
						long days = ChronoUnit.DAYS.between(LocalDate.parse(h.getString("date")), LocalDate.now());
						String group = days == 0 ? names[0] : days <= 3 ? names[1] : days <= 7 ? names[2] : names[3];
						JSONObject ch = chapterJson(b, c, p.getIntValue("auto_id"), bought(u, b));
						groups.getJSONArray(group).add(new JSONObject(true).fluentPut("audio_history_id", h.getIntValue("id"))
								.fluentPut("tushu_id", b.getIntValue("auto_id")).fluentPut("auto_id", c.getIntValue("auto_id"))
								.fluentPut("title", c.getString("title")).fluentPut("book_title", b.getString("title"))
								.fluentPut("tushu_cover", url(b.getString("tushu_cover"))).fluentPut("audio_size_fmt", ch.getString("audio_size_fmt"))
								.fluentPut("audio_lrc", ch.getString("audio_lrc")).fluentPut("item", p.getString("title"))
								.fluentPut("audio_path_android", ch.getString("audio_path_android")).fluentPut("percent", h.getDoubleValue("percent"))
								.fluentPut("audio_time_slot_fmt", ch.getString("audio_time_slot_fmt")));
					}
				}
			}
		}
		return json(ok().fluentPut("data", groups));
	}

	private Response removeHistory(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		List<String> ids = java.util.Arrays.asList(String.valueOf(r.param("audio_history_id")).split(","));
		history.removeIf(h -> u.getString("phone").equals(h.getString("phone")) && ids.contains(h.getString("id")));
		return json(ok());
	}

	private int shareTimesLeft(JSONObject u) {
		int used = LocalDate.now().toString().equals(u.getString("shareDate")) ? u.getIntValue("shareUsed") : 0;
		return Math.max(0, data.getJSONObject("shareReward").getIntValue("timesPerDay") - used);
	}

	private Response shareRewardTimes(Request r) {
		JSONObject u = user(r);
		return json(ok().fluentPut("data", new JSONObject().fluentPut("num", u == null ? 0 : shareTimesLeft(u))));
	}

	private Response getShareReward(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		int left = shareTimesLeft(u);
		if (left == 0) {
			return fail(2, "今天的分享奖励已领完");
		}
		double reward = data.getJSONObject("shareReward").getDoubleValue("reward");
		String today = LocalDate.now().toString();
		u.put("shareUsed", today.equals(u.getString("shareDate")) ? u.getIntValue("shareUsed") + 1 : 1);
		u.put("shareDate", today);
		u.put("cards", u.getDoubleValue("cards") + reward);
		return json(ok().fluentPut("data", new JSONObject().fluentPut("num", left - 1).fluentPut("reward", reward)));
	}

	private Response speechScore(Request r) {
		Part part = r.files.get("audio_file");
		if (part == null || part.bytes.length == 0) {
			return fail(2, "没有录音");
		}
		int score = SpeechScore.score(part.bytes, r.param("original_content"));
		return json(ok().fluentPut("data", new JSONObject().fluentPut("score", score)));
	}

	// ------------------------------------------------------------------ orders, payment, cards

	private JSONObject newOrder(JSONObject u, int type, double price) {
		String num = (type == 1 ? "B" : "R") + seq.incrementAndGet();
		JSONObject o = new JSONObject(true).fluentPut("js_order_num", num).fluentPut("phone", u.getString("phone"))
				.fluentPut("type", type).fluentPut("price", price).fluentPut("cash", price).fluentPut("paid", false);
		orders.put(num, o);
		return o;
	}

	private Response buyBook(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		JSONObject b = book(intParam(r, "tushu_id", -1));
		if (b == null) {
			return fail(2, "图书不存在");
		}
		if (bought(u, b) && b.getDoubleValue("price") > 0) {
			return fail(3, "已购买");
		}
		JSONObject res = ok();
		if (b.getDoubleValue("price") <= 0) {
			if (!bought(u, b)) {
				arr(u, "bought").add(b.getIntValue("auto_id"));
			}
			res.fluentPut("js_order_num", "").fluentPut("price", 0.0);
		} else {
			double cards = Math.min(u.getDoubleValue("cards"), b.getDoubleValue("price")); // the user's cards pay what they can, cash the rest
			JSONObject o = newOrder(u, 1, b.getDoubleValue("price")).fluentPut("tushu_id", b.getIntValue("auto_id")).fluentPut("js_money", cards)
					.fluentPut("cash", Math.round((b.getDoubleValue("price") - cards) * 100) / 100.0);
			res.fluentPut("js_order_num", o.getString("js_order_num")).fluentPut("price", o.getDoubleValue("price")).fluentPut("cash", o.getDoubleValue("cash"));
		}
		return json(res.fluentPut("js_money", u.getDoubleValue("cards")).fluentPut("cash", res.getDoubleValue("cash")));
	}

	private JSONObject order(Request r, JSONObject u) {
		JSONObject o = orders.get(r.param("js_order_num"));
		return o != null && o.getString("phone").equals(u.getString("phone")) ? o : null;
	}

	/** Marks an order paid: a book order spends its cards and buys the book, a recharge order adds its cards. */
	public synchronized void markPaid(String orderNum) {
		JSONObject o = orders.get(orderNum);
		if (o == null || o.getBooleanValue("paid")) {
			return;
		}
		o.put("paid", true);
		JSONObject u = users.get(o.getString("phone"));
		if (o.getIntValue("type") == 1) {
			u.put("cards", Math.round((u.getDoubleValue("cards") - o.getDoubleValue("js_money")) * 100) / 100.0);
			JSONArray bought = arr(u, "bought");
			if (!bought.contains(o.getIntValue("tushu_id"))) {
				bought.add(o.getIntValue("tushu_id"));
			}
		} else {
			u.put("cards", u.getDoubleValue("cards") + o.getDoubleValue("cards"));
		}
	}

	private Response confirmOrder(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		JSONObject o = order(r, u);
		if (o == null || o.getIntValue("type") != 1) {
			return fail(2, "订单不存在");
		}
		if (!o.getBooleanValue("paid")) {
			double balance = u.getDoubleValue("cards");
			if (balance < o.getDoubleValue("price")) {
				return fail(3, "余额不足");
			}
			o.put("js_money", o.getDoubleValue("price")); // paid wholly with cards
			markPaid(o.getString("js_order_num"));
		}
		return json(ok().fluentPut("pay_result", 1).fluentPut("js_order_num", o.getString("js_order_num"))
				.fluentPut("price", o.getDoubleValue("price")).fluentPut("js_money", u.getDoubleValue("cards")).fluentPut("cash", 0));
	}

	private Response prepayWithAli(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		JSONObject o = order(r, u);
		if (o == null) {
			return fail(2, "订单不存在");
		}
		String sign = "out_trade_no=" + o.getString("js_order_num") + "&total_amount=" + o.getDoubleValue("cash") + "&subject=stand-in"
				+ "&notify_url=" + baseUrl + "tushuV6/payNotify";
		return json(ok().fluentPut("sign_info", sign).fluentPut("pay_result", o.getBooleanValue("paid") ? "1" : "0"));
	}

	private Response prepayWithWx(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		JSONObject o = order(r, u);
		if (o == null) {
			return fail(2, "订单不存在");
		}
		String nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		String prepay = "wx" + o.getString("js_order_num");
		o.put("prepay_id", prepay);
		return json(ok().fluentPut("appid", "standin").fluentPut("partnerid", "standin").fluentPut("prepayid", prepay)
				.fluentPut("noncestr", nonce).fluentPut("timestamp", timestamp).fluentPut("sign", md5(prepay + nonce + timestamp))
				.fluentPut("pay_result", o.getBooleanValue("paid") ? "1" : "0"));
	}

	private Response queryPayResult(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		JSONObject o = order(r, u);
		if (o == null) {
			return fail(2, "订单不存在");
		}
		return json(ok().fluentPut("pay_result", o.getBooleanValue("paid") ? "1" : "0"));
	}

	/** The payment service's notice that it took the money: an Alipay out_trade_no or a WeChat prepay_id. */
	private Response payNotify(Request r) {
		for (JSONObject o : orders.values()) {
			if (o.getString("js_order_num").equals(r.param("out_trade_no"))
					|| r.param("prepay_id") != null && r.param("prepay_id").equals(o.getString("prepay_id"))) {
				markPaid(o.getString("js_order_num"));
				return Response.text(200, "success");
			}
		}
		return Response.text(200, "fail");
	}

	private Response cardList(Request r) {
		JSONObject d = new JSONObject(true);
		for (Object o : data.getJSONArray("cardPackages")) {
			JSONObject p = (JSONObject) o;
			d.put(p.getString("money"), new JSONObject(true).fluentPut("reward", p.getIntValue("reward")).fluentPut("card", p.getIntValue("card")));
		}
		return json(ok().fluentPut("data", d));
	}

	private Response recharge(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		int money = intParam(r, "js_money", -1);
		for (Object o : data.getJSONArray("cardPackages")) {
			JSONObject p = (JSONObject) o;
			if (p.getIntValue("money") == money) {
				JSONObject order = newOrder(u, 2, money).fluentPut("cards", p.getIntValue("card") + p.getIntValue("reward"));
				return json(ok().fluentPut("data", new JSONObject().fluentPut("js_order_num", order.getString("js_order_num"))));
			}
		}
		return fail(2, "没有这个充值金额");
	}

	private Response balances(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return notLoggedIn();
		}
		return json(ok().fluentPut("pay_result", new JSONObject().fluentPut("balances", u.getDoubleValue("cards"))));
	}

	// ------------------------------------------------------------------ ads, albums, practice

	private Response getAd(Request r) {
		int cate = intParam(r, "adCate", -1);
		JSONArray list = new JSONArray();
		for (Object o : data.getJSONArray("ads")) {
			JSONObject ad = (JSONObject) o;
			if (ad.getIntValue("adStatus") == 1 && (ad.getIntValue("adCate") == 0 || ad.getIntValue("adCate") == cate)) {
				JSONObject out = urls(ad);
				out.remove("adCate");
				list.add(out);
			}
		}
		return json(ok().fluentPut("data", list));
	}

	private Response recordAdClick(Request r) {
		int id = intParam(r, "adId", -1);
		for (Object o : data.getJSONArray("ads")) {
			JSONObject ad = (JSONObject) o;
			if (ad.getIntValue("auto_id") == id) {
				ad.put("clicks", ad.getIntValue("clicks") + 1);
			}
		}
		return json(ok());
	}

	/** Clicks recorded for the ad with this id. */
	public synchronized int adClicks(int adId) {
		for (Object o : data.getJSONArray("ads")) {
			if (((JSONObject) o).getIntValue("auto_id") == adId) {
				return ((JSONObject) o).getIntValue("clicks");
			}
		}
		return 0;
	}

	private Response pickedAlbum(Request r) {
		int pageNo = intParam(r, "pageNo", 1);
		JSONArray rs = new JSONArray();
		rs.addAll(page(urls(data.getJSONArray("albums")), pageNo, PAGE_SIZE));
		return json(new JSONObject(true).fluentPut("Errcode", 0).fluentPut("Msg", "")
				.fluentPut("data", new JSONObject(true).fluentPut("page_no", pageNo).fluentPut("record_rs", rs)));
	}

	private Response clickPickedAlbum(Request r) {
		int id = intParam(r, "auto_id", -1);
		for (Object o : data.getJSONArray("albums")) {
			JSONObject a = (JSONObject) o;
			if (a.getIntValue("auto_id") == id) {
				a.put("clickNum", String.valueOf(a.getIntValue("clickNum") + 1));
			}
		}
		return json(ok());
	}

	private Response weiboes(Request r) {
		int pageId = intParam(r, "PageId", 0); // ProductsActivity counts pages from 0
		int size = intParam(r, "PageSize", 10);
		int cate = intParam(r, "CategoryID", -1);
		List<Object> hits = new ArrayList<>();
		for (Object o : data.getJSONArray("practices")) {
			JSONObject p = (JSONObject) o;
			if (cate == -1 || cate == 100 || p.getIntValue("CategoryID") == cate) {
				JSONObject w = new JSONObject(true);
				for (String k : new String[]{"ID", "Title", "Content", "ImageUrl", "PublishTime", "CategoryName", "data_type"}) {
					w.put(k, "ImageUrl".equals(k) ? url(p.getString(k)) : p.getString(k));
				}
				hits.add(w);
			}
		}
		JSONArray list = new JSONArray();
		list.addAll(page(hits, pageId + 1, size));
		return json(new JSONObject(true).fluentPut("PageId", pageId).fluentPut("Total", hits.size())
				.fluentPut("PageCount", Math.max(1, (hits.size() + size - 1) / size)).fluentPut("WeibosCount", list.size())
				.fluentPut("CategoryID", cate == -1 ? "" : String.valueOf(cate)).fluentPut("Weibos", list));
	}

	private Response weiboById(Request r) {
		String id = r.param("Id") != null ? r.param("Id") : r.param("ID");
		for (Object o : data.getJSONArray("practices")) {
			JSONObject p = (JSONObject) o;
			if (!p.getString("ID").equals(id)) {
				continue;
			}
			p.put("readNum", p.getIntValue("readNum") + 1);
			JSONArray audios = new JSONArray();
			for (Object ao : p.getJSONArray("Audios")) {
				JSONObject a = (JSONObject) ao;
				String f = a.getString("file");
				audios.add(new JSONObject(true).fluentPut("ID", a.getIntValue("ID")).fluentPut("PhraseCN", a.getString("PhraseCN"))
						.fluentPut("PhraseEN", a.getString("PhraseEN")).fluentPut("SentenceCN", a.getString("SentenceCN"))
						.fluentPut("SentenceEN", a.getString("SentenceEN")).fluentPut("HighlightWords", a.getString("HighlightWords"))
						.fluentPut("AudioFile", url("media/" + f + ".mp3")).fluentPut("is_fav", 0)
						.fluentPut("AvatarUrl", url("img/avatar.png")).fluentPut("SpeakerName", "Speaker")
						.fluentPut("LmFile", url("practice/" + f + ".lm")).fluentPut("DicFile", url("practice/" + f + ".dic"))
						.fluentPut("WordsList", a.getString("SentenceEN")).fluentPut("NoPractice", 0));
			}
			JSONObject out = new JSONObject(true);
			for (String k : new String[]{"ID", "data_type", "Title", "Content", "PublishTime", "CategoryName"}) {
				out.put(k, p.getString(k));
			}
			out.fluentPut("SinaWeiboId", "").fluentPut("ownerid", "").fluentPut("ImageUrl", url(p.getString("ImageUrl")))
					.fluentPut("SmallImageUrl", url(p.getString("ImageUrl"))).fluentPut("AudiosTitle", p.getString("Title"))
					.fluentPut("Url", "").fluentPut("IsDialog", "0").fluentPut("ErrCode", 0).fluentPut("Msg", "")
					.fluentPut("AudiosCount", audios.size()).fluentPut("Audios", audios);
			return json(out);
		}
		return json(new JSONObject(true).fluentPut("ErrCode", 2).fluentPut("Msg", "没有这个练习").fluentPut("Audios", new JSONArray()));
	}

	// ------------------------------------------------------------------ files

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return c;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The bytes of a served path: media and images from the data set, uploads, generated practice files. */
	private byte[] fileBytes(String path) throws Exception {
		if (path.contains("..")) {
			return null;
		}
		if (path.startsWith("upload/")) {
			File f = new File(uploadDir, path.substring(7));
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		}
		if (path.startsWith("practice/")) {
			String name = path.substring(9);
			String id = name.replaceAll("\\..*$", "");
			for (Object o : data.getJSONArray("practices")) {
				for (Object ao : ((JSONObject) o).getJSONArray("Audios")) {
					JSONObject a = (JSONObject) ao;
					if (id.equals(a.getString("file"))) {
						String sentence = a.getString("SentenceEN").toUpperCase().replaceAll("[^A-Z' ]", "").trim();
						String text = name.endsWith(".dic") ? String.join("\n", sentence.split("\\s+")) + "\n" : sentence + "\n";
						return text.getBytes(StandardCharsets.UTF_8);
					}
				}
			}
			return null;
		}
		if (path.startsWith("ad/")) {
			for (Object o : data.getJSONArray("ads")) {
				JSONObject ad = (JSONObject) o;
				if (path.equals(ad.getString("adUrl"))) {
					return ("<html><body><h1>" + ad.getString("title") + "</h1><p>" + ad.getString("content") + "</p></body></html>")
							.getBytes(StandardCharsets.UTF_8);
				}
			}
			return null;
		}
		if (!path.startsWith("media/") && !path.startsWith("img/")) {
			return null;
		}
		if (path.endsWith(".en5")) {
			byte[] cached = encrypted.get(path);
			if (cached == null) {
				File plain = new File(dataDir, path.substring(0, path.length() - 4));
				if (!plain.isFile()) {
					return null;
				}
				// util/DownLoad decrypts .en5 downloads with DES/ECB/PKCS5 under its key literal
				cached = cipher(Cipher.ENCRYPT_MODE, System.getProperty("backend.desKey", "CHANGEME")).doFinal(Files.readAllBytes(plain.toPath()));
				encrypted.put(path, cached);
			}
			return cached;
		}
		File f = new File(dataDir, path);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private static String contentType(String path) {
		String p = path.replace(".en5", "");
		if (path.endsWith(".en5")) return "application/octet-stream";
		if (p.endsWith(".mp3")) return "audio/mpeg";
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".pdf")) return "application/pdf";
		if (p.endsWith(".html")) return "text/html; charset=utf-8";
		return "text/plain; charset=utf-8";
	}

	private Response file(Request r) {
		byte[] bytes;
		try {
			bytes = fileBytes(r.path);
		} catch (Exception e) {
			e.printStackTrace();
			bytes = null;
		}
		if (bytes == null) {
			return Response.text(404, "Not Found");
		}
		String type = contentType(r.path);
		String range = r.headers.get("range");
		if (range == null || !range.startsWith("bytes=")) {
			Response res = new Response(200, type, bytes);
			res.headers.put("Accept-Ranges", "bytes");
			return res;
		}
		String[] se = range.substring(6).split(",")[0].split("-", -1);
		long start;
		long end;
		try {
			if (se[0].isEmpty()) {
				start = Math.max(0, bytes.length - Long.parseLong(se[1]));
				end = bytes.length - 1;
			} else {
				start = Long.parseLong(se[0]);
				end = se[1].isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(se[1]), bytes.length - 1);
			}
		} catch (NumberFormatException e) {
			start = -1;
			end = -1;
		}
		if (start < 0 || start > end || start >= bytes.length) {
			Response res = Response.text(416, "Range Not Satisfiable");
			res.headers.put("Content-Range", "bytes */" + bytes.length);
			return res;
		}
		byte[] slice = java.util.Arrays.copyOfRange(bytes, (int) start, (int) end + 1);
		Response res = new Response(206, type, slice);
		res.headers.put("Accept-Ranges", "bytes");
		res.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
		return res;
	}
}
