/*
 * Stand-in for the app's file server (the list and the ringtones): a static HTTP server on
 * 127.0.0.1 that serves stubs/files (or the folder named by the property stubs.fileserver.root)
 * by path, with every https address routed to it. One server serves the whole run, since the JVM
 * takes a stream handler factory only once.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.file.Files;

public class FileServer {

	private static final String PORT = "stubs.fileserver.port";

	public static synchronized void start() throws IOException {
		if (System.getProperty(PORT) != null)
			return;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(System.getProperty("stubs.fileserver.root", "stubs/files"), exchange.getRequestURI().getPath());
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			}
		});
		server.start();
		System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
		URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
			@Override
			public URLStreamHandler createURLStreamHandler(String protocol) {
				if (!"https".equals(protocol))
					return null;
				return new URLStreamHandler() {
					@Override
					protected URLConnection openConnection(URL url) throws IOException {
						return new URL("http", "127.0.0.1", Integer.getInteger(PORT), url.getFile()).openConnection();
					}
				};
			}
		});
	}
}
