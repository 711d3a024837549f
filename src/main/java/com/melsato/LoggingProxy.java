/*
 * Wraps a target in a dynamic proxy that implements each non-sealed interface declared by the
 * target's class or any superclass. Every call through the proxy, including equals, hashCode and
 * toString, is logged at info level with the method name and arguments. The call is then invoked
 * reflectively on the target, and the target's own exception is rethrown unwrapped.
 */
package com.melsato;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * A dynamic proxy over all the interfaces of its target that logs each call, then passes it on.
 */
public class LoggingProxy implements InvocationHandler {
  private final Object target;
  private final Log log;

  private LoggingProxy(final Object target, final Log log) {
    this.target = target;
    this.log = log;
  }

  @SuppressWarnings("unchecked")
  public static <T> T newInstance(final Object target, final Log log) {
    // The LinkedHashSet drops an interface declared again by a superclass and keeps declaration
    // order, with subclass interfaces first.
    final Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
    for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
      for (final Class<?> type : clazz.getInterfaces()) {
        if (!isSealed(type)) {
          interfaces.add(type);
        }
      }
    }
    // The proxy is defined in LoggingProxy's class loader, so every interface must be visible
    // there, or Proxy throws IllegalArgumentException. Because of the unchecked cast, asking for a
    // T the proxy does not implement fails only at the caller.
    return (T) Proxy.newProxyInstance(LoggingProxy.class.getClassLoader(), interfaces.toArray(new Class<?>[0]),
        new LoggingProxy(target, log));
  }

  /**
   * A sealed interface (Java 17 on) can't be proxied; before Java 17 there are none.
   */
  private static boolean isSealed(final Class<?> type) {
    try {
      // Class.isSealed is called reflectively because it does not exist before Java 17; there the
      // NoSuchMethodException is caught and false is returned.
      return (Boolean) Class.class.getMethod("isSealed").invoke(type);
    } catch (Exception e) {
      return false;
    }
  }

  public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
    // Example: get("a") logs "get[a]", and a call with no arguments logs "size()", since args is
    // null then.
    log.info(method.getName() + (args == null ? "()" : Arrays.asList(args).toString()));
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      // Unwrapping the cause lets callers see the target's exception, not
      // InvocationTargetException.
      throw e.getCause();
    }
  }
}
