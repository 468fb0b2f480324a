/*
 * The stand-in server's pages and images (see StubServer): files under pages/, by path, and the
 * files that calls stored (Data's "files": path to base64).
 */
package stubserver;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

class Pages {

	static byte[] get(String path) throws IOException {
		if (path.contains("..")) {
			return null;
		}
		JsonElement stored = Data.map("files").get(path);
		if (stored != null) {
			return Base64.getDecoder().decode(stored.getAsString());
		}
		File file = new File(StubServer.DIR + "pages" + path);
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	static String type(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		return path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
	}
}
