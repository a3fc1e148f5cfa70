/*
 * Sends form-encoded or multipart POST and query-string GET requests through one pooled Apache
 * client, and hands each response to a Parser. Every public get/post overload ends in parseResult,
 * which runs the request with a response handler built from the parser's Strategy and then passes
 * that handler's result to parser.parse. The String overloads use a DefaultParser and cast its
 * result, so they return the body text. All calls on an instance share the client and the
 * cookie-holding context set up in the constructor.
 */
package com.eldatro.httpclient;

import com.eldatro.httpclient.parser.DefaultParser;
import com.eldatro.httpclient.parser.Parser;
import com.eldatro.httpclient.response.StrategyResponseHander;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 负责协议的实际通信
 */
public class HttpClient {
  private static final Log log = LogFactory.getLog(HttpClient.class);

  /**
   * Built once per instance by buildClient and used for every request; its connection pool is
   * sized there.
   */
  private org.apache.http.client.HttpClient client;
  /**
   * One context holds one cookie store; every request runs in a child context of it, so cookies set
   * by a response are sent on later calls from this instance.
   */
  private HttpContext context;

  public HttpClient() {
    this(null);
  }

  /**
   * A null strategy lets buildClient read one from httpClient.properties, falling back to
   * DefaultRedirectStrategy.
   */
  public HttpClient(RedirectStrategy redirectStrategy) {
    client = buildClient(redirectStrategy);
    context = new BasicHttpContext();
    CookieStore store = new BasicCookieStore();
    context.setAttribute(ClientContext.COOKIE_STORE, store);
  }

  private org.apache.http.client.HttpClient buildClient(
      RedirectStrategy redirectStrategy) {
    // Pool limits default to 20 per route and 20 in total; they change only when the properties
    // file is read, which happens only for a null redirectStrategy.
    int defaultMaxPerRoute = 20;
    int maxTotal = 20;
    if (redirectStrategy == null) {
      // A missing resource leaves in null, so prop.load fails; that, a bad or absent class name,
      // or a non-numeric limit is caught below and only logged. The strategy is assigned before
      // the limits are parsed, so a loaded strategy is kept even if a limit fails, and any limit
      // not yet parsed keeps its default.
      try (InputStream in = getClass().getResourceAsStream("/httpClient.properties")) {
        Properties prop = new Properties();
        prop.load(in);
        String strategyClassName = prop.getProperty("redirectStrategy");
        redirectStrategy = (RedirectStrategy) Class.forName(strategyClassName).newInstance();

        defaultMaxPerRoute = Integer.parseInt(prop
            .getProperty("defaultMaxPerRoute"));
        maxTotal = Integer.parseInt(prop.getProperty("maxTotal"));
      } catch (Exception e) {
        log.warn(e.getMessage(), e);
      }
    }
    // Reached with null when loading failed, so the client always gets a strategy.
    if (redirectStrategy == null) {
      redirectStrategy = new DefaultRedirectStrategy();
    }

    PoolingClientConnectionManager connectionManager = new PoolingClientConnectionManager();
    connectionManager.setDefaultMaxPerRoute(defaultMaxPerRoute);
    connectionManager.setMaxTotal(maxTotal);
    DefaultHttpClient client = new DefaultHttpClient(connectionManager);

    client.setRedirectStrategy(redirectStrategy);

    return client;
  }

  /**
   * Uses a DefaultParser whose charset was never set, so its charset() is null.
   */
  public String post(String uri, Map parameters) throws IOException {
    return (String) post(uri, parameters, new DefaultParser());
  }

  /**
   * charsetStr goes to Charset.forName through setCharset, so an unknown name fails before any
   * request is sent.
   */
  public String post(String uri, Map parameters, String charsetStr)
      throws IOException {
    DefaultParser parser = new DefaultParser();
    parser.setCharset(charsetStr);
    return (String) post(uri, parameters, parser);
  }

  public Object post(String uri, Map parameters, Parser parser)
      throws IOException {
    return post(uri, parameters, null, parser);
  }

  /**
   * Entries with null values are dropped from both maps; keys must be Strings and file values
   * Files, as the casts require.
   */
  public Object post(String uri, Map parameters, Map files, Parser parser)
      throws IOException {
    HttpPost httpPost = new HttpPost(uri);
    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    if (parameters != null) {
      for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
        Entry entry = (Entry) it.next();
        if (entry.getValue() != null) {
          nvps.add(new BasicNameValuePair((String) entry.getKey(),
              (String) entry.getValue()));
        }
      }
    }

    // Any non-empty files map switches the whole body to multipart, with each parameter sent as a
    // text part in the parser's charset; otherwise the parameters go as a url-encoded form in
    // UTF-8, whatever the parser's charset.
    if (files != null && files.size() > 0) {
      MultipartEntity multipartEntity = new MultipartEntity();

      for (Iterator it = files.entrySet().iterator(); it.hasNext();) {
        Entry entry = (Entry) it.next();
        if (entry.getValue() != null) {
          multipartEntity.addPart((String) entry.getKey(),
              new FileBody((File) entry.getValue()));
        }
      }

      for (Iterator<NameValuePair> it = nvps.iterator(); it.hasNext();) {
        NameValuePair nvp = it.next();
        if (nvp.getValue() != null) {
          multipartEntity.addPart(
              nvp.getName(),
              new StringBody(nvp.getValue(), parser.charset()));
        }
      }

      httpPost.setEntity(multipartEntity);
    } else {
      httpPost.setEntity(new UrlEncodedFormEntity(nvps, Consts.UTF_8));
    }

    return parseResult(httpPost, parser);
  }

  private Object parseResult(HttpUriRequest httpUriRequest, Parser parser)
      throws ClientProtocolException, IOException {
    // 每次请求用自己的子上下文（cookie store仍从context取得），多线程同时请求互不干扰。
    // 子上下文也会读到context中经getContext()直接请求留下的重定向地址，先清除，
    // 否则再次到达同一地址会被当作循环重定向
    context.removeAttribute(DefaultRedirectStrategy.REDIRECT_LOCATIONS);
    Object httpResponse = client.execute(httpUriRequest,
        new StrategyResponseHander(parser.getStrategy()), new BasicHttpContext(context));
    // parse receives whatever the strategy returned, so a parser's getStrategy and parse must
    // agree on that type; DefaultParser, for instance, casts it to String.
    return parser.parse(httpResponse);
  }

  public String get(String uri, Map parameters) throws IOException {
    return (String) get(uri, parameters, new DefaultParser());
  }

  public String get(String uri, Map parameters, String charsetStr)
      throws IOException {
    DefaultParser parser = new DefaultParser();
    parser.setCharset(charsetStr);
    return (String) get(uri, parameters, parser);
  }

  public Object get(String uri, Map parameters, Parser parser)
      throws IOException {
    // Unlike post, entries with null values are not skipped here.
    List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    if (parameters != null) {
      for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
        Entry entry = (Entry) it.next();
        nvps.add(new BasicNameValuePair((String) entry.getKey(),
            (String) entry.getValue()));
      }
    }

    // Encodes pairs as name=value joined by &, e.g. {q: "a b"} gives q=a+b; the ? is appended even
    // with no parameters, giving uri + "?".
    String paramText = URLEncodedUtils.format(nvps, parser.charset());
    HttpGet httpGet = new HttpGet(uri + "?" + paramText);

    return parseResult(httpGet, parser);
  }

  /**
   * Requests sent on this client directly bypass the parser pipeline, and share cookies only if
   * getContext() is passed along.
   */
  public org.apache.http.client.HttpClient getClient() {
    return client;
  }

  /**
   * Passing this context to getClient().execute shares cookies with get/post; redirect locations
   * it collects are cleared at the start of the next parseResult.
   */
  public HttpContext getContext() {
    return context;
  }
  
  /**
   * Posts a sample login form and prints the response body.
   */
  public static void main(String[] args) throws IOException{
      HttpClient hc = new HttpClient();
      Map params = new HashMap();
      params.put("j_username", "admin");
      params.put("j_password", "password");
      // 登录地址可由系统属性loginUri指定
      String uri = System.getProperty("loginUri", "http://203.0.113.10:8080/obd-web/doLogin");
      System.out.println(hc.post(uri,params));
      
  }
}
