/*
 * The stand-in server's membership calls (see StubServer): the packages on sale, and the student
 * discount and promotion applications, each with its photos, recorded for the member who sends it.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;

class MemberApi {

	static void register() {
		StubServer.route("openMemberInfo", MemberApi::openMemberInfo);
		StubServer.route("studentApply", MemberApi::studentApply);
		StubServer.route("recommendApply", MemberApi::recommendApply);
	}

	/** The seed's packages: id, title, orig_price, pref_price, limit_length. */
	static Object openMemberInfo(StubServer.Req req) {
		JsonObject data = new JsonObject();
		data.add("taocans", Data.list("memberPackages"));
		return data;
	}

	/** A student discount application: ID card and student card photos. */
	static Object studentApply(StubServer.Req req) throws StubServer.ApiError {
		return apply(req, "studentApplies", "请上传身份证和学生证照片", "id_card_image", "student_card_image");
	}

	/** A promotion application: the student card photo. */
	static Object recommendApply(StubServer.Req req) throws StubServer.ApiError {
		return apply(req, "recommendApplies", "请上传学生证照片", "recommend_img");
	}

	/** Records an application of kind for the logged-in member once every named photo is there; its id and status. */
	private static Object apply(StubServer.Req req, String kind, String missing, String... images) throws StubServer.ApiError {
		JsonObject member = req.requireMember();
		JsonObject application = new JsonObject();
		application.addProperty("id", Data.nextId(kind));
		application.add("member_id", member.get("member_id"));
		for (String key : images) {
			String image = req.str(key);
			try {
				if (image == null || Base64.getDecoder().decode(image).length == 0) {
					throw new StubServer.ApiError(400, missing);
				}
			} catch (IllegalArgumentException e) {
				throw new StubServer.ApiError(400, missing);
			}
			application.addProperty(key, image);
		}
		application.addProperty("status", 0);
		Data.list(kind).add(application);
		JsonObject data = new JsonObject();
		data.add("id", application.get("id"));
		data.add("status", application.get("status"));
		return data;
	}
}
