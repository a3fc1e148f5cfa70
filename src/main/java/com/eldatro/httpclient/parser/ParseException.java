/*
 * Wraps parser failures so they propagate through IOException-declared methods.
 */
package com.eldatro.httpclient.parser;

import java.io.IOException;

public class ParseException extends IOException{
  public ParseException(Throwable e){
    super(e);
  }
}
