package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's servers: a small HTTP store on 127.0.0.1. PUT stores the body under
 * its path; any other method answers what is stored there, or 404.
 * Run: java stubs/server/StubServer.java PORT
 */
public class StubServer implements HttpHandler {
	public final Map<String, byte[]> store = new ConcurrentHashMap<String, byte[]>();

	public static HttpServer start(int port, StubServer stub) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", stub);
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = store.get(path);
		if ("PUT".equals(exchange.getRequestMethod())) {
			store.put(path, exchange.getRequestBody().readAllBytes());
			body = new byte[0];
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new StubServer());
	}
}
