/*
 * Checks that the launcher screen always goes on to TemplateActivity, forwarding a shared image's
 * uri as "image_path", and that it applies purchases from billing on the way. Purchases are
 * cleared before and after every test because the billing hooks are static and outlive a single
 * test. startFrom builds the activity from the given launch intent and returns the intent it
 * started next.
 */
package com.privevel.postermaker.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.privevel.postermaker.R;
import com.privevel.postermaker.Run;
import com.privevel.postermaker.style.extensions.PurchaseStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenceActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void clearPurchases() {
        BillingClient.setTestPurchases();
    }

    private Intent startFrom(Intent launch) {
        Robolectric.buildActivity(LicenceActivity.class, launch).setup();
        Intent next = Run.nextStarted();
        // Run.nextStarted gives null when nothing was started, so this assert fails with the
        // message instead of the next line throwing.
        assertNotNull("the launcher screen went on to the home screen", next);
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void launcherEndsInHomeScreenWithDesignsList() {
        Intent home = startFrom(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The forwarded intent is opened as a real home screen. The licence-checked flag must have
        // been set by the launch that preceded it.
        TemplateActivity activity = Run.open(home);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNotNull(list.getAdapter());
        assertTrue(PurchaseStore.isLicenceChecked(context));
    }

    @Test
    public void sharedImageReachesHomeScreenAsImagePath() {
        Uri image = Uri.parse("content://media/external/images/media/7");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
        // The EXTRA_STREAM uri reaches the home screen as its string form, not as a parcelable.
        assertEquals(image.toString(), startFrom(share).getStringExtra("image_path"));
    }

    @Test
    public void restoredRemoveAdsPurchaseMakesAdFree() {
        startFrom(new Intent(Intent.ACTION_MAIN));
        // The first launch sees no purchases. Setting one and launching again shows that each
        // launch re-reads billing and grants ad-free.
        assertFalse(PurchaseStore.isAdFree(context));

        BillingClient.setTestPurchases("sku_remove_ads");
        startFrom(new Intent(Intent.ACTION_MAIN));
        assertTrue(PurchaseStore.isAdFree(context));
    }
}
