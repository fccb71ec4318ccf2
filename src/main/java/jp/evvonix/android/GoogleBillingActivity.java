/*
 * Connects one billing helper to the hosting activity and turns the helper's callbacks into short
 * prefixed string messages sent through GoogleBillingActivityListener. getInstance returns one
 * shared object, and initPurchaseSystem must run first: it binds the activity and listener and
 * creates the helper that most other methods use. A product list given before the helper exists is
 * held in m_productlist and passed on once initialization or setup completes. Results reach the
 * activity as messages such as "WaitEnd:", "PurchaseSuccess:" or "ConsumeFinishedError:".
 */
package jp.evvonix.android;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class GoogleBillingActivity implements GoogleBillingHelper.BillingActivityHelperListener {
    /**
     * Created lazily by getInstance and then reused. exitSystem releases the helper but not this
     * instance.
     */
    private static GoogleBillingActivity s_instance = null;
    GoogleBillingHelper m_Helper = null;
    /**
     * Comma-separated product ids held while no helper exists; set back to null once handed to the
     * helper.
     */
    String  m_productlist = null;
    Activity m_activity = null;
    GoogleBillingActivityListener m_listener = null;

    public static GoogleBillingActivity getInstance() {
        if (s_instance == null) {
            s_instance = new GoogleBillingActivity();
        }
        return s_instance;
    }

    /**
     * A second call while a helper exists does not rebind the activity; it only reports "WaitEnd:"
     * through the listener bound by the first call.
     */
    public void initPurchaseSystem(Activity activity, boolean debugflag) {
        if (m_Helper != null) {
            PurchaseSendMessage("WaitEnd:");
            return;
        }

        m_activity = activity;
        // The activity must implement GoogleBillingActivityListener; otherwise this cast throws
        // ClassCastException before any helper is created.
        m_listener = (GoogleBillingActivityListener)m_activity;
        m_Helper = new GoogleBillingHelper(m_activity, this);
        m_Helper.enableDebugLogging(debugflag);
        m_Helper.initPurchaseSystem();
        // Applies a list supplied before initialization. The helper now exists, so the list goes
        // to it at once.
        if(m_productlist != null){
            setPurchaseList(m_productlist);
        }
    }

    public void exitSystem(){
        // An IllegalArgumentException from the helper's shutdown is swallowed, and the helper
        // reference is dropped either way, so the next initPurchaseSystem builds a new one.
        try{
            if (m_Helper != null) {
                m_Helper.exitSystem();
            }
            m_Helper = null;
        }catch(IllegalArgumentException e){
            m_Helper = null;
        }
        m_productlist = null;
        System.gc();
    }

    public void setPurchaseList(String list){
        if(m_Helper != null){
            // split with limit 0 drops trailing empty strings, so "a,b," becomes the two ids a and
            // b.
            m_Helper.setPurchaseList(list.split(",", 0));
            m_productlist = null;
        }else{
            m_productlist = list;
        }
    }

    /**
     * Returns an empty string until initPurchaseSystem has created the helper; getCurrencyCode
     * does the same.
     */
    public String getPriceCode(String productid) {
        if (m_Helper != null) {
            return m_Helper.getProductDetailsPrice(productid);
        }
        return "";
    }

    public String getCurrencyCode(String productid) {
        if (m_Helper != null) {
            return m_Helper.getProductDetailsCurrencyCode(productid);
        }
        return "";
    }

    /**
     * This method and the next two call the helper directly, so initPurchaseSystem must have run
     * first.
     */
    public void getPurchaseInventory() {
        m_Helper.getPurchaseInventory();
    }

    public boolean isPurchaseDataEmpty() {
        return m_Helper.isPurchaseDataEmpty();
    }

    public Object getPurchaseData() {
        return m_Helper.getPurchaseData();
    }

    public void onPurchase(String purchaseProductId, String developerPayload) {
        if (m_Helper != null) {
            m_Helper.requestPurchase(purchaseProductId);
        }
    }

    // 消耗型
    public void onConsume(Object obj) {
        // Consumes by the purchase's first product id only.
        Purchase purchase = (Purchase)obj;
        if (m_Helper != null) {
            m_Helper.onConsume(purchase.getProducts().get(0));
        }
    }

    public String getPurchaseJSON(Object obj) {
        Purchase purchase = (Purchase)obj;
        if(purchase == null) return "";
        return purchase.getOriginalJson();
    }

    public String getPurchaseSignature(Object obj){
        Purchase purchase = (Purchase)obj;
        if(purchase == null) return "";
        return purchase.getSignature();
    }


    /**
     * Returns the purchase's first product id.
     */
    public String getPurchasePrice(Object obj){
        Purchase purchase = (Purchase)obj;
        if(purchase == null) return "";
        return purchase.getProducts().get(0);
    }

    public String getPurchaseDeveloperPayload(Object obj){
        Purchase purchase = (Purchase)obj;
        if(purchase == null) return "";
        return  purchase.getDeveloperPayload();
    }

    public String getPurchaseDeveloperPayloadToString(String data){
        return null;
    }

    public void setPurchaseEndCallToUnityMethod(String game, String unity){

    }

    /**
     * Needs the listener bound in initPurchaseSystem.
     */
    public void PurchaseSendMessage(String message) {
        m_listener.onBillingResponseMessage(message);
    }

    public interface GoogleBillingActivityListener {
        void onBillingResponseMessage(String str);
    }

    @Override
    public void onFinishBillingSetup(BillingResult result) {
        // The rest runs on the UI thread. A list stored in the meantime is applied before the
        // helper's product list is checked, and an empty list ends the wait with "WaitEnd:"
        // instead of calling setPurchaseEvent.
        m_activity.runOnUiThread(new  Runnable(){

            public void run() {
                if (m_productlist != null) {
                    setPurchaseList(m_productlist);
                }

                if (m_Helper.getProductList().size() > 0) {
                    m_Helper.setPurchaseEvent();
                } else {
                    PurchaseSendMessage("WaitEnd:");
                }
            }
        });
    }

    @Override
    public void onFailureBillingSetup(BillingResult result) {
        PurchaseSendMessage("WaitEnd:");
    }

    @Override
    public void onFailureBillingInitialQuery(BillingResult result) {
        PurchaseSendMessage("WaitEnd:");
    }

    @Override
    public void onFinishBillingInitialQuery(List<Purchase> result) {
        PurchaseSendMessage("WaitEnd:");
    }

    @Override
    public void onFinishBillingInitialQueryRestore(Purchase data) {
    }

    @Override
    public void onFinishBillingInitialQueryCancel(Purchase data){
    }

    @Override
    public void onFailureBillingProductDetailsQuery(BillingResult result) {
        PurchaseSendMessage("WaitEnd:");
    }

    @Override
    public void onFinishBillingProductDetailsQuery(List<ProductDetails> proddetails) {
        // A finished product details query goes straight on to the inventory query.
        m_Helper.getPurchaseInventory();
    }

    @Override
    public void onFailureBillingInventoryQuery(BillingResult result) {
    }

    @Override
    public void onFinishBillingInventoryQueryRestore(Purchase data) {
    }

    @Override
    public void onFinishBillingInventoryQueryReadyPurchase(ProductDetails sku) {
    }

    @Override
    public void onFailureBillingPurchase(BillingResult result, Purchase purchase) {
        PurchaseSendMessage("PurchaseError:");
    }

    @Override
    public void onCancelBillingPurchase(BillingResult result) {
        PurchaseSendMessage("PurchaseCancel:");
    }

    @Override
    public void onFinishBillingPurchase(Purchase data) {
        // Sends three messages in this order, so the receiver has the JSON and the signature
        // before "PurchaseSuccess:" arrives.
        PurchaseSendMessage("purchaseData:" + data.getOriginalJson());
        PurchaseSendMessage("signature:" + data.getSignature());

        PurchaseSendMessage("PurchaseSuccess:");
    }

    @Override
    public void onFailureBillingConsume(BillingResult result, Purchase data) {
        PurchaseSendMessage("ConsumeFinishedError:");
    }

    @Override
    public void onFinishBillingConsume(BillingResult result, Purchase data) {
        PurchaseSendMessage("ConsumeFinishedSuccess:");
    }

    @Override
    public void onFailureBillingAcknowledge(Purchase data) {
    }

    @Override
    public void onFinishBillingAcknowledge(Purchase data) {
    }
}
