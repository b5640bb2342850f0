/*
 * Drives the Google Play pay page: it loads the items, creates orders, runs the Google Play
 * purchase and reports each purchase to the server. Every outcome goes to the page through
 * requestSuccess or requestFail on the main thread. A finished purchase is stored under its order
 * id before the page sees it; once the server credits it, its record is removed and the purchase
 * is consumed. On opening, queryInventoryAsync counts owned purchases in recovering, and each
 * supplement answer, failure or consume counts one down, so the page's loading ends only after all
 * are settled. mHelper and the listener must be set before these calls.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;
import com.velrito.efunfunplatformbasesdk.pay.IabHelper;
import com.velrito.efunfunplatformbasesdk.pay.Purchase;
import com.velrito.efunfunplatformbasesdk.ui.VelritoBaseView;
import com.velrito.efunfunplatformbasesdk.util.VelritoCoinUtil;
import com.velrito.view.ResLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Play pay page's requests. Outcomes go to the page as forms: 27 items, 28 the items
 * Google Play sells, 29 order, 30 supplement, 31 coin, 32 purchase, 33 owned purchase. The coin
 * and supplement requests are built by VelritoCoinAction; their answers are handled here.
 */
public class VelritoGooglePlayAction extends VelritoCoinAction {

	private static final int BUY_REQUEST = 10001;
	private static final int TIMEOUT_MS = 30000;

	public interface CancelLoadingListener {
		void onCancelLoading();

		void onGetItem();
	}

	private IabHelper mHelper;
	private CancelLoadingListener cancelLoadingListener;
	/** The order's data, kept from saveDataMap until the purchase ends. */
	private String savedDataMap;
	/**
	 * Number of consume calls under way. It changes only on the main thread, since consume is
	 * called from UI callbacks and posts its decrement back with runOnUiThread.
	 */
	private int consuming;
	/** Owned purchases found on opening that are not settled yet. */
	private int recovering;
	/**
	 * Whether settled loads the items once the last recovered purchase is done.
	 */
	private boolean getItemAfterRecovery;
	/** The purchases and toast choices of the coin and supplement requests under way, by order id. */
	private final Map<String, Purchase> sentPurchases = new HashMap<String, Purchase>();
	private final Map<String, Boolean> sentShowToast = new HashMap<String, Boolean>();

	public VelritoGooglePlayAction(Context context) {
		super(context);
	}

	public void setmHelper(IabHelper helper) {
		mHelper = helper;
	}

	public void setOnCancelLoadingListener(CancelLoadingListener listener) {
		cancelLoadingListener = listener;
	}

	public boolean isStartConsume() {
		return consuming > 0;
	}

	public void saveDataMap(String dataMapJson) {
		savedDataMap = dataMapJson;
	}

	private VelritoBaseView page() {
		// The action's context is the page that made it, so the cast holds only for actions
		// created with a VelritoBaseView.
		return (VelritoBaseView) context;
	}

	/**
	 * Settles the purchases owned now: one with a stored record goes to the page as type 33 to be
	 * sent again; one without was credited already and is consumed. When all are settled, or none
	 * is owned, the items are loaded if getItemAfter is set.
	 */
	public void queryInventoryAsync(final boolean getItemAfter) {
		new Thread(() -> {
			List<Purchase> found;
			try {
				found = mHelper.queryPurchases();
			} catch (Exception e) {
				e.printStackTrace();
				found = new ArrayList<Purchase>();
			}
			final List<Purchase> owned = found;
			page().runOnUiThread(() -> {
				// This state is set on the main thread, where settled and the request callbacks
				// also read it.
				getItemAfterRecovery = getItemAfter;
				recovering = owned.size();
				// With nothing owned no settle will come, so the items are asked for here;
				// recovering stays 0.
				if (owned.isEmpty() && getItemAfter) {
					cancelLoadingListener.onGetItem();
				}
				List<Purchase> recorded = new ArrayList<Purchase>();
				for (Purchase purchase : owned) {
					// A purchase is sent again only when it has an order id and a stored record;
					// all others are consumed at once.
					if (purchase.getOrderId() != null && VelritoCoinUtil.get(context, purchase.getOrderId()) != null) {
						recorded.add(purchase);
					} else {
						consume(purchase);
					}
				}
				// Each type 33 form carries one recorded purchase; recovering falls for it only
				// when a coin or supplement answer for its order id comes back or fails.
				for (Purchase purchase : recorded) {
					Form form = new Form(33);
					form.getData().put("purchase", purchase);
					page().requestSuccess(form);
				}
			});
		}).start();
	}

	private void consume(final Purchase purchase) {
		consuming++;
		// The billing call blocks, so it runs on its own thread; a failed consume is logged and
		// still counts as settled.
		new Thread(() -> {
			try {
				mHelper.consume(purchase);
			} catch (Exception e) {
				e.printStackTrace();
			}
			page().runOnUiThread(() -> {
				consuming--;
				settled();
			});
		}).start();
	}

	private void settled() {
		// Counts down only while a recovery is open. With recovering at 2, the first call leaves 1
		// and the second reaches 0 and ends the loading. Outside a recovery, e.g. after a fresh
		// purchase, it does nothing.
		if (recovering > 0 && --recovering == 0) {
			cancelLoadingListener.onCancelLoading();
			if (getItemAfterRecovery) {
				cancelLoadingListener.onGetItem();
			}
		}
	}

	private void post(String path, int requestType, String... keysAndValues) {
		// The base URL comes from the eff_url string resource. A body is always given, so these
		// are POSTs, sent with no tag and a 30-second timeout.
		getJsonRequest(ResLoader.getString(context, "eff_url") + path, requestType, null, params(keysAndValues), null,
				TIMEOUT_MS);
	}

	public void getItem(String uid, String sv, String roleId) {
		post("pay/items", 27, "uid", uid, "sv", sv, "roleId", roleId);
	}

	public void getOrders(String uid, String gameCode, String sv, String sid, String roleId) {
		post("pay/order", 29, "uid", uid, "gameCode", gameCode, "sv", sv, "sid", sid, "roleId", roleId);
	}

	/**
	 * Of the items, those that Google Play sells, as type 28.
	 */
	public void getGPItemList(final ArrayList<VelritoPlayItem> items, final IabHelper helper) {
		new Thread(() -> {
			// Runs off the main thread because querySkus blocks; if the query fails, the page gets
			// type 28 with an empty list.
			ArrayList<String> skus = new ArrayList<String>();
			for (VelritoPlayItem item : items) {
				skus.add(item.getId());
			}
			List<String> sold;
			try {
				sold = helper.querySkus(skus);
			} catch (Exception e) {
				e.printStackTrace();
				sold = new ArrayList<String>();
			}
			final Form form = new Form(28);
			ArrayList<VelritoPlayItem> sellable = new ArrayList<VelritoPlayItem>();
			// Keeps the items' own order, dropping those whose sku Google Play did not return.
			for (VelritoPlayItem item : items) {
				if (sold.contains(item.getId())) {
					sellable.add(item);
				}
			}
			form.getData().put("items", sellable);
			page().runOnUiThread(() -> page().requestSuccess(form));
		}).start();
	}

	/**
	 * Buys the sku on Google Play. A finished purchase is stored under its order id, with the
	 * order's data, before the page gets it as type 32.
	 */
	public void buy(Activity activity, String sku, final Map<String, String> dataMap) {
		mHelper.launchPurchaseFlow(activity, sku, BUY_REQUEST, (result, purchase) -> {
			// The saved order data is taken and cleared whatever the outcome, and dataMap is the
			// fallback when none was saved.
			String orderData = savedDataMap;
			savedDataMap = null;
			if (!result.isSuccess()) {
				page().requestFail(new Form(32));
				return;
			}
			try {
				JSONObject record = orderData == null ? new JSONObject(dataMap) : new JSONObject(orderData);
				record.put("PurchaseState", purchase.getPurchaseState()).put("Sku", purchase.getSku())
						.put("OrderId", purchase.getOrderId()).put("OriginalJson", purchase.getOriginalJson())
						.put("Signature", purchase.getSignature());
				// The record is written before the page sees the purchase, so a purchase that
				// never reaches the server is found by the next queryInventoryAsync and sent again
				// as type 33.
				VelritoCoinUtil.save(context, purchase.getOrderId(), record.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Form form = new Form(32);
			form.getData().put("purchase", purchase);
			page().requestSuccess(form);
		}, new JSONObject(dataMap).toString());
	}

	public void sendCoinRequest(Purchase purchase, String gameCode, String price, String uid, String sv,
			String effOrderId, boolean isShowToast) {
		// The answer is matched back by order id, so these entries are found only when the
		// request's tag is that order id.
		sentPurchases.put(purchase.getOrderId(), purchase);
		sentShowToast.put(purchase.getOrderId(), isShowToast);
		sendCoinRequest(purchase.getPurchaseState(), purchase.getSku(), purchase.getOrderId(),
				purchase.getOriginalJson(), purchase.getSignature(), gameCode, price, uid, sv, effOrderId);
	}

	public void sendSupplementRequest(Purchase purchase, String gameCode, String uid, String sv) {
		sentPurchases.put(purchase.getOrderId(), purchase);
		// Supplement answers never ask for a toast.
		sentShowToast.put(purchase.getOrderId(), false);
		sendSupplementRequest(purchase.getPurchaseState(), purchase.getSku(), purchase.getOrderId(),
				purchase.getOriginalJson(), purchase.getSignature(), gameCode, uid, sv);
	}

	/** The coin request goes out as type 34 and reaches the page as type 31. */
	private Form form(int requestType, Object tag) {
		// Removing the toast choice keeps the map from holding answered orders; types 27 and 29
		// pass through unchanged.
		Form form = new Form(requestType == 34 ? 31 : requestType);
		if (requestType == 34 || requestType == 30) {
			form.getData().put("isShowToast", sentShowToast.remove(tag));
		}
		return form;
	}

	@Override
	public void jsonRequestSuccess(JSONObject response, int requestType, Object tag) {
		Form form = form(requestType, tag);
		int code = response.optInt("code");
		form.getData().put("code", code);
		if (requestType == 27) {
			ArrayList<VelritoPlayItem> items = new ArrayList<VelritoPlayItem>();
			JSONArray list = response.optJSONArray("items");
			for (int i = 0; list != null && i < list.length(); i++) {
				items.add(new VelritoPlayItem(list.optJSONObject(i)));
			}
			form.getData().put("items", items);
		} else if (requestType == 29) {
			form.getData().put("oid", response.optString("oid"));
		} else if (requestType == 34 || requestType == 30) {
			form.getData().put("point", response.optInt("point"));
			Purchase purchase = sentPurchases.remove(tag);
			// Only code 3000 removes the record and consumes. With any other code the record stays
			// and the purchase is settled as it is, so a later opening finds it again.
			if (code == 3000) {
				// credited: the purchase is used up and its record is no longer needed
				VelritoCoinUtil.remove(context, (String) tag);
				// consume's callback does the settling for this branch.
				consume(purchase);
			} else {
				settled();
			}
		}
		page().requestSuccess(form);
	}

	@Override
	public void requestFail(VolleyError error, int requestType, Object tag) {
		Form form = form(requestType, tag);
		if (requestType == 34 || requestType == 30) {
			// A failed report keeps the record and the owned purchase, so both are tried again on
			// the next opening.
			sentPurchases.remove(tag);
			settled();
		}
		page().requestFail(form);
	}
}
