/*
 * Returns a view produced by the creator reached through the inherited c lookup, converting
 * binders with Stub.asInterface. When any step throws, it builds an a_2 view from the context and
 * size instead.
 */
package com.google.android.gms.plus.a;

import android.content.Context;
import android.os.IBinder;
import android.view.View;

import com.google.android.gms.b.c;
import com.google.android.gms.plus.a_2;

public final class b extends c {

  private static final b instance = new b();

  private b() {
    super("com.google.android.gms.plus.plusone.PlusOneButtonCreatorImpl");
  }

  public static View a(Context context, int size, int annotation, String packageName,
      int options) {
    View ret = null;
    try {
      // A null package name is turned into an exception so that it takes the same fallback path.
      if (packageName == null) {
        throw new NullPointerException();
      }
      ret = (View) com.google.android.gms.b.b.a(((com.google.android.gms.plus.a.a) instance.a(context))
          .a(com.google.android.gms.b.b.a(context), size, annotation, packageName, options));
    } catch (Exception e) {
      ret = new a_2(context, size);
    }
    return ret;
  }

  @Override
  protected Object a(IBinder binder) {
    return b(binder);
  }

  protected com.google.android.gms.plus.a.a b(IBinder binder) {
    return com.google.android.gms.plus.a.a.Stub.asInterface(binder);
  }
}
