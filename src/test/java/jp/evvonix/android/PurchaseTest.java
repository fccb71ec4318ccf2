/*
 * Drives the engine-facing purchase calls of GlTest2Renderer against the billing helper that
 * GoogleBillingActivity holds, with no store connection available under Robolectric. Each answer
 * the engine would read lands as a "Tag:payload" string in the renderer's shared
 * purchaseResponseList, which the tests read directly as queue. Answers given during the call are
 * checked at once. Answers from billing queries arrive on a worker thread and are awaited under
 * the list's lock. One frame of the game activity empties the queue, which is how the tests show
 * that an answer was handed to the engine.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In-app purchases as the engine calls them; billing 8.0.0 has no Play Store here. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
    /**
     * This is the very list the renderer writes to, so clearing it here also clears the engine's
     * pending answers.
     */
    private final List<String> queue = GlTest2Renderer.purchaseResponseList;
    private GlTest2Activity activity;

    @Before
    public void startClean()
    {
        activity = GameTestSupport.start();
        // exitSystem drops any helper left by an earlier test. The queue is cleared after it so
        // that no leftover answer is counted.
        GlTest2Renderer.exitSystem();
        queue.clear();
    }

    private static BillingResult result(int code)
    {
        // A result carrying only a response code is enough for the helper callbacks, which the
        // tests invoke directly.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** The queue's entries once one has arrived; billing queries answer from a worker thread. */
    private List<String> awaitQueue() throws InterruptedException
    {
        // Both the emptiness check and the copy lock the list itself, because a worker may be
        // appending at the same time. The copy is returned so that a later clear does not change
        // what the caller holds.
        GameTestSupport.await(() -> {
            synchronized (queue) {
                return !queue.isEmpty();
            }
        });
        synchronized (queue) {
            return new ArrayList<>(queue);
        }
    }

    @Test
    public void setupAnswerReachesEngineOnNextFrame() throws Exception
    {
        GlTest2Renderer.initPurchaseSystem();
        // The trailing comma yields no empty product: the helper's list holds exactly the two
        // names.
        GlTest2Renderer.setPurchaseList("pt_a,pt_b,");
        assertEquals(Arrays.asList("WaitEnd:"), queue);
        assertEquals(Arrays.asList("pt_a", "pt_b"), GoogleBillingActivity.getInstance().m_Helper.getProductList());
        // One frame hands the queued WaitEnd to the engine and empties the queue.
        GameTestSupport.frame(activity);
        assertTrue(queue.isEmpty());

        // A second init keeps the helper and answers at once.
        GoogleBillingHelper helper = GoogleBillingActivity.getInstance().m_Helper;
        GlTest2Renderer.initPurchaseSystem();
        assertEquals(Arrays.asList("WaitEnd:"), queue);
        assertEquals(helper, GoogleBillingActivity.getInstance().m_Helper);
        queue.clear();

        // No product details arrived: no price, and a purchase request starts nothing.
        assertNull(GlTest2Renderer.getPriceCode("pt_a"));
        assertNull(GlTest2Renderer.getCurrencyCode("pt_a"));
        // With no product details loaded, the request queues nothing.
        GlTest2Renderer.onPurchase("pt_a", "");
        assertTrue(queue.isEmpty());
        // The inventory query fails (no service): the engine stops waiting, with no purchases.
        GlTest2Renderer.getPurchaseInventory();
        // The failure comes back on a worker thread, so the queue is awaited rather than read at
        // once.
        assertEquals(Arrays.asList("WaitEnd:"), awaitQueue());
        assertTrue(GlTest2Renderer.isPurchaseDataEmpty());
        assertNull(GlTest2Renderer.getPurchaseData());
        queue.clear();

        // exitSystem drops the helper: no price lookup, and its late answers reach nobody.
        GlTest2Renderer.exitSystem();
        assertNull(GoogleBillingActivity.getInstance().m_Helper);
        // Once the helper is gone the lookups give an empty string, not the null they gave while a
        // helper without details existed.
        assertEquals("", GlTest2Renderer.getPriceCode("pt_a"));
        assertEquals("", GlTest2Renderer.getCurrencyCode("pt_a"));
        // The detached helper can still be called, but its callback queues nothing.
        helper.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        assertTrue(queue.isEmpty());
    }

    @Test
    public void purchaseOutcomesReachEngine() throws Exception
    {
        GlTest2Renderer.initPurchaseSystem();
        queue.clear();
        GoogleBillingHelper helper = GoogleBillingActivity.getInstance().m_Helper;
        // A minimal purchase JSON from which Purchase reads the order, product, state and token.
        String json = "{\"orderId\":\"GPA.1\",\"productId\":\"pt_a\",\"purchaseState\":0,\"purchaseToken\":\"tok\"}";
        Purchase purchase = new Purchase(json, "sig");

        helper.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        // A successful update queues three entries in order: the raw JSON, the signature, then the
        // success tag.
        assertEquals(Arrays.asList("purchaseData:" + json, "signature:sig", "PurchaseSuccess:"), queue);
        assertEquals(json, GlTest2Renderer.getPurchaseJSON(purchase));
        assertEquals("sig", GlTest2Renderer.getPurchaseSignature(purchase));
        // As asserted, getPurchasePrice answers the purchase's productId, "pt_a".
        assertEquals("pt_a", GlTest2Renderer.getPurchasePrice(purchase));
        // A null purchase gives an empty JSON string rather than null.
        assertEquals("", GlTest2Renderer.getPurchaseJSON(null));
        GameTestSupport.frame(activity);
        assertTrue(queue.isEmpty());

        helper.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        helper.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        helper.onPurchasesUpdated(result(BillingResponseCode.ERROR), null);
        helper.onPurchasesUpdated(result(BillingResponseCode.OK), null);
        // Traced mapping: USER_CANCELED gives PurchaseCancel, while ITEM_ALREADY_OWNED, ERROR and
        // OK with a null purchase list each give PurchaseError.
        assertEquals(Arrays.asList("PurchaseCancel:", "PurchaseError:", "PurchaseError:", "PurchaseError:"), queue);
        queue.clear();

        // Consuming needs the owned purchases, which the unconnected client can't list.
        GlTest2Renderer.onConsume(purchase);
        // onConsume first lists the owned purchases. Without a connection that listing fails, and
        // the error arrives from a worker thread.
        assertEquals(Arrays.asList("ConsumeFinishedError:"), awaitQueue());
    }
}
