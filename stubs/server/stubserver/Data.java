/*
 * The stand-in server's data (see StubServer): the seed, and what the app's calls add to it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

public class Data {

	private static JsonObject db;

	/** Loads the seed afresh, dropping what calls added. */
	public static void reset() {
		// under the lock the calls run under, so a late call of the last test sees the old data or the new
		synchronized (StubServer.class) {
			load();
		}
	}

	private static void load() {
		try {
			db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.DIR + "seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** All the data, for the server's calls and a test's own changes. */
	public static JsonObject db() {
		return db;
	}

	/** The array under key, made when absent. */
	static JsonArray list(String key) {
		if (!db.has(key)) {
			db.add(key, new JsonArray());
		}
		return db.getAsJsonArray(key);
	}

	/** The object under key, made when absent. */
	static JsonObject map(String key) {
		if (!db.has(key)) {
			db.add(key, new JsonObject());
		}
		return db.getAsJsonObject(key);
	}

	/** What a law and a judgement show in a list. */
	static final String[] LAW_FIELDS = { "id", "name", "unit", "e_date", "level", "word" };
	static final String[] BOOK_FIELDS = { "id", "name", "org", "end_date", "word" };

	/** A new object with just these fields of from. */
	static JsonObject pick(JsonObject from, String... fields) {
		JsonObject to = new JsonObject();
		for (String f : fields) {
			to.add(f, from.get(f));
		}
		return to;
	}

	/** The ids of the notices and feature introductions the device read, or null. */
	static JsonArray reads(String deviceid) {
		return map("introReads").getAsJsonArray(String.valueOf(deviceid));
	}

	/** The time now, as records show it. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** The first item of the array under key whose field equals value, or null. */
	static JsonObject find(String key, String field, String value) {
		if (value == null) {
			return null;
		}
		for (JsonElement e : list(key)) {
			JsonElement v = e.getAsJsonObject().get(field);
			if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject member(String memberId) {
		return find("members", "member_id", memberId);
	}

	/** A paying member: not over the limit, and the end date not passed. */
	static boolean isVip(JsonObject member) {
		if (member == null || member.get("over_limit").getAsInt() != 0) {
			return false;
		}
		String end = member.get("tc_end_format").getAsString();
		return !end.isEmpty() && !LocalDate.parse(end).isBefore(LocalDate.now());
	}

	/** The next number for a kind of record, from 1000 up. */
	static int nextId(String kind) {
		JsonObject ids = map("nextIds");
		int id = ids.has(kind) ? ids.get(kind).getAsInt() : 1000;
		ids.addProperty(kind, id + 1);
		return id;
	}
}
