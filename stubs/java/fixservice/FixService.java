/*
 * Stand-in for the fix service (a game's server, not rebuilt here): a small HTTP server on 127.0.0.1
 * that serves an XML file of restore records at /Service/fixiap_ggp.xml, read anew for each request.
 * The game reaches it through the JDK's proxy settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * Start: java stubs/java/fixservice/FixService.java PORT [FILE, default stubs/fixiap_ggp.xml]
 */
package fixservice;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FixService {

	/* the server, not started yet */
	public static HttpServer create(int port, File file) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/Service/fixiap_ggp.xml", exchange -> {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		return server;
	}

	public static void main(String[] args) throws IOException {
		File file = new File(args.length > 1 ? args[1] : "stubs/fixiap_ggp.xml");
		HttpServer server = create(Integer.parseInt(args[0]), file);
		server.start();
		System.out.println("fix service on 127.0.0.1:" + server.getAddress().getPort() + " serving " + file);
	}
}
