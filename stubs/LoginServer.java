// Stand-in for the web application's login address (POST /obd-web/doLogin), so that
// HttpClient.main has a server to talk to on this machine. Not the real application.
// Start: java stubs/LoginServer.java [port user password]   (defaults: 8080 admin password)
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Binds an HTTP server to the loopback address only, and its one handler parses the URL-encoded
 * body, answering 200 with a session cookie only for a POST whose j_username and j_password match,
 * else 401.
 */
public class LoginServer {
  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    String user = args.length > 1 ? args[1] : "admin";
    String password = args.length > 2 ? args[2] : "password";
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/obd-web/doLogin", exchange -> {
      Map<String, String> form = new HashMap<>();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      for (String pair : body.split("&")) {
        String[] kv = pair.split("=", 2);
        if (kv.length == 2) {
          form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
      }
      boolean ok = "POST".equals(exchange.getRequestMethod())
          && user.equals(form.get("j_username")) && password.equals(form.get("j_password"));
      String answer = ok ? "Welcome, " + user : "Login failed";
      if (ok) {
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + Long.toHexString(System.nanoTime()) + "; Path=/obd-web");
      }
      byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
      exchange.sendResponseHeaders(ok ? 200 : 401, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    System.out.println("LoginServer on http://127.0.0.1:" + port + "/obd-web/doLogin");
  }
}
