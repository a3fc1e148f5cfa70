/*
 * Reads the whole response entity into a byte array, so binary answers reach the caller unchanged.
 */
package com.eldatro.httpclient.parser.strategy;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 读取响应内容的字节数组
 */
public class InputStreamStrategy implements Strategy {
  public Object getResult(HttpResponse response) throws IOException {
    return EntityUtils.toByteArray(response.getEntity());
  }
}
