/*
 * Base class for the tests: JUnit starts a new server before each test and stops it after, and
 * subclasses register answers with answer before calling it. The request fields are overwritten by
 * each handled request, so a test sees only the latest one.
 */
package com.eldatro.httpclient;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;

/**
 * 测试用的本机HTTP服务：按路径给出预设的响应，并记录最后一次请求
 */
public abstract class LocalServer {
  protected HttpServer server;
  protected String base;
  protected Headers requestHeaders;
  protected String requestQuery;
  protected String requestBody;

  @Before
  public void startServer() throws IOException {
    // Port 0 lets the system choose a free port; base is then built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // A cached thread pool lets handlers run at the same time, which the blocking redirect test
    // needs.
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  /** headers: name, value, name, value ... */
  protected void answer(String path, int status, byte[] body, String... headers) {
    server.createContext(path, exchange -> {
      requestHeaders = exchange.getRequestHeaders();
      requestQuery = exchange.getRequestURI().getRawQuery();
      // ISO-8859-1 maps every byte to one char, so the body is kept byte for byte whatever its
      // encoding.
      requestBody = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
      for (int i = 0; i < headers.length; i += 2) {
        exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
      }
      // -1 tells HttpServer there is no body, as for the empty redirect answers; otherwise the
      // exact length is sent.
      exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
  }
}
