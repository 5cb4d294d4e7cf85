/*
 * Sells one in-app product, named by the "item_sku" extra, or the all-items bundle
 * "sku_purchase_all", through the Play Billing library. onCreate reads the extras, picks which
 * bottom panel shows, wires the views and sizes them for the screen. It then builds the
 * BillingClient, whose setup callback fetches ProductDetails into the shared purchases cache and
 * writes prices onto the buttons. Buy clicks open a billing flow from that cache, or fetch the
 * details first and retry. Results reach onPurchasesUpdated or, for restores, onRestoreResult;
 * both end in grantPurchase, which records the unlock through PurchaseStore and sets the flags
 * returned to the caller when the screen is left.
 */
package com.privevel.postermaker.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.FeaturesAdapter;

import app.common.BaseActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privevel.postermaker.R;
import com.privevel.postermaker.app.ApplicationClass;
import com.privevel.postermaker.style.extensions.AppUtils;
import com.privevel.postermaker.style.extensions.ViewUtils;
import com.privevel.postermaker.style.extensions.PurchaseStore;

import listeners.SimpleAnimationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UpgradeToProActivity extends BaseActivity {
    /**
     * Cast from getApplication() in onCreate; grantPurchase uses its image loader to pass unlocks
     * on to artwork loading.
     */
    com.privevel.postermaker.app.ApplicationClass application;
    ConstraintLayout rootLayout;
    AppCompatTextView titleText;
    /**
     * itemPanel holds the single-item purchase controls and proPanel the bundle controls; proPanel
     * also serves as the details overlay and as the anchor for every Snackbar.
     */
    View itemPanel, proPanel;
    MaterialButton restoreButton;
    /**
     * restoreLinkButton sits in the item panel but runs the same purchase query as restoreButton.
     */
    MaterialButton buyAllButton, itemButton, restoreLinkButton;
    /**
     * Holds only the latest Snackbar, so its Done action can dismiss it; each showMessage call
     * replaces it.
     */
    private Snackbar snackbar;
    /**
     * Built once in setupBillingClient; every launch, query and acknowledge call goes through it,
     * so none of them may run before onCreate reaches setupBillingClient.
     */
    private BillingClient billingClient = null;
    /**
     * Cache of ProductDetails fetched from Play. onCreate creates it empty; queries only append to
     * it; both launch methods and updatePriceLabels read it. Repeated queries can add duplicate
     * entries, and lookups take the first matching id.
     */
    private List<ProductDetails> purchases;
    /**
     * Product id from the "item_sku" extra. It selects the preview image, the ownership check, the
     * grant path and the price label. The value "sku_restore_pro" also starts a restore
     * automatically.
     */
    String itemSku;
    /**
     * True while proPanel is shown as an overlay through the details button; while it is true, the
     * first back press only hides the overlay.
     */
    boolean overlayVisible = false;
    /**
     * Result flags returned by exitOnBackPressed. grantPurchase sets proPurchased or itemPurchased
     * for new buys and itemRestored for restores.
     */
    boolean itemPurchased = false, proPurchased = false, itemRestored = false;
    /**
     * Image source for artwork items; the default branch of setupItemViews passes it to
     * ImageLoader.
     */
    String imagePath;

    /**
     * Creates the client, sends purchase updates to onPurchasesUpdated and starts the connection;
     * prices are fetched only after setup finishes, in the state listener below.
     */
    private void setupBillingClient() {
        // Pending purchases are enabled for one-time products, so payments that complete later
        // first arrive as PENDING and are handled in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener((billingResult, list) -> onPurchasesUpdated(billingResult, list)).build();

        // start connection to google play
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // on setup complete, query all required SKUs
                List<String> skuList = new ArrayList<>();
                // Always fetches the screen's own product, plus the bundle unless the bundle is
                // the screen's product. Example: itemSku "sku_remove_ads" gives ["sku_remove_ads",
                // "sku_purchase_all"], while "sku_purchase_all" gives a single entry, so the
                // bundle is never requested twice.
                skuList.add(itemSku);
                if (!itemSku.equals("sku_purchase_all")) {
                    skuList.add("sku_purchase_all");
                }
                List<QueryProductDetailsParams.Product> youProducts = new ArrayList<>();
                // Each id becomes one Product of type "inapp", the one-time product type, and all
                // of them go in a single query.
                for (String sku : skuList) {
                    QueryProductDetailsParams.Product youProduct = QueryProductDetailsParams.Product.newBuilder()
                            .setProductType("inapp")
                            .setProductId(sku)
                            .build();
                    youProducts.add(youProduct);
                }

                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(youProducts).build();

                // The static accessors read this activity's billingClient and purchases; the
                // callback fills the cache that the buy buttons later search, so a later buy click
                // needs no second query.
                getBillingClient(UpgradeToProActivity.this).queryProductDetailsAsync(queryProductDetailsParams, (billingResult1, productsResult) -> {
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // products queried successfully, keep their details
                        List<ProductDetails> purchases1 = productsResult.getProductDetailsList();

                        // Appended rather than replaced, so details cached by an earlier query
                        // stay available.
                        UpgradeToProActivity.getPurchases(UpgradeToProActivity.this).addAll(purchases1);
                    }

                    // Runs even when the query failed, so previously cached details still update
                    // the labels; with an empty cache the buttons keep the text set during view
                    // setup.
                    if (!getPurchases(UpgradeToProActivity.this).isEmpty()) {
                        // We have product details to query price and description
                        refreshPriceLabels(UpgradeToProActivity.this, getPurchases(UpgradeToProActivity.this));
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    /**
     * Wires the single-item panel: close, buy, restore and details buttons. It sets the preview
     * image, title and description from the Intent, and the initial buy-button state from
     * PurchaseStore.
     */
    private void setupItemViews() {
        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);
        restoreLinkButton = findViewById(R.id.btn_buy_all2);
        itemButton = findViewById(R.id.btn_item_buy);

        // image preview container
        AppCompatImageView imageView = findViewById(R.id.appCompatImageView2);

        boolean purchased;
        // Each named SKU is checked against its own PurchaseStore flag. Any other id counts as a
        // single artwork: it is checked by id and its preview loads from imagePath.
        switch (itemSku) {
            case "sku_remove_ads":
                purchased = PurchaseStore.isAdFree(getApplicationContext());
                imageView.setImageResource(R.drawable.ic_sku_remove_ads);
                break;

            case "sku_fonts_package":
                purchased = PurchaseStore.hasFontsUnlocked(getApplicationContext());
                imageView.setImageResource(R.drawable.ic_sku_fonts);
                break;

            default://Artwork Buy single
                purchased = PurchaseStore.isPurchased(getApplicationContext(), itemSku);
                // draw image
                ImageLoader.getInstance().displayImage(imagePath, imageView);
                break;
        }
        // An owned item gets a disabled button with the purchased label. updatePriceLabels later
        // shows a price only for items that are not owned.
        if (!purchased) {
            itemButton.setEnabled(true);
            itemButton.setText(R.string.textview_buy_now);
        } else {
            itemButton.setEnabled(false);
            itemButton.setText(R.string.activity_settings_label_purchased);
        }
        itemButton.setOnClickListener(this::onItemBuyClick);

        restoreLinkButton.setOnClickListener(this::onRestoreItemClick);

        // title and description
        AppCompatTextView itemTitle = findViewById(R.id.textView);
        // Title and description come straight from the launching Intent; a missing extra yields
        // null, which a TextView shows as empty text.
        itemTitle.setText(getIntent().getStringExtra("item_title"));

        AppCompatTextView itemDescription = findViewById(R.id.textView3);
        itemDescription.setText(getIntent().getStringExtra("item_description"));

        // details button
        findViewById(R.id.btn_details).setOnClickListener(this::onDetailsClick);
    }

    /**
     * Wires the bundle panel, the horizontal features list and the highlighted title, then applies
     * the screen-size adjustments.
     */
    private void setupViews() {
        findViewById(R.id.imageView2).setOnClickListener(this::onBackButtonClick);

        restoreButton = findViewById(R.id.btn_restore);

        // binding to buy all product
        buyAllButton = findViewById(R.id.btn_buy_all);
        // Until prices arrive, the bundle button shows the purchased label (disabled) or the
        // restore-all label; updatePriceLabels may swap in a price later.
        buyAllButton.setText(PurchaseStore.isAllUnlocked(getApplicationContext()) ? R.string.activity_settings_label_purchased : R.string.restore_all_items);
        buyAllButton.setEnabled(!PurchaseStore.isAllUnlocked(getApplicationContext()));
        buyAllButton.setOnClickListener(this::onBuyAllClick);

        // binding to restore button
        restoreButton.setOnClickListener(this::onRestoreClick);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Horizontal feature carousel; adjustLayoutForScreen sets its height for each screen
        // class.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new FeaturesAdapter());

        titleText = findViewById(R.id.textView4);

        // Must come after buyAllButton, restoreButton and titleText are assigned above, because it
        // resizes all three.
        adjustLayoutForScreen(recyclerView, findViewById(R.id.imageView2));

        String spanText = titleText.getText().toString();
        SpannableString spanString = new SpannableString(spanText);

        // The title text must contain "PRO"; only the first occurrence gets the color and font
        // spans. Example: "Go PRO now" gives startIndex 3 and endIndex 6.
        int startIndex = spanText.indexOf("PRO"); // Start index of "PRO"
        int endIndex = startIndex + "PRO".length(); // End index of "PRO"


        // Apply color span
        int spanColor = getSpanColor(titleText);


        spanString.setSpan(new ForegroundColorSpan(spanColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // The span starts with the "serif" family, but the override replaces the typeface after
        // super runs, so the bundled R.font typeface is what gets drawn.
        spanString.setSpan(new TypefaceSpan("serif") {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Apply a custom font typeface
                Typeface customTypeface = ResourcesCompat.getFont(UpgradeToProActivity.this.getApplicationContext(), R.font.dancing_script_bold);
                ds.setTypeface(customTypeface);
            }

        }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Set the styled text to the title
        titleText.setText(spanString);
    }

    /**
     * Insets listener for rootLayout. Only top and bottom padding follow the system bars; left and
     * right keep their layout values. Example: a 24 px status bar and a 48 px navigation bar give
     * padding top 24 and bottom 48. The insets are returned unchanged, so child views still
     * receive them.
     */
    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemWindowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

        rootLayout.setPadding(
                rootLayout.getPaddingLeft(), systemWindowInsets.top, rootLayout.getPaddingRight(),
                systemWindowInsets.bottom
        );

        return insets;
    }

    /**
     * Purchase listener for flows opened here. The parameter purchases is Play's Purchase list and
     * shadows the ProductDetails field of the same name. Only OK and ITEM_ALREADY_OWNED responses
     * change state; every other response code does nothing.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // Ids of every PURCHASED product in this update, without duplicates, granted after the
        // loop.
        ArrayList<String> skuList = new ArrayList<>();
        if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.OK) {
            boolean isPending = false;
            if (purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Play refunds purchases that are never acknowledged, so each new purchase
                        // is acknowledged here. The callback is empty, and granting below does not
                        // wait for it.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();

                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                            });
                        }

                        // getProducts is read as a raw List, and each element is cast to String.
                        // Example: two purchases that both list "sku_fonts_package" add it only
                        // once.
                        List skuType = purchase.getProducts();

                        for (Object sku : skuType) {
                            String skuTypes = (String) sku;
                            if (!skuList.contains(skuTypes)) {
                                skuList.add(skuTypes);
                            }
                        }

                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        isPending = true;
                    } else {
                        // Any state other than PURCHASED or PENDING shows this message, once per
                        // such purchase.
                        showMessage("There is issue to complete purchase request, please contact developer for more details.");
                    }
                }

                // Shown once after the loop, however many purchases are pending; pending items are
                // granted only when a later update reports them PURCHASED.
                if (isPending) {
                    showMessage("Purchase is waiting for payment completion. Please wait while play store complete your purchase.");
                }
            }

            if (!skuList.isEmpty())
                for (String sku : skuList) {
                    // Granting comes before logging. Logging failures are caught, so one failure
                    // does not skip the remaining SKUs.
                    grantPurchase(sku, false);

                    try {
                        ApplicationClass.logPurchase(getApplicationContext(), sku);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Play reports the screen's own product as already owned, so it is unlocked locally as
            // a new purchase (isRestore false) without charging again.
            grantPurchase(itemSku, false);
        }
    }

    /**
     * The back arrow and the close button both go through exitOnBackPressed, so an open overlay is
     * hidden before the screen is left.
     */
    private void onBackButtonClick(View view) {
        exitOnBackPressed();
    }

    private void onBuyAllClick(View view) {
        launchBuyAll();
    }

    /**
     * Both restore buttons query every owned one-time purchase; onRestoreResult handles the
     * answer.
     */
    private void onRestoreClick(View view) {
        queryPurchases();
    }

    private void onCloseClick(View view) {
        exitOnBackPressed();
    }

    private void onItemBuyClick(View view) {
        launchBuyItem();
    }

    private void onRestoreItemClick(View view) {
        queryPurchases();
    }

    private void onDetailsClick(View view) {
        setOverlayVisible(true);
    }

    /**
     * Callback of the fallback query in launchBuyAll. On OK the details are cached and
     * launchBuyAll runs again, which now finds the bundle in the cache and opens the flow. Labels
     * are refreshed whenever the cache holds anything, even after a failed query.
     */
    private void onAllProductsQueried(BillingResult billingResult, QueryProductDetailsResult productsResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // success to get products.
            List<ProductDetails> purchases1 = productsResult.getProductDetailsList();

            purchases.addAll(purchases1);
            launchBuyAll();
        }

        if (!purchases.isEmpty()) {
            // We have product details to query price and description
            updatePriceLabels(purchases);
        }
    }

    /**
     * Same as onAllProductsQueried, but for the screen's own product: on OK the details are cached
     * and launchBuyItem runs again to open the flow.
     */
    private void onItemProductsQueried(BillingResult billingResult, QueryProductDetailsResult productsResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // success to get products.
            List<ProductDetails> purchases1 = productsResult.getProductDetailsList();

            purchases.addAll(purchases1);
            launchBuyItem();
        }

        if (!purchases.isEmpty()) {
            // We have product details to query price and description
            updatePriceLabels(purchases);
        }
    }

    /**
     * Restore handler; its purchases parameter also shadows the field. It collects owned ids from
     * PURCHASED entries, acknowledging any that are not yet acknowledged, and gathers PENDING ids
     * in a separate list.
     */
    private void onRestoreResult(BillingResult billingResult, List<Purchase> purchases) {
        ArrayList<String> skuList = new ArrayList<>();
        ArrayList<String> skuPendingList = new ArrayList<>();

        // A non-OK response leaves skuList empty, so a failed query also shows the no-purchase
        // message below.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    List skuType = purchase.getProducts();
                    if (!skuType.isEmpty()) {
                        for (Object sku : skuType) {
                            String skuTypes = (String) sku;
                            if (!skuList.contains(skuTypes)) {
                                skuList.add(skuTypes);
                            }
                        }
                    }

                    // Acknowledgement follows id collection; the callback is empty, so nothing
                    // waits on it.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                        });
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    List skuType = purchase.getProducts();
                    if (!skuType.isEmpty()) {
                        for (Object sku : skuType) {
                            String skuTypes = (String) sku;
                            if (!skuPendingList.contains(skuTypes)) {
                                skuPendingList.add(skuTypes);
                            }
                        }
                    }
                }
            }
        }

        // The success message is shown here. Grants then pass isRestore true, so they add no
        // message of their own and set only itemRestored.
        if (skuList.isEmpty()) {
            showMessage("No purchase found with google account!");
        } else {
            showMessage("Purchase restored successfully.");
            // The bundle covers everything, so when it is owned only the bundle is granted.
            // Example: restored ["sku_remove_ads", "sku_purchase_all"] calls
            // grantPurchase("sku_purchase_all", true) once; ["sku_remove_ads",
            // "sku_fonts_package"] grants both.
            if (skuList.contains("sku_purchase_all"))
                grantPurchase("sku_purchase_all", true);
            else {
                for (String sku : skuList)
                    grantPurchase(sku, true);
            }
        }
    }

    private void onSnackbarAction(View view) {
        snackbar.dismiss();
    }

    /**
     * Looks for the bundle in the cache. If found, it opens the purchase sheet; otherwise it
     * queries the bundle's details, and onAllProductsQueried calls back into this method.
     */
    private void launchBuyAll() {
        ProductDetails productDetails = null;
        if (purchases != null && !purchases.isEmpty()) {
            for (ProductDetails prod : purchases) {
                if (prod.getProductId().equals("sku_purchase_all")) {
                    productDetails = prod;
                    break;
                }
            }
        }

        if (productDetails != null) {
            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams
                    .ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(productDetails)
                    .build();

            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
            productDetailsParamsList.add(productDetailsParams);

            // Set the parameters for the launch flow
            BillingFlowParams launchParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // The returned result only covers opening the flow; the actual purchase arrives later
            // through onPurchasesUpdated. ITEM_ALREADY_OWNED here unlocks the bundle at once.
            BillingResult response = billingClient.launchBillingFlow(this, launchParams);
            if (response.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                grantPurchase("sku_purchase_all", false);
            }
        } else {
            // Builds a one-product query in the same way as the setup query, limited to the
            // bundle.
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add("sku_purchase_all");
            List<QueryProductDetailsParams.Product> youProducts = new ArrayList<>();
            for (String sku : skuList) {
                QueryProductDetailsParams.Product youProduct = QueryProductDetailsParams.Product.newBuilder()
                        .setProductType("inapp")
                        .setProductId(sku)
                        .build();
                youProducts.add(youProduct);
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(youProducts).build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
                // check billingResult
                onAllProductsQueried(billingResult, productDetailsList);
            });
        }

    }

    /**
     * Mirror of launchBuyAll for itemSku: buy from the cache, or query the details and retry
     * through onItemProductsQueried.
     */
    private void launchBuyItem() {
        ProductDetails productDetails = null;
        if (purchases != null && !purchases.isEmpty()) {
            for (ProductDetails prod : purchases) {
                if (prod.getProductId().equals(itemSku)) {
                    productDetails = prod;
                    break;
                }
            }
        }

        if (productDetails != null) {
            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams
                    .ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(productDetails)
                    .build();

            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
            productDetailsParamsList.add(productDetailsParams);

            // Set the parameters for the launch flow
            BillingFlowParams launchParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // As in launchBuyAll, only an immediate ITEM_ALREADY_OWNED is handled here; completed
            // purchases arrive through onPurchasesUpdated.
            BillingResult response = billingClient.launchBillingFlow(this, launchParams);
            if (response.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                grantPurchase(itemSku, false);
            }
        } else {
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(itemSku);
            List<QueryProductDetailsParams.Product> youProducts = new ArrayList<>();
            for (String sku : skuList) {
                QueryProductDetailsParams.Product youProduct = QueryProductDetailsParams.Product.newBuilder()
                        .setProductType("inapp")
                        .setProductId(sku)
                        .build();
                youProducts.add(youProduct);
            }

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(youProducts).build();

            billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
                // check billingResult
                onItemProductsQueried(billingResult, productDetailsList);
            });
        }
    }

    /**
     * Asks Play for the one-time purchases this account owns; onRestoreResult shows a message for
     * found and not-found results alike.
     */
    private void queryPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();

        billingClient.queryPurchasesAsync(params, (billingResult, list) -> {
            onRestoreResult(billingResult, list);
        });
    }

    /**
     * Walks the details list and writes formatted prices onto the buttons. The two checks per
     * entry are separate ifs, so when itemSku is the bundle id, one entry updates both itemButton
     * and buyAllButton. The raw list is cast to ProductDetails at each access.
     */
    private void updatePriceLabels(List list) {
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (((ProductDetails) list.get(i)).getProductId().equals(itemSku)) {
                    String price = null;
                    ProductDetails.OneTimePurchaseOfferDetails offer = ((ProductDetails) list.get(i)).getOneTimePurchaseOfferDetails();
                    // Offer details can be absent; price then stays null and the item button keeps
                    // its current text.
                    if (offer != null)
                        price = offer.getFormattedPrice();

                    if (price != null)
                        switch (itemSku) {
                            case "sku_remove_ads":
                                if (!PurchaseStore.isAdFree(getApplicationContext())) {
                                    // The price string arrives already formatted by Play, currency
                                    // included; Locale.ENGLISH only fixes the surrounding format.
                                    // Example: formatted price "€2,49" becomes "Only €2,49".
                                    itemButton.setText(String.format(Locale.ENGLISH, "Only %s", price));
                                } else itemButton.setText(R.string.activity_settings_label_purchased);
                                break;

                            case "sku_fonts_package":
                                if (!PurchaseStore.hasFontsUnlocked(getApplicationContext())) {
                                    itemButton.setText(String.format(Locale.ENGLISH, "Only %s", price));
                                } else itemButton.setText(R.string.activity_settings_label_purchased);
                                break;

                            default://Artwork Buy single
                                if (!PurchaseStore.isPurchased(getApplicationContext(), itemSku)) {
                                    itemButton.setText(String.format(Locale.ENGLISH, "Only %s", price));
                                } else itemButton.setText(R.string.activity_settings_label_purchased);
                                break;
                        }
                }
                // For the bundle, a missing price falls back to the restore-all label, and an
                // owned bundle always shows purchased.
                if (((ProductDetails) list.get(i)).getProductId().equals("sku_purchase_all")) {
                    if (!PurchaseStore.isAllUnlocked(getApplicationContext())) {

                        String price = null;
                        ProductDetails.OneTimePurchaseOfferDetails offer = ((ProductDetails) list.get(i)).getOneTimePurchaseOfferDetails();
                        if (offer != null)
                            price = offer.getFormattedPrice();

                        if (price != null)
                            buyAllButton.setText(String.format(Locale.ENGLISH, "Only %s", price));
                        else
                            buyAllButton.setText(R.string.restore_all_items);
                    } else {
                        buyAllButton.setText(R.string.activity_settings_label_purchased);
                    }
                }
            }
        }
    }

    /**
     * Only phones are adjusted; on tablets the layout XML is kept. Portrait sets only the list
     * height. Landscape picks a tier from the second value of ViewUtils.getScreenSize, and the
     * first upper bound that holds wins. Example: 2000 fails "<= 1920" and matches "<= 2160",
     * giving a 130dp list, 14sp feature text and a 58dp bundle button.
     */
    private void adjustLayoutForScreen(RecyclerView recyclerView, AppCompatImageView closeButton) {

        if (!AppUtils.isTablet(getApplicationContext())) {
            // Any exception ends the remaining changes of the current tier, with the stack trace
            // printed; views changed earlier keep their new sizes.
            try {
                //If landscape Mode
                if (AppUtils.getOrientation(getApplicationContext()) == Configuration.ORIENTATION_LANDSCAPE) {
                    // Smallest landscape tier: 90dp list, panel height 0, 12sp features, 48dp
                    // close, bundle and restore buttons, and a title auto-sized from 12 to 16.
                    if (ViewUtils.getScreenSize(this)[1] <= 900) {
                        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                        // The instanceof checks apply a size only when the parent uses that layout
                        // type; otherwise the view keeps its XML size.
                        if (layoutParams instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 90.0f);
                            recyclerView.setLayoutParams(layoutParams);
                        }

                        View panel = findViewById(R.id.features_panel);
                        layoutParams = panel.getLayoutParams();
                        // In a ConstraintLayout, height 0 means match constraints, so here the
                        // panel stretches between its constraints instead of wrapping its content.
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = 0;
                            ((ConstraintLayout.LayoutParams) layoutParams).topMargin = AppUtils.dpToPx(getApplicationContext(), 4.0f);
                            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = AppUtils.dpToPx(getApplicationContext(), 4.0f);
                            panel.setLayoutParams(layoutParams);
                        }

                        LinearLayout layout = findViewById(R.id.features);
                        // Only text children of the features layout are resized; other children
                        // are left alone.
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            if (layout.getChildAt(i) instanceof AppCompatTextView) {
                                ((AppCompatTextView) layout.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                            }
                        }

                        layoutParams = closeButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).topMargin = AppUtils.dpToPx(getApplicationContext(), 8.0f);
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 48f);
                            ((ConstraintLayout.LayoutParams) layoutParams).width = AppUtils.dpToPx(getApplicationContext(), 48f);
                            closeButton.setLayoutParams(layoutParams);
                        }

                        layoutParams = buyAllButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 48f);
                            buyAllButton.setLayoutParams(layoutParams);
                        }

                        layoutParams = restoreButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 48f);
                            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = AppUtils.dpToPx(getApplicationContext(), 8f);
                            restoreButton.setLayoutParams(layoutParams);
                        }

                        // auto-size the title text
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleText, 12, 16, 1, TypedValue.COMPLEX_UNIT_DIP);

                    } else if (ViewUtils.getScreenSize(this)[1] <= 1280) {

                        // Tier up to 1280: 100dp list, wrapped panel, 14sp features, 58dp bundle
                        // button, title maximum 18.
                        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                        if (layoutParams instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 100.0f);
                            recyclerView.setLayoutParams(layoutParams);
                        }

                        View panel = findViewById(R.id.features_panel);
                        layoutParams = panel.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            ((ConstraintLayout.LayoutParams) layoutParams).topMargin = AppUtils.dpToPx(getApplicationContext(), 4.0f);
                            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = AppUtils.dpToPx(getApplicationContext(), 4.0f);
                            panel.setLayoutParams(layoutParams);
                        }

                        LinearLayout layout = findViewById(R.id.features);
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            if (layout.getChildAt(i) instanceof AppCompatTextView) {
                                ((AppCompatTextView) layout.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                            }
                        }

                        layoutParams = closeButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).topMargin = AppUtils.dpToPx(getApplicationContext(), 8.0f);
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 48f);
                            ((ConstraintLayout.LayoutParams) layoutParams).width = AppUtils.dpToPx(getApplicationContext(), 48f);
                            closeButton.setLayoutParams(layoutParams);
                        }

                        layoutParams = buyAllButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 58f);
                            buyAllButton.setLayoutParams(layoutParams);
                        }

                        layoutParams = restoreButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 48f);
                            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = AppUtils.dpToPx(getApplicationContext(), 8f);
                            restoreButton.setLayoutParams(layoutParams);
                        }
                        // Uniform auto-size lets the title shrink between the minimum and maximum
                        // in 1 dip steps; larger tiers raise the maximum.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleText, 12, 18, 1, TypedValue.COMPLEX_UNIT_DIP);

                    } else if (ViewUtils.getScreenSize(this)[1] <= 1920) {

                        // Tier up to 1920: 120dp list and 13sp features, smaller text than the
                        // tier below, with title maximum 22.
                        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                        if (layoutParams instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 120.0f);
                            recyclerView.setLayoutParams(layoutParams);
                        }

                        View panel = findViewById(R.id.features_panel);
                        layoutParams = panel.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            ((ConstraintLayout.LayoutParams) layoutParams).topMargin = AppUtils.dpToPx(getApplicationContext(), 4.0f);
                            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = AppUtils.dpToPx(getApplicationContext(), 4.0f);
                            panel.setLayoutParams(layoutParams);
                        }

                        LinearLayout layout = findViewById(R.id.features);
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            if (layout.getChildAt(i) instanceof AppCompatTextView) {
                                ((AppCompatTextView) layout.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                            }
                        }

                        layoutParams = closeButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).topMargin = AppUtils.dpToPx(getApplicationContext(), 8.0f);
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 48f);
                            ((ConstraintLayout.LayoutParams) layoutParams).width = AppUtils.dpToPx(getApplicationContext(), 48f);
                            closeButton.setLayoutParams(layoutParams);
                        }

                        layoutParams = buyAllButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 58f);
                            buyAllButton.setLayoutParams(layoutParams);
                        }

                        layoutParams = restoreButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 48f);
                            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = AppUtils.dpToPx(getApplicationContext(), 8f);
                            restoreButton.setLayoutParams(layoutParams);
                        }
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleText, 12, 22, 1, TypedValue.COMPLEX_UNIT_DIP);

                    } else if (ViewUtils.getScreenSize(this)[1] <= 2160) {

                        // Tier up to 2160: 130dp list and 14sp features; other values match the
                        // previous tier.
                        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                        if (layoutParams instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 130.0f);
                            recyclerView.setLayoutParams(layoutParams);
                        }

                        View panel = findViewById(R.id.features_panel);
                        layoutParams = panel.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            ((ConstraintLayout.LayoutParams) layoutParams).topMargin = AppUtils.dpToPx(getApplicationContext(), 4.0f);
                            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = AppUtils.dpToPx(getApplicationContext(), 4.0f);
                            panel.setLayoutParams(layoutParams);
                        }

                        LinearLayout layout = findViewById(R.id.features);
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            if (layout.getChildAt(i) instanceof AppCompatTextView) {
                                ((AppCompatTextView) layout.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                            }
                        }

                        layoutParams = closeButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).topMargin = AppUtils.dpToPx(getApplicationContext(), 8.0f);
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 48f);
                            ((ConstraintLayout.LayoutParams) layoutParams).width = AppUtils.dpToPx(getApplicationContext(), 48f);
                            closeButton.setLayoutParams(layoutParams);
                        }

                        layoutParams = buyAllButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 58f);
                            buyAllButton.setLayoutParams(layoutParams);
                        }

                        layoutParams = restoreButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 48f);
                            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = AppUtils.dpToPx(getApplicationContext(), 8f);
                            restoreButton.setLayoutParams(layoutParams);
                        }
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleText, 12, 22, 1, TypedValue.COMPLEX_UNIT_DIP);

                    } else if (ViewUtils.getScreenSize(this)[1] <= 2400) {

                        // Tier up to 2400: 160dp list, 16sp features and a 72dp bundle button.
                        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                        if (layoutParams instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 160.0f);
                            recyclerView.setLayoutParams(layoutParams);
                        }

                        View panel = findViewById(R.id.features_panel);
                        layoutParams = panel.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            ((ConstraintLayout.LayoutParams) layoutParams).topMargin = AppUtils.dpToPx(getApplicationContext(), 4.0f);
                            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = AppUtils.dpToPx(getApplicationContext(), 4.0f);
                            panel.setLayoutParams(layoutParams);
                        }

                        LinearLayout layout = findViewById(R.id.features);
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            if (layout.getChildAt(i) instanceof AppCompatTextView) {
                                ((AppCompatTextView) layout.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                            }
                        }

                        layoutParams = closeButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).topMargin = AppUtils.dpToPx(getApplicationContext(), 8.0f);
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 48f);
                            ((ConstraintLayout.LayoutParams) layoutParams).width = AppUtils.dpToPx(getApplicationContext(), 48f);
                            closeButton.setLayoutParams(layoutParams);
                        }

                        layoutParams = buyAllButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 72f);
                            buyAllButton.setLayoutParams(layoutParams);
                        }

                        layoutParams = restoreButton.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 48f);
                            ((ConstraintLayout.LayoutParams) layoutParams).bottomMargin = AppUtils.dpToPx(getApplicationContext(), 8f);
                            restoreButton.setLayoutParams(layoutParams);
                        }
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(titleText, 12, 22, 1, TypedValue.COMPLEX_UNIT_DIP);

                    } else {

                        // Above 2400 only the panel wraps its content and the feature text becomes
                        // 18sp; the list, buttons and title keep their XML values.
                        View panel = findViewById(R.id.features_panel);
                        ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
                        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                            ((ConstraintLayout.LayoutParams) layoutParams).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            panel.setLayoutParams(layoutParams);
                        }

                        LinearLayout layout = findViewById(R.id.features);
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            if (layout.getChildAt(i) instanceof AppCompatTextView) {
                                ((AppCompatTextView) layout.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                            }
                        }
                    }
                } else {
                    // portrait mode
                    ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                    // Portrait only enlarges the feature list to 180dp.
                    if (layoutParams instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) layoutParams).height = AppUtils.dpToPx(getApplicationContext(), 180.0f);
                        recyclerView.setLayoutParams(layoutParams);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * proPanel is brought to the front and made visible in both directions, so the hide animation
     * can play. When hiding, the listener sets GONE after the animation ends, using the captured
     * visible value.
     */
    private void setOverlayVisible(boolean visible) {
        overlayVisible = visible;

        // Show the parent
        proPanel.bringToFront();
        proPanel.setVisibility(View.VISIBLE);

        // Animate the visibility
        Animation anim = AnimationUtils
                .loadAnimation(
                        getApplicationContext(),
                        visible ? R.anim.dialog_show : R.anim.dialog_hide
                );

        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);

                // hide if not visible
                if (!visible) {
                    proPanel.setVisibility(View.GONE);
                }
            }
        });

        // Attaching the animation and starting it right away begins it at once.
        proPanel.setAnimation(anim);
        anim.start();
    }

    /**
     * Indefinite Snackbar anchored on proPanel that stays until Done is tapped. A null message
     * shows a generic label and adds no Done action.
     */
    private void showMessage(String message) {

        // use generic message if it is not provided
        snackbar = Snackbar.make(proPanel, message == null ? getString(R.string.action_settings) + "..." : message, Snackbar.LENGTH_INDEFINITE);

        // set action if some message is provided
        if (message != null) {
            snackbar.setAction(R.string.label_done, this::onSnackbarAction);
        }

        // show snackbar to user
        snackbar.show();
    }

    /**
     * Static accessors used from inside the billing setup listener; they read the given activity's
     * fields directly.
     */
    static BillingClient getBillingClient(UpgradeToProActivity activity) {
        return activity.billingClient;
    }

    static List getPurchases(UpgradeToProActivity activity) {
        return activity.purchases;
    }

    static void refreshPriceLabels(UpgradeToProActivity activity, List purchases) {
        activity.updatePriceLabels(purchases);
    }

    /**
     * Drawing edge to edge means the system no longer pads for its bars, so applyWindowInsets must
     * pad rootLayout. onCreate assigns rootLayout before calling this.
     */
    private void setupWindow() {
        // set dynamic window insets
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, this::applyWindowInsets);
    }

    /**
     * Falls back to the same fixed gray when the theme lookup throws.
     */
    private int getSpanColor(View view) {
        try {
            return MaterialColors.getColor(view, R.attr.colorSecondary, Color.parseColor("#7f7f7f"));
        } catch (Exception e) {
            return Color.parseColor("#7f7f7f");
        }
    }

    /**
     * Records an unlock, updates the buttons and sets the result flags. A Java switch matches the
     * named cases wherever default stands, so default covers only artwork ids. Example:
     * "sku_fonts_package" goes to markFontsRemoved, while any unnamed id goes to markPurchased and
     * the image loader.
     */
    public void grantPurchase(String sku, boolean isRestore) {
        switch (sku) {
            case "sku_purchase_all":
                // The bundle unlocks everything in both PurchaseStore and the image loader, and
                // both buttons show purchased. A restore sets itemRestored, not proPurchased.
                PurchaseStore.unlockAll(getApplicationContext());
                application.getImageLoader().unlockAllPurchases();

                buyAllButton.setText(R.string.activity_settings_label_purchased);
                itemButton.setText(R.string.activity_settings_label_purchased);
                // if it is a restore operation, there is no need to show any message
                if (!isRestore) {
                    proPurchased = true;
                    showMessage("Poster Maker PRO version unlocked successfully.");
                } else {
                    itemRestored = true;
                }
                break;

            default:
                // Single artwork: stored by id and passed to the image loader, so that artwork
                // unlocks without a restart.
                PurchaseStore.markPurchased(getApplicationContext(), sku);
                application.getImageLoader().markArtworkPurchased(sku);

                itemButton.setText(getString(R.string.activity_settings_label_purchased));
                // if it is a restore operation, there is no need to show any message
                if (!isRestore) {
                    itemPurchased = true;
                    showMessage("Artwork purchased successfully.");
                } else {
                    itemRestored = true;
                }
                break;

            case "sku_remove_ads":
                // Ad removal is stored through PurchaseStore only; the image loader is not told.
                PurchaseStore.grantAdFreeAndShare(getApplicationContext());

                itemButton.setText(getString(R.string.activity_settings_label_purchased));
                // if it is a restore operation, there is no need to show any message
                if (!isRestore) {
                    itemPurchased = true;
                    showMessage("Ads purchased successfully.");
                } else {
                    itemRestored = true;
                }
                break;

            case "sku_fonts_package":
                // The fonts package is stored through PurchaseStore only; like ad removal, only
                // the item button changes.
                PurchaseStore.markFontsRemoved(getApplicationContext());

                itemButton.setText(getString(R.string.activity_settings_label_purchased));
                // if it is a restore operation, there is no need to show any message
                if (!isRestore) {
                    itemPurchased = true;
                    showMessage("Fonts purchased successfully.");
                } else {
                    itemRestored = true;
                }
                break;
        }
    }

    /**
     * The first back press only closes an open overlay. Otherwise the screen always finishes with
     * RESULT_OK and the three flags, which stay false when nothing was bought.
     */
    @Override
    public void exitOnBackPressed() {
        if (overlayVisible) {
            setOverlayVisible(false);
            return;
        }
        Intent data = new Intent();
        data.putExtra("isItemRestored", itemRestored);
        data.putExtra("isProItemPurchased", proPurchased);
        data.putExtra("isItemPurchased", itemPurchased);
        setResult(RESULT_OK, data);
        super.exitOnBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_settings_item_layout);

        // assign application class
        application = (com.privevel.postermaker.app.ApplicationClass) getApplication();
        // The cache must exist before setupBillingClient, whose callback appends to it.
        purchases = new ArrayList<>();

        if (getIntent() == null) {
            finish();
        }

        // itemSku is compared with equals below and in setupItemViews, so the launching Intent
        // must supply "item_sku".
        itemSku = getIntent().getStringExtra("item_sku");
        imagePath = getIntent().getStringExtra("image_path");

        rootLayout = findViewById(R.id.rootLayout);
        itemPanel = findViewById(R.id.panelItemBottom);
        proPanel = findViewById(R.id.panelProBottom);

        // The bundle shows only proPanel, and fonts or ads show only itemPanel; artwork and other
        // ids leave both panels as the layout XML sets them.
        if (itemSku.equals("sku_purchase_all")) {
            proPanel.setVisibility(View.VISIBLE);
            itemPanel.setVisibility(View.GONE);
        } else if (itemSku.equals("sku_fonts_package") || itemSku.equals("sku_remove_ads")) {
            itemPanel.setVisibility(View.VISIBLE);
            proPanel.setVisibility(View.GONE);
        }

        // Empty click listeners on clickable panels absorb taps, so they do not reach the views
        // beneath.
        proPanel.setClickable(true);
        proPanel.setOnClickListener(view -> {
        });
        itemPanel.setClickable(true);
        itemPanel.setOnClickListener(view -> {
        });
        // Order matters: the item and bundle views are assigned before the billing client, whose
        // callbacks write labels into those buttons.
        setupItemViews();
        setupViews();
        setupBillingClient();

        // handle window insets
        setupWindow();

        // "sku_restore_pro" starts a restore automatically. The 1000 ms delay gives the
        // startConnection issued above time to finish before queryPurchases uses the client; the
        // Handler posts to the main thread, where onCreate runs.
        if (itemSku.equals("sku_restore_pro")) {
            new Handler().postDelayed(this::queryPurchases, 1000);
        }
    }
}
