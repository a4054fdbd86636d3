/*
 * Used by BannerBase as a lazy factory so its view is built on the UI thread.
 */
package com.dradero.tlplib.fns;

/** A function of no arguments that gives an A (the 1 counts the type parameter). */
public interface Fn1<A> {
  A run();
}
