/*
 * The stand-in server's calls for the feedback and settings screens (see StubServer): a member
 * sends feedback and reads back his own feedback and correction reports with the replies given,
 * a page at a time, and whether a reply is still unread; a device reads the feature introductions,
 * each marked read once the device reported it (introReaded, in BaseApi).
 *
 * Data.list("feedbacks"): {id, member_id, content, submit_time, status, reply_content, reply_time}.
 * Data.list("errors"), which errorSubmit (search and reader) fills: {member_id, type, description,
 * error_type, article_id, article_title, submit_time, status, reply_content, reply_time}.
 * status 0 means no reply yet; a reply sets status 1 with reply_content and reply_time. The member
 * opening his list sets reply_read true on the replied ones. Data.list("intros"): {id, title,
 * content_link}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FeedbackApi {

	static void register() {
		StubServer.route("feedbackSubmit", FeedbackApi::feedbackSubmit);
		StubServer.route("feedbackList", req -> list(req, "feedbacks"));
		StubServer.route("errorList", req -> list(req, "errors"));
		StubServer.route("feedbackReaded", req -> readed(req, "feedbacks"));
		StubServer.route("errorReaded", req -> readed(req, "errors"));
		StubServer.route("replyUnread", FeedbackApi::replyUnread);
		StubServer.route("introList", FeedbackApi::introList);
	}

	static Object feedbackSubmit(StubServer.Req req) throws StubServer.ApiError {
		JsonObject member = req.requireMember();
		String content = req.str("content");
		if (content == null || content.trim().isEmpty()) {
			throw new StubServer.ApiError(400, "请输入反馈内容");
		}
		JsonObject item = new JsonObject();
		item.addProperty("id", String.valueOf(Data.nextId("feedback")));
		item.add("member_id", member.get("member_id"));
		item.addProperty("content", content.trim());
		item.addProperty("submit_time", Data.now());
		item.addProperty("status", 0);
		Data.list("feedbacks").add(item);
		return null;
	}

	/** Page curP of the member's own records under key, newest first, as {key: [...], total, curPage}. */
	static Object list(StubServer.Req req, String key) throws StubServer.ApiError {
		List<JsonObject> newestFirst = own(req.requireMember(), key);
		Collections.reverse(newestFirst);
		return SearchApi.page(req, newestFirst, key, true);
	}

	static Object readed(StubServer.Req req, String key) throws StubServer.ApiError {
		for (JsonObject item : own(req.requireMember(), key)) {
			if (replied(item)) {
				item.addProperty("reply_read", true);
			}
		}
		return null;
	}

	/** "0" while a reply to the member's correction reports (errorStatus) or feedback is unread. */
	static Object replyUnread(StubServer.Req req) throws StubServer.ApiError {
		JsonObject member = req.requireMember();
		JsonObject data = new JsonObject();
		data.addProperty("errorStatus", unread(member, "errors") ? "0" : "1");
		data.addProperty("feedbackStatus", unread(member, "feedbacks") ? "0" : "1");
		return data;
	}

	/** The feature introductions, is_read "1" for those this device reported read. */
	static Object introList(StubServer.Req req) {
		JsonArray read = Data.reads(req.str("deviceid"));
		JsonArray intros = new JsonArray();
		for (JsonElement e : Data.list("intros")) {
			JsonObject intro = e.getAsJsonObject().deepCopy();
			intro.addProperty("is_read", read != null && read.contains(intro.get("id")) ? "1" : "0");
			intros.add(intro);
		}
		JsonObject data = new JsonObject();
		data.add("introArticles", intros);
		return data;
	}

	private static List<JsonObject> own(JsonObject member, String key) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		String id = member.get("member_id").getAsString();
		for (JsonElement e : Data.list(key)) {
			JsonElement owner = e.getAsJsonObject().get("member_id");
			if (owner != null && !owner.isJsonNull() && id.equals(owner.getAsString())) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	private static boolean replied(JsonObject item) {
		return item.has("status") && item.get("status").getAsInt() != 0;
	}

	private static boolean unread(JsonObject member, String key) {
		for (JsonObject item : own(member, key)) {
			if (replied(item) && !(item.has("reply_read") && item.get("reply_read").getAsBoolean())) {
				return true;
			}
		}
		return false;
	}
}
