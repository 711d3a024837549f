/*
 * Builds a CharSequence proxy over a string with a named log, then calls length and charAt through
 * it.
 */
package com.melsato;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggingProxyExample {

  public static void main(String[] argv) {
    Log log = LogFactory.getLog("StringLog");
    String s = new String("foobar");
    CharSequence loggingS = LoggingProxy.newInstance(s, log);
    for (int i = 0; i < loggingS.length(); i++) {
      // The returned char is discarded; only the call is made.
      loggingS.charAt(i);
    }
  }
}
