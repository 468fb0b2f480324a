/*
 * The stand-in server's favourites calls of the main screen (see StubServer): a member's
 * favourites as laws and judgements, and their order. They live where addCollect and
 * cancelCollect (SearchApi) keep them: collects.{member_id}.law_ids and book_ids, in order.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;

class CollectApi {

	static void register() {
		StubServer.route("getCollect", CollectApi::getCollect);
		StubServer.route("updateCollect", CollectApi::updateCollect);
	}

	/** The member's favourite laws and judgements, in the member's order. */
	static Object getCollect(StubServer.Req req) throws StubServer.ApiError {
		JsonObject mine = collects(req);
		JsonObject data = new JsonObject();
		data.add("laws", items(mine.getAsJsonArray("law_ids"), "laws", Data.LAW_FIELDS));
		data.add("books", items(mine.getAsJsonArray("book_ids"), "books", Data.BOOK_FIELDS));
		return data;
	}

	/** Puts the member's favourite laws (law_ids) or judgements (book_ids) in the order given. */
	static Object updateCollect(StubServer.Req req) throws StubServer.ApiError {
		JsonObject mine = collects(req);
		String key = idsKey(req);
		JsonArray order = req.body.getAsJsonArray(key);
		JsonArray ids = mine.getAsJsonArray(key);
		if (order.size() != ids.size() || !new HashSet<JsonElement>(ids.asList()).equals(new HashSet<JsonElement>(order.asList()))) {
			throw new StubServer.ApiError(409, "收藏已变化，请刷新后重试");
		}
		mine.add(key, order.deepCopy());
		return null;
	}

	/** The member's favourites, made empty when the member has none yet. */
	static JsonObject collects(StubServer.Req req) throws StubServer.ApiError {
		String member = req.requireMember().get("member_id").getAsString();
		JsonObject collects = Data.map("collects");
		if (!collects.has(member)) {
			JsonObject mine = new JsonObject();
			mine.add("law_ids", new JsonArray());
			mine.add("book_ids", new JsonArray());
			collects.add(member, mine);
		}
		return collects.getAsJsonObject(member);
	}

	/** "law_ids" or "book_ids", whichever list the body gives. */
	static String idsKey(StubServer.Req req) throws StubServer.ApiError {
		String key = req.body.has("law_ids") ? "law_ids" : "book_ids";
		if (!req.body.has(key) || !req.body.get(key).isJsonArray()) {
			throw new StubServer.ApiError(400, "缺少参数");
		}
		return key;
	}

	private static JsonArray items(JsonArray ids, String kind, String... fields) {
		JsonArray items = new JsonArray();
		for (JsonElement id : ids) {
			JsonObject doc = Data.find(kind, "id", id.getAsString());
			if (doc != null) {
				items.add(Data.pick(doc, fields));
			}
		}
		return items;
	}
}
