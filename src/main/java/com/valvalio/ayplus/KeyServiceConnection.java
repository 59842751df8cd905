/*
 * Receives the binding started by KeyServiceManager.bindKeyService and stores the channel ID it
 * reads in KeyServiceManager.channelId. bindKeyService sets serviceName to the name that bound.
 * That name picks which of the two same-shaped AIDL interfaces wraps the binder.
 */
package com.valvalio.ayplus;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class KeyServiceConnection implements ServiceConnection {
	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {

		// get channel ID
		if (KeyServiceManager.serviceName.equals("com.valvalio.key.IKeyService")) {

			com.valvalio.key.IKeyService keyService = com.valvalio.key.IKeyService.Stub
					.asInterface(service);
			if (keyService != null) {
				try {
					KeyServiceManager.channelId = keyService.getCannelId();
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		} else if (KeyServiceManager.serviceName.equals("com.valvalio.ayplus.key.IKeyService")) {
			com.valvalio.ayplus.key.IKeyService keyService = com.valvalio.ayplus.key.IKeyService.Stub
					.asInterface(service);
			if (keyService != null) {
				try {
					KeyServiceManager.channelId = keyService.getCannelId();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		AYPLUSLog.logError(KeyServiceManager.TAG, "[onServiceConnected] Got ChannelId ="
				+ KeyServiceManager.channelId);

		// Set even when the remote call failed or the binder did not match, so the lookup counts
		// as done and channelId keeps its previous value.
		KeyServiceManager.keyLookupDone = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		AYPLUSLog.logError(KeyServiceManager.TAG, "onServiceDisConnected");

	}

}
