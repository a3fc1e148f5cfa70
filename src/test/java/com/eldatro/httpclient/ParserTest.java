/*
 * Checks that the JSON and JAXB parsers turn a canned answer into the requested type, and that an
 * answer that cannot be mapped fails with ParseException.
 */
package com.eldatro.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eldatro.httpclient.parser.JaxbParser;
import com.eldatro.httpclient.parser.JsonParser;
import com.eldatro.httpclient.parser.ParseException;

import java.io.IOException;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Test;

public class ParserTest extends LocalServer {
  public static class User {
    public String name;
    public int age;
  }

  @XmlRootElement(name = "order")
  public static class Order {
    public int id;
    public String item;
  }

  private HttpClient client = new HttpClient();

  @Test
  public void jsonParserMapsAnswerToType() throws IOException {
    answer("/user", 200, "{\"name\":\"Tom\",\"age\":3}".getBytes(), "Content-Type", "application/json");
    // The empty anonymous subclass records User as the type argument of its generic superclass,
    // which a plain new JsonParser<User>() would not keep at runtime.
    User user = (User) client.get(base + "/user", null, new JsonParser<User>() {});
    assertEquals("Tom", user.name);
    assertEquals(3, user.age);
  }

  @Test
  public void jaxbParserUnmarshalsAnswer() throws IOException {
    answer("/order", 200, "<order><id>7</id><item>pen</item></order>".getBytes(), "Content-Type", "application/xml");
    // Uses post with null parameters to show the parser works for POST answers as well.
    Order order = (Order) client.post(base + "/order", null, new JaxbParser<Order>() {});
    assertEquals(7, order.id);
    assertEquals("pen", order.item);
  }

  @Test
  public void answerThatDoesNotMapIsParseException() throws IOException {
    // Truncated JSON, cut off after the colon, so mapping to User cannot succeed.
    answer("/user", 200, "{\"name\":".getBytes());
    try {
      client.get(base + "/user", null, new JsonParser<User>() {});
      fail();
    } catch (ParseException expected) {
    }
  }
}
