// Stand-in for the Instamojo library's InstamojoPay: no payment page and no money. start() always
// reports a failed (cancelled) payment to the listener, unless a test has called
// setTestPaid(true); then it reports success with a response shaped like the library's
// "status=success:orderId=...:txnId=...:paymentId=...:token=...". The listener is called on the
// main thread after start() returns.
package instamojo.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class InstamojoPay extends BroadcastReceiver {

    private static final int CODE_CANCELLED = 4;

    private static volatile boolean sTestPaid;

    // Test hook: true makes the next payments succeed; the default is false (not paid).
    public static void setTestPaid(boolean paid) {
        sTestPaid = paid;
    }

    public void start(Activity activity, JSONObject payment, final InstapayListener listener) {
        final boolean paid = sTestPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    String id = UUID.randomUUID().toString().replace("-", "");
                    listener.onSuccess("status=success:orderId=" + id.substring(0, 12)
                            + ":txnId=" + id.substring(12, 24) + ":paymentId=MOJO" + id.substring(24)
                            + ":token=" + UUID.randomUUID());
                } else {
                    listener.onFailure(CODE_CANCELLED, "Payment cancelled");
                }
            }
        });
    }

    // The real library hears back from its payment screen through this broadcast; here start()
    // answers directly, so there is nothing to do.
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
