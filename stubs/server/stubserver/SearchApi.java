/*
 * The stand-in server's search and reader calls (see StubServer): the law and judgement searches,
 * the law-article statistics of judgement results, an article with the judgements that cite it,
 * a document's page link, the member's favourites and error reports. Laws (with their articles)
 * and judgements come from the seed's "laws" and "books"; a judgement's "cites" names articles.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SearchApi {

	static void register() {
		StubServer.route("getLaws", SearchApi::getLaws);
		StubServer.route("getBooks", SearchApi::getBooks);
		StubServer.route("getLawByBookId", SearchApi::getLawByBookId);
		StubServer.route("getLawBookByName", SearchApi::getLawBookByName);
		StubServer.route("getLawContentById", req -> contentLink(req, "laws"));
		StubServer.route("getBookContentById", req -> contentLink(req, "books"));
		StubServer.route("addCollect", req -> collect(req, true));
		StubServer.route("cancelCollect", req -> collect(req, false));
		StubServer.route("errorSubmit", SearchApi::errorSubmit);
	}

	/** Laws whose name holds every "name" word, whose articles hold every "content" word, of the "level"s. */
	static Object getLaws(StubServer.Req req) throws StubServer.ApiError {
		JsonObject search = search(req);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : Data.list("laws")) {
			JsonObject law = e.getAsJsonObject();
			StringBuilder text = new StringBuilder();
			for (JsonElement a : law.getAsJsonArray("articles")) {
				text.append(a.getAsJsonObject().get("content").getAsString());
			}
			if (hasAll(law.get("name").getAsString(), search.get("name")) && hasAll(text.toString(), search.get("content"))
					&& (!search.has("level") || search.getAsJsonArray("level").contains(law.get("level")))) {
				found.add(Data.pick(law, Data.LAW_FIELDS));
			}
		}
		return page(req, found, "laws", false);
	}

	static Object getBooks(StubServer.Req req) throws StubServer.ApiError {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject book : books(search(req))) {
			found.add(Data.pick(book, Data.BOOK_FIELDS));
		}
		return page(req, found, "books", false);
	}

	/** The articles the matching judgements cite, with the share of them citing each, most cited first. */
	static Object getLawByBookId(StubServer.Req req) throws StubServer.ApiError {
		List<JsonObject> books = books(search(req));
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (JsonObject book : books) {
			for (JsonElement id : book.getAsJsonArray("cites")) {
				counts.merge(id.getAsString(), 1, Integer::sum);
			}
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(c -> {
			JsonObject[] article = article(c.getKey());
			JsonObject name = new JsonObject();
			name.addProperty("l_name", article[1].get("title").getAsString());
			name.addProperty("f_name", article[0].get("name").getAsString());
			JsonObject item = new JsonObject();
			item.addProperty("l_id", c.getKey());
			item.add("name", name);
			item.addProperty("percent", String.format("%.4f", (double) c.getValue() / books.size()));
			found.add(item);
		});
		return page(req, found, "laws", false);
	}

	/** An article ("name" is its id) with the judgements citing it, narrowed by "search" when given. */
	static Object getLawBookByName(StubServer.Req req) throws StubServer.ApiError {
		JsonObject[] article = article(req.str("name"));
		if (article == null) {
			throw new StubServer.ApiError(404, "没有找到该法条");
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject book : books(search(req))) {
			if (book.getAsJsonArray("cites").contains(article[1].get("id"))) {
				found.add(Data.pick(book, Data.BOOK_FIELDS));
			}
		}
		JsonObject data = page(req, found, "book", true);
		data.addProperty("title", article[0].get("name").getAsString() + " " + article[1].get("title").getAsString());
		data.addProperty("content", "<p>" + article[1].get("content").getAsString() + "</p>");
		return data;
	}

	/** The link of a law's or judgement's page. */
	static Object contentLink(StubServer.Req req, String kind) throws StubServer.ApiError {
		JsonObject doc = Data.find(kind, "id", req.str("id"));
		if (doc == null) {
			throw new StubServer.ApiError(404, "该文档不存在");
		}
		JsonObject data = new JsonObject();
		data.addProperty("content_link", "http://legal-api.example/Public/html/" + kind + "/" + req.str("id") + ".html");
		return data;
	}

	/** Adds or drops the given law_ids or book_ids in the member's favourites (collects.{member_id}). */
	static Object collect(StubServer.Req req, boolean add) throws StubServer.ApiError {
		JsonObject mine = CollectApi.collects(req);
		String key = CollectApi.idsKey(req);
		JsonArray ids = mine.getAsJsonArray(key);
		for (JsonElement id : req.body.getAsJsonArray(key)) {
			if (Data.find(key.equals("law_ids") ? "laws" : "books", "id", id.getAsString()) == null) {
				throw new StubServer.ApiError(404, "该文档不存在");
			}
		}
		for (JsonElement id : req.body.getAsJsonArray(key)) {
			if (add && !ids.contains(id)) {
				ids.add(id);
			} else if (!add) {
				ids.remove(id);
			}
		}
		return null;
	}

	/** Stores a member's error report on a law (type 1) or judgement (type 2), awaiting a reply. */
	static Object errorSubmit(StubServer.Req req) throws StubServer.ApiError {
		JsonObject member = req.requireMember();
		String type = req.str("type"), description = req.str("description"), errorType = req.str("error_type");
		JsonObject doc = "1".equals(type) || "2".equals(type) ? Data.find("1".equals(type) ? "laws" : "books", "id", req.str("article_id")) : null;
		if (doc == null) {
			throw new StubServer.ApiError(404, "该文档不存在");
		}
		if (description == null || description.length() < 6) {
			throw new StubServer.ApiError(400, "问题描述不能少于6个字");
		}
		if (errorType == null || errorType.isEmpty()) {
			throw new StubServer.ApiError(400, "请选择错误类型");
		}
		JsonObject report = new JsonObject();
		report.addProperty("id", Data.nextId("errors"));
		report.add("member_id", member.get("member_id"));
		report.addProperty("type", Integer.parseInt(type));
		report.addProperty("description", description);
		report.addProperty("error_type", errorType);
		report.addProperty("article_id", req.str("article_id"));
		report.add("article_title", doc.get("name"));
		report.addProperty("submit_time", Data.now());
		report.addProperty("status", 0);
		report.addProperty("reply_content", "");
		report.addProperty("reply_time", "");
		Data.list("errors").add(report);
		return null;
	}

	private static JsonObject search(StubServer.Req req) {
		JsonElement s = req.body.get("search");
		return s != null && s.isJsonObject() ? s.getAsJsonObject() : new JsonObject();
	}

	/** The judgements matching a search, newest first. */
	private static List<JsonObject> books(JsonObject search) {
		JsonArray dates = search.has("endDate") ? search.getAsJsonArray("endDate") : null;
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : Data.list("books")) {
			JsonObject b = e.getAsJsonObject();
			String date = b.get("end_date").getAsString();
			boolean match = hasAll(b.get("name").getAsString() + b.get("content").getAsString(), search.get("content"))
					&& (dates == null || date.compareTo(dates.get(0).getAsString()) >= 0 && date.compareTo(dates.get(1).getAsString()) <= 0);
			for (String field : new String[] { "reason", "org", "officers", "referee_content", "lawyer", "word" }) {
				match &= !search.has(field) || b.get(field).getAsString().contains(search.get(field).getAsString().trim());
			}
			for (String field : new String[] { "program", "book_type" }) {
				match &= !search.has(field) || b.get(field).equals(search.get(field));
			}
			if (match) {
				found.add(b);
			}
		}
		found.sort((x, y) -> y.get("end_date").getAsString().compareTo(x.get("end_date").getAsString()));
		return found;
	}

	/** True when text holds every non-blank word of the array (or there is none). */
	private static boolean hasAll(String text, JsonElement words) {
		if (words != null) {
			for (JsonElement w : words.getAsJsonArray()) {
				if (!w.getAsString().trim().isEmpty() && !text.contains(w.getAsString().trim())) {
					return false;
				}
			}
		}
		return true;
	}

	/** {law, article} for an article id, or null. */
	private static JsonObject[] article(String id) {
		for (JsonElement law : Data.list("laws")) {
			for (JsonElement a : law.getAsJsonObject().getAsJsonArray("articles")) {
				if (a.getAsJsonObject().get("id").getAsString().equals(id)) {
					return new JsonObject[] { law.getAsJsonObject(), a.getAsJsonObject() };
				}
			}
		}
		return null;
	}

	/** Page curP (from 1) of pSize items under key, with total and curPage; an empty page is refused unless allowed. */
	static JsonObject page(StubServer.Req req, List<JsonObject> items, String key, boolean emptyOk) throws StubServer.ApiError {
		int curP, pSize;
		try {
			curP = req.str("curP") == null ? 1 : Integer.parseInt(req.str("curP"));
			pSize = req.str("pSize") == null ? 20 : Integer.parseInt(req.str("pSize"));
		} catch (NumberFormatException e) {
			throw new StubServer.ApiError(400, "参数错误");
		}
		if (curP < 1 || pSize < 1) {
			throw new StubServer.ApiError(400, "参数错误");
		}
		int from = (int) Math.min((long) (curP - 1) * pSize, items.size());
		List<JsonObject> rows = items.subList(from, Math.min(from + pSize, items.size()));
		if (rows.isEmpty() && !emptyOk) {
			throw new StubServer.ApiError(404, "没有找到相关结果");
		}
		JsonArray list = new JsonArray();
		rows.forEach(list::add);
		JsonObject data = new JsonObject();
		data.add(key, list);
		data.addProperty("total", items.size());
		data.addProperty("curPage", curP);
		return data;
	}
}
