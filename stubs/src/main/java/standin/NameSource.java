// Stand-in for the name source: an HTTP server that answers GET /randomname.php with a new random
// name. The plug-in's JVM reaches it as its HTTP proxy (-Dhttp.proxyHost, -Dhttp.proxyPort).
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

import com.sun.net.httpserver.HttpServer;

public class NameSource {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/** Starts it on this port of 127.0.0.1, or on a free one for 0. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/randomname.php", exchange -> {
			StringBuilder name = new StringBuilder();
			for (int i = ThreadLocalRandom.current().nextInt(3, 17); i > 0; i--) {
				name.append(LETTERS.charAt(ThreadLocalRandom.current().nextInt(LETTERS.length())));
			}
			byte[] body = (name + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}
}
