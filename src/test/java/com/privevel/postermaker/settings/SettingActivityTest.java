/*
 * Exercises each settings row by option id: POSITION_OF_ID maps an id to its adapter row, and
 * tap() scrolls there, idles the looper so the row is bound, then clicks it. The started intent is
 * read back from the shadow activity. Upgrade and restore start the purchase screen for result
 * with an sku, while the link rows start a plain intent whose data string is the address. The
 * settings activity is built fresh for every test by the field initialiser, so started intents
 * never leak between tests.
 */
package com.privevel.postermaker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.postermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /** Row positions of the option ids: 7 upgrade, 0 restore, 1 rate, 2 feedback, 3 more apps, 4, 5, 6. */
    private static final int[] POSITION_OF_ID = {1, 2, 3, 4, 5, 6, 7, 0};

    private final Activity settings = Robolectric.buildActivity(SettingActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();

    private void tap(int id) {
        RecyclerView rows = settings.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // scroll and idle must come before the lookup.
        rows.scrollToPosition(POSITION_OF_ID[id]);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(POSITION_OF_ID[id]).itemView.performClick();
    }

    private Intent upgradeScreenFor(int id) {
        tap(id);
        ShadowActivity.IntentForResult sent = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(UpgradeToProActivity.class.getName(), sent.intent.getComponent().getClassName());
        return sent.intent;
    }

    private String linkOf(int id) {
        tap(id);
        // getNextStartedActivity consumes the intent it returns, so socialRowsOpenTheirPages can
        // tap two rows in turn and read each link separately.
        return shadowOf(settings).getNextStartedActivity().getDataString();
    }

    @Test
    public void upgradeOpensTheBuyAllScreen() {
        assertEquals("sku_purchase_all", upgradeScreenFor(7).getStringExtra("item_sku"));
    }

    @Test
    public void restoreOpensTheRestoreScreen() {
        assertEquals("sku_restore_pro", upgradeScreenFor(0).getStringExtra("item_sku"));
    }

    @Test
    public void rateShowsTheRatingDialog() {
        tap(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.rating_bar));
    }

    /** With the Galaxy Store installed, a five-star rating offers the stores; taps the Play Store's button. */
    private void rateHighAndChoosePlayStore() {
        PackageInfo galaxyStore = new PackageInfo();
        galaxyStore.packageName = "com.sec.android.app.samsungapps";
        // With this second store package installed, a high rating shows a choice of store buttons
        // rather than opening one store directly.
        shadowOf(settings.getPackageManager()).installPackage(galaxyStore);
        tap(1);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar)).setRating(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.play_store_button).performClick();
    }

    @Test
    public void storeChooserOpensTheConfiguredStoreLink() {
        rateHighAndChoosePlayStore();
        assertEquals("https://play.google.com/store/apps/details?id=" + settings.getPackageName(),
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void storeChooserReportsAStoreThatCannotOpen() {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the store link cannot open and the screen falls back to the toast.
        shadowOf(settings.getApplication()).checkActivities(true);
        rateHighAndChoosePlayStore();
        assertEquals("Couldn't find PlayStore on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsMailedAndAnEmptyOneRefused() {
        tap(2);
        Intent open = shadowOf(settings).getNextStartedActivity();
        Activity feedback = Robolectric.buildActivity(WriteFeedbackActivity.class, open).setup().get();
        // With the message empty, sending is refused: nothing is started and the field carries an
        // error.
        feedback.findViewById(R.id.feedback_send).performClick();
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertNotNull(((EditText) feedback.findViewById(R.id.feedback_message)).getError());

        ((EditText) feedback.findViewById(R.id.feedback_message)).setText(" Add more fonts ");
        feedback.findViewById(R.id.feedback_send).performClick();
        // The started intent is a chooser that wraps the mailto intent in EXTRA_INTENT. The
        // surrounding spaces of the typed text are trimmed before it is mailed, and the screen
        // finishes after sending.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Add more fonts", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void moreAppsOpensTheStore() {
        assertTrue(linkOf(3).startsWith("https://play.google.com/store/apps/dev"));
    }

    @Test
    public void socialRowsOpenTheirPages() {
        assertTrue(linkOf(4).startsWith("https://www.facebook.com/"));
        assertTrue(linkOf(5).startsWith("https://www.instagram.com/"));
    }

    @Test
    public void privacyPolicyOpensInACustomTab() {
        tap(6);
        Intent tab = shadowOf(settings).getNextStartedActivity();
        assertEquals(settings.getString(R.string.str_privacy_poicy_url), tab.getDataString());
        // The session extra marks a Custom Tabs launch rather than a plain browser view of the
        // policy address.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }
}
