/*
 * Pairs the Strategy that reads the response with parse, which converts that strategy's result.
 */
package com.eldatro.httpclient.parser;

import com.eldatro.httpclient.parser.strategy.Strategy;

import java.nio.charset.Charset;

/**
 * 选择一种合适的响应内容处理策略
 */
public interface Parser {
  public Charset charset();

  public Strategy getStrategy();

  public Object parse(Object handlerResult) throws ParseException;
}
