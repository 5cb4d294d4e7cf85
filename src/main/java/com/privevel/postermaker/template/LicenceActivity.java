/*
 * Runs the startup hand-off to TemplateActivity. onCreate starts a licence check, or goes straight
 * to LicenseLoadTask if a check was already recorded; every licence outcome records the check and
 * runs that task too. The task prepares storage and the image loader off the main thread, then
 * opens a billing connection. The result of the billing setup decides whether owned in-app
 * products are queried, turned into local entitlements and acknowledged. Every path ends in
 * openTemplateActivity, which releases the checker and billing client, forwards any shared image
 * and finishes this activity.
 */
package com.privevel.postermaker.template;

import app.common.AdConfigManager;
import app.common.BaseActivity;

import compat.Android12Compat;

import tasks.BackgroundTask;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.SizePresets;

import java.util.ArrayList;
import java.util.List;

public class LicenceActivity extends BaseActivity
{


    private LicenseChecker licenseChecker;

    /**
     * True when a check was recorded before this launch; then no checker is created and teardown
     * skips it.
     */
    private boolean licensed = false;
    private LicenseCheckerCallback licenseListener;
    private ApplicationClass app;
    private BillingClient billingClient = null;


    /**
     * A missing or unready client skips the query and opens the next screen directly; both lists
     * start empty per query and are filled by handlePurchases.
     */
    private void queryPurchases() {
        if (this.billingClient != null && this.billingClient.isReady()) {
            final ArrayList<String> skus = new ArrayList<>();
            final ArrayList<Purchase> pendingPurchases = new ArrayList<>();
            final LicenceActivity activity = this;
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (result, purchases) -> activity.handlePurchases(skus, pendingPurchases, result, purchases));
        } else {
            openTemplateActivity();
        }
    }

    /**
     * Returns the stream extra as a string only for a send intent whose type starts with "image/",
     * such as "image/png"; anything else, including an exception, gives null and no path is
     * forwarded.
     */
    private String getSharedImagePath() {
        Intent intent;
        try {
            intent = getIntent();
            intent.getAction();
            intent.getType();
            intent.hasExtra("android.intent.extra.STREAM");

            if ("android.intent.action.SEND".equals(getIntent().getAction()) && getIntent().getType() != null && getIntent().getType().startsWith("image/")) {
                intent = getIntent();
                if (intent.hasExtra("android.intent.extra.STREAM")) {
                    intent = getIntent();
                    Parcelable parcelable = intent.getParcelableExtra("android.intent.extra.STREAM");
                    if (parcelable != null) {
                        intent = getIntent();
                        parcelable = intent.getParcelableExtra("android.intent.extra.STREAM");
                        return parcelable.toString();
                    }
                }
            }
        } catch (Exception exception) {
        }


        return null;
    }

    private void startLicenseCheck() {
       this.licenseChecker.checkAccess(this.licenseListener);
    }


    /**
     * doInBackground prepares directories and seed data, and billing starts only in onPostExecute,
     * after that work returns.
     */
    private class LicenseLoadTask extends BackgroundTask<Void, Void>
    {

        @Override
        protected Void doInBackground(Void unused)
        {
            FileUtils2.getFilesDirectory(LicenceActivity.this.getApplicationContext());
            FileUtils2.getCacheDir(LicenceActivity.this.getApplicationContext());
            LicenceActivity.this.app.getImageLoader().seedIfNeeded(LicenceActivity.this.getApplicationContext());
            return null;
        }



        @Override
        protected void onPostExecute(Void unused)
        {
            super.onPostExecute(unused);
            LicenceActivity.this.startBillingConnection();
        }



    }


    /**
     * All three outcomes record the check and continue identically; only allow and
     * applicationError skip the work when the activity is finishing.
     */
    private class LicenseCallback implements LicenseCheckerCallback {
        @Override
        public void allow(int i) {
            if (!LicenceActivity.this.isFinishing()) {
                PurchaseStore.markLicenceChecked(LicenceActivity.this.getApplicationContext());
                new LicenseLoadTask().execute();
            }
        }

        @Override
        public void applicationError(int i) {
            if (!LicenceActivity.this.isFinishing()) {
                PurchaseStore.markLicenceChecked(LicenceActivity.this.getApplicationContext());
                new LicenseLoadTask().execute();
            }
        }

        @Override
        public void dontAllow(int i) {
            PurchaseStore.markLicenceChecked(LicenceActivity.this.getApplicationContext());
            new LicenseLoadTask().execute();
        }
    }


    private void startBillingConnection() {
        try {
            this.billingClient = BillingClient.newBuilder(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())

                     .setListener((result, purchases) -> {
                         // purchase updates are not handled on this screen
                     })
                    .build();



            this.billingClient.startConnection(new BillingClientStateListener(){

                @Override
                public void onBillingSetupFinished(BillingResult billingResult)
                {
                    // Code 0 is the billing library's OK; any other setup result skips the query
                    // and moves on.
                    if (billingResult.getResponseCode() == 0)
                    {
                        LicenceActivity.this.queryPurchases();
                    }
                    else
                    {
                        LicenceActivity.this.openTemplateActivity();
                    }
                }



                @Override
                public void onBillingServiceDisconnected()
                {
                    // A lost connection also moves on, so the screen is never left waiting on
                    // billing.
                    LicenceActivity.this.openTemplateActivity();
                }
            });
        } catch (Exception exception)
        {
            // Any exception while building or connecting the client falls back to opening the next
            // screen.
            openTemplateActivity();
        }
    }



    /**
     * Only a successful, nonempty result is scanned. Purchases in state 1 (purchased) add their
     * product ids without duplicates, so two purchases both listing "sku_remove_ads" add it once;
     * unacknowledged ones also go into arrayList2. Acknowledgements are sent and the next screen
     * opens without waiting for their results.
     */
    private void handlePurchases(ArrayList<String> arrayList, ArrayList<Purchase> arrayList2, BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == 0 && !list.isEmpty()) {
            for (Purchase next : list) {
                if (next.getPurchaseState() == 1) {
                    if (!next.isAcknowledged()) {
                        arrayList2.add(next);
                    }
                    if (!next.getProducts().isEmpty()) {
                        for (String str : next.getProducts()) {
                            if (!arrayList.contains(str)) {
                                arrayList.add(str);
                            }
                        }
                    }
                }
            }
        }
        if (!arrayList.isEmpty()) {
            grantEntitlements(arrayList);
        }

        if (!arrayList2.isEmpty()) {
            for (Purchase next2 : arrayList2) {
                  billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(next2.getPurchaseToken()).build(), ackResult -> {});
            }
        }

        openTemplateActivity();
    }


    private void openTemplateActivity() {
        // Only a launch without a recorded check created a checker, so only then is it destroyed
        // here.
        if (!this.licensed && this.licenseChecker != null) {
            this.licenseChecker.onDestroy();
        }

        if (this.billingClient != null) {
            this.billingClient.endConnection();
        }

        String sharedImagePath = getSharedImagePath();
        Intent intent = new Intent(this, TemplateActivity.class);


        // Together with overridePendingTransition(0, 0) this shows no transition; finish removes
        // this screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        if (sharedImagePath != null) {
            intent.putExtra("image_path", sharedImagePath);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Handles ids in list order. "sku_purchase_all" unlocks everything and ends the loop, so ids
     * after it are skipped while earlier ones were already applied; it also resets stored
     * purchases to the loader's artwork ids when that list is nonempty. Unknown ids count as
     * single artwork purchases, and the caller's list is cleared at the end.
     */
    private void grantEntitlements(final ArrayList<String> arrayList) {
        if (arrayList != null && !arrayList.isEmpty()) {
            PurchaseStore.markRestoreChecked(getApplicationContext());

            for (String str : arrayList) {
                if (str.equals("sku_purchase_all")) {
                    app.getImageLoader().unlockAllPurchases();
                    PurchaseStore.unlockAll(getApplicationContext());
                    ArrayList<String> n = app.getImageLoader().getArtworkSkus();
                    if (n != null && !n.isEmpty()) {
                        PurchaseStore.resetPurchases(getApplicationContext(), n);
                        break;

                    }
                    break;

                } else if (str.equals("sku_remove_ads")) {
                    PurchaseStore.grantAdFreeAndShare(getApplicationContext());
                } else if (str.equals("sku_fonts_package")) {
                    PurchaseStore.markFontsRemoved(getApplicationContext());
                    app.getImageLoader().markFontStoresPurchased();
                } else {
                    PurchaseStore.markPurchased(getApplicationContext(), str);
                    app.getImageLoader().markArtworkPurchased(str);
                }
            }
            arrayList.clear();
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {

        super.onCreate(bundle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            Android12Compat.apply(this);
        }



        AdConfigManager adConfigManager = AdConfigManager.INSTANCE;
        if (adConfigManager.needsConfigCall(getApplicationContext()))
        {
            Context context = this.getApplicationContext();
            adConfigManager.fetchAdConfig(context);
        }

        this.app = (ApplicationClass) getApplication();
        // Reset before LicenseLoadTask seeds it.
        app.resetImageLoader();



        this.licensed = PurchaseStore.isLicenceChecked(getApplicationContext());
        try
        {
            if (this.licensed)
            {
                new LicenseLoadTask().execute();
            }
            else
            {
                licenseListener = new LicenseCallback();
                licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SizePresets.encodedBytes, getPackageName(), Settings.Secure.getString(getContentResolver(), "android_id"))), getString(2131886080));
                startLicenseCheck();
            }


        } catch (Exception unused)
        {
            // A failure while creating or starting the checker continues as a recorded check
            // would.
            new LicenseLoadTask().execute();
        }

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try {
            // Releases the checker when the screen stops, in launches that created one; any
            // exception is ignored.
            if (!this.licensed) {
                if (this.licenseChecker != null) {
                    this.licenseChecker.onDestroy();
                }
            }
        } catch (Exception e) {
        }
    }
}
