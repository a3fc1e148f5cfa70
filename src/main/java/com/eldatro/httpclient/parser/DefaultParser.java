/*
 * Returns the response text unchanged, as read by a StringStrategy in the configured charset.
 */
package com.eldatro.httpclient.parser;

import com.eldatro.httpclient.parser.strategy.Strategy;
import com.eldatro.httpclient.parser.strategy.StringStrategy;

/**
 * 内部不进行解析，直接返回响应文本
 */
public class DefaultParser extends AbstractParser{
  public Strategy getStrategy(){
    return new StringStrategy(charset());
  }
  
  public String parse(String responseBody) {
    return responseBody;
  }

  /**
   * Casts the handler result, so it must be a String.
   */
  @Override
  public Object parse(Object responseBody) throws ParseException {
    return parse((String)responseBody);
  }
}
