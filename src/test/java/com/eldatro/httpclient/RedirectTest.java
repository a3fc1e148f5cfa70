/*
 * Tests redirect handling. Most tests use RedirectNotSupportStrategy, which follows a redirect
 * only when its target path is in an allowed set; a refusal surfaces as ClientProtocolException
 * wrapping RedirectException. Routes are registered before each test, and the last two tests swap
 * in DefaultRedirectStrategy to check that repeated and overlapping calls on one client each reach
 * the target.
 */
package com.eldatro.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eldatro.httpclient.strategy.RedirectNotSupportStrategy;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectException;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.junit.Before;
import org.junit.Test;

public class RedirectTest extends LocalServer {
  /**
   * Only redirects to /target and /a/b may be followed.
   */
  private RedirectNotSupportStrategy strategy = new RedirectNotSupportStrategy(new HashSet(Arrays.asList("/target", "/a/b")));
  private HttpClient client = new HttpClient(strategy);

  @Before
  public void routes() {
    answer("/target", 200, "target".getBytes());
    answer("/go", 302, new byte[0], "Location", "/target");
    answer("/other", 200, "other".getBytes());
    answer("/bad", 302, new byte[0], "Location", "/other");
    answer("/a/b", 200, "ab".getBytes());
    // The Location carries a ;jsessionid path parameter, and the test expects it to count as /a/b.
    answer("/param", 302, new byte[0], "Location", "/a/b;jsessionid=1");
  }

  private void assertRefused(String path) throws IOException {
    try {
      client.get(base + path, null);
      fail();
    } catch (ClientProtocolException e) {
      // Compares the cause's exact class, so a subclass of RedirectException would fail here.
      assertEquals(RedirectException.class, e.getCause().getClass());
    }
  }

  @Test
  public void onlyListedPathsAreFollowed() throws IOException {
    assertEquals("target", client.get(base + "/go", null));
    assertRefused("/bad");
    assertEquals("ab", client.get(base + "/param", null));
  }

  @Test
  public void tempExcludeUrlAllowsOnlyNextRedirect() throws IOException {
    // Allows /other for one redirect only: the second request to /bad is refused again.
    strategy.addTempExcludeUrl("/other");
    assertEquals("other", client.get(base + "/bad", null));
    assertRefused("/bad");
  }

  @Test
  public void repeatedRedirectToSamePlaceSucceeds() throws IOException {
    // Replaces the client field, so the allow-list strategy plays no part in this test.
    client = new HttpClient(new DefaultRedirectStrategy());
    assertEquals("target", client.get(base + "/go", null));
    assertEquals("target", client.get(base + "/go", null));
  }

  @Test
  public void concurrentCallsRecordTheirOwnRedirects() throws Exception {
    client = new HttpClient(new DefaultRedirectStrategy());
    CountDownLatch arrived = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    // The /wait handler blocks until release, so its redirect is answered only after the /go call
    // on this thread has finished.
    server.createContext("/wait", exchange -> {
      arrived.countDown();
      try {
        release.await();
      } catch (InterruptedException e) {
      }
      exchange.getResponseHeaders().add("Location", "/target");
      exchange.sendResponseHeaders(302, -1);
      exchange.close();
    });
    FutureTask<Object> waiting = new FutureTask<Object>(() -> client.get(base + "/wait", null));
    new Thread(waiting).start();
    // Waiting here makes sure the background request is in flight before /go starts, so the two
    // calls overlap.
    arrived.await();
    assertEquals("target", client.get(base + "/go", null));
    release.countDown();
    assertEquals("target", waiting.get());
  }
}
