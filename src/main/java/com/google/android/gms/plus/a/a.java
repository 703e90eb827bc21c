/*
 * Defines a Binder interface, identified by the descriptor string shown, with two overloads of a.
 * Each overload takes a wrapped binder, two ints and a package name, plus either an int or a
 * String, and returns another wrapped binder. Proxy writes the arguments into a Parcel and sends
 * them with transaction code 1 or 2. Stub.onTransact on the receiving side reads the same fields
 * in the same order and calls the local implementation. Both sides must keep the codes and field
 * order identical, because nothing else in the parcel identifies the arguments.
 */
package com.google.android.gms.plus.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface a extends IInterface {

  public static abstract class Stub extends Binder implements a {

    /**
     * Client-side implementation used when the binder belongs to another process. Flags are 0, so
     * each call blocks in transact until the reply arrives.
     */
    private static class Proxy implements a {

      private IBinder remote;

      Proxy(IBinder binder) {
        this.remote = binder;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public com.google.android.gms.b.a a(com.google.android.gms.b.a wrapper, int size, int annotation,
          String packageName, int options) throws RemoteException {
        com.google.android.gms.b.a result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.google.android.gms.plus.internal.IPlusOneButtonCreator");
          // A null wrapper is written as a null binder rather than causing an exception here.
          data.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
          data.writeInt(size);
          data.writeInt(annotation);
          data.writeString(packageName);
          data.writeInt(options);
          // Code 1 selects the overload that ends in an int; onTransact reads size, annotation,
          // packageName and options in exactly this order.
          remote.transact(1, data, reply, 0);
          // Rethrows here any exception the remote side wrote into the reply; it has to run before
          // the result binder is read.
          reply.readException();
          result = com.google.android.gms.b.a.a_2.a(reply.readStrongBinder());
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public com.google.android.gms.b.a a(com.google.android.gms.b.a wrapper, int size, int annotation,
          String packageName, String url) throws RemoteException {
        com.google.android.gms.b.a result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.google.android.gms.plus.internal.IPlusOneButtonCreator");
          data.writeStrongBinder(wrapper != null ? wrapper.asBinder() : null);
          data.writeInt(size);
          data.writeInt(annotation);
          data.writeString(packageName);
          data.writeString(url);
          // Code 2 selects the String overload, so the receiver reads the last field as a String
          // instead of an int.
          remote.transact(2, data, reply, 0);
          reply.readException();
          result = com.google.android.gms.b.a.a_2.a(reply.readStrongBinder());
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }

    /**
     * Returns null for a null binder. A binder from this process that already implements a is cast
     * and returned, so calls skip marshalling; any other binder is wrapped in a Proxy.
     */
    public static a asInterface(IBinder obj) {
      a ret = null;
      if (obj == null) {
        ret = null;
      } else {
        IInterface iin = obj
            .queryLocalInterface("com.google.android.gms.plus.internal.IPlusOneButtonCreator");
        if ((iin == null) || (!(iin instanceof a))) {
          ret = new Proxy(obj);
        } else {
          ret = (a) iin;
        }
      }
      return ret;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      boolean ret = true;
      switch (code) {
      // Replies with the descriptor string so a caller can check which interface this binder
      // implements.
      case 1598968902:
        reply.writeString("com.google.android.gms.plus.internal.IPlusOneButtonCreator");
        break;
      case 1: {
        // Rejects the call if the parcel carries a different interface token.
        data.enforceInterface("com.google.android.gms.plus.internal.IPlusOneButtonCreator");
        com.google.android.gms.b.a wrapper = com.google.android.gms.b.a.a_2.a(data.readStrongBinder());
        int size = data.readInt();
        int annotation = data.readInt();
        String packageName = data.readString();
        int options = data.readInt();
        com.google.android.gms.b.a result = a(wrapper, size, annotation, packageName, options);
        // Success is written before the result, so the proxy's readException passes and its
        // readStrongBinder finds the binder next.
        reply.writeNoException();
        reply.writeStrongBinder(result != null ? result.asBinder() : null);
        break;
      }
      case 2: {
        data.enforceInterface("com.google.android.gms.plus.internal.IPlusOneButtonCreator");
        com.google.android.gms.b.a wrapper = com.google.android.gms.b.a.a_2.a(data.readStrongBinder());
        int size = data.readInt();
        int annotation = data.readInt();
        String packageName = data.readString();
        String url = data.readString();
        com.google.android.gms.b.a result = a(wrapper, size, annotation, packageName, url);
        reply.writeNoException();
        reply.writeStrongBinder(result != null ? result.asBinder() : null);
        break;
      }
      default:
        // Unknown codes go to Binder's default handling, and its return value is passed back.
        ret = super.onTransact(code, data, reply, flags);
      }
      return ret;
    }
  }

  com.google.android.gms.b.a a(com.google.android.gms.b.a context, int size, int annotation,
      String packageName, int options) throws RemoteException;

  com.google.android.gms.b.a a(com.google.android.gms.b.a context, int size, int annotation,
      String packageName, String url) throws RemoteException;
}
