/*
 * Passes the raw response bytes through unchanged; its strategy is built without the charset.
 */
package com.eldatro.httpclient.parser;

import com.eldatro.httpclient.parser.strategy.InputStreamStrategy;
import com.eldatro.httpclient.parser.strategy.Strategy;

/**
 * 用于处理二进制网络内容，直接返回响应的字节数组
 */
public class InputStreamParser extends AbstractParser {
  public InputStreamParser() {

  }

  public Strategy getStrategy() {
    return new InputStreamStrategy();
  }

  public byte[] parse(byte[] responseBody) {
    return responseBody;
  }

  /**
   * The handler result must be a byte[], as the cast requires.
   */
  @Override
  public Object parse(Object responseBody) throws ParseException {
    return parse((byte[])responseBody);
  }
}
