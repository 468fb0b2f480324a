/*
 * The stand-in server's account calls (see StubServer): log in with a password or a third-party
 * sign-in, register and find a password with a code sent to the mobile number, the profile and its
 * changes (the avatar served under web.example), the password, and binding a mobile number or an
 * e-mail with a code. Members live in "members", the codes sent in "verCodes", uploads in "files".
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class AccountApi {

	/** The sexes by the app's codes 0, 1, 2, as the app's picker shows them. */
	static final String[] SEX = { "男", "女", "保密" };
	/** What member_info carries. */
	static final String[] INFO = { "name", "nickname", "sex", "email", "phone", "mobile", "card_number", "org", "address", "head_img", "level", "over_limit", "tc_end_format" };
	/** The fields infoSave takes as they come. */
	static final String[] PLAIN = { "name", "nickname", "phone", "card_number", "org", "address" };
	static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
	static final SecureRandom random = new SecureRandom();

	static void register() {
		StubServer.route("login", AccountApi::login);
		StubServer.route("sendRegisterCode", AccountApi::sendRegisterCode);
		StubServer.route("register", AccountApi::signUp);
		StubServer.route("sendResetCode", AccountApi::sendResetCode);
		StubServer.route("resetPass", AccountApi::resetPass);
		StubServer.route("memberInfo", req -> info(req.requireMember()));
		StubServer.route("infoSave", AccountApi::infoSave);
		StubServer.route("editPass", AccountApi::editPass);
		StubServer.route("sendBindMobileCode", req -> sendBindCode(req, "mobile"));
		StubServer.route("sendBindEmailCode", req -> sendBindCode(req, "email"));
	}

	/** {account, pass}; or {uid, data} from a third-party sign-in, where an unseen uid joins. */
	static Object login(StubServer.Req req) throws StubServer.ApiError {
		String uid = req.str("uid");
		JsonObject m;
		if (uid != null) {
			JsonObject data = parse(req.str("data"));
			if (uid.isEmpty() || data == null || !uid.equals(str(data, "userID"))) {
				throw new StubServer.ApiError(403, "授权信息无效");
			}
			m = Data.find("members", "uid", uid);
			if (m == null) {
				m = newMember();
				m.addProperty("uid", uid);
				m.addProperty("nickname", str(data, "nickname"));
			}
		} else {
			String account = req.str("account"), pass = req.str("pass");
			if (empty(account) || empty(pass)) {
				throw new StubServer.ApiError(400, "请输入账号和密码");
			}
			m = Data.find("members", "mobile", account);
			if (m == null) {
				m = Data.find("members", "email", account);
			}
			if (m == null || !hash(pass).equals(str(m, "pass"))) {
				throw new StubServer.ApiError(403, "账号或密码错误");
			}
		}
		return loggedIn(m);
	}

	static Object sendRegisterCode(StubServer.Req req) throws StubServer.ApiError {
		String mobile = freeMobile(req);
		return sendCode("reg:" + mobile);
	}

	/** {mobile, code, pass}: a new member, logged in. */
	static Object signUp(StubServer.Req req) throws StubServer.ApiError {
		String mobile = freeMobile(req);
		String pass = newPass(req.str("pass"));
		useCode("reg:" + mobile, req.str("code"));
		JsonObject m = newMember();
		m.addProperty("mobile", mobile);
		m.addProperty("nickname", mobile.substring(0, 3) + "****" + mobile.substring(7));
		m.addProperty("pass", hash(pass));
		return loggedIn(m);
	}

	/** A code for the member with this mobile number; the answer, as ResetInfo: member_id, mobile. */
	static Object sendResetCode(StubServer.Req req) throws StubServer.ApiError {
		JsonObject m = memberByMobile(req);
		JsonObject out = sendCode("reset:" + str(m, "mobile"));
		out.addProperty("member_id", str(m, "member_id"));
		out.addProperty("mobile", str(m, "mobile"));
		return out;
	}

	/** {mobile, code, pass}: the new password. */
	static Object resetPass(StubServer.Req req) throws StubServer.ApiError {
		JsonObject m = memberByMobile(req);
		String pass = newPass(req.str("pass"));
		useCode("reset:" + str(m, "mobile"), req.str("code"));
		m.addProperty("pass", hash(pass));
		return null;
	}

	/** Each field given; mobile and email with the code sent to them; head_img as base64. */
	static Object infoSave(StubServer.Req req) throws StubServer.ApiError {
		JsonObject m = req.requireMember();
		boolean any = false;
		for (String key : PLAIN) {
			if (req.body.has(key)) {
				m.addProperty(key, String.valueOf(req.str(key)));
				any = true;
			}
		}
		String sex = req.str("sex");
		if (sex != null) {
			if (!sex.matches("[012]")) {
				throw new StubServer.ApiError(400, "性别无效");
			}
			m.addProperty("sex", SEX[Integer.parseInt(sex)]);
			any = true;
		}
		for (String kind : new String[] { "mobile", "email" }) {
			String value = req.str(kind);
			if (value != null) {
				checkBindable(m, kind, value);
				useCode("bind:" + str(m, "member_id") + ":" + value, req.str("code"));
				m.addProperty(kind, value);
				any = true;
			}
		}
		String img = req.str("head_img");
		if (img != null) {
			byte[] bytes;
			try {
				bytes = Base64.getDecoder().decode(img);
				if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
					throw new IOException("not an image");
				}
			} catch (IllegalArgumentException | IOException e) {
				throw new StubServer.ApiError(400, "头像图片无效");
			}
			String path = "/Public/avatar/" + str(m, "member_id") + "-" + Data.nextId("avatar") + ".png";
			Data.map("files").addProperty(path, Base64.getEncoder().encodeToString(bytes));
			m.addProperty("head_img", "http://web.example" + path);
			any = true;
		}
		if (!any) {
			throw new StubServer.ApiError(400, "没有要保存的资料");
		}
		return info(m);
	}

	/** {oldPass, newPass}: the old password must match. */
	static Object editPass(StubServer.Req req) throws StubServer.ApiError {
		JsonObject m = req.requireMember();
		String pass = newPass(req.str("newPass"));
		if (empty(req.str("oldPass")) || !hash(req.str("oldPass")).equals(str(m, "pass"))) {
			throw new StubServer.ApiError(403, "原密码错误");
		}
		m.addProperty("pass", hash(pass));
		return null;
	}

	static Object sendBindCode(StubServer.Req req, String kind) throws StubServer.ApiError {
		JsonObject m = req.requireMember();
		String value = req.str(kind);
		checkBindable(m, kind, value);
		return sendCode("bind:" + str(m, "member_id") + ":" + value);
	}

	/** A well-formed mobile number or e-mail that no other member has. */
	static void checkBindable(JsonObject m, String kind, String value) throws StubServer.ApiError {
		boolean mobile = kind.equals("mobile");
		if (value == null || !(mobile ? MOBILE : EMAIL).matcher(value).matches()) {
			throw new StubServer.ApiError(400, mobile ? "请输入正确的手机号码" : "请输入正确的邮箱");
		}
		JsonObject other = Data.find("members", kind, value);
		if (other != null && other != m) {
			throw new StubServer.ApiError(409, mobile ? "该手机号已被其他账号绑定" : "该邮箱已被其他账号绑定");
		}
	}

	static String freeMobile(StubServer.Req req) throws StubServer.ApiError {
		String mobile = req.str("mobile");
		if (mobile == null || !MOBILE.matcher(mobile).matches()) {
			throw new StubServer.ApiError(400, "请输入正确的手机号码");
		}
		if (Data.find("members", "mobile", mobile) != null) {
			throw new StubServer.ApiError(409, "该手机号已注册");
		}
		return mobile;
	}

	static JsonObject memberByMobile(StubServer.Req req) throws StubServer.ApiError {
		String mobile = req.str("mobile");
		JsonObject m = empty(mobile) ? null : Data.find("members", "mobile", mobile);
		if (m == null) {
			throw new StubServer.ApiError(404, "该手机号未注册");
		}
		return m;
	}

	static String newPass(String pass) throws StubServer.ApiError {
		if (pass == null || pass.trim().length() < 6) {
			throw new StubServer.ApiError(400, "密码不能少于6位");
		}
		return pass;
	}

	/** A new code for key, in place of any sent before; the server keeps it, the answer carries none. */
	static JsonObject sendCode(String key) {
		String code = String.format("%06d", random.nextInt(1000000));
		Data.map("verCodes").addProperty(key, code);
		return new JsonObject();
	}

	/** The code sent for key must be the one given; it is good once. */
	static void useCode(String key, String code) throws StubServer.ApiError {
		JsonElement sent = Data.map("verCodes").get(key);
		if (sent == null || !sent.getAsString().equals(code)) {
			throw new StubServer.ApiError(400, "验证码错误");
		}
		Data.map("verCodes").remove(key);
	}

	/** A member who is not a paying one. */
	static JsonObject newMember() {
		JsonObject m = new JsonObject();
		m.addProperty("member_id", String.valueOf(Data.nextId("member")));
		for (String key : INFO) {
			m.addProperty(key, "");
		}
		m.addProperty("level", 1);
		m.addProperty("over_limit", 1);
		m.addProperty("pass", "");
		Data.list("members").add(m);
		return m;
	}

	static JsonObject info(JsonObject m) {
		return Data.pick(m, INFO);
	}

	static JsonObject loggedIn(JsonObject m) {
		JsonObject out = new JsonObject();
		out.addProperty("member_id", str(m, "member_id"));
		out.add("member_info", info(m));
		return out;
	}

	static JsonObject parse(String text) {
		try {
			JsonElement e = JsonParser.parseString(String.valueOf(text));
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String hash(String pass) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(pass.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
