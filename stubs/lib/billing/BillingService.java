/*
 * Stand-in for the payment service that the membership buy step hands a package to. That outside
 * billing service is not rebuilt: this one takes no money and answers unpaid, on the main thread,
 * as the service would answer once the user left its pay screen. Only a test's own call to
 * setAnswerPaidForTest makes it answer paid.
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class BillingService {

	/** The service's answer: whether the order was paid. */
	public interface OnPayResult {
		void onPayResult(boolean paid);
	}

	private static boolean answerPaid;

	private BillingService() {
	}

	/** For a test's own use: the answer every later payment gets. */
	public static void setAnswerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/** Asks to pay amount (yuan) for the order; the answer reaches result on the main thread. */
	public static void pay(Activity activity, String orderId, String subject, double amount, final OnPayResult result) {
		final boolean paid = answerPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				result.onPayResult(paid);
			}
		});
	}
}
