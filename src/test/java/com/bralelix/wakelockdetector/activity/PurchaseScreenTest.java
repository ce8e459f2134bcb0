/*
 * Robolectric tests of the purchase screen opened from settings, of the knowledge base and tip
 * screens it leads to, and of what a purchase changes in preferences, widgets and main-screen
 * rows. An unlock is kept as the device hash under a product key in the default shared
 * preferences, and the tests seed and read that value directly. open reaches the screen by tapping
 * through SettingActivity and idling the looper, and tap starts whatever activity the last click
 * asked for. Purchases are seeded with d.recordPurchase and cleared after every test.
 */
package com.bralelix.wakelockdetector.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.*;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.knowledgebase.WakelockTag;
import com.bralelix.wakelockdetector.support.PrefStore;
import com.c.a.a.a.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {
    /**
     * These keys double as product ids: pendingProductId is compared with KB below.
     */
    static final String WIDGETS = "in_app_products_widgets", KB = "in_app_products_knowledgedatabse";
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The value that every unlock is expected to store.
     */
    String hash = AppUtils.getDeviceHash(new PrefStore(app));

    @After
    public void clear() {
        d.clearPurchases();
    }

    /** Taps the view (0: tapped already) and starts the screen the tap asks for. */
    private static <T extends Activity> T tap(Activity from, int id) throws Exception {
        // id 0 skips the click, for list items that performItemClick has already clicked.
        if (id != 0)
            from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class named by the started intent is built with that same intent, so its extras
        // reach the new screen; the unchecked cast lets the caller's type fix T, and a wrong
        // expectation fails with ClassCastException at the call site.
        return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opened from the settings; the store has answered. */
    private PurchaseFeatureActivity open() throws Exception {
        PurchaseFeatureActivity p = tap(Robolectric.setupActivity(SettingActivity.class), R.id.moreFeatureButton);
        idle();
        return p;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void agree() {
        getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void openingQueriesTheStoreAndClearsUnconfirmedUnlocks() throws Exception {
        // A hash stored without a matching purchase must be emptied once the screen has queried.
        prefs.edit().putString(WIDGETS, hash).commit();
        PurchaseFeatureActivity p = open();
        assertEquals("Purchase", text(p, R.id.btnWidgets));
        assertEquals("Purchase", text(p, R.id.btnKnowledgeBase));
        assertEquals("", prefs.getString(WIDGETS, null));
    }

    @Test
    public void failedSetupOrQueryIsSorryAndAMissingProductIsReported() throws Exception {
        PurchaseFeatureActivity p = open();
        String sorry = app.getString(R.string.sorry_action_fail);
        new PurchaseFlowListener(p).a(new k(3, ""));
        assertEquals(sorry, ShadowToast.getTextOfLatestToast());
        // Toasts are reset, so the next check cannot pass on the toast just shown.
        ShadowToast.reset();
        p.purchaseListener.a(new k(6, ""), null);
        assertEquals(sorry, ShadowToast.getTextOfLatestToast());
        p.billingClient.a(Arrays.asList(WIDGETS), p.purchaseListener);
        idle();
        assertEquals(app.getString(R.string.product_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidWidgetsPurchaseUnlocksNothing() throws Exception {
        PurchaseFeatureActivity p = open();
        p.findViewById(R.id.btnWidgets).performClick();
        // Without a recorded purchase, the click leaves the label and the preference unchanged and
        // starts no screen.
        idle();
        assertEquals("Purchase", text(p, R.id.btnWidgets));
        assertEquals("", prefs.getString(WIDGETS, ""));
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void knowledgeBaseAgreementStartsThePurchaseOnAgreeOnly() throws Exception {
        PurchaseFeatureActivity p = open();
        p.findViewById(R.id.btnKnowledgeBase).performClick();
        AlertDialog dialog = getLatestAlertDialog();
        assertEquals(app.getString(R.string.knowledge_base_agree), shadowOf(dialog).getMessage().toString());
        // Both the negative button and cancel leave pendingProductId null; only the positive
        // button in agree sets it to KB.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        p.findViewById(R.id.btnKnowledgeBase).performClick();
        getLatestAlertDialog().cancel();
        assertFalse(getLatestAlertDialog().isShowing());
        assertNull(p.pendingProductId);
        p.findViewById(R.id.btnKnowledgeBase).performClick();
        agree();
        assertEquals(KB, p.pendingProductId);
        assertEquals("Purchase", text(p, R.id.btnKnowledgeBase));
    }

    @Test
    public void recordedPurchasesStoreHashThankRedrawWidgetsOpenScreensAndLinkTips() throws Exception {
        PurchaseFeatureActivity p = open();
        d.recordPurchase(WIDGETS);
        d.recordPurchase(KB);
        // Broadcasts sent earlier are cleared, so the list below holds only the redraws that
        // follow this purchase.
        shadowOf(app).clearBroadcastIntents();
        p.findViewById(R.id.btnWidgets).performClick();
        idle();
        assertEquals(hash, prefs.getString(WIDGETS, ""));
        assertEquals(app.getString(R.string.developer_supported), ShadowToast.getTextOfLatestToast());
        assertEquals("Settings", text(p, R.id.btnWidgets));
        List<String> redrawn = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            redrawn.add(i.getAction() + i.getComponent().getClassName().replaceAll(".*\\.", " "));
        assertTrue(redrawn.containsAll(Arrays.asList("WLD_WIDGET_UPDATE SmallWidgetProvider", "WLD_WIDGET_UPDATE MediumWidgetProvider")));
        p.findViewById(R.id.btnKnowledgeBase).performClick();
        agree();
        assertEquals(hash, prefs.getString(KB, ""));
        assertEquals("Open", text(p, R.id.btnKnowledgeBase));
        assertTrue(tap(p, R.id.btnKnowledgeBase) instanceof KnowledgeBaseActivity);

        // Once the knowledge base is bought, row 1 of the sample links tips for its first two
        // tags, and the first tip opens entry 1.
        Device.use(Device.SAMPLE);
        MainActivity main = Device.startMain();
        ViewGroup subs = main.listView.getAdapter().getView(1, null, main.listView).findViewById(R.id.layoutSubItems);
        List<String> tips = new ArrayList<>();
        for (int i = 0; i < subs.getChildCount(); i++)
            if (subs.getChildAt(i).findViewById(R.id.txtSubTip).getVisibility() == View.VISIBLE)
                tips.add(Device.text(subs.getChildAt(i), R.id.txtSubTitle));
        assertEquals(Arrays.asList("NlpWakeLock", "*alarm*"), tips);
        subs.getChildAt(0).findViewById(R.id.txtSubTip).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("kbase_row_id", 0));
    }

    @Test
    public void proVersionOpensStorePageAndActivityResultsGoToBilling() throws Exception {
        PurchaseFeatureActivity p = open();
        List<Integer> results = new ArrayList<>();
        // An anonymous subclass of d set as billingClient records each request code handed to a,
        // so the check shows that onActivityResult passes 10001 on.
        p.billingClient = new d(p, "") {
            @Override
            public boolean a(int requestCode, int resultCode, Intent data) {
                return results.add(requestCode);
            }
        };
        p.onActivityResult(10001, 0, null);
        assertEquals(Arrays.asList(10001), results);
        assertTrue(p.findViewById(R.id.btnProVersion).isShown());
        p.findViewById(R.id.btnProVersion).performClick();
        // The pro button opens the store page of the full package through a market URI.
        assertEquals("market://details?id=com.bralelix.wakelockdetector.full", shadowOf(p).getNextStartedActivity().getDataString());
    }

    @Test
    public void knowledgeBaseListsEntriesAndTipShowsOneWithLinesAndLinks() throws Exception {
        d.recordPurchase(KB);
        KnowledgeBaseActivity kb = tap(open(), R.id.btnKnowledgeBase);
        ListView list = kb.findViewById(R.id.kbList);
        assertEquals(4, list.getCount());
        // Each item is the app name on one line and its tags, joined by commas, on the next.
        assertEquals("Google Play services\nNlpWakeLock, *alarm*", list.getItemAtPosition(0));
        // Tags that are equal whatever their case and row hash alike.
        assertEquals(1, new HashSet<>(Arrays.asList(new WakelockTag(1, "a.b", "Sync"), new WakelockTag(2, "A.B", "sync"))).size());
        list.performItemClick(null, 0, 0);
        // The item click has already asked for the tip screen, so tap with 0 only starts it.
        Activity tip = tap(kb, 0);
        assertEquals("NlpWakeLock\n*alarm*", text(tip, R.id.txtWakelocktagname));
        TextView refs = tip.findViewById(R.id.txtReference);
        assertTrue(refs.getText().toString().endsWith("wakelock\nhttps://support.google.com/googleplay"));
        // Both references in the text are found as links.
        assertEquals(2, refs.getUrls().length);
        list.performItemClick(null, 1, 0);
        tip = tap(kb, 0);
        // The second entry has no description or references, so all four of those views are
        // hidden.
        for (int id : new int[] {R.id.txtAppdescLbl, R.id.txtAppdesc, R.id.txtReferenceLbl, R.id.txtReference})
            assertEquals(View.GONE, tip.findViewById(id).getVisibility());
    }

    @Test
    public void knowledgeBaseIsCopiedOnFirstUseAndOnVersionChange() throws Exception {
        d.recordPurchase(KB);
        PurchaseFeatureActivity p = open();
        assertEquals(4, entries(p));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("knowledgebase.db").getPath(), null, 0);
        // Deleting the kernel rows from the copied database drops the count from 4 to 2, which
        // shows that the list reads the copy.
        db.delete("knowledgemain", "packagename = 'kernel'", null);
        db.close();
        assertEquals(2, entries(p));
        // A stored version of 1 makes the next open copy the database again, bringing the count
        // back to 4.
        prefs.edit().putInt("pref_knowledgebase_version", 1).commit();
        assertEquals(4, entries(p));
    }

    private static int entries(Activity p) throws Exception {
        // Each call opens a new KnowledgeBaseActivity by a click, so the count reflects the
        // database as it stands at that moment.
        return ((ListView) tap(p, R.id.btnKnowledgeBase).findViewById(R.id.kbList)).getCount();
    }
}
