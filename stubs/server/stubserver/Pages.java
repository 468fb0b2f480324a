/*
 * The stand-in server's pages and images (see StubServer): files under pages/, by path.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

class Pages {

	static byte[] get(String host, String path) throws IOException {
		if (path.contains("..")) {
			return null;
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
