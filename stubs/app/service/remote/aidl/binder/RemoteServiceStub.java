/*
 * STAND-IN (not part of the app) for the in-app billing service's AIDL stub (renamed
 * app.service.remote.aidl.binder.RemoteServiceStub; Google Play In-app Billing v3). Only what the
 * app calls: asInterface(IBinder) (MainServiceConnection) and Service.getBuyIntent
 * (LicenseViewActivity). There is no store here: the service ALWAYS answers unpaid, i.e.
 * getBuyIntent returns RESPONSE_CODE 3 (billing unavailable) and no BUY_INTENT, so no purchase
 * can start and nothing is granted.
 */
package app.service.remote.aidl.binder;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public final class RemoteServiceStub {
	/** The store's answer when billing cannot be used (no store account, no service). */
	static final int RESPONSE_BILLING_UNAVAILABLE = 3;

	private RemoteServiceStub() {
	}

	/** The billing service's interface, as far as the app calls it. */
	public interface Service extends IInterface {
		Bundle getBuyIntent(int apiVersion, String packageName, String productId, String type,
				String developerPayload) throws RemoteException;
	}

	/** Wraps the binder of a bound billing service; null for no binder, as AIDL stubs do. */
	public static Service asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		return new UnpaidService(binder);
	}

	/** The only service there is: it never sells. */
	private static final class UnpaidService implements Service {
		private final IBinder binder;

		UnpaidService(IBinder binder) {
			this.binder = binder;
		}

		@Override
		public IBinder asBinder() {
			return binder;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String productId, String type,
				String developerPayload) throws RemoteException {
			if (!binder.isBinderAlive()) {
				throw new DeadObjectException();
			}
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", RESPONSE_BILLING_UNAVAILABLE);
			return answer;
		}
	}
}
