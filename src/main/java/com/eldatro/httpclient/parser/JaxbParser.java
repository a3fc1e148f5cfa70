/*
 * Unmarshals XML response text with JAXB into the class given as this parser's type argument.
 */
package com.eldatro.httpclient.parser;

import com.eldatro.httpclient.parser.strategy.Strategy;
import com.eldatro.httpclient.parser.strategy.StringStrategy;

import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/**
 * <p>构造方法中从泛型父类自动检测目标类型</p> 通过JAXB将XML响应转换为目标类型
 */
public class JaxbParser<T> extends AbstractParser {
  private Class targetClass;
  
  /**
   * Reads the type argument from the runtime class's generic superclass, so it must be created as
   * a subclass, e.g. new JaxbParser<Order>(){}; a plain new JaxbParser<Order>() has superclass
   * AbstractParser, which is not a ParameterizedType, and the cast throws ClassCastException.
   */
  public JaxbParser(){
    Type superClass = getClass().getGenericSuperclass();
    targetClass = (Class)((ParameterizedType) superClass).getActualTypeArguments()[0];
  }
  
  public Strategy getStrategy() {
    return new StringStrategy(charset());
  }

  /**
   * A new JAXBContext is built on every call; any failure, including a null body, is wrapped in
   * ParseException.
   */
  public Object parse(String responseBody) throws ParseException{
    try{
      JAXBContext jaxbContext = JAXBContext.newInstance(targetClass);
      Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
      return unmarshaller.unmarshal(new StringReader(responseBody));
    } catch (Exception e) {
      throw new ParseException(e);
    }  
  }
  
  @Override
  public Object parse(Object responseBody) throws ParseException {
    return parse((String)responseBody);
  }
}
