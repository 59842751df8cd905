/*
 * Exposes one remote call, getCannelId, over Android Binder IPC. The serving side extends Stub and
 * implements getCannelId. A client passes the IBinder it received to Stub.asInterface. That
 * returns the stub itself when it lives in the same process, or a KeyServiceProxy that marshals
 * the call into parcels otherwise. Stub and proxy depend on the same descriptor string and
 * transaction code 1, so those must stay in step.
 */
package com.valvalio.ayplus.key;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface to a remote Key Service.
 */
public interface IKeyService extends IInterface {
    
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IKeyService {
        
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            attachInterface(this, "com.valvalio.ayplus.key.IKeyService");
        }
        
        /**
         * Cast an IBinder object into an IKeyService interface, generating
         * a proxy if needed.
         */
        public static IKeyService asInterface(IBinder obj) {
            if ((obj==null)) {
                return null;
            }
            // queryLocalInterface returns the object registered by attachInterface only in the
            // stub's own process, so a same-process caller skips parceling entirely.
            IInterface iin = obj.queryLocalInterface("com.valvalio.ayplus.key.IKeyService");
            if (((iin!=null)&&(iin instanceof IKeyService))) {
                return ((IKeyService)iin);
            }
            return new KeyServiceProxy(obj);
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.valvalio.ayplus.key.IKeyService");
                    return true;
                }
                // getCannelId
                case 1:
                {
                    // Throws SecurityException if the incoming parcel does not begin with the
                    // descriptor token that the proxy writes with writeInterfaceToken.
                    data.enforceInterface("com.valvalio.ayplus.key.IKeyService");
                    java.lang.String _result = this.getCannelId();
                    // The no-exception marker must precede the string, because the proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Any other code, including unknown ones, falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
         
        private static final class KeyServiceProxy implements IKeyService {
            
            KeyServiceProxy(IBinder remote) {
                mBinder = remote;
            }
            
            public IBinder asBinder() {
                return mBinder;
            }
            
            public java.lang.String getCannelId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.valvalio.ayplus.key.IKeyService");
                    // Flag 0 makes the call synchronous: it blocks until the stub's onTransact has
                    // filled _reply.
                    mBinder.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            private IBinder mBinder;
        }
    }
    
    public java.lang.String getCannelId() throws RemoteException;
}
