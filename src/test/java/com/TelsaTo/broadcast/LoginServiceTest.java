package com.TelsaTo.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The bound LoginService: a client registers a remote callback through the binder and is called back. */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

	private final List<Long> events = new ArrayList<Long>();
	private final RemoteCallback client = new RemoteCallback.Stub() {
		@Override
		public void notifyEvent(long time) {
			events.add(time);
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
	public void boundClientIsRegisteredAndCalledBack() throws Exception {
		Intent bind = new Intent(RemoteService.BIND_ACTION);
		LoginService service = Robolectric.buildService(LoginService.class, bind).create().get();
		IBinder binder = service.onBind(bind);
		assertTrue(call(binder, 1, client));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue("no call back", events.size() >= 1);

		assertTrue(call(binder, 2, client));
		int seen = events.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("called after unregister", seen, events.size());
	}

	@Test
	public void otherActionsGetNoBinder() {
		Intent other = new Intent("com.TelsaTo.OTHER");
		LoginService service = Robolectric.buildService(LoginService.class, other).create().get();
		assertNull(service.onBind(other));
	}
}
