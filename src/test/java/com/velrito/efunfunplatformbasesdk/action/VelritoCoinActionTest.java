/*
 * Checks what a second start does with stored purchase records: a guest login supplies their uid,
 * then one record is cleared once sent while the other fails, stays stored and is tried again
 * after a wait.
 */
package com.velrito.efunfunplatformbasesdk.action;

import static com.valvivik.wdxy.GameHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valvivik.wdxy.GameHarness;
import com.velrito.efunfunplatformbasesdk.util.VelritoCoinUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VelritoCoinActionTest {

	/**
	 * Counts log lines reporting that request 34 failed, the test's measure of how many sends went
	 * wrong.
	 */
	private static long coinFailures() {
		return ShadowLog.getLogsForTag("VelritoCoinAction").stream()
				.filter(l -> l.msg.startsWith("request 34 failed")).count();
	}

	@Test
	public void storedOrdersAreSentAgainAtStart() throws Exception {
		GameHarness.guestLogin(GameHarness.start());
		String login = GameHarness.game().stream().filter(m -> m.contains("OnLoginResult")).findFirst().get();
		String uid = new JSONObject(login.substring(login.indexOf('{'))).getString("userId");
		JSONObject purchase = new JSONObject().put("uid", uid).put("sv", "1").put("PurchaseState", 0)
				.put("Sku", "wdxy.diamond60").put("OriginalJson", "{}").put("Signature", "sig");
		Context context = RuntimeEnvironment.getApplication();
		// a purchase made without an order (a supplement), then one for an order the server never made
		VelritoCoinUtil.save(context, "GPA.s1", purchase.put("OrderId", "GPA.s1").toString());
		// The same JSONObject is reused, so put replaces OrderId and the second record adds price
		// and effOrderId to the first's fields.
		VelritoCoinUtil.save(context, "GPA.c1", purchase.put("OrderId", "GPA.c1").put("price", "30")
				.put("effOrderId", "E-unknown").toString());

		GameHarness.start();
		await(() -> VelritoCoinUtil.get(context, "GPA.s1") == null && coinFailures() == 1);
		// Advancing main-looper time 30 seconds lets a delayed second attempt run; two failures
		// with GPA.c1 as the only record left show it was retried and kept.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		await(() -> coinFailures() == 2);
		assertNotNull(VelritoCoinUtil.get(context, "GPA.c1"));
		assertEquals(1, VelritoCoinUtil.get(context).size());
	}
}
