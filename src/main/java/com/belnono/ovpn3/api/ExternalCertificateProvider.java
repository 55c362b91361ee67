/*
 * Declares a Binder interface for asking another process to sign data with a named certificate,
 * plus a client Proxy that turns each call into a Parcel transaction. Each Proxy method writes the
 * interface token, the certificate string and the data bytes in that order. It then sends them
 * under a fixed transaction code, rethrows any exception the remote side reported, and reads back
 * the signed bytes. The remote side must read arguments in the same order and use the same codes.
 */
package com.belnono.ovpn3.api;

import android.os.Bundle;
import android.os.RemoteException;

import util.Strings;

/**
 * Interface to sign data with a certain certificate
 */
public interface ExternalCertificateProvider extends android.os.IInterface {

    /**
     * Sends the data to the remote provider for signing.
     */
    public byte[] signData(java.lang.String certificate, byte[] data) throws android.os.RemoteException;

    /**
     * Sends the data and options to the remote provider for signing.
     */
    public byte[] signWithOptions(java.lang.String certificate, byte[] data, Bundle options) throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements ExternalCertificateProvider {
        /**
         * The interface token written at the start of each request; caller and implementer must
         * use the same string.
         */
        public static final java.lang.String DESCRIPTOR = Strings.decode("", "");

        public static class Proxy implements ExternalCertificateProvider {
            /**
             * The remote Binder every call is sent through; asBinder returns it unchanged.
             */
            public android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public byte[] signData(java.lang.String certificate, byte[] data)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(Strings.decode("", ""));
                    _data.writeString(certificate);
                    _data.writeByteArray(data);
                    // Flag 0 makes the call synchronous, so transact blocks until the remote side
                    // has written its reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_signData, _data, _reply, 0);
                    if (!_status) {
                        String descriptor = Stub.DESCRIPTOR;
                    }
                    // Rethrows an exception written by the remote side before the result is read,
                    // so a failed call never returns a partial array.
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    // Both parcels come from a shared pool and are returned in finally, even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] signWithOptions(String certificate, byte[] data, Bundle options) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(Strings.decode("", ""));
                    _data.writeString(certificate);
                    _data.writeByteArray(data);
                    // Writes a 1 or 0 presence marker before the Bundle so the reader knows
                    // whether a Bundle follows; null options send only the 0.
                    if (options != null) {
                        _data.writeInt(1);
                        options.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_signWithOptions, _data, _reply, 0);
                    if (!_status) {
                        String descriptor = Stub.DESCRIPTOR;
                    }
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }


        /**
         * These codes select the method on the remote side and must equal the values the
         * implementing process expects.
         */
        static final int TRANSACTION_signData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_signWithOptions = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }
}
