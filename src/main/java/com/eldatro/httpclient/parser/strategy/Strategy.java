/*
 * Turns the raw HttpResponse into the object that StrategyResponseHander returns and Parser.parse
 * then receives.
 */
package com.eldatro.httpclient.parser.strategy;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/**
 * 获取处理结果
 * 
 */
public interface Strategy {
  public Object getResult(HttpResponse response)
      throws ClientProtocolException, IOException;
}
