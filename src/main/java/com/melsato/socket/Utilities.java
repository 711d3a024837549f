/*
 * Reports the local machine's host name, canonical host name and IP address as strings, each
 * looked up afresh through InetAddress.getLocalHost on every call.
 */
package com.melsato.socket;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Misc utilities
 */
public class Utilities {
  /*
   * Get host name. 
   */
  public static String getHostName() throws UnknownHostException {
    InetAddress addr = InetAddress.getLocalHost();
    return addr.getHostName();
  }

  /*
   * Get canonical host name. 
   */
  public static String getCanonicalHostName() throws UnknownHostException {
    InetAddress addr = InetAddress.getLocalHost();
    // The canonical name is a best-effort fully qualified name, so it can differ from getHostName.
    return addr.getCanonicalHostName();
  }

  /*
   * Get IP address. 
   */
  public static String getHostAddress() throws UnknownHostException {
    InetAddress addr = InetAddress.getLocalHost();
    return addr.getHostAddress();
  }
}
