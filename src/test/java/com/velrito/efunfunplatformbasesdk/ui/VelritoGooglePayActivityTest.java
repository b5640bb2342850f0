package com.velrito.efunfunplatformbasesdk.ui;

import static com.valvivik.wdxy.GameHarness.await;
import static com.valvivik.wdxy.GameHarness.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.android.vending.billing.IInAppBillingService;
import com.valvivik.wdxy.GameHarness;
import com.valvivik.wdxy.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelritoGooglePayActivityTest {

	@After
	public void unpaid() {
		IInAppBillingService.Stub.setSelling(false);
	}

	/** Opens the pay page as MainActivity asks, picks the first item and answers Google Play's screen. */
	private VelritoGooglePayActivity buyFirstItem() throws Exception {
		MainActivity game = GameHarness.guestOnServer();
		game.submitExtendData("{\"roleId\":\"r1\",\"roleName\":\"Miku\"}");
		awaitDialog(game::ShowPlatformPayPanel).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent open = GameHarness.started(game, VelritoGooglePayActivity.class);
		VelritoGooglePayActivity page = Robolectric.buildActivity(VelritoGooglePayActivity.class, open).setup().get();
		GridView list = page.findViewById(page.getVelritoResId("eff_googlepay_list", "id"));
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		ShadowActivity shadow = shadowOf(page);
		await(() -> shadow.getLastIntentSenderRequest() != null);
		ShadowActivity.IntentSenderRequest buy = shadow.getLastIntentSenderRequest();
		buy.send();
		page.onActivityResult(buy.requestCode, Activity.RESULT_OK, shadow.getNextStartedActivity());
		return page;
	}

	@Test
	public void boughtItemIsCreditedAndReported() throws Exception {
		IInAppBillingService.Stub.setSelling(true);
		buyFirstItem();
		await(() -> "儲值成功".equals(ShadowToast.getTextOfLatestToast()));
		await(() -> ShadowLog.getLogsForTag("WDXYSDK---").stream().anyMatch(l -> l.msg.endsWith("储值点数：60")));
	}

	@Test
	public void unpaidPurchaseEndsInPurchaseFailedToast() throws Exception {
		buyFirstItem();
		await(() -> "購買失敗".equals(ShadowToast.getTextOfLatestToast()));
	}
}
