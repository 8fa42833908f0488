/*
 * Binder interface through which clients register and unregister RemoteCallback objects. Stub
 * decodes transaction 1 as register and 2 as unregister. Each reads the callback binder, converts
 * it with RemoteCallback.Stub.asInterface, and writes the boolean result as 1 or 0 after an empty
 * exception header.
 */
package com.TelsaTo.broadcast;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteService extends IInterface {

	public static abstract class Stub extends Binder implements RemoteService{

		public Stub(){
			attachInterface(this, "com.TelsaTo.broadcast.IRemoteDaldatorService");
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code){

			case 1:
				data.enforceInterface("com.TelsaTo.broadcast.IRemoteDaldatorService");
				// A null binder becomes a null callback here, and LoginService's implementation
				// then returns false.
				boolean bb = register(RemoteCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(bb? 1 : 0);
				
				return true;
			case 2:
				data.enforceInterface("com.TelsaTo.broadcast.IRemoteDaldatorService");
				boolean b = unregister(RemoteCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(b? 1 : 0);
				
				return true;
			case INTERFACE_TRANSACTION:
				reply.writeString("com.TelsaTo.broadcast.IRemoteDaldatorService");
				return true;
			}
			
			return super.onTransact(code, data, reply, flags);
		}
	}
	
	/**
	 * Register a callback
	 * @param cb
	 * @return boolean result
	 */
	public boolean register(RemoteCallback cb);
	
	/**
	 * Unregister a callback
	 * @param cb
	 * @return boolean result
	 */
	public boolean unregister(RemoteCallback cb);
	
	/**
	 * Intent action that LoginService.onBind checks before handing out this binder.
	 */
	public static final String BIND_ACTION = "intent.keyu.service";
}
