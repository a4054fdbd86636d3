/*
 * Builds a JDK dynamic proxy for a listener interface that appends every call, with its arguments,
 * to a shared list.
 */
package com.dradero;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** A Unity listener object (as Unity's AndroidJavaProxy makes one) that records each call. */
public class Recorder {
  public static <T> T of(Class<T> type, final List<String> calls) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
      (proxy, m, args) -> {
        // A call with no arguments records just the name; otherwise it records, e.g.,
        // "onAdError[empty, No Fill]".
        calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
        return null;
      }));
  }
}
