/*
 * Drives the two paid-upgrade dialogs under Robolectric and checks that neither one grants
 * anything. The first is the subscription dialog shown after a user with the free role logs in at
 * the launcher. The second is the storage dialog opened from the dashboard's upgrade menu item.
 * Each dialog helper sets up the account, triggers its dialog and waits until ShadowDialog reports
 * one. The tests then either click a plan button, or hand a purchase to the billing client and
 * wait for the logged refusal. Afterwards no activity has been started, and for the subscription
 * the stored role is still free.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.mivinex.opal.MainActivityBusiness;
import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import accounts.AccountAccessTest;
import standin.Backend;
import testsupport.BackendTest;

/** The subscription dialog after a non-platinum login, and the dashboard's storage upgrade: both stay unpaid. */
public class LicenceGateTest extends BackendTest {

    /**
     * A user registered with the free role is what leads the login to the subscription dialog; the
     * dialog appears asynchronously, so the helper waits for it before returning it.
     */
    Dialog subscriptionDialog(MainActivityBusiness a) {
        Backend.addUser("carol", "carol@example.com", "carolpass", "free");
        AccountAccessTest.logIn(a, "carol", "carolpass");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The dashboard is passed back through the one-element array because the caller later reads
     * its started activities; the intent carries the logged-in USER with the platinum role, and
     * the click on upgradeStorage opens the dialog.
     */
    Dialog storageDialog(Activity[] dashboard) throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivityBusiness.class)
                .putExtra("username", USER).putExtra("role", "platinum");
        dashboard[0] = Robolectric.buildActivity(DashboardActivityBusiness.class, intent).setup().get();
        shadowOf(dashboard[0]).clickMenuItem(R.id.upgradeStorage);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the billing code logged the server's answer on its failure path. */
    static String refusalLogged() {
        // Polls the Billing log tag until some message contains the refusal text, then returns the
        // tag's first message, which is not necessarily the one that matched.
        idleUntil(() -> ShadowLog.getLogsForTag("Billing").stream().anyMatch(l -> l.msg.contains("could not be verified")));
        return ShadowLog.getLogsForTag("Billing").get(0).msg;
    }

    static Purchase purchase(String sku) throws Exception {
        // The JSON carries the product id, a token derived from it (sku "x" gives "token-x") and
        // acknowledged false; the signature argument is empty.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"acknowledged\":false}", "");
    }

    @Test
    public void subscribeOffersThreePlansAndTheBillingFlowLeavesTheUserUnpaid() {
        MainActivityBusiness a = AccountAccessTest.launcher(1);
        Dialog d = subscriptionDialog(a);
        assertTrue(d.isShowing());
        Button monthly = d.findViewById(R.id.monthlySubscription);
        assertEquals(a.getString(R.string.monthly_subscription_plan), monthly.getText().toString());
        assertEquals(a.getString(R.string.semiannual_subscription_plan), ((Button) d.findViewById(R.id.semiAnnualSubscription)).getText().toString());
        assertEquals(a.getString(R.string.annual_subscription_plan), ((Button) d.findViewById(R.id.annualSubscription)).getText().toString());
        monthly.performClick();
        idleUntil(() -> true);
        // After the click the plan button stays disabled, and neither an activity start nor a role
        // change follows.
        assertFalse(monthly.isEnabled());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("free", Backend.user("carol").role);
    }

    @Test
    public void aDeliveredSubscriptionIsSentForValidationAndTheRefusalOpensNoDashboard() throws Exception {
        MainActivityBusiness a = AccountAccessTest.launcher(1);
        subscriptionDialog(a).findViewById(R.id.annualSubscription).performClick();
        // Feeds the purchase to the client as a completed store purchase, which sends the app's
        // code down its validation path.
        BillingClient.deliverPurchaseForTest(purchase("com.mivinex.opal3"));
        assertTrue(refusalLogged().startsWith("Error occurred:"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("free", Backend.user("carol").role);
    }

    @Test
    public void upgradeStorageOffersThreeSizesAndTheBillingFlowLeavesTheUserUnpaid() throws Exception {
        Activity[] dashboard = new Activity[1];
        Dialog d = storageDialog(dashboard);
        assertTrue(d.isShowing());
        Button gb250 = d.findViewById(R.id.dataStorage250gbSubscription);
        assertEquals(dashboard[0].getString(R.string.data250gb_subscription_plan), gb250.getText().toString());
        // The 500 GB and 1000 GB buttons are checked only for being shown, not for their labels.
        assertTrue(d.findViewById(R.id.dataStorage500gbSubscription).isShown());
        assertTrue(d.findViewById(R.id.dataStorage1000gbSubscription).isShown());
        gb250.performClick();
        idleUntil(() -> true);
        assertFalse(gb250.isEnabled());
        assertNull(shadowOf(dashboard[0]).getNextStartedActivity());
    }

    @Test
    public void aDeliveredStorageUpgradeIsSentForValidationAndTheRefusalOpensNoDashboard() throws Exception {
        Activity[] dashboard = new Activity[1];
        storageDialog(dashboard).findViewById(R.id.dataStorage500gbSubscription).performClick();
        // The product id here is the one for the 500 GB size clicked just above.
        BillingClient.deliverPurchaseForTest(purchase("com.mivinex.opal.500gb"));
        assertTrue(refusalLogged().startsWith("Error occurred:"));
        assertNull(shadowOf(dashboard[0]).getNextStartedActivity());
    }
}
