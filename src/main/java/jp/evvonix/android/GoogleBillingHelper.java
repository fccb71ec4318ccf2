/*
 * Wraps the Play Billing client for one-time in-app products and reports each outcome through a
 * BillingActivityHelperListener. Construction starts the connection and tracks its progress in a
 * state field. Callers then set product ids and call setPurchaseEvent, which fetches product
 * details into a cached list; the price getters and requestPurchase read that cache. Owned
 * purchases are fetched asynchronously into a shared vector that the lookup, count and pop methods
 * read. Purchase results arrive in onPurchasesUpdated, after which callers acknowledge or consume
 * them. The billing client is a static field, so all instances use whichever client was built
 * last.
 */
package jp.evvonix.android;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Registered with the billing client as its purchases-updated listener in initPurchaseSystem; the
 * purchase-history callback only logs.
 */
public class GoogleBillingHelper implements  PurchasesUpdatedListener, PurchaseHistoryResponseListener {

    // Debug tag, for logging
    private static final String LOG_TAG = "IAB";
    /**
     * Setup states kept in m_InitializeState. NONE means no attempt yet, INITIALIZING means the
     * connection is pending, and INITIALIZED or FAILED are set by onBillingSetupFinished. Only
     * NONE and FAILED let initPurchaseSystem start a new connection.
     */
    private static final int GOOGLE_BILLING_HELPER_STATE_FAILED = -1;
    private static final int GOOGLE_BILLING_HELPER_STATE_NONE = 0;
    private static final int GOOGLE_BILLING_HELPER_STATE_INITIALIZING = 1;
    private static final int GOOGLE_BILLING_HELPER_STATE_INITIALIZED = 2;
    /**
     * Static, so every instance reads and replaces the same client; each new instance builds a
     * fresh one and calling exitSystem on any instance ends the shared connection.
     */
    static BillingClient mBillingClient;

    /**
     * Callbacks notified about the results of the billing operations.
     */
    public interface BillingActivityHelperListener {
        /**
         * Each operation reports through one of these callbacks, and all results are dropped while
         * mListener is null. Several calls pass null for the Purchase or BillingResult argument,
         * so implementations must accept nulls.
         */
        void onFinishBillingSetup(BillingResult result);
        void onFailureBillingSetup(BillingResult result);
        void onFinishBillingPurchase(Purchase purchase);
        void onCancelBillingPurchase(BillingResult result);
        void onFailureBillingPurchase(BillingResult result, Purchase purchase);
        void onFinishBillingConsume(BillingResult result, Purchase purchase);
        void onFailureBillingConsume(BillingResult result, Purchase purchase);
        /**
         * Receives the helper's live m_tempPurchase vector rather than a copy, so later
         * getPurchaseData calls remove entries from the same list the listener was given.
         */
        void onFinishBillingInitialQuery(List<Purchase> purchases);
        void onFailureBillingInitialQuery(BillingResult result);
        void onFinishBillingInitialQueryRestore(Purchase purchase);
        void onFinishBillingInitialQueryCancel(Purchase purchase);
        void onFinishBillingProductDetailsQuery(List<ProductDetails> productDetailsList);
        void onFailureBillingProductDetailsQuery(BillingResult result);
        void onFinishBillingInventoryQueryReadyPurchase(ProductDetails productDetails);
        void onFinishBillingInventoryQueryRestore(Purchase purchase);
        void onFailureBillingInventoryQuery(BillingResult result);
        void onFinishBillingAcknowledge(Purchase purchase);
        void onFailureBillingAcknowledge(Purchase purchase);
    }

    /**
     * Null when the activity passed to the one-argument constructor does not implement the
     * interface, and reset to null by exitSystem.
     */
    private BillingActivityHelperListener mListener;
    Activity m_activity;

    /**
     * Per-instance setup progress; it is written from the connection callback, not by the caller.
     */
    private int m_InitializeState = GOOGLE_BILLING_HELPER_STATE_NONE;
    /**
     * Cache of owned purchases from the last getPurchaseInventory query. It is cleared when each
     * such query starts and in exitSystem, and getPurchaseData removes entries from its front.
     */
    Vector< Purchase > m_tempPurchase = new Vector< Purchase >();
    /**
     * Product ids that setPurchaseEvent queries; setPurchaseList replaces its contents.
     */
    List <String> m_productList =null;
    /**
     * Null until the first successful details query, then replaced as a whole on each successful
     * query; getProductDetails returns null while it is null.
     */
    List <ProductDetails> m_productDetailsList =null;
    /**
     * Last product id passed to requestCheckPurchase or requestPurchase.
     */
    String requestProductID = "";
    public boolean m_logging;
    public void DebugLogd(String tag, String str)
    {
        // Output appears only after enableDebugLogging(true), so messages logged during
        // construction never show.
        if(m_logging)Log.d(tag, str);
    }

    /** Constructor */
    public GoogleBillingHelper(Activity activity) {
        m_activity = activity;
        m_productList = new ArrayList<>();
        // Connection starts before mListener is assigned below, so the setup result reaches the
        // listener only if that assignment has happened by the time onBillingSetupFinished runs.
        initPurchaseSystem();
        // Without this match, mListener stays null and every billing result is silently dropped.
        if (activity instanceof BillingActivityHelperListener) {
            this.mListener = (BillingActivityHelperListener)activity;
        }
        m_logging = false;
    }

    /** Constructor */
    public GoogleBillingHelper(Activity activity, BillingActivityHelperListener listener) {
        m_activity = activity;
        m_productList = new ArrayList<>();
        // Same ordering as the other constructor: the connection is started first, then the
        // listener is stored.
        initPurchaseSystem();
        mListener = listener;
        m_logging = false;
    }

    /**
     * Snapshot of one ProductDetails with flat getters; it is an inner class, so creating one
     * needs a helper instance.
     */
    public class ProductInfoDetails {
        private String productId;
        private String title;
        private String description;
        private String productType;
        private String currencyCode;
        private String price;
        private long priceAmountMicros;

        public ProductInfoDetails(ProductDetails productDetails) {
            this.productId = productDetails.getProductId();
            this.title = productDetails.getTitle();
            this.description = productDetails.getDescription();
            this.productType = productDetails.getProductType();
            // Defaults keep the price fields non-null for products without a one-time offer: empty
            // strings and zero micros.
            this.currencyCode = "";
            this.price = "";
            this.priceAmountMicros = 0;

            // Only the one-time offer supplies a price; a product without one keeps the defaults
            // above.
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (offerDetails != null) {
                this.currencyCode = offerDetails.getPriceCurrencyCode();
                this.price = offerDetails.getFormattedPrice();
                this.priceAmountMicros = offerDetails.getPriceAmountMicros();
            }
        }

        public String getProductId() {
            return productId;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getProductType() {
            return productType;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getPrice() {
            return price;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }
    }

    public void enableDebugLogging(boolean enable) { m_logging = enable; }


    // initialize the payment system
    public void initPurchaseSystem(){
        // Returns early while a connection is pending or established; from NONE or FAILED it
        // proceeds and builds a new client.
        if(m_InitializeState == GOOGLE_BILLING_HELPER_STATE_INITIALIZING || m_InitializeState == GOOGLE_BILLING_HELPER_STATE_INITIALIZED){
            if(m_InitializeState == GOOGLE_BILLING_HELPER_STATE_INITIALIZING){
                DebugLogd(LOG_TAG, "initializing setup.");
            }else if(m_InitializeState == GOOGLE_BILLING_HELPER_STATE_INITIALIZED){
                DebugLogd(LOG_TAG, "Already setup.");
            }
            return;
        }
        // Marked before building so that a second call made while connecting returns instead of
        // creating another client.
        m_InitializeState = GOOGLE_BILLING_HELPER_STATE_INITIALIZING;
        // allow pending purchases for one-time products
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts().build();

        // initialize mBillingClient
        mBillingClient = BillingClient.newBuilder(m_activity)
                .setListener(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();
        DebugLogd(LOG_TAG, "Starting setup.");
        // Asynchronous: the calls below return before setup finishes, and methods that use
        // mBillingClient expect the connection to be ready.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    DebugLogd(LOG_TAG, "onBillingSetupFinished: " + responseCode);
                    m_InitializeState = GOOGLE_BILLING_HELPER_STATE_INITIALIZED;
                    if ( mListener != null) mListener.onFinishBillingSetup(billingResult);
                }else{
                    DebugLogd(LOG_TAG, "onBillingSetupFinished: error:" + responseCode);
                    // FAILED lets a later initPurchaseSystem call retry with a new client.
                    m_InitializeState = GOOGLE_BILLING_HELPER_STATE_FAILED;
                    if ( mListener != null) mListener.onFailureBillingSetup(billingResult);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                DebugLogd(LOG_TAG, "onBillingServiceDisconnected:");
            }
        });

    }

    // Shut down the payment system. Do this when exiting the system (onDestroy)
    public void exitSystem(){
        DebugLogd(LOG_TAG, "exitSystem");
        // Empties the owned-purchase cache, so after shutdown getPurchase returns null and
        // getPurchaseCount returns 0.
        m_tempPurchase.clear();
        mBillingClient.endConnection();
        // Callbacks that arrive after this point find no listener and are dropped.
        mListener = null;
    }

    /**
     * Replaces the whole id list with a copy of the given entries; the new ids are used only from
     * the next setPurchaseEvent call.
     */
    public void setPurchaseList(List <String> purchase){
        DebugLogd(LOG_TAG, "setPurchaseList:" + purchase);
        m_productList.clear();
        for(int i =0;i<purchase.size();i++){
            DebugLogd(LOG_TAG, "" +i +":" + purchase.get(i));
            m_productList.add(purchase.get(i));
        }
    }

    /**
     * Array form of the list setter, with the same replace-and-copy behaviour.
     */
    public void setPurchaseList(String purchase[]) {
        DebugLogd(LOG_TAG, "setPurchaseList:" + Arrays.toString(purchase));
        m_productList.clear();
        for (int i = 0; i < purchase.length; i++) {
            DebugLogd(LOG_TAG, "" + i + ":" + purchase[i]);
            m_productList.add(purchase[i]);
        }
    }

    /**
     * Returns the live list, so changes made by the caller alter what setPurchaseEvent queries
     * next.
     */
    public List <String> getProductList(){
        return m_productList;
    }

    public void setPurchaseEvent(){
        DebugLogd(LOG_TAG, "setPurchaseEvent:");
        // One INAPP product entry per id in m_productList, in list order.
        QueryProductDetailsParams queryProductDetailsParams = createQueryProductDetailsParamsForProducts(m_productList);
        // Result arrives asynchronously; until it does, the previous m_productDetailsList (or
        // null) stays in use.
        mBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            @NonNull BillingResult billingResult,
                            @NonNull QueryProductDetailsResult queryProductDetailsResult) {
                        // check billingResult
                        // process returned productDetailsList
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            // Replaces the cache only on success, so a failed query keeps any
                            // earlier details.
                            m_productDetailsList = queryProductDetailsResult.getProductDetailsList();

                            for (ProductDetails productDetails : queryProductDetailsResult.getProductDetailsList()) {

                                ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                                DebugLogd(LOG_TAG,"Title=" + productDetails.getTitle() + " "
                                        + "ProductId=" + productDetails.getProductId() + " "
                                        + "Price="  +  offerDetails.getFormattedPrice() + " "
                                        + "PriceAmountMicros="  +  offerDetails.getPriceAmountMicros() + " "
                                        + "Description=" + productDetails.getDescription() + "\n");
                            }
                            // The listener receives the same list object that is now cached.
                            if(mListener!= null) mListener.onFinishBillingProductDetailsQuery(m_productDetailsList);
                        } else {
                            DebugLogd(LOG_TAG, "onProductDetailsResponse: error");
                            if(mListener != null) mListener.onFailureBillingProductDetailsQuery(billingResult);
                        }
                    }
                }
        );
    }

    /**
     * Returns the store-formatted price text, or an empty string when the product is not in the
     * cache or has no one-time offer. getProductDetailsPrice returns null in those cases instead.
     */
    public String getPriceCode(String name){
        String str = "";
        ProductDetails tmp = getProductDetails( name );
        if(tmp != null){
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = tmp.getOneTimePurchaseOfferDetails();
            if(offerDetails != null){
                str = offerDetails.getFormattedPrice();
            }
        }
        DebugLogd(LOG_TAG, "getPriceCode:" + str);
        return str;
    }

    /**
     * Concatenation turns the long micro amount into text: 1200000 micros gives "1200000", which
     * stands for 1.20 in the product's currency. The result is empty when no offer is found.
     */
    public String getPriceCodeMicro(String name){
        String str = "";
        ProductDetails tmp = getProductDetails( name );
        if(tmp != null){
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = tmp.getOneTimePurchaseOfferDetails();
            if(offerDetails != null){
                str = str + offerDetails.getPriceAmountMicros();
            }
        }
        DebugLogd(LOG_TAG, "getPriceCodeMicro:" + str);
        return str;
    }

    /**
     * Currency code text, or an empty string when the product or its one-time offer is not cached.
     */
    public String getCurrencyCode(String name){
        String str = "";
        ProductDetails tmp = getProductDetails( name );
        if(tmp != null){
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = tmp.getOneTimePurchaseOfferDetails();
            if(offerDetails != null){
                str = str + offerDetails.getPriceCurrencyCode();
            }
        }
        DebugLogd(LOG_TAG, "getCurrencyCode:" + str);
        return str;
    }

    // get and check the available items in the purchase list
    public boolean getPurchaseInventory()
    {
        // With no extra listener, only mListener hears the result.
        return getPurchaseInventory( null );
    }
    public boolean getPurchaseInventory(PurchasesResponseListener listener) {
        DebugLogd(LOG_TAG, "getPurchaseInventory():");
        // Cleared before the query, so the cache reads as empty until the response arrives, and
        // stays empty if the query fails.
        m_tempPurchase.clear();
        // The true return only means the query was sent, never that it succeeded.
        return queryExistingPurchase(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                int response = result.getResponseCode();
                // Check the returned result is OK,
                if (response == BillingClient.BillingResponseCode.OK) {
                    DebugLogd(LOG_TAG,"getPurchaseList():Query Success");
                    for (Purchase purchase : list) {
                        DebugLogd(LOG_TAG, "getPurchaseInventory -"+purchase.getProducts().get(0 )+ " : "+ purchase.getSignature() + " : " + purchase.isAcknowledged() + " : " + purchase.getPurchaseState());
                        // Every owned INAPP purchase is cached, whatever its state, pending or
                        // acknowledged.
                        m_tempPurchase.add(purchase);
                    }
                    if(mListener != null) mListener.onFinishBillingInitialQuery(m_tempPurchase);
                }else if (response == BillingClient.BillingResponseCode.USER_CANCELED) {
                    DebugLogd(LOG_TAG,"getPurchaseInventory():Cancel");
                }else{
                    DebugLogd(LOG_TAG,"getPurchaseInventory():error");
                    if(mListener != null) mListener.onFailureBillingInitialQuery(result);
                }

                // Caller's listener always runs last, after the cache has been refilled on
                // success, so it can read m_tempPurchase through getPurchase.
                if(listener!=null) listener.onQueryPurchasesResponse(result, list);
            }
        });
    }

    // query the in-app purchases the user currently owns
    public boolean queryExistingPurchase(PurchasesResponseListener listener) {
        QueryPurchasesParams purchasesQueryParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
        mBillingClient.queryPurchasesAsync(purchasesQueryParams, listener);
        return true;
    }

    /**
     * Decides one outcome for an id from the freshly filled cache. An owned PURCHASED item is a
     * restore. An id not owned but present in the product details cache is ready to purchase.
     * Everything else is a failure.
     */
    void check_item(String id, BillingResult result)
    {
        Purchase purchase = getPurchase( id);
        if( purchase != null )
        {
            // It is a product that has already been purchased. If it is a non-consumable product, it is purchased and restored, and it can be used.
            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                if(mListener!=null) mListener.onFinishBillingInventoryQueryRestore( purchase );
                return;
            }

        }else{
            ProductDetails productDetails = getProductDetails(id);
            if( productDetails != null)
            {
                if(mListener!= null) {
                    mListener.onFinishBillingInventoryQueryReadyPurchase( productDetails );
                }
                return;
            }else{
                DebugLogd(LOG_TAG,"It does not exist such item :" + id);

            }
        }
        // result here comes from the purchases query and can carry OK even though the item check
        // failed.
        if(mListener!=null) mListener.onFailureBillingInventoryQuery(result);
    }

    // whether the purchased data is empty
    public boolean isPurchaseDataEmpty(){
        DebugLogd(LOG_TAG, "isPurchaseDataEmpty()");
        DebugLogd(LOG_TAG, "size : " + m_tempPurchase.size() + " isEmpty " + m_tempPurchase.isEmpty());
        // Reflects the last inventory query minus entries already taken by getPurchaseData.
        return m_tempPurchase.isEmpty();
    }

    // get the Purchase data of the product id
    public Purchase getPurchase(String productID) {
        Iterator<Purchase> purchaseIt = m_tempPurchase.iterator();
        while ( purchaseIt.hasNext() ) {
            Purchase purchase = purchaseIt.next();
            if( purchase.getProducts().get(0).equals( productID) ) {
                return purchase;
            }
        }
        return null;
    }

    public Purchase getPurchase(int no) {
        // Bounds check: with 3 cached purchases, indexes 0 to 2 return entries, while 3 or -1
        // return null.
        if (m_tempPurchase.size() <=  no || no < 0 ) {
            return null;
        }
        return m_tempPurchase.get(no);
    }

    public int getPurchaseCount() {
        return m_tempPurchase.size();
    }

    /**
     * Removes and returns the front entry. With 2 cached purchases, two calls return both and a
     * third returns null. Removed purchases are no longer visible to getPurchase or
     * isAcknowledged.
     */
    public Object getPurchaseData(){
        DebugLogd(LOG_TAG, "getPurchaseData()");
        DebugLogd(LOG_TAG, "size : " + m_tempPurchase.size() + " isEmpty " + m_tempPurchase.isEmpty());
        if( !m_tempPurchase.isEmpty() ){
            Purchase tmp = m_tempPurchase.get(0);
            m_tempPurchase.remove( 0 );
            DebugLogd(LOG_TAG, "r0");
            return tmp;
        }
        DebugLogd(LOG_TAG, "r1");
        return null;
    }

    // check whether the item is already owned or ready to be purchased
    public void requestCheckPurchase( String ProductID )
    {
        DebugLogd(LOG_TAG, "requestCheckPurchase:" + ProductID);
        // mBillingClient is null only before any helper has been constructed; in that case the
        // call returns without notifying anyone.
        if ( mBillingClient  == null ) {
            return;
        }
        requestProductID = ProductID;
        // Refreshes the cache, then runs check_item from the response. On error or cancel the
        // cache is empty, so check_item falls back to the product details lookup.
        getPurchaseInventory(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                check_item(ProductID, result); }
        } );
    }

    // start the purchase flow for the given product id
    public void requestPurchase( String requestProductID )
    {
        DebugLogd(LOG_TAG, "requestPurchase:" + requestProductID + " <> " );
        // Requires an earlier successful setPurchaseEvent whose ids included this one; otherwise
        // the failure branch runs.
        ProductDetails product = getProductDetails(requestProductID);
        if(product != null ) {
            this.requestProductID = requestProductID;
            BillingFlowParams billingFlowParams = createBillingFlowParams(product, requestProductID);
            // This code reports only whether the purchase screen could be launched. The purchase
            // outcome itself arrives later in onPurchasesUpdated.
            int responseCode = mBillingClient.launchBillingFlow(m_activity, billingFlowParams).getResponseCode();
            if(responseCode != BillingClient.BillingResponseCode.OK)
            {
                DebugLogd(LOG_TAG, "requestPurchase: code:" + responseCode);
                // Launch failures are reported through the inventory-query failure callback with a
                // null result.
                if(mListener!=null) mListener.onFailureBillingInventoryQuery(null);
            }
        }else{
            DebugLogd(LOG_TAG,"requestPurchase: no productID");
            if(mListener!=null) mListener.onFailureBillingInventoryQuery(null);
        }
    }

    // look up the queried product details of the given product id
    public ProductDetails getProductDetails(String ProductID) {
        // Null before any successful details query; a null ProductID never matches, so it also
        // returns null.
        if (m_productDetailsList == null) {
            DebugLogd(LOG_TAG, "getProductDetails: m_productDetailsList no list");
            return null;
        }
        ProductDetails productDetails = null;
        for(ProductDetails pd : m_productDetailsList) {
            if( pd.getProductId().equals(ProductID) ){
                productDetails = pd;
                break;
            }
        }

        if(productDetails == null){
            DebugLogd(LOG_TAG, "getProductDetails: m_product Id no list");
        }
        return productDetails;
    }

    public String getProductDetailsPrice(String ProductID)
    {
        ProductDetails productDetails = getProductDetails(ProductID);
        // Returns null when the product or its offer is missing, where getPriceCode returns an
        // empty string.
        if(productDetails == null) return null;
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
        if(offerDetails == null) return null;
        return offerDetails.getFormattedPrice();
    }

    public String getProductDetailsCurrencyCode(String ProductID)
    {
        ProductDetails productDetails = getProductDetails(ProductID);
        if(productDetails == null) return null;
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
        if(offerDetails == null) return null;
        return offerDetails.getPriceCurrencyCode();
    }

    /**
     * Looks up the owned purchase of the given product id and consumes it.
     * @param data The product id (a String).
     */
    public void onConsume(@NonNull Object data){
        DebugLogd(LOG_TAG, "Purchase is Starting consumption.");
        // The cast throws ClassCastException if data is not a String.
        final String productId = (String) data;
        DebugLogd(LOG_TAG, "consume productId=" + productId);
        // Queries the owned purchases again instead of reading m_tempPurchase, so it works without
        // a prior inventory call.
        queryExistingPurchase(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    DebugLogd(LOG_TAG,"check existing purchase success");
                    for (Purchase purchase : list) {
                        DebugLogd(LOG_TAG," -" + purchase.getProducts().get(0 )+ " : "+ purchase);
                        // Consumes only the first owned purchase whose first product id matches,
                        // then stops.
                        if (purchase.getProducts().get(0).equals(productId)) {
                            String purchaseToken = purchase.getPurchaseToken();
                            consumePurchaseToken(purchaseToken);
                            return;
                        }
                    }
                    DebugLogd(LOG_TAG, "Target not found " + productId);
                    // Not finding the id reports failure with an OK result and a null purchase;
                    // callers tell this apart from a query error by the result code.
                    if( mListener!= null) mListener.onFailureBillingConsume(result, null);
                } else {
                    DebugLogd(LOG_TAG,"check existing purchase error");
                    if( mListener!= null) mListener.onFailureBillingConsume(result, null);
                }
            }
        });
    }

    /**
     * Consumes by token. The listener receives no Purchase object, and the token returned by the
     * library is only logged.
     */
    private void consumePurchaseToken(String purchaseToken){
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                int response = billingResult.getResponseCode();
                DebugLogd(LOG_TAG, "Consumption finished. Purchase: " + s + ", result: " + response);
                if( response == BillingClient.BillingResponseCode.OK){
                    if(mListener != null){
                        // The purchase argument is always null here.
                        mListener.onFinishBillingConsume(billingResult, null);
                    }
                }else{
                    DebugLogd(LOG_TAG, "Error while consuming: " + response);
                    if(mListener != null){
                        mListener.onFailureBillingConsume(billingResult, null);
                    }
                }
            }
        });
    }

    /**
     * Diagnostic only: it queries the owned purchases fresh and logs whether the item is
     * acknowledged, without calling any listener.
     */
    public void checkAcknowledged(Object data){
        final String productId = (String) data;
        getPurchaseNotConsume(productId, new ResponsePurchaseListener() {
            @Override
            public void onResponsePurchase(Purchase purchase) {
                if ( purchase != null ) {
                    if ( purchase.isAcknowledged() ) {
                        DebugLogd(LOG_TAG, "isAcknowledged( true");
                    }else{
                        DebugLogd(LOG_TAG, "isAcknowledged( error: not Acknowledge");
                    }
                }else{
                    DebugLogd(LOG_TAG, "isAcknowledged( error: not product ID");
                }
            }
        });
    }

    /**
     * Reads the cached inventory, so it needs an earlier getPurchaseInventory and answers false
     * for items already removed by getPurchaseData.
     */
    public boolean isAcknowledged(final String productId){
        Purchase purchase = getPurchase( productId );
        if(purchase != null ) {
            // Both conditions must hold: a PENDING purchase, or a PURCHASED one not yet
            // acknowledged, gives false.
            if ( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.isAcknowledged()) {
                DebugLogd(LOG_TAG,"isAcknowledged( true");
                return true;
            }
            DebugLogd(LOG_TAG,"isAcknowledged( error: not Acknowledge");
        }else{
            DebugLogd(LOG_TAG, "isAcknowledged( error: not product ID");
        }
        return false;
    }

    /**
     * Logs the first product id of each owned INAPP purchase returned by the query; consumed
     * purchases no longer appear in that result.
     */
    public void checkPurchaseNotConsume(){
        queryExistingPurchase(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                StringBuffer str = new StringBuffer("");
                int response = result.getResponseCode();
                if (response == BillingClient.BillingResponseCode.OK) {
                    if (list.isEmpty()) {
                        DebugLogd(LOG_TAG, "Owned Nothing");
                    } else {
                        for (Purchase purchase : list) {
                            str.append(purchase.getProducts().get(0)).append("\n");
                        }
                        DebugLogd(LOG_TAG, "isPurchaseNotConsume:" + str);
                    }
                }  else {
                    DebugLogd(LOG_TAG,"isPurchaseNotConsume error : "+response );
                }
            }
        });
    }

    /**
     * Calls purchaseListener exactly once, with the first purchase whose first product id matches,
     * or with null. Null covers both "not owned" and a query error, and purchaseListener must not
     * be null.
     */
    public void getPurchaseNotConsume(final String productId, final ResponsePurchaseListener purchaseListener ){
        queryExistingPurchase(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                int response = result.getResponseCode();
                if (response == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        if (purchase.getProducts().get(0).equals(productId)) {
                            purchaseListener.onResponsePurchase( purchase );
                            return;
                        }
                    }
                    purchaseListener.onResponsePurchase( null );
                }  else {
                    purchaseListener.onResponsePurchase( null );
                }
            }
        });
    }

    /**
     * Single-result callback used by getPurchaseNotConsume.
     */
    interface ResponsePurchaseListener{
        void onResponsePurchase(Purchase purchase);
    }

    public String getPurchaseJSON( Object _purchase ){
        // The Object parameter accepts what getPurchaseData returns; anything other than a
        // Purchase throws ClassCastException.
        Purchase purchase = (Purchase) _purchase;
        return purchase.getOriginalJson();
    }

    public String getPurchaseSignature( Object _purchase ){
        Purchase purchase = (Purchase) _purchase;
        return purchase.getSignature();
    }

    public String getPurchasePrice( Object _purchase ){
        Purchase purchase = (Purchase) _purchase;
        // Returns the first product id of the purchase.
        return purchase.getProducts().get(0);
    }

    /**
     * Acknowledges a purchased, not yet acknowledged purchase.
     * @param purchase The purchase to acknowledge.
     * @return A text describing the purchase state.
     */
    public String AcknowledgePurchase( final Purchase purchase ){
        // The returned text is decided at once, while the acknowledge result comes later through
        // the listener.
        int state = purchase.getPurchaseState();
        switch ( state ) {
            case Purchase.PurchaseState.PURCHASED: {
                // An already acknowledged purchase makes no call and triggers no callback, but
                // still returns "purchased".
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    // Asynchronous acknowledgement; the final purchase reference lets the callback
                    // pass it to the listener.
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                            int responseCode = billingResult.getResponseCode();
                            if ( responseCode == BillingClient.BillingResponseCode.OK) {
                                DebugLogd(LOG_TAG, "AcknowledgePurchase Success : " + purchase.getProducts().get(0));
                                if (mListener != null) mListener.onFinishBillingAcknowledge(purchase);
                            } else {
                                DebugLogd(LOG_TAG, "AcknowledgePurchaseError" + responseCode);
                                if (mListener != null) mListener.onFailureBillingAcknowledge(purchase);
                            }
                        }
                    });
                }
                // Returned before the acknowledgement finishes, so "purchased" does not mean it
                // succeeded.
                return "purchased";
            }
            case Purchase.PurchaseState.PENDING: {
                // A pending purchase cannot be acknowledged yet, so failure is reported
                // immediately.
                if (mListener != null) mListener.onFailureBillingAcknowledge(purchase);
                return "pending";
            }
             case Purchase.PurchaseState.UNSPECIFIED_STATE: {
                 if (mListener != null) mListener.onFailureBillingAcknowledge(purchase);
                 return "unspecified state";
            }
            // Any other state returns "error" and calls no listener.
            default:
                break;
        }
        return "error";
    }

    /**
     * Called by the billing client when a purchase flow ends.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // OK with a null list fails this test and falls to the last branch, where it is reported
        // as a failure.
        if ( responseCode == BillingClient.BillingResponseCode.OK && purchases != null ) {

            // Each purchase is reported separately and is not added to m_tempPurchase; the caller
            // must acknowledge or consume it.
            for (Purchase purchase : purchases) {
                DebugLogd(LOG_TAG,"Purchasing successful.");
                if(mListener!=null)mListener.onFinishBillingPurchase( purchase );
            }

        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ) {
            // An owned item is reported as a purchase failure with a null purchase; check_item is
            // what reports owned items as restores.
            if(mListener!=null)mListener.onFailureBillingPurchase( billingResult, null );
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED){
            // Cancellation gets its own callback, apart from the failures.
            if(mListener!=null)mListener.onCancelBillingPurchase( billingResult );
        } else {
            // standard errors
            if(mListener!=null)mListener.onFailureBillingPurchase( billingResult, null );
        }
    }

    /**
     * Logs the purchase history records.
     */
    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
        // Only logs each record; billingResult is not checked.
        for(PurchaseHistoryRecord purchaseHistoryRecord :list){
            DebugLogd(LOG_TAG,"onPurchaseHistoryResponse."+purchaseHistoryRecord.toString());
        }
    }

    private static BillingFlowParams createBillingFlowParams(ProductDetails productDetails, String accountId) {
        // Always a single product per purchase flow.
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>(1);
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams.Builder builder =  BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList);
        // The account id is attached only when non-null; requestPurchase passes the product id
        // here, which is never null on that path because a null id finds no details.
        if (accountId != null) {
            builder.setObfuscatedAccountId(accountId);
        }
        return builder.build();
    }

    /**
     * Builds a query for a single INAPP id, in the same way as the list form below.
     */
    private QueryProductDetailsParams createQueryProductDetailsParamsForProduct(String productId) {
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>(1);
        products.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());

        return QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
    }

    /**
     * Static so it does not touch instance state; an empty id list produces an empty product list.
     */
    private static QueryProductDetailsParams createQueryProductDetailsParamsForProducts(List <String> productIDList) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();

        for (String productID : productIDList) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productID)
                    .setProductType(BillingClient.ProductType.INAPP).build()
            );
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }

}
