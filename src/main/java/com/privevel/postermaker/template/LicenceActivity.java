package com.privevel.postermaker.template;

import app.common.AdConfigManager;
import app.common.BaseActivity;

import compat.Android12Compat;

import tasks.BackgroundTask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;

import com.android.billingclient.api.Purchase;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.style.extensions.FileUtils2;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.SizePresets;

import java.util.ArrayList;
import java.util.List;

public class LicenceActivity extends BaseActivity
{


    private W2.c_2 licenseChecker;

    private boolean licensed = false;
    private W2.d_2 licenseListener;
    private ApplicationClass app;
    private com.android.billingclient.api.a_2 billingClient = null;


    private void queryPurchases() {
        if (this.billingClient != null && this.billingClient.c()) {
            final ArrayList<String> skus = new ArrayList<>();
            final ArrayList<Purchase> pendingPurchases = new ArrayList<>();
            final LicenceActivity activity = this;
            billingClient.g(D1.i_2.a().b("inapp").a(), (result, purchases) -> activity.handlePurchases(skus, pendingPurchases, result, purchases));
        } else {
            openTemplateActivity();
        }
    }

    private String getSharedImagePath() {
        Intent intent;
        try {
            intent = getIntent();
            intent.getAction();
            intent.getType();
            intent.hasExtra("android.intent.extra.STREAM");
            Uri streamUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");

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
       this.licenseChecker.f(this.licenseListener);
    }


    private class LicenseLoadTask extends BackgroundTask<Void, Void>
    {

        @Override
        protected Void doInBackground(Void unused)
        {
            FileUtils2.getFilesDirectory(LicenceActivity.this.getApplicationContext());
            FileUtils2.getCacheDir(LicenceActivity.this.getApplicationContext());
            LicenceActivity.this.app.getDataManager().load(LicenceActivity.this.getApplicationContext());
            return null;
        }



        @Override
        protected void onPostExecute(Void unused)
        {
            super.onPostExecute(unused);
            LicenceActivity.this.startBillingConnection();
        }



    }


    private class LicenseCallback implements W2.d_2 {
        @Override
        public void a(int i) {
            if (!LicenceActivity.this.isFinishing()) {
                PurchaseStore.markLicenceChecked(LicenceActivity.this.getApplicationContext());
                new LicenseLoadTask().execute();
            }
        }

        @Override
        public void c(int i) {
            if (!LicenceActivity.this.isFinishing()) {
                PurchaseStore.markLicenceChecked(LicenceActivity.this.getApplicationContext());
                new LicenseLoadTask().execute();
            }
        }

        @Override
        public void b(int i) {
            PurchaseStore.markLicenceChecked(LicenceActivity.this.getApplicationContext());
            new LicenseLoadTask().execute();
        }
    }


    private void startBillingConnection() {
        try {
            this.billingClient = com.android.billingclient.api.a_2.e(this).b(com.android.billingclient.api.e_2.c().b().a())

                     .c((result, purchases) -> {
                         // purchase updates are not handled on this screen
                     })
                    .a();



            this.billingClient.h(new D1.d_2(){

                @Override
                public void a(com.android.billingclient.api.d_2 billingResult)
                {
                    if (billingResult.c() == 0)
                    {
                        LicenceActivity.this.queryPurchases();
                    }
                    else
                    {
                        LicenceActivity.this.openTemplateActivity();
                    }
                }



                @Override
                public void b()
                {
                    LicenceActivity.this.openTemplateActivity();
                }
            });
        } catch (Exception exception)
        {
            openTemplateActivity();
        }
    }



    private void handlePurchases(ArrayList<String> arrayList, ArrayList<Purchase> arrayList2, com.android.billingclient.api.d_2 billingResult, List<Purchase> list) {
        if (billingResult.c() == 0 && !list.isEmpty()) {
            for (Purchase next : list) {
                if (next.c() == 1) {
                    if (!next.f()) {
                        arrayList2.add(next);
                    }
                    if (!next.b().isEmpty()) {
                        for (String str : next.b()) {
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
                  billingClient.a(D1.a_2.b().b(next2.d()).a(), ackResult -> {});
            }
        }

        openTemplateActivity();
    }


    private void openTemplateActivity() {
        if (!this.licensed && this.licenseChecker != null) {
            this.licenseChecker.m();
        }

        if (this.billingClient != null) {
            this.billingClient.b();
        }

        String sharedImagePath = getSharedImagePath();
        Intent intent = new Intent(this, TemplateActivity.class);


        intent.setFlags(65536);

        if (sharedImagePath != null) {
            intent.putExtra("image_path", sharedImagePath);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void grantEntitlements(final ArrayList<String> arrayList) {
        if (arrayList != null && !arrayList.isEmpty()) {
            PurchaseStore.markRestoreChecked(getApplicationContext());

            for (String str : arrayList) {
                if (str.equals("sku_purchase_all")) {
                    app.getDataManager().setAllPurchased();
                    PurchaseStore.unlockAll(getApplicationContext());
                    ArrayList<String> n = app.getDataManager().getItemIds();
                    if (n != null && !n.isEmpty()) {
                        PurchaseStore.resetPurchases(getApplicationContext(), n);
                        break;

                    }
                    break;

                } else if (str.equals("sku_remove_ads")) {
                    PurchaseStore.grantAdFreeAndShare(getApplicationContext());
                } else if (str.equals("sku_fonts_package")) {
                    PurchaseStore.markFontsRemoved(getApplicationContext());
                    app.getDataManager().setFontsPurchased();
                } else {
                    PurchaseStore.markPurchased(getApplicationContext(), str);
                    app.getDataManager().setItemPurchased(str);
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
                licenseChecker = new W2.c_2(this, new W2.k_2(this, new W2.a_2(SizePresets.encodedBytes, getPackageName(), Settings.Secure.getString(getContentResolver(), "android_id"))), getString(2131886080));
                startLicenseCheck();
            }


        } catch (Exception unused)
        {
            new LicenseLoadTask().execute();
        }

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try {
            if (!this.licensed) {
                if (this.licenseChecker != null) {
                    this.licenseChecker.m();
                }
            }
        } catch (Exception e) {
        }
    }
}
