// Stands in for the notification server (tests and the start only): answers ?badge=N with the
// folder's N.json, read anew each time, or 404; this JVM's https URLs go to it.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public class NotificationServer {

	private static final String PORT = "notification.server.port";

	public static HttpServer start(File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Self/GetNotification", exchange -> {
			String badge = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^badge=", "");
			File file = new File(folder, badge + ".json");
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The JVM takes one factory: a later start only moves the port that it reads.
		if (System.getProperty(PORT) == null) {
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					return new URL("http", "127.0.0.1", Integer.getInteger(PORT), url.getFile()).openConnection();
				}
			});
		}
		System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
