/*
 * Tests the purchase screen against a billing client whose purchases and prices are set per test
 * through static hooks. @Before empties both, so each test starts from an account with nothing
 * bought, and seeds the image loader's artwork list so pack states can be checked. open() launches
 * the screen with the extras its callers pass and idles the main looper so billing's delayed
 * answers arrive; buy and restore clicks are followed by settle() for the same reason. leave()
 * presses back and returns the result intent, whose flags report what was bought or restored.
 */
package com.privevel.postermaker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privevel.postermaker.R;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.style.extensions.PurchaseStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import artwork.ArtworkBean;

@RunWith(RobolectricTestRunner.class)
public class UpgradeToProActivityTest {
    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();

    @Before
    public void unpaidAccount() {
        // Calling the hooks with no arguments clears them, so purchases set by an earlier test
        // cannot leak into this one.
        BillingClient.setTestPurchases();
        BillingClient.setTestPrices();
        app.getImageLoader().seedIfNeeded(app);
    }

    /** The screen opened for this sku as its callers open it, with billing's answers in. */
    private Activity open(String sku) {
        Intent intent = new Intent(app, UpgradeToProActivity.class)
                .putExtra("item_sku", sku)
                .putExtra("item_title", "Title")
                .putExtra("item_description", "Description")
                .putExtra("image_path", "drawable://" + R.drawable.bg_card);
        Activity a = Robolectric.buildActivity(UpgradeToProActivity.class, intent).setup().get();
        settle();
        return a;
    }

    private static void settle() {
        // Advances the paused main looper two seconds so callbacks posted by the billing client
        // after open or a click run. No real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent leave(Activity a) {
        ((UpgradeToProActivity) a).getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    private String artworkStatus(String sku) {
        for (Object bean : app.getImageLoader().getArtworks()) {
            // Returns the state of the first artwork whose sku matches, or null when none does.
            // getArtworks yields untyped objects, hence the casts.
            if (((ArtworkBean) bean).getSku().equals(sku)) return ((ArtworkBean) bean).getState();
        }
        return null;
    }

    @Test
    public void pricesFromBillingAreShown() {
        // Arguments alternate sku and price. The screen shows each price prefixed with "Only ".
        BillingClient.setTestPrices("sku_remove_ads", "$1.99", "sku_purchase_all", "$4.99");
        Activity a = open("sku_remove_ads");
        assertEquals("Only $1.99", text(a, R.id.btn_item_buy));
        assertEquals("Only $4.99", text(a, R.id.btn_buy_all));
    }

    @Test
    public void buyingEverythingUnlocksEverything() {
        BillingClient.setTestPurchases("sku_purchase_all");
        Activity a = open("sku_purchase_all");
        a.findViewById(R.id.btn_buy_all).performClick();
        settle();
        assertTrue(PurchaseStore.isAllUnlocked(app));
        assertTrue(PurchaseStore.hasFontsUnlocked(app));
        assertEquals("Purchased", artworkStatus("sku_botanic"));
        // Buying everything marks paid packs Purchased but leaves free packs in their Free state.
        assertEquals("Free", artworkStatus("sku_basic_line"));
        assertTrue(leave(a).getBooleanExtra("isProItemPurchased", false));
    }

    @Test
    public void buyingOneItemGrantsOnlyItAndLogsIt() {
        BillingClient.setTestPurchases("sku_remove_ads");
        Activity a = open("sku_remove_ads");
        a.findViewById(R.id.btn_item_buy).performClick();
        settle();
        assertTrue(PurchaseStore.isAdFree(app));
        assertFalse(PurchaseStore.isAllUnlocked(app));
        assertFalse(PurchaseStore.hasFontsUnlocked(app));
        assertEquals("Purchased", text(a, R.id.btn_item_buy));
        // A single-item purchase is logged as a "purchase" analytics event whose item_name is the
        // sku. lastEvent throws if nothing was logged.
        FirebaseAnalytics.Event last = lastEvent();
        assertEquals("purchase", last.name);
        assertEquals("sku_remove_ads", last.params.getString("item_name"));
        Intent result = leave(a);
        assertTrue(result.getBooleanExtra("isItemPurchased", false));
        // Defaulting to true makes the assert prove the flag is present and false, not merely
        // absent.
        assertFalse(result.getBooleanExtra("isProItemPurchased", true));
    }

    private FirebaseAnalytics.Event lastEvent() {
        java.util.List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void restoreRunsByItselfForRestorePro() {
        BillingClient.setTestPurchases("sku_fonts_package", "sku_botanic");
        // Opening with the restore sku runs the restore without any click. Only owned items are
        // granted: sku_border stays Paid and ad-free stays off.
        Activity a = open("sku_restore_pro");
        assertTrue(PurchaseStore.hasFontsUnlocked(app));
        assertTrue(PurchaseStore.isPurchased(app, "sku_botanic"));
        assertEquals("Purchased", artworkStatus("sku_botanic"));
        assertEquals("Paid", artworkStatus("sku_border"));
        assertFalse(PurchaseStore.isAdFree(app));
        assertTrue(leave(a).getBooleanExtra("isItemRestored", false));
    }

    @Test
    public void unpaidAccountGetsNothing() {
        Activity a = open("sku_purchase_all");
        a.findViewById(R.id.btn_buy_all).performClick();
        // With no purchases, buying all changes nothing and the button stays enabled. Restore
        // reports the empty result through a snackbar.
        settle();
        assertFalse(PurchaseStore.isAllUnlocked(app));
        assertTrue(a.findViewById(R.id.btn_buy_all).isEnabled());
        a.findViewById(R.id.btn_restore).performClick();
        settle();
        assertEquals("No purchase found with google account!",
                text(a, com.google.android.material.R.id.snackbar_text));
        Intent result = leave(a);
        assertFalse(result.getBooleanExtra("isProItemPurchased", true));
        assertFalse(result.getBooleanExtra("isItemRestored", true));
    }
}
