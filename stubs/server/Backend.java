// Replacement for the app's backend, written for this project because the real server can't be had
// here: an HTTP server (the JDK's com.sun.net.httpserver) on a free loopback port that serves every
// path the app calls, in the reply shape each caller reads, working on its own in-memory data seeded
// from /server/seed.json. "PetMedical/...do" replies {"success","message","data"}; "uvet/...action"
// replies {"result":int, ...payload keys}. The SMS gateway is a stand-in: codes go to the log and to
// smsCode(phone). The log also shows each image code drawn (a launcher user sees no pictures) and
// each new question, for whoever plays the doctor; takeQuestion and sumUpQuestion are that doctor's
// app telling the backend. Latest app version: system property
// "pelsatra.server.latestVersion" (default 1.0).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

	/** One endpoint: the request's parameters in, a reply object (sent as JSON) or bytes out. */
	private interface Api {
		Object call(JSONObject p) throws Exception;
	}

	private static final long DAY = 86400000L;
	private static final String SHARE = "http://pets.example/event/bonus/index.html";
	/** Multipart field of saveMyBabys/updateMyBabys -> pet key. */
	private static final String[][] PET_KEYS = { { "babyName", "baby_name" }, { "babyType", "name" },
			{ "babyGender", "baby_gender" }, { "babyBirthday", "baby_birthday" }, { "weight", "weight" },
			{ "lastVaccine", "last_vaccine" }, { "lastOutInsect", "last_out_insect" },
			{ "lastInInsect", "last_in_insect" }, { "lastNeedle", "last_needle" },
			{ "sterilization", "sterilization" }, { "deadFlag", "deadFlag" } };

	private final Map<String, Api> api = new HashMap<>();
	private final JSONObject seed;
	private final HttpServer http;
	private final ExecutorService pool;
	private final Random random = new Random();
	private final long started = System.currentTimeMillis();
	private int ids = 100;
	private String lastImage;

	private final Map<String, JSONObject> users = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>(), sms = new HashMap<>(), images = new HashMap<>();
	private final Set<String> verified = new HashSet<>();
	private final Map<Integer, JSONObject> hospitals = new LinkedHashMap<>(), doctors = new LinkedHashMap<>(),
			activities = new LinkedHashMap<>(), breeds = new LinkedHashMap<>(), pets = new LinkedHashMap<>(),
			questions = new LinkedHashMap<>(), orders = new LinkedHashMap<>(), coupons = new LinkedHashMap<>();
	private final List<JSONObject> docComments = new ArrayList<>(), hosComments = new ArrayList<>(),
			opinions = new ArrayList<>(), shares = new ArrayList<>();
	private final Map<String, byte[]> uploads = new HashMap<>();

	/** Starts the server on a free loopback port. */
	public static Backend start() {
		try {
			return new Backend();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Backend() throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("/server/seed.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), UTF_8));
		}
		for (String k : new String[] { "hospitals", "doctors", "activities" })
			for (JSONObject o : list(seed, k))
				(k.equals("hospitals") ? hospitals : k.equals("doctors") ? doctors : activities).put(o.getInteger("id"), o);
		int id = 1;
		for (JSONObject kind : list(seed, "species"))
			for (Object o : kind.getJSONArray("breeds")) {
				JSONArray b = (JSONArray) o;
				breeds.put(id, obj("id", id++, "varieties", b.getString(0), "letter", b.getString(1).substring(0, 1).toUpperCase(),
						"pinyin", b.getString(1), "type", kind.getString("name")));
			}
		routes();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::exchange);
		http.setExecutor(pool);
		http.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** The last SMS code sent to the phone. */
	public synchronized String smsCode(String phone) {
		return sms.get(phone);
	}

	/** The code drawn into the last verify image. */
	public synchronized String imageCode() {
		return lastImage;
	}

	/** The doctor's app: the doctor (a chat name or phone) takes question id, as if asked of that doctor. */
	public synchronized void takeQuestion(int id, String doctor) {
		JSONObject q = questions.get(id), d = doctor(doctor);
		if (q == null || d == null) return;
		String chat = "doctor_" + d.get("phone");
		q.putAll(obj("phone_num", d.get("phone"), "doctor_name", d.get("name"), "img_name", docImg(d), "doctor_id", chat,
				"easemobld", chat));
	}

	/** The doctor's app: sums up question id (docAnalyze, docAdvise, ...) into its ext; an assessed question closes. */
	public synchronized void sumUpQuestion(int id, Map<String, String> summary) {
		JSONObject q = questions.get(id);
		if (q == null) return;
		String img = q.getString("ext").startsWith("{") ? JSON.parseObject(q.getString("ext")).getString("contentImg") : q.getString("ext");
		JSONObject ext = obj("id", "" + id, "questionContent", q.get("question_content"), "contentImg", img,
				"babyName", q.get("baby_name"), "questionCate", q.get("questionCate"), "userId", q.get("user"));
		ext.putAll(summary);
		q.put("flag", "2".equals(q.getString("flag")) || "0".equals(q.getString("flag")) ? "0" : "4");
		q.put("ext", ext.toJSONString());
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println(start().baseUrl());
		Thread.currentThread().join();
	}

	private void routes() {
		String u = "PetMedical/user/", b = "PetMedical/baby/", p = "PetMedical/pet/", d = "PetMedical/doctor/",
				c = "PetMedical/collection/", q = "PetMedical/question/", o = "PetMedical/Order/", m = "uvet/mine/mine_";
		api.put(u + "regist.do", this::regist);
		api.put(u + "login.do", this::login);
		api.put(u + "getIsPass.do", this::getIsPass);
		api.put(u + "updatePass.do", this::updatePass);
		api.put(u + "setNewPass.do", this::setNewPass);
		api.put(u + "resetPass.do", this::resetPass);
		api.put(u + "sendSmsCode.do", x -> send(s(x, "mobileNum")) ? ok(null) : fail("请输入手机号"));
		api.put(u + "checkSmsCode.do", this::checkSmsCode);
		api.put(u + "getVerifyImage.do", this::getVerifyImage);
		api.put(u + "checkImageCode.do", this::checkImageCode);
		api.put(u + "uploadHeadImg.do", this::uploadHeadImg);
		api.put(u + "queryMyActicityList.do", this::queryMyActicityList);
		api.put(b + "saveMyBabys.do", x -> savePet(x, false));
		api.put(b + "updateMyBabys.do", x -> savePet(x, true));
		api.put(b + "deleteBaby.do", x -> pets.remove(num(x, "babyId")) != null ? ok(null) : fail("宠物不存在"));
		api.put(b + "queryBabysByType.do", this::queryBabysByType);
		api.put(b + "souBabysType.do", this::souBabysType);
		api.put(p + "getNearHospitals.do", this::getNearHospitals);
		api.put(p + "HospitalDetails.do", this::hospitalDetails);
		api.put(p + "hosActicityList.do", this::hosActicityList);
		api.put(p + "hosActicityDetail.do", this::hosActicityDetail);
		api.put(p + "receiveActicity.do", this::receiveActicity);
		api.put(p + "DoctorcommentList.do", this::doctorCommentList);
		api.put(p + "saveDocComment.do", this::saveDocComment);
		api.put(p + "saveShareInfo.do", this::saveShareInfo);
		api.put(d + "getNearDocotrs.do", this::getNearDoctors);
		api.put(d + "selectDoctorById.do", this::selectDoctorById);
		api.put(d + "collectionDoctorList.do", this::collectionDoctorList);
		api.put(c + "collectionDoctor.do", x -> favourite(x, "favD", true));
		api.put(c + "cancelCollectionDoctor.do", x -> favourite(x, "favD", false));
		api.put(c + "collectionHospital.do", x -> favourite(x, "favH", true));
		api.put(c + "cancelCollectionHospital.do", x -> favourite(x, "favH", false));
		api.put(c + "myCollection.do", this::myCollection);
		api.put(c + "commentList.do", this::commentList);
		api.put(c + "hospitalsComment.do", this::hospitalsComment);
		api.put(c + "updateVersion.do", this::updateVersion);
		api.put(q + "insertQuestion.do", this::insertQuestion);
		api.put(q + "deleteQuestion.do", x -> questions.remove(num(x, "questionId")) != null ? ok(null) : fail("问题不存在"));
		api.put(q + "acitivityPay.do", this::acitivityPay);
		api.put(o + "addOrder.do", this::addOrder);
		api.put(o + "selectOrderList.do", this::selectOrderList);
		api.put(o + "updateStates.do", x -> orderState(x, 1, 3, "订单不能取消"));
		api.put(o + "finish.do", x -> orderState(x, 2, 4, "订单已结束"));
		api.put("PetMedical/apply/getApplyList.do", this::getApplyList);
		api.put(m + "getMyBabys.action", this::getMyBabys);
		api.put(m + "getMyBabyDetailInfo.action", x -> pets.containsKey(num(x, "baby_id")) ? res(1, "babyInfo", pets.get(num(x, "baby_id"))) : res(0));
		api.put(m + "saveFastMyBabys.action", this::saveFastMyBabys);
		api.put(m + "getAllMyInfos.action", x -> auth(x) ? res(1, "headImg", users.get(s(x, "user_id")).getString("headImg")) : res(0));
		api.put(m + "getHomeInfos.action", this::getHomeInfos);
		api.put(m + "getMyTasks.action", this::getMyTasks);
		api.put(m + "submitOpinion.action", this::submitOpinion);
		api.put("uvet/hosp/hosp_getNearHospitals.action", this::allHospitals);
		api.put("uvet/time/time_getBabyVaccines.action", this::babyVaccines);
		api.put("uvet/users/users_sendSMSCode.action", x -> res(send(s(x, "username")) ? 1 : 0));
		api.put("uvet/users/users_insertUser.action", this::insertUser);
		api.put("uvet/users/users_checkUser.action", x -> res(users.containsKey(s(x, "username"))
				&& users.get(s(x, "username")).getString("password").equals(s(x, "password")) ? 1 : 0));
	}

	// ---------------------------------------------------------------- users

	private JSONObject newUser(String phone, String password, boolean ownPassword) {
		JSONObject u = obj("phone", phone, "password", password, "passSet", ownPassword, "headImg", "",
				"chatPw", Long.toString(random.nextLong() & Long.MAX_VALUE, 36), "favH", new JSONArray(), "favD", new JSONArray());
		users.put(phone, u);
		return u;
	}

	/** A fresh authorization token and the user's chat account. */
	private JSONObject account(JSONObject u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.getString("phone"));
		return obj("authorization", token, "easemob_name", "user_" + u.getString("phone"), "easemob_pw", u.getString("chatPw"));
	}

	private boolean auth(JSONObject p) {
		return users.containsKey(s(p, "user_id")) && s(p, "user_id").equals(tokens.get(s(p, "authorization")));
	}

	private boolean send(String phone) {
		if (phone.isEmpty()) return false;
		sms.put(phone, digits(4));
		System.out.println("[backend] SMS to " + phone + ": 验证码 " + sms.get(phone));
		return true;
	}

	private boolean smsOk(String phone, String code) {
		return sms.containsKey(phone) && sms.get(phone).equals(code);
	}

	private Object regist(JSONObject p) {
		String phone = s(p, "mobileNum"), password = s(p, "password");
		if (users.containsKey(phone)) return fail("该手机号已注册");
		if (phone.isEmpty() || password.isEmpty()) return fail("请输入手机号和密码");
		if (!smsOk(phone, s(p, "smsCode"))) return fail("验证码错误");
		return ok(account(newUser(phone, password, true)));
	}

	private Object login(JSONObject p) {
		JSONObject u = users.get(s(p, "mobileNum"));
		if (u == null) return fail("该手机号未注册");
		return u.getString("password").equals(s(p, "password")) ? ok(account(u)) : fail("密码错误");
	}

	/** "ok" when the user has no password of its own yet (an account from the SMS-only sign-in). */
	private Object getIsPass(JSONObject p) {
		JSONObject u = users.get(s(p, "mobileNum"));
		if (u == null) return fail("该手机号未注册");
		return ok(u.getBooleanValue("passSet") ? "已设置密码" : "ok", null);
	}

	private Object updatePass(JSONObject p) {
		JSONObject u = users.get(s(p, "mobileNum"));
		if (u == null) return fail("该手机号未注册");
		if (!u.getString("password").equals(s(p, "oldPass"))) return fail("原密码错误");
		if (s(p, "newPass").isEmpty() || !s(p, "newPass").equals(s(p, "confirmPass"))) return fail("两次输入的密码不一致");
		u.put("password", s(p, "newPass"));
		return ok(null);
	}

	/** Allowed for an account without its own password, or after checkSmsCode for that phone. */
	private Object setNewPass(JSONObject p) {
		String phone = s(p, "mobileNum");
		JSONObject u = users.get(phone);
		if (u == null) return fail("该手机号未注册");
		if (u.getBooleanValue("passSet") && !verified.remove(phone)) return fail("请先验证手机号");
		if (s(p, "newPass").isEmpty()) return fail("请输入新密码");
		u.put("password", s(p, "newPass"));
		u.put("passSet", true);
		return ok(null);
	}

	private Object resetPass(JSONObject p) {
		JSONObject u = users.get(s(p, "mobileNum"));
		if (u == null) return fail("该手机号未注册");
		if (!smsOk(u.getString("phone"), s(p, "smsCode"))) return fail("验证码错误");
		if (s(p, "password").isEmpty()) return fail("请输入密码");
		u.put("password", s(p, "password"));
		u.put("passSet", true);
		return ok(account(u));
	}

	private Object checkSmsCode(JSONObject p) {
		if (!smsOk(s(p, "mobileNum"), s(p, "smsCode"))) return fail("验证码错误");
		verified.add(s(p, "mobileNum"));
		return ok(null);
	}

	private Object getVerifyImage(JSONObject p) throws IOException {
		lastImage = digits(4);
		images.put(s(p, "mobileIMEI"), lastImage);
		System.out.println("[backend] image code drawn: " + lastImage);
		return Png.digits(lastImage);
	}

	private Object checkImageCode(JSONObject p) {
		String code = images.get(s(p, "mobileIMEI"));
		if (code == null || !code.equalsIgnoreCase(s(p, "imageCode"))) return fail("验证码错误");
		images.remove(s(p, "mobileIMEI"));
		return ok(null);
	}

	private Object uploadHeadImg(JSONObject p) {
		JSONObject u = users.get(s(p, "userid"));
		if (u == null) return fail("请先登录");
		if (!(p.get("image") instanceof byte[])) return fail("请选择图片");
		u.put("headImg", store((byte[]) p.get("image")));
		return ok(obj("headImg", u.getString("headImg")));
	}

	/** The old SMS-only sign-in: makes the account on first use, with a password of the server's. */
	private Object insertUser(JSONObject p) {
		String phone = s(p, "username");
		if (!smsOk(phone, s(p, "smscode"))) return res(2);
		JSONObject u = users.containsKey(phone) ? users.get(phone) : newUser(phone, "u" + digits(7), false);
		JSONObject r = res(1, "password", u.getString("password"), "result_code", "1");
		r.putAll(account(u));
		return r;
	}

	private Object submitOpinion(JSONObject p) {
		if (s(p, "content").isEmpty()) return res(0);
		opinions.add(obj("user", s(p, "user_id"), "content", s(p, "content"), "version", s(p, "client_version"),
				"client", s(p, "client_type"), "time", System.currentTimeMillis()));
		return res(1);
	}

	private Object updateVersion(JSONObject p) {
		String latest = latest();
		return ok(obj("id", 1, "apkurl", url("update/" + apk()), "appType", "android", "clientType", "user",
				"isNew", newer(latest, s(p, "currentVersion")) ? "1" : "0", "isforceup", "0",
				"updatecontent", "优化问诊与预约体验", "versionNumber", latest, "versionTime", day(started)));
	}

	// ---------------------------------------------------------------- pets

	private JSONObject newPet(String phone) {
		JSONObject pet = obj("id", ++ids, "user_id", phone, "deadFlag", "1");
		for (String k : new String[] { "baby_name", "name", "varieties", "baby_varieties", "baby_gender", "baby_birthday",
				"weight", "last_vaccine", "last_out_insect", "last_in_insect", "last_needle", "sterilization", "baby_headimg" })
			pet.put(k, "");
		return pet;
	}

	private Object savePet(JSONObject p, boolean update) {
		String phone = s(p, "userId");
		if (!users.containsKey(phone)) return fail("请先登录");
		if (!update && s(p, "babyName").isEmpty()) return fail("请输入宠物昵称");
		JSONObject pet = update ? pets.get(num(p, "babyId")) : newPet(phone);
		if (pet == null || !phone.equals(pet.getString("user_id"))) return fail("宠物不存在");
		for (String[] k : PET_KEYS)
			if (p.containsKey(k[0])) pet.put(k[1], s(p, k[0]));
		JSONObject breed = breeds.get(num(p, "babyVarieties"));
		if (breed != null) {
			pet.put("baby_varieties", breed.getString("id"));
			pet.put("varieties", breed.getString("varieties"));
			if (s(p, "babyType").isEmpty()) pet.put("name", breed.getString("type"));
		}
		if (p.get("image") instanceof byte[]) pet.put("baby_headimg", store((byte[]) p.get("image")));
		return ok(obj("babyId", keep(pet)));
	}

	private Object saveFastMyBabys(JSONObject p) {
		if (!users.containsKey(s(p, "user_id")) || s(p, "baby_name").isEmpty()) return res(0);
		JSONObject pet = newPet(s(p, "user_id"));
		for (String k : new String[] { "baby_name", "baby_gender", "baby_birthday" })
			pet.put(k, s(p, k));
		pet.put("name", s(p, "baby_type"));
		return res(1, "babyId", keep(pet));
	}

	/** Stores the pet; a birthday that isn't a time in milliseconds becomes now. */
	private int keep(JSONObject pet) {
		if (!s(pet, "baby_birthday").matches("\\d+(\\.\\d+)?")) pet.put("baby_birthday", "" + System.currentTimeMillis());
		pets.put(pet.getInteger("id"), pet);
		return pet.getIntValue("id");
	}

	private List<JSONObject> petsOf(String phone) {
		return of(pets.values(), "user_id", phone);
	}

	private Object getMyBabys(JSONObject p) {
		if (!auth(p)) return res(0);
		List<JSONObject> l = petsOf(s(p, "user_id"));
		return res(l.isEmpty() ? 2 : 1, "myBabys", page(l, num(p, "current_page"), num(p, "page_size")));
	}

	private Object queryBabysByType(JSONObject p) {
		JSONArray kinds = new JSONArray();
		for (JSONObject kind : list(seed, "species")) {
			List<JSONObject> l = of(breeds.values(), "type", kind.getString("name"));
			l.sort(Comparator.comparing(b -> b.getString("pinyin")));
			JSONArray types = new JSONArray();
			for (JSONObject b : l)
				types.add(obj("id", b.get("id"), "varieties", b.get("varieties"), "letter", b.get("letter")));
			kinds.add(obj("name", kind.getString("name"), "lastlist", types));
		}
		return ok(kinds);
	}

	/** Breeds whose name holds the words, or whose pinyin starts with them. */
	private Object souBabysType(JSONObject p) {
		String v = s(p, "value").toLowerCase();
		JSONArray l = new JSONArray();
		for (JSONObject b : breeds.values())
			if (!v.isEmpty() && (b.getString("varieties").contains(v) || b.getString("pinyin").startsWith(v)))
				l.add(obj("id", b.get("id"), "varieties", b.get("varieties"), "type", b.get("type")));
		return l.isEmpty() ? fail("没有找到相关品种") : ok(l);
	}

	/** The health timeline of the user's pets (the request names the phone "baby_age", the token "baby_state"). */
	private Object babyVaccines(JSONObject p) {
		String phone = s(p, "baby_age");
		if (!phone.equals(tokens.get(s(p, "baby_state")))) return obj("errorCode", 0);
		List<JSONObject> mine = petsOf(phone);
		if (mine.isEmpty()) return obj("errorCode", 2);
		String[][] events = { { "baby_birthday", "生日", "出生" }, { "last_vaccine", "疫苗", "接种疫苗" },
				{ "last_out_insect", "驱虫", "体外驱虫" }, { "last_in_insect", "驱虫", "体内驱虫" }, { "last_needle", "疫苗", "打针" } };
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject pet : mine)
			for (String[] e : events)
				if (s(pet, e[0]).matches("\\d+"))
					l.add(obj("date", day(Long.parseLong(s(pet, e[0]))), "type", e[1], "content", pet.getString("baby_name") + e[2]));
		l.sort(Comparator.comparing((JSONObject x) -> x.getString("date")).reversed());
		JSONObject first = mine.get(0);
		return obj("errorCode", 1, "vet_imageUrl", first.get("baby_headimg"), "birthday",
				day(Long.parseLong(first.getString("baby_birthday").replaceAll("\\..*", ""))), "content", l);
	}

	// ---------------------------------------------------------------- hospitals and doctors

	private JSONObject doctor(String key) {
		String phone = key.substring(key.lastIndexOf('_') + 1);
		for (JSONObject d : doctors.values())
			if (d.getString("phone").equals(phone)) return d;
		return null;
	}

	private JSONObject hospitalOf(JSONObject d) {
		return hospitals.get(d.getIntValue("hospital"));
	}

	private double star(JSONObject h) {
		List<JSONObject> l = of(hosComments, "hospital", h.get("id"));
		double sum = 0;
		for (JSONObject c : l)
			sum += c.getDoubleValue("allStar");
		return l.isEmpty() ? h.getDoubleValue("star") : Math.round(sum / l.size() * 10) / 10.0;
	}

	private int docStar(JSONObject d) {
		int sum = 0, n = 0;
		for (JSONObject c : of(docComments, "doctor", d.get("phone")))
			if (s(c, "all_star").matches("\\d+")) {
				sum += Integer.parseInt(s(c, "all_star"));
				n++;
			}
		return n == 0 ? d.getIntValue("star") : Math.round((float) sum / n);
	}

	private String docImg(JSONObject d) {
		return url("optionLog/small/d" + d.get("id") + ".png");
	}

	/** A doctor as the lists read it (entity Doctors). */
	private JSONObject doctorRow(JSONObject d, double[] loc) {
		JSONObject h = hospitalOf(d);
		int dist = dist(h, loc);
		Object phone = d.get("phone");
		return obj("doctorId", d.get("id"), "doctorName", d.get("name"), "doctorImg", docImg(d), "hospitalName", h.get("name"),
				"satisfaction", "" + docStar(d), "doctorGoods", String.join("、", d.getJSONArray("skills").toJavaList(String.class)),
				"distance", dist < 0 ? "" : "" + dist, "phoneNum", phone, "phone_num", phone, "doctorPhone", phone,
				"doctorComment", of(docComments, "doctor", phone).size());
	}

	/** A doctor as the doctor page and the doctor search read it (entity DoctorMsg). */
	private JSONObject doctorMsg(JSONObject d, double[] loc, String user) {
		JSONObject h = hospitalOf(d), u = users.get(user);
		return obj("id", d.get("id"), "doctor_id", d.get("phone"), "phone_num", d.get("phone"), "doctor_name", d.get("name"),
				"img_name", docImg(d), "hospital_name", h.get("name"),
				"goodname", String.join("、", d.getJSONArray("skills").toJavaList(String.class)), "status", d.get("status"),
				"isCooperation", d.get("coop"), "qualification", img("q" + d.get("id")), "doctor_desc", d.get("desc"),
				"adress", h.get("address"), "latitude", h.getString("lat"), "longitude", h.getString("lon"), "all_star", docStar(d),
				"collectionState", u != null && u.getJSONArray("favD").contains(d.getString("phone")), "distance", dist(h, loc));
	}

	/** A hospital as the nearby lists read it (entity Hospitals). */
	private JSONObject hospitalRow(JSONObject h, double[] loc) {
		JSONArray icons = new JSONArray();
		for (JSONObject a : of(activities.values(), "hospital", h.get("id")))
			if (!over(a)) icons.add(obj("icon", img("a" + a.get("id"))));
		return obj("id", h.get("id"), "img_name", img("h" + h.get("id") + "_1"), "hospital_name", h.get("name"),
				"adress", h.get("address"), "stars", star(h), "nears", Math.max(0, dist(h, loc)),
				"is24hours", h.getString("h24"), "isSigned", "1", "icons", icons);
	}

	private List<String> districts(String city) {
		Set<String> l = new LinkedHashSet<>();
		for (JSONObject h : hospitals.values())
			if (city.isEmpty() || city(h.getString("city")).equals(city)) l.add(h.getString("district"));
		return new ArrayList<>(l);
	}

	/** A menu entry; items keeps {kind, name, code} so a filter value can be looked up by name or code. */
	private static JSONObject item(List<String[]> items, String kind, String name, String code) {
		items.add(new String[] { kind, name, code });
		return obj("dname", name, "dcode", code);
	}

	/** A seed menu ["title", [[name, code], ...]] as {titleKey: title, listKey: [items]}. */
	private JSONObject menu(List<String[]> items, String seedKey, String titleKey, String listKey) {
		JSONArray m = seed.getJSONArray(seedKey), l = new JSONArray();
		for (Object o : m.getJSONArray(1))
			l.add(item(items, seedKey, ((JSONArray) o).getString(0), ((JSONArray) o).getString(1)));
		return obj(titleKey, m.getString(0), listKey, l);
	}

	/** The kind -> code of each filter value sent under the keys; a bare number is a distance in metres. */
	private static Map<String, String> filters(JSONObject p, List<String[]> items, String... keys) {
		Map<String, String> f = new HashMap<>();
		for (String k : keys) {
			String v = s(p, k);
			for (String[] it : items)
				if (!v.isEmpty() && (it[2].equals(v) || it[1].equals(v))) {
					if (!it[2].isEmpty()) f.put(it[0], it[2]);
					v = "";
				}
			if (v.matches("\\d+")) f.put("near", v);
		}
		return f;
	}

	private static void sort(List<JSONObject> l, String order, ToIntFunction<JSONObject> dist,
			ToDoubleFunction<JSONObject> star, ToIntFunction<JSONObject> count) {
		Comparator<JSONObject> near = Comparator.comparingInt(x -> dist.applyAsInt(x) < 0 ? Integer.MAX_VALUE : dist.applyAsInt(x));
		Comparator<JSONObject> byStar = Comparator.comparingDouble(star).reversed();
		l.sort("distance".equals(order) ? near : "star".equals(order) ? byStar
				: "comment".equals(order) ? Comparator.comparingInt(count).reversed() : byStar.thenComparing(near));
	}

	private boolean open(JSONObject h, String code) {
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		return h.getIntValue("h24") == 1 || "now".equals(code) && now.compareTo(h.getString("open")) >= 0
				&& now.compareTo(h.getString("end")) < 0;
	}

	private Object getNearHospitals(JSONObject p) {
		double[] loc = loc(p, "latitude", "longitude");
		String city = city(s(p, "city")), service = serviceName(num(p, "serviceId"));
		List<String[]> items = new ArrayList<>();
		JSONArray near = new JSONArray(), area = new JSONArray();
		for (Object o : seed.getJSONArray("near"))
			near.add(item(items, "near", ((JSONArray) o).getString(0), ((JSONArray) o).getString(1)));
		area.add(obj("dname", "附近", "dcode", "", "threem", near));
		for (String d : districts(city)) {
			JSONArray sub = new JSONArray();
			sub.add(item(items, "district", d, d));
			area.add(obj("dname", d, "dcode", d, "threem", sub));
		}
		JSONArray menus = new JSONArray();
		menus.add(obj("menuName", "附近", "secondm", area));
		menus.add(menu(items, "open", "menuName", "secondm"));
		menus.add(menu(items, "order", "menuName", "secondm"));
		Map<String, String> f = filters(p, items, "near", "openTime", "order", "time", "distance");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject h : hospitals.values())
			if ((city.isEmpty() || city(h.getString("city")).equals(city))
					&& (service == null || h.getJSONArray("services").contains(service))
					&& (!f.containsKey("near") || loc != null && dist(h, loc) <= Integer.parseInt(f.get("near")))
					&& (!f.containsKey("district") || f.get("district").equals(h.getString("district")))
					&& (!f.containsKey("open") || open(h, f.get("open"))))
				l.add(h);
		sort(l, f.getOrDefault("order", "distance"), h -> dist(h, loc), this::star, h -> of(hosComments, "hospital", h.get("id")).size());
		JSONArray rows = new JSONArray();
		for (JSONObject h : page(l, num(p, "currentPage"), num(p, "pageSize")))
			rows.add(hospitalRow(h, loc));
		JSONObject data = obj("hospitals", rows);
		if (p.getBooleanValue("getMenu")) data.put("menus", menus);
		return ok(data);
	}

	private Object allHospitals(JSONObject p) {
		double[] loc = loc(p, "latitude", "longitude");
		List<JSONObject> l = new ArrayList<>(hospitals.values());
		sort(l, "distance", h -> dist(h, loc), this::star, h -> 0);
		JSONArray rows = new JSONArray();
		for (JSONObject h : l)
			rows.add(hospitalRow(h, loc));
		return res(1, "allHospitals", rows);
	}

	private Object hospitalDetails(JSONObject p) {
		JSONObject h = hospitals.get(num(p, "id")), u = users.get(s(p, "phone"));
		if (h == null) return fail("医院不存在");
		List<JSONObject> comments = of(hosComments, "hospital", h.get("id")), acts = of(activities.values(), "hospital", h.get("id"));
		String commented = of(comments, "phone", s(p, "phone")).isEmpty() ? "0" : "1";
		JSONArray services = new JSONArray(), pics = new JSONArray(), docs = new JSONArray();
		for (Object o : seed.getJSONArray("services")) {
			JSONArray sv = (JSONArray) o;
			if (h.getJSONArray("services").contains(sv.getString(1)))
				services.add(obj("service", sv.getString(1), "servicepic", img("s" + sv.get(0)), "servicedesc", sv.getString(2),
						"hospitalPhone", h.get("phone"), "openTime", h.get("open"), "endTime", h.get("end"), "comment_state", commented,
						"adress", h.get("address"), "hospitalDesc", h.get("desc"), "longitude", h.getString("lon")));
		}
		for (int i = 1; i <= h.getIntValue("pics"); i++)
			pics.add(obj("img_name", img("h" + h.get("id") + "_" + i)));
		for (JSONObject d : of(doctors.values(), "hospital", h.get("id")))
			docs.add(doctorRow(d, null));
		JSONObject data = obj("adress", h.get("address"), "services", services, "hospitalDesc", h.get("desc"),
				"discountName", acts.isEmpty() ? "" : acts.get(0).get("name"), "openTime", h.get("open"), "endTime", h.get("end"),
				"longitude", h.getString("lon"), "latitude", h.getString("lat"),
				"collection_state", u != null && u.getJSONArray("favH").contains(h.getString("id")) ? "1" : "0",
				"comment_state", commented, "countActivity", acts.size(), "countComments", comments.size(),
				"hospitalPhone", h.get("phone"), "picList", pics, "doctors", docs);
		if (!comments.isEmpty()) {
			JSONObject c = comments.get(comments.size() - 1);
			data.put("comment", obj("contents", c.get("contents"), "phone", c.get("phone"), "all_star", c.get("all_star")));
		}
		JSONObject r = ok(data);
		r.put("all_star", star(h));
		return r;
	}

	private Object getNearDoctors(JSONObject p) {
		double[] loc = loc(p, "latitude", "longitude");
		String city = city(s(p, "city"));
		List<String[]> items = new ArrayList<>();
		JSONArray area = new JSONArray(), skills = new JSONArray(), menu = new JSONArray();
		area.add(item(items, "district", "全城", ""));
		for (String d : districts(city))
			area.add(item(items, "district", d, d));
		skills.add(item(items, "skill", "全部", ""));
		for (Object o : seed.getJSONArray("skills"))
			skills.add(item(items, "skill", (String) o, (String) o));
		menu.add(obj("name", "全城", "firstm", area));
		menu.add(obj("name", "专长", "firstm", skills));
		menu.add(menu(items, "doctorOrder", "name", "firstm"));
		Map<String, String> f = filters(p, items, "district", "goodname", "znsearch");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject d : doctors.values()) {
			JSONObject h = hospitalOf(d);
			if ((city.isEmpty() || city(h.getString("city")).equals(city))
					&& (!f.containsKey("district") || f.get("district").equals(h.getString("district")))
					&& (!f.containsKey("skill") || d.getJSONArray("skills").contains(f.get("skill"))))
				l.add(d);
		}
		sort(l, f.getOrDefault("doctorOrder", ""), d -> dist(hospitalOf(d), loc), d -> docStar(d),
				d -> of(docComments, "doctor", d.get("phone")).size());
		int page = Math.max(1, num(p, "currentPage"));
		JSONArray rows = new JSONArray();
		for (JSONObject d : page(l, page, num(p, "pageSize")))
			rows.add(doctorMsg(d, loc, ""));
		// currentPage is the page to ask for next: the caller takes it as its page counter.
		JSONObject data = obj("currentPage", page + 1, "list", rows);
		if (p.getBooleanValue("getmenu")) data.put("menu", menu);
		return ok(data);
	}

	private Object selectDoctorById(JSONObject p) {
		JSONObject d = doctor(s(p, "id"));
		return d == null ? fail("医生不存在") : ok(doctorMsg(d, null, s(p, "userPhone")));
	}

	private Object doctorCommentList(JSONObject p) {
		JSONObject d = doctor(s(p, "id"));
		return d == null ? fail("医生不存在") : ok(obj("comment", rev(of(docComments, "doctor", d.get("phone")))));
	}

	private Object saveDocComment(JSONObject p) {
		JSONObject d = doctor(s(p, "doctor_id")), q = questions.get(num(p, "task_id"));
		if (d == null) return fail("医生不存在");
		if (!users.containsKey(s(p, "user_id"))) return fail("请先登录");
		JSONArray tags = new JSONArray();
		for (String t : s(p, "docmessage").split(","))
			if (!t.trim().isEmpty()) tags.add(obj("content", t.trim()));
		docComments.add(obj("doctor", d.get("phone"), "phone", s(p, "user_id"), "contents", s(p, "contents"),
				"all_star", s(p, "all_star"), "question_content", q == null ? "" : q.get("question_content"), "commessage", tags));
		// An open question (1, 2) stays open and is marked assessed (2); a summed-up one (4, 0) is closed (0).
		if (q != null) q.put("flag", "1".equals(q.getString("flag")) || "2".equals(q.getString("flag")) ? "2" : "0");
		return ok(null);
	}

	private Object favourite(JSONObject p, String kind, boolean add) {
		boolean doc = kind.equals("favD");
		JSONObject u = users.get(s(p, doc ? "userId" : "phone"));
		String id = s(p, doc ? "doctorId" : "hospitalId");
		JSONObject d = doctor(id);
		if (u == null) return fail("请先登录");
		if (doc ? d == null : !hospitals.containsKey(num(p, "hospitalId"))) return fail(doc ? "医生不存在" : "医院不存在");
		String key = doc ? d.getString("phone") : "" + num(p, "hospitalId");
		JSONArray l = u.getJSONArray(kind);
		l.remove(key);
		if (add) l.add(key);
		return ok(null);
	}

	private Object collectionDoctorList(JSONObject p) {
		JSONObject u = users.get(s(p, "userId"));
		if (u == null) return fail("请先登录");
		JSONArray rows = new JSONArray();
		for (Object phone : u.getJSONArray("favD"))
			rows.add(doctorRow(doctor((String) phone), null));
		return ok(rows);
	}

	private Object myCollection(JSONObject p) {
		JSONObject u = users.get(s(p, "phone"));
		if (u == null) return fail("请先登录");
		JSONArray rows = new JSONArray();
		for (Object id : u.getJSONArray("favH")) {
			JSONObject h = hospitals.get(Integer.valueOf((String) id));
			rows.add(obj("hospitalId", h.get("id"), "hospitalImageURL", img("h" + id + "_1"), "hospitalName", h.get("name"),
					"hospitalStar", "" + star(h), "hospitalAddress", h.get("address"), "longitude", h.getString("lon"),
					"latitude", h.getString("lat"), "nears", 0));
		}
		return ok(obj("hospitals", rows));
	}

	private Object commentList(JSONObject p) {
		JSONObject h = hospitals.get(num(p, "id"));
		return h == null ? fail("医院不存在") : ok(obj("comment", rev(of(hosComments, "hospital", h.get("id")))));
	}

	private Object hospitalsComment(JSONObject p) {
		JSONObject h = hospitals.get(num(p, "hospitalId"));
		if (h == null) return fail("医院不存在");
		if (!users.containsKey(s(p, "phone"))) return fail("请先登录");
		double star = p.getDoubleValue("allStar");
		hosComments.add(obj("hospital", h.get("id"), "phone", s(p, "phone"), "contents", s(p, "contents"), "allStar", star,
				"all_star", "" + star, "question_content", "", "commessage", new JSONArray()));
		return ok(null);
	}

	private Object getHomeInfos(JSONObject p) {
		double[] loc = loc(p, "lat", "lon");
		List<JSONObject> l = new ArrayList<>(doctors.values());
		sort(l, loc == null ? "star" : "distance", d -> dist(hospitalOf(d), loc), d -> docStar(d), d -> 0);
		JSONArray docs = new JSONArray(), news = new JSONArray();
		for (JSONObject d : page(l, 1, 6))
			docs.add(doctorRow(d, loc));
		for (JSONObject n : list(seed, "news"))
			news.add(obj("imgurl", img("n" + n.get("id")), "href", SHARE, "title", n.get("title"), "acticityId", n.get("id"),
					"time", n.get("time")));
		return res(1, "doctors", docs, "news", news);
	}

	private Object getApplyList(JSONObject p) {
		JSONArray rows = new JSONArray();
		for (JSONObject a : list(seed, "partners"))
			rows.add(obj("name", a.get("name"), "icon", img("p" + rows.size()), "desc", a.get("desc"), "url", a.get("url")));
		return ok(rows);
	}

	private Object saveShareInfo(JSONObject p) {
		if (!users.containsKey(s(p, "mobileNum"))) return fail("请先登录");
		shares.add(obj("phone", s(p, "mobileNum"), "activity", s(p, "acticityId"), "time", s(p, "time")));
		return ok(null);
	}

	// ---------------------------------------------------------------- activities and coupons

	private long deadline(JSONObject a) {
		return started + a.getIntValue("days") * DAY;
	}

	private boolean over(JSONObject a) {
		return deadline(a) < System.currentTimeMillis();
	}

	/** prefStatus 0 can claim; 1 claimed, all gone or ended; 2 and 3 two or one more questions needed. */
	private JSONObject claimState(JSONObject a, String phone) {
		List<JSONObject> given = of(coupons.values(), "prefId", a.get("id"));
		int need = a.getIntValue("need") - of(questions.values(), "user", phone).size();
		String desc = !of(given, "phone", phone).isEmpty() ? "已领取" : over(a) ? "已结束"
				: given.size() >= a.getIntValue("limit") ? "已领完" : null;
		if (desc != null) return obj("prefStatus", 1, "statusDesc", desc);
		if (users.containsKey(phone) && need > 0)
			return obj("prefStatus", need > 1 ? 2 : 3, "statusDesc", "还差" + need + "次提问");
		return obj("prefStatus", 0, "statusDesc", "立即领取");
	}

	private Object hosActicityList(JSONObject p) {
		JSONArray rows = new JSONArray();
		for (JSONObject a : of(activities.values(), "hospital", num(p, "hospitalId"))) {
			JSONObject r = obj("prefId", a.get("id"), "prefPic", img("a" + a.get("id")), "prefDisCount", a.get("discount"),
					"prefName", a.get("name"), "prefDesc", a.get("desc"), "prefTime", deadline(a),
					"receivedCount", of(coupons.values(), "prefId", a.get("id")).size(), "isTimed", over(a) ? 1 : 0, "href", SHARE);
			r.putAll(claimState(a, s(p, "phone")));
			rows.add(r);
		}
		return ok(obj("OK", rows));
	}

	private Object hosActicityDetail(JSONObject p) {
		JSONObject a = activities.get(num(p, "prefId"));
		if (a == null) return fail("活动不存在");
		List<JSONObject> given = of(coupons.values(), "prefId", a.get("id"));
		JSONArray havUsers = new JSONArray();
		for (JSONObject c : given)
			havUsers.add(obj("headImg", users.get(c.getString("phone")).get("headImg"),
					"mobileNum", c.getString("phone").replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2")));
		JSONObject r = obj("prefPic", img("a" + a.get("id")), "prefDiscount", a.get("discount"), "prefName", a.get("name"),
				"prefDesc", a.get("desc"), "useRule", a.get("rule"), "prefTime", "" + deadline(a), "receivedCount", given.size(),
				"isFree", given.size() >= a.getIntValue("limit") ? 1 : 0, "isTime", over(a) ? 1 : 0, "isTimed", over(a) ? 1 : 0,
				"havUsers", havUsers);
		r.putAll(claimState(a, s(p, "phone")));
		return ok(obj("OK", r));
	}

	private Object receiveActicity(JSONObject p) {
		JSONObject a = activities.get(num(p, "prefId"));
		if (!users.containsKey(s(p, "phone"))) return fail("请先登录");
		if (a == null) return fail("活动不存在");
		JSONObject state = claimState(a, s(p, "phone"));
		if (state.getIntValue("prefStatus") != 0) return fail(state.getString("statusDesc"));
		int id = ++ids;
		coupons.put(id, obj("id", id, "phone", s(p, "phone"), "prefId", a.get("id"), "isUsed", "0"));
		return ok("OK", obj("userActivityId", "" + id));
	}

	/** type 1 the health-check vouchers (kind 4), else the other coupons; isUsed/isTimed filter when sent. */
	private Object queryMyActicityList(JSONObject p) {
		String phone = s(p, "mobileNum"), used = s(p, "isUsed"), timed = s(p, "isTimed");
		if (!users.containsKey(phone)) return fail("请先登录");
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : rev(of(coupons.values(), "phone", phone))) {
			JSONObject a = activities.get(c.getInteger("prefId"));
			String expired = over(a) ? "1" : "0";
			if ("4".equals(a.getString("kind")) == (num(p, "type") == 1) && (used.isEmpty() || used.equals(c.getString("isUsed")))
					&& (timed.isEmpty() || timed.equals(expired)))
				l.add(obj("userActivityId", c.getString("id"), "prefId", a.get("id"), "prefName", a.get("name"),
						"prefDesc", a.get("desc"), "prefDiscount", a.get("discount"), "pic1", img("a" + a.get("id")),
						"pic2", img("h" + a.get("hospital") + "_1"), "type", a.get("kind"), "prefTime", "" + deadline(a),
						"color", a.get("color"), "isUsed", c.get("isUsed"), "isTimed", Integer.parseInt(expired), "href", SHARE));
		}
		return ok(page(l, num(p, "currentPage"), num(p, "pageSize")));
	}

	/** Spends the coupon on a question to the doctor. */
	private Object acitivityPay(JSONObject p) {
		JSONObject c = coupons.get(num(p, "userActivityId")), d = doctor(s(p, "doctorId"));
		if (c == null) return fail("优惠券不存在");
		if ("1".equals(c.getString("isUsed"))) return fail("优惠券已使用");
		if (over(activities.get(c.getInteger("prefId")))) return fail("优惠券已过期");
		if (d == null) return fail("医生不存在");
		c.put("isUsed", "1");
		c.put("doctor", d.get("phone"));
		c.put("quesCode", "P" + ++ids);
		return ok(obj("easemobId", "doctor_" + d.get("phone"), "quesCode", c.get("quesCode")));
	}

	// ---------------------------------------------------------------- questions and bookings

	private Object insertQuestion(JSONObject p) {
		String phone = s(p, "userId"), doc = s(p, "doctorPhone");
		JSONObject pet = pets.get(num(p, "babyId")), d = doc.isEmpty() ? null : doctor(doc);
		if (!users.containsKey(phone)) return fail("请先登录");
		if (pet == null || !phone.equals(pet.getString("user_id"))) return fail("请选择宠物");
		if (s(p, "questionContent").isEmpty()) return fail("请输入问题描述");
		if (!doc.isEmpty() && d == null) return fail("医生不存在");
		int id = ++ids;
		String chat = d == null ? "" : "doctor_" + d.get("phone");
		questions.put(id, obj("task_id", id, "user", phone, "baby_id", pet.get("id"), "baby_name", pet.get("baby_name"),
				"baby_headimg", pet.get("baby_headimg"), "question_content", s(p, "questionContent"),
				"create_time", "" + System.currentTimeMillis(), "phone_num", d == null ? "" : d.get("phone"),
				"doctor_name", d == null ? "" : d.get("name"), "img_name", d == null ? "" : docImg(d), "flag", "1",
				"doctor_id", chat, "easemobld", chat, "ext", p.get("files") instanceof byte[] ? store((byte[]) p.get("files")) : "",
				"city", s(p, "city"), "hospitalName", d == null ? "" : hospitalOf(d).get("name"),
				"questionType", s(p, "questionType"), "questionCate", s(p, "questionCate"),
				"latitude", s(p, "latitude"), "longitude", s(p, "longitude")));
		System.out.println("[backend] question " + id + " from " + phone + " to the doctors: " + s(p, "questionContent"));
		return ok(obj("questionId", id));
	}

	private Object getMyTasks(JSONObject p) {
		if (!auth(p)) return res(0);
		List<JSONObject> l = rev(of(questions.values(), "user", s(p, "user_id")));
		return l.isEmpty() ? res(2) : res(1, "myTasks", page(l, num(p, "current_page"), num(p, "page_size")));
	}

	private Object addOrder(JSONObject p) {
		String phone = s(p, "userId"), service = serviceName(num(p, "serviceId"));
		JSONObject pet = pets.get(num(p, "babyId")), d = doctor(s(p, "doctorId")), h = hospitals.get(num(p, "hospitalId"));
		if (h == null && d != null) h = hospitalOf(d);
		if (!users.containsKey(phone)) return fail("请先登录");
		if (pet == null || !phone.equals(pet.getString("user_id"))) return fail("请选择宠物");
		if (h == null) return fail("请选择医院");
		if (service == null || !h.getJSONArray("services").contains(service)) return fail("该医院暂不提供此服务");
		if (time(s(p, "startTime")) == 0) return fail("请选择预约时间");
		int id = ++ids;
		orders.put(id, obj("idKey", id, "user", phone, "hospitalId", h.get("id"), "babyName", pet.get("baby_name"),
				"serviceName", service, "startTime", s(p, "startTime"), "endTime", s(p, "endTime"), "phone", s(p, "phone"),
				"remark", s(p, "remark"), "roomId", s(p, "roomId"), "doctor", d == null ? "" : d.get("phone"), "status", 1));
		return ok(obj("idKey", id));
	}

	/** 1 booked, 2 visit time passed (to assess), 3 cancelled, 4 assessed. */
	private int status(JSONObject o) {
		int st = o.getIntValue("status");
		return st == 1 && time(o.getString("startTime")) < System.currentTimeMillis() ? 2 : st;
	}

	private Object selectOrderList(JSONObject p) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : rev(of(orders.values(), "user", s(p, "userId")))) {
			JSONObject h = hospitals.get(o.getInteger("hospitalId"));
			l.add(obj("idKey", o.get("idKey"), "hospitalId", h.get("id"), "babyName", o.get("babyName"),
					"createTime", o.get("startTime"), "hospitalName", h.get("name"), "serviceName", o.get("serviceName"),
					"status", status(o), "address", h.get("address"), "latitude", h.getString("lat"), "longitude", h.getString("lon")));
		}
		l = page(l, num(p, "currentPage"), num(p, "pageSize"));
		return l.isEmpty() ? fail("没有更多数据") : ok(l);
	}

	private Object orderState(JSONObject p, int highest, int to, String refused) {
		JSONObject o = orders.get(num(p, "idKey"));
		if (o == null) return fail("订单不存在");
		if (status(o) > highest) return fail(refused);
		o.put("status", to);
		return ok(null);
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1), type = "application/json;charset=UTF-8";
		byte[] out;
		int code = 200;
		try {
			Api a = api.get(path);
			Object r;
			if (a != null) {
				JSONObject p = params(ex);
				synchronized (this) {
					r = a.call(p);
				}
			} else {
				r = file(path);
			}
			if (r == null) {
				code = 404;
				out = ("no such path: " + path).getBytes(UTF_8);
				type = "text/plain;charset=UTF-8";
			} else if (r instanceof byte[]) {
				out = (byte[]) r;
				type = type(path, out);
			} else {
				out = JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(UTF_8);
			type = "text/plain;charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Query string plus the body: a JSON object, multipart/form-data (file parts as byte[]) or a form. */
	private static JSONObject params(HttpExchange ex) throws IOException {
		JSONObject p = new JSONObject();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(), text = new String(body, UTF_8).trim();
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		if (ct.startsWith("multipart/") && m.find()) {
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + m.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
				if (!name.find()) continue;
				byte[] value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
				p.put(name.group(1), part.substring(0, h).contains("filename=") ? value : new String(value, UTF_8));
			}
		} else if (text.startsWith("{")) {
			p.putAll(JSON.parseObject(text));
		} else {
			form(text, p);
		}
		return p;
	}

	private static void form(String q, JSONObject p) {
		if (q != null)
			for (String kv : q.split("&"))
				if (kv.indexOf('=') > 0)
					p.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), UTF_8), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
	}

	/** Uploads, the seed pictures (drawn in one colour each), the update-info XML and the apk. */
	private synchronized byte[] file(String path) throws IOException {
		if (path.startsWith("upload/")) return uploads.get(path.substring(7));
		if (path.startsWith("img/") || path.startsWith("optionLog/small/"))
			return Png.solid(path.substring(path.lastIndexOf('/') + 1));
		if (path.equals("update/update.xml"))
			return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n\t<version>" + latest() + "</version>\n\t<url>"
					+ url("update/" + apk()) + "</url>\n\t<description>优化问诊与预约体验</description>\n</info>\n").getBytes(UTF_8);
		if (!path.equals("update/" + apk())) return null;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(latest().getBytes(UTF_8));
		}
		return b.toByteArray();
	}

	private static String type(String path, byte[] b) {
		if (b.length > 1 && b[0] == (byte) 0x89 && b[1] == 'P') return "image/png";
		if (b.length > 1 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) return "image/jpeg";
		return path.endsWith(".xml") ? "text/xml;charset=UTF-8"
				: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	/** Keeps an uploaded picture and returns the address it is served at. */
	private String store(byte[] b) {
		String name = "u" + ++ids + (type("", b).equals("image/png") ? ".png" : ".jpg");
		uploads.put(name, b);
		return url("upload/" + name);
	}

	// ---------------------------------------------------------------- helpers

	private String url(String path) {
		return baseUrl() + path;
	}

	private String img(String name) {
		return url("img/" + name + ".png");
	}

	private String serviceName(int id) {
		for (Object o : seed.getJSONArray("services"))
			if (((JSONArray) o).getIntValue(0) == id) return ((JSONArray) o).getString(1);
		return null;
	}

	private String digits(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n)
			b.append(random.nextInt(10));
		return b.toString();
	}

	private static String latest() {
		return System.getProperty("pelsatra.server.latestVersion", "1.0");
	}

	private static String apk() {
		return "pelsatra-" + latest() + ".apk";
	}

	/** Whether version a is above version b, comparing the dotted numbers. */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(part(x, i), part(y, i));
			if (c != 0) return c > 0;
		}
		return false;
	}

	private static long part(String[] v, int i) {
		String n = i < v.length ? v[i].replaceAll("\\D", "") : "";
		return n.isEmpty() ? 0 : Long.parseLong(n);
	}

	private static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/** "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" in milliseconds, 0 when it is neither. */
	private static long time(String s) {
		for (String f : new String[] { "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			Date d = new SimpleDateFormat(f).parse(s, new ParsePosition(0));
			if (d != null) return d.getTime();
		}
		return 0;
	}

	private static String city(String c) {
		return c.replace("市", "").trim();
	}

	/** The coordinates sent, or null when missing or (0, 0). */
	private static double[] loc(JSONObject p, String lat, String lon) {
		try {
			double x = Double.parseDouble(s(p, lat)), y = Double.parseDouble(s(p, lon));
			return x == 0 && y == 0 ? null : new double[] { x, y };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Metres from the place to the coordinates, -1 without coordinates. */
	private static int dist(JSONObject h, double[] loc) {
		if (loc == null) return -1;
		double r = Math.PI / 180, lat = h.getDoubleValue("lat"), lon = h.getDoubleValue("lon");
		double a = Math.pow(Math.sin((loc[0] - lat) * r / 2), 2)
				+ Math.cos(lat * r) * Math.cos(loc[0] * r) * Math.pow(Math.sin((loc[1] - lon) * r / 2), 2);
		return (int) Math.round(12742000 * Math.asin(Math.sqrt(a)));
	}

	private static String s(JSONObject p, String k) {
		Object v = p.get(k);
		return v == null ? "" : v.toString().trim();
	}

	private static int num(JSONObject p, String k) {
		try {
			return Integer.parseInt(s(p, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<JSONObject> list(JSONObject o, String k) {
		List<JSONObject> l = new ArrayList<>();
		for (Object e : o.getJSONArray(k))
			l.add((JSONObject) e);
		return l;
	}

	/** The objects whose key holds the value (compared as text). */
	private static List<JSONObject> of(Collection<JSONObject> l, String k, Object v) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject o : l)
			if (String.valueOf(o.get(k)).equals(String.valueOf(v))) r.add(o);
		return r;
	}

	private static List<JSONObject> rev(List<JSONObject> l) {
		Collections.reverse(l);
		return l;
	}

	/** Page (from 1) of size; everything when no size is sent. */
	private static List<JSONObject> page(List<JSONObject> l, int page, int size) {
		if (size <= 0) return l;
		int from = (Math.max(page, 1) - 1) * size;
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject ok(Object data) {
		return ok("ok", data);
	}

	private static JSONObject ok(String message, Object data) {
		JSONObject o = obj("success", true, "message", message);
		if (data != null) o.put("data", data);
		return o;
	}

	private static JSONObject fail(String message) {
		return obj("success", false, "message", message);
	}

	private static JSONObject res(int result, Object... kv) {
		JSONObject o = obj("result", result);
		o.putAll(obj(kv));
		return o;
	}
}
