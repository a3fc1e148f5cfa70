/*
 * Turns a response entity into a String; the charset is fixed at construction and may be null.
 */
package com.eldatro.httpclient.parser.strategy;

import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 将响应内容转换为文本：按给定字符集解码，未给定时用响应声明的字符集
 */
public class StringStrategy implements Strategy {
  private Charset charset;

  public StringStrategy(Charset charset) {
    this.charset = charset;
  }

  public Object getResult(HttpResponse response) throws IOException {
    // With no charset, EntityUtils.toString uses the charset the entity declares and falls back to
    // ISO-8859-1 when none is declared.
    if (charset == null) {
      return EntityUtils.toString(response.getEntity());
    }
    return new String(EntityUtils.toByteArray(response.getEntity()), charset);
  }
}
