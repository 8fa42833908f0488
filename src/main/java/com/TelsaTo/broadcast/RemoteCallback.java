/*
 * Binder interface for a one-way event callback that carries a single long. Stub is the receiving
 * side: it unpacks transaction 1 and calls notifyEvent. asInterface gives callers either the local
 * object or a Proxy that writes the same transaction. Both sides must use the same descriptor
 * string in the interface token, or enforceInterface rejects the call.
 */
package com.TelsaTo.broadcast;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteCallback extends IInterface {
	
	// Binder 객체-stub 기반 클래스
	public static abstract class Stub extends Binder implements RemoteCallback{

		public Stub()
		{
			// Registering the descriptor lets queryLocalInterface return this object to callers in
			// the same process.
			attachInterface(this, "com.TelsaTo.broadcast.IRemoteDaldatorServiceCallback");
			
		}
		
		/**
         * Cast an IBinder object into an RemoteCallback interface,
         * generating a proxy if needed.
         */
		public static RemoteCallback asInterface(IBinder obj)
		{
			// AIDL 인터페이스 타입으로 캐스트한다.
			if((obj == null)){
				return null;
			}
			
			IInterface iin = obj.queryLocalInterface("com.TelsaTo.broadcast.IRemoteDaldatorServiceCallback");
			
			// 타입이 다르면 바인더 프락시를 액세스하고 동일하면 객체를 직접 리턴한다.
			if(((iin!=null) && (iin instanceof RemoteCallback))){
				
				return (RemoteCallback)iin;
			}
			
			// A binder from another process, or one without a matching local interface, is wrapped
			// so that calls become transactions.
			return new Proxy(obj);
		}
		
        public static RemoteCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }
        
        @Override
		public IBinder asBinder() {
			
			return this;
		}
        
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code)
			{
			case INTERFACE_TRANSACTION:
				reply.writeString("com.TelsaTo.broadcast.IRemoteDaldatorServiceCallback");
				return true;
			case 1:
				data.enforceInterface("com.TelsaTo.broadcast.IRemoteDaldatorServiceCallback");
				// Reads the long in the order the Proxy wrote it, right after the interface token.
				long time = data.readLong();
				
				notifyEvent(time);
				
				return true;
			}
			
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements RemoteCallback{
			
			// 바인더 객체를 가지고 있어야 한다.
			private IBinder remote;
			
			@SuppressWarnings("unused")
			public static RemoteCallback defaultImpl;
			
			Proxy(IBinder _remote)
			{
				remote = _remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void notifyEvent(long time) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					
					data.writeInterfaceToken("com.TelsaTo.broadcast.IRemoteDaldatorServiceCallback");
					data.writeLong(time);
					
					// Flag 1 makes the call one-way, so no reply parcel is passed and the caller
					// does not wait for the receiver.
					boolean _status = remote.transact(1,data, null, 1);
					
					if((!_status && Stub.getDefaultImpl() != null)){
						Stub.getDefaultImpl().notifyEvent(time);
						return;
					}
				}finally{
					data.recycle();
				}
				
			}
			
		}
		
	}
	
	public void notifyEvent(long time) throws RemoteException;
}
