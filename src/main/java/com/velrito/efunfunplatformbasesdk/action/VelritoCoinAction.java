/*
 * Uploads stored purchase records to a server one at a time. start reads the records on a worker
 * thread and posts them to the handler, which calls getCoin for the current index. getCoin parses
 * a record's JSON and chooses sendCoinRequest (request type 34) or sendSupplementRequest (type
 * 30); each signs the fields and posts them with the order id as tag. The success and failure
 * callbacks advance the shared indexRequest and call getCoin again, so records go out strictly in
 * order. A success deletes the stored record, and a first failure for an order also schedules one
 * retry 30 seconds later.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCoinStatus;
import com.velrito.efunfunplatformbasesdk.util.VelritoCoinUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.trade.util.VelritoBase64;
import com.velrito.trade.util.MD5;
import com.velrito.view.ResLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VelritoCoinAction extends JsonRequestAction{

	private static final int LOADING = 1;
	
	private List<VelritoCoinStatus> listCoinStatus ;
	
	/**
	 * Position in listCoinStatus of the record being sent; the handler and both callbacks share
	 * it, and it only grows.
	 */
	private int indexRequest = 0;
	
	/**
	 * Built without a Looper, so it binds to the thread that creates this object, and getCoin
	 * first runs on that thread, not on the loader thread.
	 */
	private Handler handler = new Handler() {
	
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == LOADING){
				listCoinStatus = (List<VelritoCoinStatus>) msg.obj;
				// A null or empty list ends the run without sending any request.
				if(listCoinStatus != null && listCoinStatus.size() > 0){
					getCoin(indexRequest);
				}
			}
			
		};
	};
	
	/**
	 * Order ids that have already failed once; only the key is checked, and the value is always 2.
	 */
	private Map<String, Integer> mapRequestCount = new HashMap<String, Integer>();
	
	public VelritoCoinAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
		
	}

	public void start(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Stored records are read off the calling thread and handed back through the
				// handler.
				List<VelritoCoinStatus> list = VelritoCoinUtil.get(context);
				
				Message message = new Message();
				message.what = LOADING;
				message.obj = list;
				handler.sendMessage(message);
				
				
			}
		}).start();
		
		
		
	}
	
	public void getCoin(int index){
			
		// The index must be below listCoinStatus.size(); every caller but the delayed retry checks
		// this first. If a required key is missing, the JSONException is only printed, no request
		// or callback follows, and later records are not sent.
		VelritoCoinStatus velritoCoinStatus = listCoinStatus.get(index);
		String data = velritoCoinStatus.getStatusData();
		try {
			JSONObject coinStatusJson = new JSONObject(data);

			String PurchaseState = coinStatusJson.getString("PurchaseState");
			String Sku = coinStatusJson.getString("Sku");
			String OrderId = coinStatusJson.getString("OrderId");
			String OriginalJson = coinStatusJson.getString("OriginalJson");
			String Signature = coinStatusJson.getString("Signature");
			String uid = coinStatusJson.getString("uid");
			String sv = coinStatusJson.getString("sv");
			
			// Only records with effOrderId must also carry price; they take the type 34 path.
			if(coinStatusJson.has("effOrderId")){
				String price = coinStatusJson.getString("price");
				String effOrderId = coinStatusJson.getString("effOrderId");
				sendCoinRequest(Integer.parseInt(PurchaseState), Sku, OrderId,
						OriginalJson, Signature, VelritoConstant.GAME_CODE, price, uid, sv, effOrderId);
				
			}else{
				sendSupplementRequest(Integer.parseInt(PurchaseState), Sku, OrderId,
						OriginalJson, Signature, VelritoConstant.GAME_CODE, uid, sv);
				
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
	}
	
	public void sendCoinRequest(int purchaseState, String purchaseSku,
			String purchaseOrderId, String purchaseOriginalJson,
			String purchaseSignature, String gameCode, String price,
			String uid,

			String sv, String eff_orderId) {
		long currentTime = System.currentTimeMillis();

		int status = 0;

		// Purchase state 0 maps to status 1; any other value maps to 0.
		if (purchaseState == 0) {
			status = 1;
		}

		// Fields are joined with no separators, the SKU twice; currentTime is reused below so the
		// token, signature and auth string all carry the same time.
		String tokenString = new StringBuilder().append(uid).append(purchaseSku)
				.append(currentTime).append(purchaseSku).append(status)
				.append(price).append(sv).append(eff_orderId).append(purchaseOrderId)
				.append(ResLoader.getString(context, "eff_key_1")).toString();
		
		
		// The token is characters 7 to 22 of the lowercased MD5 string, 16 characters in all.
		String token = getTokenMd5(tokenString, 7, 23);
		
		String signeddata = VelritoBase64.encode(purchaseOriginalJson.getBytes());
		String google_signature = VelritoBase64.encode(purchaseSignature.getBytes());
		
		String compdata = new StringBuilder().append(purchaseSku)
				.append(purchaseOrderId).append(eff_orderId).append(";")
				.append(sv).append(price).append(status)
				.append(ResLoader.getString(context, "eff_key_1")).append(token).append(currentTime)
				.append(signeddata).append(google_signature).toString();
				
		// The signature is an MD5 over the fields, the token, the time and the Base64 forms of the
		// purchase JSON and its signature.
		String signature = MD5.getMD5(compdata);

		// Colon-separated fields in a fixed order, ending in ":velrito", then Base64-encoded as
		// the authorization parameter.
		String authString = new StringBuilder().append(uid).append(":")
				.append(purchaseOrderId).append(":").append(eff_orderId)
				.append(":").append(gameCode).append(":").append(sv)
				.append(":").append(purchaseSku).append(":").append(purchaseSku)
				.append(":").append(status).append(":").append(price)
				.append(":").append(currentTime).append(":").append(signature)
				.append(":").append(signeddata).append(":").append(google_signature)
				.append(":velrito").toString();
		String authorization = VelritoBase64.encode(authString.getBytes());
		
		getJsonRequest(ResLoader.getString(context, "eff_url")+ResLoader.getString(context, "eff_url_3")+ResLoader.getString(context, "eff_url_1"), 34, null, setBodyParams(authorization,
				token,""), purchaseOrderId, 30000);
		
	}
	
	/**
	 * substring needs an MD5 string at least end characters long.
	 */
	private String getTokenMd5(String src, int start, int end){
		return MD5.getMD5(src).substring(start, end).toLowerCase();
	}
	
	private Map<String, String> setBodyParams(String author,
			String tokenString,String item_id) {
		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("authorization", author);
		bodyMap.put("token", tokenString);
		// The callers here always pass an empty item_id.
		bodyMap.put("param1", item_id);
		return bodyMap;
	}

	
	
	public void sendSupplementRequest(int purchaseState, String purchaseSku,
			
			String purchaseOrderId, String purchaseOriginalJson,
			String purchaseSignature, String gameCode, String uid,

			String sv) {
		
		int status = 0;
		if (purchaseState == 0) {
			status = 1;
		}
		
		long time = System.currentTimeMillis();
		
		// Same scheme as sendCoinRequest, but with a different field order and the eff_key_2
		// resource; there is no price and no effOrderId.
		String tokenString = new StringBuilder().append(uid)
				.append(sv).append(purchaseSku)
				.append(purchaseSku).append(status)
				.append(time).append(purchaseOrderId)
				
				.append(ResLoader.getString(context, "eff_key_2")).toString();
		
		String token = getTokenMd5(tokenString, 7, 23);
		
		
		String signeddata = VelritoBase64.encode(purchaseOriginalJson.getBytes());
		String google_signature = VelritoBase64.encode(purchaseSignature.getBytes());
		
		String compdata = new StringBuilder().append(uid)
				.append(sv).append(purchaseOrderId)
				.append(purchaseSku).append(";").append(status)
				.append(ResLoader.getString(context, "eff_key_2"))
				
				.append(token).append(time)
				.append(signeddata).append(google_signature).toString();
		
		String signature = MD5.getMD5(compdata);
		
	    // The two colons after status leave an empty field where sendCoinRequest puts price.
	    String authString = new StringBuilder().append(uid).append(":")
				.append(purchaseOrderId).append(":")
				.append(gameCode).append(":")
				.append(sv).append(":")
				.append(purchaseSku).append(":")
				.append(purchaseSku).append(":")
				.append(status).append(":").append(":")
				.append(time).append(":")
				.append(signature).append(":")
				.append(signeddata).append(":")
				.append(google_signature).append(":velrito").toString();
				
		String authorization = VelritoBase64.encode(authString.getBytes());

		getJsonRequest(ResLoader.getString(context, "eff_supplement_url"), 30,
				null, setBodyParams(authorization,
						token, ""), purchaseOrderId, 30000);
	}
	@Override
	public void requestFail(VolleyError error, int requestType, Object tag) {
		super.requestFail(error, requestType, tag);
		
		// Only the two upload request types move the queue forward.
		if(requestType == 34 || requestType == 30){
			String orderid = (String) tag;
			
			// The second failure of an order schedules nothing more and just moves on to the next
			// record.
			if(mapRequestCount.containsKey(orderid)){
				indexRequest ++;
				if(indexRequest< listCoinStatus.size()){
					getCoin(indexRequest);
				}
				
				
			}else{
				// first failure for this order: schedule one delayed retry, then move on
				failReRequest(indexRequest);
				// The retry captures the index before the increment, so it sends this same record
				// again after the delay.
				mapRequestCount.put(orderid, 2);
				indexRequest ++;
				if(indexRequest< listCoinStatus.size()){
					getCoin(indexRequest);
				}
				
				
			}
		
		}
	};
	
	public void failReRequest(final int index){
		// new Handler() binds to the looper of the thread running the failure callback.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getCoin(index);
			}
		}, 30000);
		
		
	}
	@Override
	public void jsonRequestSuccess(JSONObject response, int requestType,
			Object tag) {
		super.jsonRequestSuccess(response, requestType, tag);
		if(requestType == 34 || requestType == 30){
			// The tag is the order id given to getJsonRequest, so the stored record for this order
			// is removed before the next one is sent.
			VelritoCoinUtil.remove(context,(String) tag);
			indexRequest++;
			if(indexRequest<listCoinStatus.size()){
				getCoin(indexRequest);
			}
		}
	}

	@Override
	public void jsonRequestHandle(JSONObject response, int requestType) {
		
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		
	}

}
