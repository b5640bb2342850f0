/*
 * Drives the Google Play pay page against the in-process billing service: payPage() logs a guest
 * in and opens the pay panel to get the page's intent, and buyFirstItem() takes the page through
 * its list, a choice and the purchase screen. The service keeps its selling flag in a static
 * field, so tests needing paid buys switch it on and unpaid() turns it off after every test.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static com.valvivik.wdxy.GameHarness.await;
import static com.valvivik.wdxy.GameHarness.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.android.vending.billing.IInAppBillingService;
import com.valvivik.wdxy.GameHarness;
import com.valvivik.wdxy.MainActivity;
import com.velrito.efunfunplatformbasesdk.pay.Purchase;
import com.velrito.efunfunplatformbasesdk.util.VelritoCoinUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelritoGooglePayActivityTest {

	@After
	public void unpaid() {
		IInAppBillingService.Stub.setSelling(false);
	}

	/** The pay page's intent, as MainActivity asks for it for a guest on the first server. */
	private static Intent payPage() throws Exception {
		MainActivity game = GameHarness.guestOnServer();
		game.submitExtendData("{\"roleId\":\"r1\",\"roleName\":\"Miku\"}");
		awaitDialog(game::ShowPlatformPayPanel).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return GameHarness.started(game, VelritoGooglePayActivity.class);
	}

	private static GridView itemsShown(VelritoGooglePayActivity page) throws InterruptedException {
		GridView list = page.findViewById(page.getVelritoResId("eff_googlepay_list", "id"));
		// Waits until the grid has an adapter with both items, so the click at position 0 lands on
		// a loaded item.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return list;
	}

	/** Opens the pay page, picks the first item and answers Google Play's screen. */
	private VelritoGooglePayActivity buyFirstItem() throws Exception {
		VelritoGooglePayActivity page = Robolectric.buildActivity(VelritoGooglePayActivity.class, payPage()).setup().get();
		GridView list = itemsShown(page);
		list.performItemClick(null, 0, 0);
		ShadowActivity shadow = shadowOf(page);
		await(() -> shadow.getLastIntentSenderRequest() != null);
		ShadowActivity.IntentSenderRequest buy = shadow.getLastIntentSenderRequest();
		// Sending the request starts the purchase intent, which is read back as the next started
		// activity and passed to onActivityResult, so its extras act as the purchase result.
		buy.send();
		page.onActivityResult(buy.requestCode, Activity.RESULT_OK, shadow.getNextStartedActivity());
		return page;
	}

	@Test
	public void boughtItemIsCreditedAndReported() throws Exception {
		IInAppBillingService.Stub.setSelling(true);
		buyFirstItem();
		await(() -> "儲值成功".equals(ShadowToast.getTextOfLatestToast()));
		// A log line under the WDXYSDK--- tag ending in the credited 60 confirms the report
		// alongside the success toast.
		await(() -> ShadowLog.getLogsForTag("WDXYSDK---").stream().anyMatch(l -> l.msg.endsWith("储值点数：60")));
	}

	@Test
	public void ownedPurchaseWithARecordIsSentAgainBeforeTheItemsLoad() throws Exception {
		Intent open = payPage();
		IInAppBillingService.Stub.setSelling(true);
		// asInterface gives the one shared store whatever the binder, so this purchase is the one
		// the page later finds owned.
		IInAppBillingService store = IInAppBillingService.Stub.asInterface(null);
		Bundle buy = store.getBuyIntent(3, "com.valvivik.wdxy", "wdxy.diamond60", "inapp", "{}");
		// The buy result sits in the saved intent's extras, from which the Purchase is rebuilt to
		// learn its order id.
		Intent bought = shadowOf((PendingIntent) buy.getParcelable("BUY_INTENT")).getSavedIntent();
		Purchase purchase = new Purchase(bought.getStringExtra("INAPP_PURCHASE_DATA"), "sig");
		JSONObject record = new JSONObject().put("uid", open.getStringExtra("uid")).put("sv", "1");
		VelritoCoinUtil.save(RuntimeEnvironment.getApplication(),
				purchase.getOrderId(), record.toString());

		VelritoGooglePayActivity page = Robolectric.buildActivity(VelritoGooglePayActivity.class, open).setup().get();
		itemsShown(page);
		// Once the list shows, the record is gone and the store owns nothing, so the purchase was
		// resent and consumed before the items loaded.
		assertNull(VelritoCoinUtil.get(page, purchase.getOrderId()));
		assertEquals(0, store.getPurchases(3, "com.valvivik.wdxy", "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
	}

	@Test
	public void unpaidPurchaseEndsInPurchaseFailedToast() throws Exception {
		buyFirstItem();
		// With selling off the store answers user cancelled, and the page ends in its failure
		// toast.
		await(() -> "購買失敗".equals(ShadowToast.getTextOfLatestToast()));
	}
}
