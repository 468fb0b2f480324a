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
import java.time.LocalDate;

public class Data {

	private static JsonObject db;

	/** Loads the seed afresh, dropping what calls added. */
	public static synchronized void reset() {
		try {
			db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.DIR + "seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** All the data, for the server's calls and a test's own changes. */
	public static synchronized JsonObject db() {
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

	/** The next number for a kind of record, counting from the seed's largest. */
	static int nextId(String kind) {
		JsonObject ids = map("nextIds");
		int id = ids.has(kind) ? ids.get(kind).getAsInt() : 1000;
		ids.addProperty(kind, id + 1);
		return id;
	}
}
