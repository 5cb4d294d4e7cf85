package com.privevel.postermaker.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.google.android.material.snackbar.Snackbar;
import com.privevel.postermaker.R;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.style.extensions.AppLinksKt;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.DividerDecoration;
import com.privevel.postermaker.style.extensions.PurchaseStore;
import com.privevel.postermaker.style.extensions.ViewUtils;

import D1.BillingSetupListener;
import adapters.SettingsAdapter;
import app.common.AppRateUtils;
import app.common.BaseActivity;
import d.ActivityResult;
import d.ActivityResultLauncher;
import e.StartActivityContract;
import font.compat.Insets;
import layout.binding.AppBarRecyclerBinding;
import p0.ViewCompat;
import p0.WindowCompat;
import p0.WindowInsetsCompat;

/**
 * Settings screen. Every row tap arrives in onOptionSelected with the row id that SettingsAdapter
 * passes.
 */
public class SettingActivity extends BaseActivity implements SettingsAdapter.OnOptionSelectedListener {
   private AppBarRecyclerBinding binding;
   ApplicationClass app;
    Snackbar snackbar = null;
    boolean exitRequested = false;

    private BillingClient billingClient = null;

    /**
     * This is registered in a field initializer so it exists before the activity is started, which
     * AndroidX requires of registerForActivityResult. Both upgrade rows launch through it, so
     * onUpgradeResult runs when either one returns.
     */
    ActivityResultLauncher restoreLauncher = registerForActivityResult(new StartActivityContract(), this::onUpgradeResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AppBarRecyclerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        app = (ApplicationClass) getApplication();
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        binding.recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The activity serves as both the adapter's context and its row listener.
        binding.recycler.setAdapter(new SettingsAdapter(this, this));
        binding.recycler.j(new DividerDecoration(this));
        setupEdgeToEdge();
        setupBilling();
    }

    private void setupEdgeToEdge() {
        WindowCompat.b(getWindow(), false);
        ViewCompat.A0(binding.coordinator, this::applyWindowInsets);
    }
    private void setupBilling(){
        billingClient = BillingClient.e(this)
                .b(PendingPurchasesParams.c().b().a())
                .c((result, purchases) -> {})
                .a();

        billingClient.h(new BillingSetupListener() {
            @Override
            public void a(BillingResult billingResult) {}
            @Override
            public void b() {}
        });
    }
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        Insets bars = windowInsets.f(WindowInsetsCompat.Type.h());
        ViewUtils.applyAppBarInsets(binding.appBar, bars);
        ViewUtils.applyRecyclerInsets(binding.recycler, bars, AppUtils.dpToPx(getApplicationContext(), 16.0f));

        return windowInsets;
    }

    @Override
    protected void onDestroy() {
        // Views are detached from the coordinator before the base teardown runs.
        binding.coordinator.removeAllViews();
        super.onDestroy();
    }

    /**
     * The result code is ignored. The list is rebuilt only when everything is unlocked, so rows
     * tied to that purchase redraw; otherwise the current adapter stays.
     */
    private void onUpgradeResult(ActivityResult o) {
        if(PurchaseStore.isAllUnlocked(getApplicationContext())) {
            binding.recycler.setAdapter(new SettingsAdapter(this, this));
        }
    }

    //    ----------------On Click---------------------
    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onOptionSelected(int id) {
        // Ids 7 and 0 open the same screen with the same title, text and image. They differ only
        // in item_sku.
        switch (id) {
            case 7:
                Intent intent = new Intent(this, UpgradeToProActivity.class);
                intent.putExtra("item_sku", "sku_purchase_all");
                intent.putExtra("item_title", getString(R.string.upgrade));
                intent.putExtra("item_description", getString(R.string.alldisplaydes));
                intent.putExtra("image_path", "drawable://" + R.drawable.bg_card);
                restoreLauncher.a(intent);
                break;
            case 0:
                Intent intentRestore = new Intent(this, UpgradeToProActivity.class);
                intentRestore.putExtra("item_sku", "sku_restore_pro");
                intentRestore.putExtra("item_title", getString(R.string.upgrade));
                intentRestore.putExtra("item_description", getString(R.string.alldisplaydes));
                intentRestore.putExtra("image_path", "drawable://" + R.drawable.bg_card);
                restoreLauncher.a(intentRestore);
                break;
            case 1:
                if(isFinishing()) {
                    AppRateUtils.openPlayStore(this);
                }else {
                    AppRateUtils.showRatingDialog(this, 1, AppLinksKt.isAppInstalled(this, "com.sec.android.app.samsungapps"), getPackageName());
                }
                break;
            case 2:
                startActivity(new Intent(this, WriteFeedbackActivity.class));
                break;
            case 3:
                // Exceptions from the external launches in this and the following cases are
                // printed and swallowed, so a failed link leaves the settings screen open.
                try {
                    // The store app with the package named here is preferred when installed;
                    // otherwise the Play Store is opened.
                    if (AppLinksKt.isAppInstalled(this, "com.sec.android.app.samsungapps")) {
                        AppLinksKt.openSamsungStore(this);
                    } else {
                        AppLinksKt.openPlayStore(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    AppLinksKt.openFacebookPage(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    AppLinksKt.openInstagramPage(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // This last case has no break, so any case added after it needs one.
            case 6:
                try {
                    AppLinksKt.openUrlInCustomTab(this, getString(R.string.str_privacy_poicy_url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void exitOnBackPressed() {
        // With no snackbar held, back exits through the base class. With one held, the base exit
        // is never called here, and exitRequested is set only when snackbar.K() is true.
        if (snackbar != null) {
            if (snackbar.K()) {
                exitRequested = true;
                snackbar.x();
                snackbar = null;
            }
        } else {
            super.exitOnBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            exitOnBackPressed();
        }
        // Returns true for every item, so no menu item reaches the superclass handler. Only home
        // does anything.
        return true;
    }
}
