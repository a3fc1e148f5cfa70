/*
 * Maps JSON response text with Jackson onto the class given as this parser's type argument.
 */
package com.eldatro.httpclient.parser;

import com.eldatro.httpclient.parser.strategy.Strategy;
import com.eldatro.httpclient.parser.strategy.StringStrategy;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 将JSON的格式转换目标类型<br>
 * <p>构造方法中从泛型父类自动检测目标类型</p>
 */
public class JsonParser<T> extends AbstractParser {
  
  private Class targetClass;
  
  /**
   * Same subclass precondition as JaxbParser: the runtime class's generic superclass must carry
   * the type argument.
   */
  public JsonParser(){
    Type superClass = getClass().getGenericSuperclass();
    targetClass = (Class)((ParameterizedType) superClass).getActualTypeArguments()[0];
  }
  
  public Strategy getStrategy() {
    return new StringStrategy(charset());
  }

  /**
   * Any Jackson or mapping error is rethrown as ParseException.
   */
  public Object parse(String responseBody) throws ParseException {
    try{
      ObjectMapper mapper = new ObjectMapper(); 
      return mapper.readValue(responseBody,targetClass);
    }catch (Exception e) {
      throw new ParseException(e);
    }
  }
  
  @Override
  public Object parse(Object responseBody) throws ParseException {
    return parse((String)responseBody);
  }
}
