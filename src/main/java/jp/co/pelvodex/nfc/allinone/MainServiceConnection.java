/*
 * Keeps the proxy for the bound remote service in the static MainActivity.adHelper2 while
 * connected and refreshes nfcReader once it arrives. On disconnect the field is cleared, so code
 * that reads it must allow for null.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import app.service.remote.aidl.binder.RemoteServiceStub;

class MainServiceConnection implements ServiceConnection {
    final MainActivity activity;

    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        MainActivity.adHelper2 = RemoteServiceStub.asInterface(service);
        // Runs after adHelper2 has been set.
        MainActivity.nfcReader.refresh();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        MainActivity.adHelper2 = null;
    }
}
