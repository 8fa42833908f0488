package com.TelsaTo.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The bound LoginService: a client registers a remote callback through the binder. */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

	private final RemoteCallback client = new RemoteCallback.Stub() {
		@Override
		public void notifyEvent(long eventType) {
		}
	};

	/** Calls the service as a client in another process does: a transaction with the interface token. */
	private static boolean call(IBinder service, int code, RemoteCallback callback) throws Exception {
		Parcel data = Parcel.obtain(), reply = Parcel.obtain();
		data.writeInterfaceToken("com.TelsaTo.broadcast.IRemoteDaldatorService");
		data.writeStrongBinder(callback.asBinder());
		service.transact(code, data, reply, 0);
		reply.readException();
		boolean result = reply.readInt() == 1;
		data.recycle();
		reply.recycle();
		return result;
	}

	@Test
	public void aBoundClientRegistersAndUnregistersOnce() throws Exception {
		Intent bind = new Intent(RemoteService.BIND_ACTION);
		LoginService service = Robolectric.buildService(LoginService.class, bind).create().get();
		IBinder binder = service.onBind(bind);
		assertTrue(call(binder, 1, client));
		assertEquals(1, service.callbacks.getRegisteredCallbackCount());

		assertTrue(call(binder, 2, client));
		assertFalse("unregistered twice", call(binder, 2, client));
		assertEquals(0, service.callbacks.getRegisteredCallbackCount());
	}

	@Test
	public void otherActionsGetNoBinder() {
		Intent other = new Intent("com.TelsaTo.OTHER");
		LoginService service = Robolectric.buildService(LoginService.class, other).create().get();
		assertNull(service.onBind(other));
	}
}
