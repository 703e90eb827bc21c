/*
 * Holds a co delegate that the constructor passes to c.a before storing it; the nested classes are
 * empty.
 */
package com.google.firebase.a;

import com.google.android.gms.internal.co;

public final class a {
  private final co delegate;

  public a(co delegate) {
    com.google.android.gms.common.internal.c.a(delegate);
    this.delegate = delegate;
  }

  public static class c {
  }

  public static class b {
  }

  public static class a_2 {
  }
}
