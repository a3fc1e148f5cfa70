/*
 * Tests HttpClient end to end against the local server from LocalServer. Each test registers
 * canned answers, makes one or more calls, then checks what the call returned or what the server
 * recorded (headers, raw query, body). JUnit builds a new test instance per method, so each test
 * gets its own client field and no cookies carry over between tests.
 */
package com.eldatro.httpclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldatro.httpclient.parser.DefaultParser;
import com.eldatro.httpclient.parser.InputStreamParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.junit.Test;

public class HttpClientTest extends LocalServer {
  private HttpClient client = new HttpClient();

  @Test
  public void postSendsUtf8FormWithoutNullValues() throws Exception {
    answer("/form", 200, "ok".getBytes());
    Map params = new HashMap();
    params.put("name", "张三");
    // A null value is added to show it is left out of the encoded form.
    params.put("skip", null);
    assertEquals("ok", client.post(base + "/form", params));
    assertTrue(requestHeaders.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
    // Exact comparison: the body must hold only the name pair, percent-encoded as UTF-8, so the
    // null entry was dropped and no '&' appears.
    assertEquals("name=" + URLEncoder.encode("张三", "UTF-8"), requestBody);
  }

  @Test
  public void postWithFilesSendsMultipart() throws Exception {
    answer("/upload", 200, "done".getBytes());
    File file = File.createTempFile("upload", ".txt");
    file.deleteOnExit();
    Files.write(file.toPath(), "file-content".getBytes());
    Map params = new HashMap();
    params.put("note", "hi");
    Map files = new HashMap();
    files.put("doc", file);
    assertEquals("done", client.post(base + "/upload", params, files, new DefaultParser()));
    assertTrue(requestHeaders.getFirst("Content-Type").startsWith("multipart/form-data"));
    // The file part carries the File's own name as filename; LocalServer reads the body as
    // ISO-8859-1, so this ASCII text matches byte for byte.
    assertTrue(requestBody.contains("name=\"doc\"; filename=\"" + file.getName() + "\""));
    assertTrue(requestBody.contains("file-content"));
    // (?s) lets .* cross line breaks; the blank CRLF line ends the part headers, so the text
    // part's value must be exactly hi.
    assertTrue(requestBody.matches("(?s).*name=\"note\".*\r\n\r\nhi\r\n.*"));
  }

  @Test
  public void getEncodesQueryAndDecodesAnswerWithGivenCharset() throws Exception {
    // The body is GBK bytes but the Content-Type names no charset, so only the GBK argument to get
    // decodes it to the expected text.
    answer("/search", 200, "你好".getBytes("GBK"), "Content-Type", "text/plain");
    Map params = new HashMap();
    params.put("q", "中文");
    assertEquals("你好", client.get(base + "/search", params, "GBK"));
    // requestQuery is the raw query, so this shows the same charset is used to percent-encode the
    // parameters.
    assertEquals("q=" + URLEncoder.encode("中文", "GBK"), requestQuery);
  }

  @Test
  public void getWithInputStreamParserReturnsBytes() throws Exception {
    // Zero, negative bytes and CR/LF are included because any text decoding or line handling would
    // alter them.
    byte[] data = {0, -1, 10, 13, 127, -128};
    answer("/bin", 200, data, "Content-Type", "application/octet-stream");
    assertArrayEquals(data, (byte[]) client.get(base + "/bin", null, new InputStreamParser()));
  }

  @Test
  public void cookieIsSentOnNextCall() throws Exception {
    answer("/set", 200, "set".getBytes(), "Set-Cookie", "sid=abc; Path=/");
    answer("/check", 200, "check".getBytes());
    client.get(base + "/set", null);
    client.get(base + "/check", null);
    // The cookie from the first answer is sent with the second request, so the client keeps
    // cookies across calls.
    assertTrue(requestHeaders.getFirst("Cookie").contains("sid=abc"));
  }

  @Test
  public void settingsComeFromProperties() {
    // The cast assumes getClient hands back a DefaultHttpClient; the pool limits 3 and 7 and the
    // lax redirect strategy are what the default constructor is expected to set up.
    DefaultHttpClient raw = (DefaultHttpClient) client.getClient();
    assertTrue(raw.getRedirectStrategy() instanceof LaxRedirectStrategy);
    PoolingClientConnectionManager pool = (PoolingClientConnectionManager) raw.getConnectionManager();
    assertEquals(3, pool.getDefaultMaxPerRoute());
    assertEquals(7, pool.getMaxTotal());
  }

  @Test
  public void mainPostsLoginAndPrintsAnswer() throws Exception {
    answer("/obd-web/doLogin", 200, "welcome admin".getBytes());
    // The test points main at the local server through the loginUri system property.
    System.setProperty("loginUri", base + "/obd-web/doLogin");
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Standard output is captured to read what main prints; the finally block restores it so later
    // tests print normally.
    System.setOut(new PrintStream(printed));
    try {
      HttpClient.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    assertTrue(requestBody.contains("j_username=admin"));
    assertTrue(requestBody.contains("j_password=password"));
    assertEquals("welcome admin", printed.toString().trim());
  }
}
