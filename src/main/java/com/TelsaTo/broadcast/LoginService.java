/*
 * Bound service that lets clients register RemoteCallback objects through the RemoteService
 * binder, which it hands out only for the RemoteService.BIND_ACTION intent action. Registered
 * callbacks live in a RemoteCallbackList, which drops entries whose client process dies. A handler
 * message with id 1 is queued on create and removed on destroy.
 */
package com.TelsaTo.broadcast;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;

public class LoginService extends Service {

	final RemoteCallbackList<RemoteCallback> callbacks = new RemoteCallbackList<RemoteCallback>();
	
	private final RemoteService.Stub binder = new RemoteService.Stub(){

		@Override
		public boolean unregister(RemoteCallback cb) {
			// Null callbacks are refused with false instead of being passed to the list.
			if(cb != null)
				return callbacks.unregister(cb);
			
			return false;
		}

		@Override
		public boolean register(RemoteCallback cb) {
			if(cb != null)
				return callbacks.register(cb);
			
			return false;
		}
		
	};
	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int id = msg.what;
			return false;
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		
		if(RemoteService.BIND_ACTION.equals(intent.getAction()))
			return binder;
		
		return null;
	}
	
	@Override
	public void onCreate() {
		handler.sendEmptyMessage(1);
		
		super.onCreate();
	}
	
	@Override
    public void onDestroy() {
		
		handler.removeMessages(1);
		
		super.onDestroy();
		
    }
	
}
