/*
 * The stand-in server's calls that every screen rests on (see StubServer): the version, the
 * counts with the rate table and the notice, the membership check, and a read notice.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

class BaseApi {

	static void register() {
		StubServer.route("checkUpdate", BaseApi::checkUpdate);
		StubServer.route("count", BaseApi::count);
		StubServer.route("isVip", BaseApi::isVip);
		StubServer.route("introReaded", BaseApi::introReaded);
	}

	/** The seed's version; update_type 0 unless it is newer than curVersion. */
	static Object checkUpdate(StubServer.Req req) {
		JsonObject version = Data.db().getAsJsonObject("version").deepCopy();
		String current = req.str("curVersion");
		if (current == null || compare(version.get("version").getAsString(), current) <= 0) {
			version.addProperty("update_type", 0);
			version.addProperty("description", "现在已是最新版本");
		}
		return version;
	}

	/** Compares dotted version numbers. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0;
			int q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	/** A version part's leading digits; none count as 0. */
	private static int number(String part) {
		String digits = part.replaceAll("^(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** The law and judgement counts, the rate table, and the newest notice unless this device read it. */
	static Object count(StubServer.Req req) {
		JsonObject data = new JsonObject();
		data.addProperty("lawCount", String.valueOf(Data.list("laws").size()));
		data.addProperty("bookCount", String.valueOf(Data.list("books").size()));
		data.add("rates", Data.db().get("rates"));
		JsonObject notice = Data.db().getAsJsonObject("notice");
		JsonArray read = Data.reads(req.str("deviceid"));
		boolean seen = read != null && read.contains(notice.get("id"));
		data.add("newNotice", seen ? new JsonPrimitive("") : notice);
		return data;
	}

	static Object isVip(StubServer.Req req) throws StubServer.ApiError {
		JsonObject member = req.requireMember();
		if (!Data.isVip(member)) {
			throw new StubServer.ApiError(403, "您还不是会员，请开通会员");
		}
		return null;
	}

	/** Records that the device read a notice or feature introduction (a form POST). */
	static Object introReaded(StubServer.Req req) throws StubServer.ApiError {
		String device = req.str("deviceid"), id = req.str("id");
		if (device == null || id == null) {
			throw new StubServer.ApiError(400, "缺少参数");
		}
		JsonObject reads = Data.map("introReads");
		if (!reads.has(device)) {
			reads.add(device, new JsonArray());
		}
		JsonArray ids = reads.getAsJsonArray(device);
		if (!ids.contains(new JsonPrimitive(id))) {
			ids.add(id);
		}
		return null;
	}
}
