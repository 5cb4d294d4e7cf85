// Stand-in for Google Play Billing's BillingClient: connects at once and answers unpaid (no purchases, no prices unless a test sets them, a purchase flow ends USER_CANCELED) unless a test records purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The products the Play account owns; only a test fills it (setTestPurchases). */
    private static final Set<String> owned = new LinkedHashSet<>();
    private static final Set<String> acknowledgedTokens = new HashSet<>();
    /** Formatted prices of the products' one-time offers; only a test fills it (setTestPrices). */
    private static final Map<String, String> prices = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the account owns exactly these products from now on (none clears it). Nothing in the app calls it. */
    public static synchronized void setTestPurchases(String... productIds) {
        owned.clear();
        acknowledgedTokens.clear();
        owned.addAll(Arrays.asList(productIds));
    }

    /** Test hook: product id, price, product id, price ... are offered from now on (none clears it). */
    public static synchronized void setTestPrices(String... productIdThenPrice) {
        prices.clear();
        for (int i = 0; i + 1 < productIdThenPrice.length; i += 2) {
            prices.put(productIdThenPrice[i], productIdThenPrice[i + 1]);
        }
    }

    /**
     * The context is ignored; every client shares the static owned, acknowledged and price sets.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds and onBillingServiceDisconnected is never called, unlike Play
        // Billing, which can fail or lose the service.
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        // This only clears ready: calls made afterwards still answer OK here, where Play Billing
        // answers SERVICE_DISCONNECTED.
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // The recorded products are one-time (in-app) products: a subscription query finds none.
        List<Purchase> purchases = ProductType.SUBS.equals(params.getProductType()) ? new ArrayList<>() : ownedPurchases(null);
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** Every asked product exists; it has a one-time offer only when a test set its price. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            details.add(new ProductDetails(product.getProductId(), product.getProductType(), priceOf(product.getProductId())));
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(details)));
    }

    /** The flow opens and the user leaves it without buying, unless a test recorded the products. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<String> ids = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList()) {
            ids.add(p.getProductDetails().getProductId());
        }
        synchronized (BillingClient.class) {
            if (!ids.isEmpty() && owned.containsAll(ids)) {
                List<Purchase> bought = ownedPurchases(ids);
                main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought));
            } else {
                main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            }
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (BillingClient.class) {
            // Any token is recorded and answered OK, unlike Play Billing, which answers an error
            // for a token it does not know.
            acknowledgedTokens.add(params.getPurchaseToken());
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    private static synchronized String priceOf(String productId) {
        return prices.get(productId);
    }

    private static synchronized List<Purchase> ownedPurchases(List<String> only) {
        List<Purchase> purchases = new ArrayList<>();
        for (String id : owned) {
            if (only == null || only.contains(id)) {
                // Tokens are built from the product id, so the same product always gets the same
                // token.
                String token = "token-" + id;
                purchases.add(new Purchase(id, token, acknowledgedTokens.contains(token)));
            }
        }
        return purchases;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored, and build does not require this call, though Play Billing's
         * build throws without it.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }
}
