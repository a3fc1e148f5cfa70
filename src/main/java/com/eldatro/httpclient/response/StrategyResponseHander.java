/*
 * Adapts a Strategy to Apache's ResponseHandler so client.execute returns the strategy's result;
 * execute releases the connection after handleResponse returns, so the strategy must read the
 * entity here.
 */
package com.eldatro.httpclient.response;

import com.eldatro.httpclient.parser.strategy.Strategy;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class StrategyResponseHander implements ResponseHandler {
  private Strategy strategy;

  public StrategyResponseHander(Strategy strategy) {
    this.strategy = strategy;
  }

  public Object handleResponse(HttpResponse response)
      throws ClientProtocolException, IOException {
    return strategy.getResult(response);
  }
}
