/*
 * Stand-in for the scene server that SceneXMLReader fetches scenes from, which can't be had here. It
 * answers HTTP GET and PUT (the scene request, whose body lists the <category> filter, and the scene-list
 * request, whose body is a <listID>) on any path with the scene XML file named when it starts, read
 * afresh for each request. It keeps the last request's body but filters nothing by it. It listens on
 * the loopback address only.
 *
 * Start: java -cp target/classes server.SceneServer <scene-file.xml> [port]   (port 0 or none: a free one)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SceneServer {

	private final HttpServer server;
	private final File sceneFile;
	private volatile String lastRequestBody;

	public SceneServer(File sceneFile, int port) throws IOException {
		this.sceneFile = sceneFile;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	/** The address to give SceneXMLReader, e.g. http://127.0.0.1:8080/scenes. */
	public String getUrl(String path) {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + path;
	}

	/** The body of the last request, e.g. <category>History</category>, or null before the first. */
	public String getLastRequestBody() {
		return lastRequestBody;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			// every request gets the same scene file, whatever its body
			lastRequestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (!method.equals("GET") && !method.equals("PUT")) {
				exchange.getResponseHeaders().set("Allow", "GET, PUT");
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			byte[] xml;
			try {
				xml = Files.readAllBytes(sceneFile.toPath());
			} catch (IOException e) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, xml.length);
			OutputStream out = exchange.getResponseBody();
			out.write(xml);
			out.close();
		} finally {
			exchange.close();
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java -cp target/classes server.SceneServer <scene-file.xml> [port]");
			System.exit(2);
		}
		SceneServer server = new SceneServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Serving " + args[0] + " at " + server.getUrl("/"));
	}
}
