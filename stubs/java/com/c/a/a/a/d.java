// Stand-in for the in-app billing helper: a store that answers, on the main looper, that nothing is paid.
package com.c.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The billing client. Every answer is posted to the main looper. A purchase succeeds, and the
 * inventory owns a sku, only if a test recorded that sku with {@link #recordPurchase}.
 */
public class d {

    /** Skus that tests recorded as bought. */
    private static final Set<String> PURCHASES = new CopyOnWriteArraySet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public d(Context context, String base64Key) {
    }

    /** For tests only: makes the stand-in store treat sku as bought. */
    public static void recordPurchase(String sku) {
        PURCHASES.add(sku);
    }

    /** For tests only: forgets every recorded purchase. */
    public static void clearPurchases() {
        PURCHASES.clear();
    }

    /** Starts setup; the listener hears success. */
    public void a(final i listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new k(0, "Setup successful"));
            }
        });
    }

    /** Queries the inventory: offers every sku asked for and owns the recorded ones. */
    public void a(List<String> skus, final j listener) {
        Map<String, o> details = new HashMap<>();
        Map<String, m> purchases = new HashMap<>();
        if (skus != null) {
            for (String sku : skus) {
                details.put(sku, new o(sku));
                if (PURCHASES.contains(sku)) {
                    purchases.put(sku, new m(sku));
                }
            }
        }
        final l inventory = new l(details, purchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new k(0, "Inventory refresh successful"), inventory);
            }
        });
    }

    /** Launches a purchase: succeeds only for a recorded sku, otherwise the user "cancels". */
    public void a(Activity activity, final String sku, final h listener) {
        final boolean paid = PURCHASES.contains(sku);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.a(new k(0, "Success"), new m(sku));
                } else {
                    listener.a(new k(1, "User canceled"), null);
                }
            }
        });
    }

    /** No purchase flow of its own is ever pending, so no activity result is ours. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Disposes the client. */
    public void a() {
        disposed = true;
    }
}
