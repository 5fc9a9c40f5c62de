/*
 * STAND-IN for the HTTP sign-in service of the lightweight managers. It answers GET /auth with
 * XML: an authtoken element derived from the user when the username and password of the query
 * match a line of stubs/data/users.txt (or $STUB_DATA/users.txt), an exception element otherwise.
 * Run it by hand with: java stubs/auth/AuthServer.java PORT
 */
package auth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/auth", AuthServer::authenticate);
		server.start();
		return server;
	}

	private static void authenticate(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
		}
		String user = query.get("username");
		String xml = isUser(user, query.get("password"))
				? "<auth><authtoken>" + UUID.nameUUIDFromBytes(("token:" + user).getBytes(StandardCharsets.UTF_8)) + "</authtoken></auth>"
				: "<auth><exception>Wrong user name or password</exception></auth>";
		byte[] body = xml.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static boolean isUser(String user, String password) throws IOException {
		String folder = System.getenv("STUB_DATA");
		for (String line : Files.readAllLines(Paths.get(folder == null || folder.isEmpty() ? "stubs/data" : folder, "users.txt"))) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2 && fields[0].equals(user) && fields[1].equals(password)) {
				return true;
			}
		}
		return false;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("AuthServer listening on 127.0.0.1:" + args[0]);
	}
}
