/*
 * Shows the settings screen as a list built by SettingsAdapter, drawn edge to edge, and turns each
 * tapped row's integer id into an action in onOptionSelected. The actions are upgrade or restore,
 * rating, feedback, store page, social pages and the privacy policy. Upgrade and restore both
 * start UpgradeToProActivity through upgradeLauncher. When that screen returns and PurchaseStore
 * reports everything unlocked, the list adapter is rebuilt. A BillingClient is built and connected
 * during onCreate. The toolbar navigation icon finishes at once, while the home menu item goes
 * through exitOnBackPressed and its snackbar check.
 */
package com.privevel.postermaker.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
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

import adapters.SettingsAdapter;
import app.common.AppRateUtils;
import app.common.BaseActivity;
import layout.binding.AppBarRecyclerBinding;

public class SettingActivity extends BaseActivity implements SettingsAdapter.OnOptionSelectedListener {
   private AppBarRecyclerBinding binding;
   ApplicationClass app;
    Snackbar snackbar = null;
    boolean exitRequested = false;

    private BillingClient billingClient = null;

    /**
     * Registered as a field initializer because the Activity Result API refuses registration once
     * the activity has reached STARTED. Every result is handed to onUpgradeResult.
     */
    ActivityResultLauncher<Intent> upgradeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onUpgradeResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AppBarRecyclerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        app = (ApplicationClass) getApplication();
        // The navigation icon calls finish() directly and skips the snackbar handling in
        // exitOnBackPressed.
        binding.toolbar.setNavigationOnClickListener(this::onBackClicked);
        binding.recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The activity itself implements OnOptionSelectedListener, so row taps come back to
        // onOptionSelected.
        binding.recycler.setAdapter(new SettingsAdapter(this, this));
        binding.recycler.addItemDecoration(new DividerDecoration(this));
        setupEdgeToEdge();
        setupBilling();
    }

    private void setupEdgeToEdge() {
        // Content is laid out under the system bars, so applyWindowInsets has to push the app bar
        // and list clear of them by hand.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(binding.coordinator, this::applyWindowInsets);
    }
    private void setupBilling(){
        // Pending purchases are enabled for one-time products. The purchase listener and both
        // connection callbacks are empty, so purchase updates and connection outcomes change
        // nothing on this screen.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener((result, purchases) -> {})
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {}
            @Override
            public void onBillingServiceDisconnected() {}
        });
    }
    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat windowInsets) {
        Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewUtils.applyAppBarInsets(binding.appBar, bars);
        ViewUtils.applyRecyclerInsets(binding.recycler, bars, AppUtils.dpToPx(getApplicationContext(), 16.0f));

        // The insets are returned unconsumed, so other views in the hierarchy still receive them.
        return windowInsets;
    }

    @Override
    protected void onDestroy() {
        binding.coordinator.removeAllViews();
        super.onDestroy();
    }

    /**
     * The result code is ignored and only the stored unlock state decides. A returned flow that
     * left everything unlocked rebuilds the adapter, and any other outcome leaves the list as it
     * was.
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
        // Cases 7 and 0 build the same Intent and differ only in the item_sku extra. Ids with no
        // case do nothing.
        switch (id) {
            case 7:
                Intent intent = new Intent(this, UpgradeToProActivity.class);
                intent.putExtra("item_sku", "sku_purchase_all");
                intent.putExtra("item_title", getString(R.string.upgrade));
                intent.putExtra("item_description", getString(R.string.alldisplaydes));
                intent.putExtra("image_path", "drawable://" + R.drawable.bg_card);
                upgradeLauncher.launch(intent);
                break;
            case 0:
                Intent intentRestore = new Intent(this, UpgradeToProActivity.class);
                intentRestore.putExtra("item_sku", "sku_restore_pro");
                intentRestore.putExtra("item_title", getString(R.string.upgrade));
                intentRestore.putExtra("item_description", getString(R.string.alldisplaydes));
                intentRestore.putExtra("image_path", "drawable://" + R.drawable.bg_card);
                upgradeLauncher.launch(intentRestore);
                break;
            case 1:
                // While the activity is finishing, the store opens directly. Otherwise a rating
                // dialog is shown, given whether the named package is installed and this app's
                // package name.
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
                // Failures to open another app are caught and printed, so the settings screen
                // stays as it is.
                try {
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
            case 6:
                try {
                    // Last case, so no break is needed.
                    AppLinksKt.openUrlInCustomTab(this, getString(R.string.str_privacy_poicy_url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void exitOnBackPressed() {
        // With no snackbar held, back exits through the base class. With one held, the base exit
        // is never called here, and exitRequested is set only when snackbar.isShown() is true.
        if (snackbar != null) {
            if (snackbar.isShown()) {
                exitRequested = true;
                snackbar.dismiss();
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
        // Returns true for every item, which reports all menu items as handled even though only
        // home acts.
        return true;
    }
}
