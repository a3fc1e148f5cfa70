/*
 * Holds the charset shared by the concrete parsers, leaving parse and getStrategy to subclasses.
 */
package com.eldatro.httpclient.parser;

import com.eldatro.httpclient.parser.strategy.Strategy;

import java.nio.charset.Charset;

/**
 * 协议的响应内容的具体处理
 */
public abstract class AbstractParser implements Parser {
  private Charset charset;

  public Charset charset() {
    return charset;
  }
  
  /**
   * Charset.forName rejects null or unknown names, so an invalid name throws here.
   */
  public void setCharset(String charset) {
    this.charset = Charset.forName(charset);
  }
  
  public abstract Object parse(Object responseBody) throws ParseException;
  
  public abstract Strategy getStrategy();
}
