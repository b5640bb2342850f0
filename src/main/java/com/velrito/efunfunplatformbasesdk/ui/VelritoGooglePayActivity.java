/*
 * Runs the in-app purchase screen. init reads session values from the intent, sets up an
 * IabHelper, shares it with the injected action and, once setup succeeds, asks the action to query
 * inventory. Every asynchronous result returns through requestSuccess or requestFail and is routed
 * by its numeric request type. Type 27 leads to type 28, which fills the grid. A tap creates an
 * order (type 29) and then buys, type 32 sends the coin request, and type 31 reports the result.
 * Type 33 looks up a stored status for a purchase and resends the matching request. The fields
 * item and orderId are written by one step and read by later ones.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoGooglePlayAction;
import com.velrito.efunfunplatformbasesdk.adapter.VelritoGooglePayAdapter;
import com.velrito.efunfunplatformbasesdk.dto.VelritoCoinStatus;
import com.velrito.efunfunplatformbasesdk.dto.VelritoPlayItem;
import com.velrito.efunfunplatformbasesdk.pay.IabHelper;
import com.velrito.efunfunplatformbasesdk.pay.IabResult;
import com.velrito.efunfunplatformbasesdk.pay.Purchase;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoCoinUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * google play支付界面
 */
@ContentViewInject(defType = "layout", name = "velrito_googlepaypage")
public class VelritoGooglePayActivity extends VelritoBaseView implements
		AdapterView.OnItemClickListener,VelritoGooglePlayAction.CancelLoadingListener {

	@ViewInject(name = "eff_googlepay_list")
	private GridView listView;

	@ViewInject(name = "eff_back")
	private Button eff_back;

	@ViewInject(name = "eff_google_coin_type")
	private TextView promptText;

	@ViewInject(name = "eff_googlepay_content")
	private LinearLayout payBodyLayout;

	@ViewInject(name = "eff_layout_root")
	private LinearLayout eff_layout_root;
	
	@ViewInject(name = "eff_title")
	private ImageView eff_title;
	
	@ViewInject(name = "eff_logo")
	private ImageView eff_logo;

	@ViewInject(name = "eff_googlepay_list_root")
	private RelativeLayout payListLayout;
	
	@ViewInject(name="eff_google_role_text")
	private TextView roleText;

	@ViewInject(name="eff_google_server_text")
	private TextView serverText;
	
	/**
	 * items is replaced by each type 28 response. item is the entry last tapped, and the type 29
	 * and 32 handlers read it, so those responses rely on onItemClick having run first.
	 */
	private VelritoGooglePayAdapter adapter;
	private ArrayList<VelritoPlayItem> items;
	private VelritoPlayItem item;
	/**
	 * Created in init and handed to the action. It is disposed in onDestroy.
	 */
	private IabHelper mHelper;
	@ActionInject
	private VelritoGooglePlayAction action;
	/**
	 * These defaults are overwritten in init by intent extras, which are null when an extra is
	 * missing.
	 */
	private String sv = "";
	private String uid = "";
	private String gameCode = "";
	private String orderId;
	private String[] coin_skus = null;
	private String[] coin_price = null;
	private String[] product_item = null;
	private String[] money_item = null;
	
	private ProgressDialog mLoading;

	private String serverName;

	private String roleName;

	private String roleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers destruction before init has created the helper.
		if(mHelper != null){
			mHelper.dispose();
		}
	}

	@Override
	public void init() {
		super.init();
		sv = getIntent().getStringExtra("sv");
		uid = getIntent().getStringExtra("uid");
		gameCode = getIntent().getStringExtra("gameCode");
		serverName = getIntent().getStringExtra("serverName");
		roleName = getIntent().getStringExtra("roleName");
		roleId = getIntent().getStringExtra("rid");
		roleText.setVisibility(View.GONE);
		serverText.setText(ResLoader.getString(this, "velrito_current_server_pay")+ serverName);
		mHelper = new IabHelper(this);
		action.setmHelper(mHelper);
		action.setOnCancelLoadingListener(this);
		// The loading indicator stays up through the asynchronous setup until a type 27 failure or
		// a type 28 response dismisses it.
		showLoading();
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					// 成功
					action.queryInventoryAsync(true);
				} else {
					// Setup failure shows a dialog whose button or cancel closes the screen.
					alertRedDialog("eff_not_sku");
				}
			}
		});
	
		
		eff_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(this);
	}

	@Override
	public void requestSuccess(Form form){
		
		if(form.getRequestType() == 27){
			// A code of 1000 means the item list came back and can be matched against the store
			// with the helper. Any other code dismisses the loading indicator and closes the
			// screen through the dialog.
			int code = (Integer) form.getData().get("code");
			if(code == 1000){
				// This local list shadows the field and is only passed on. The displayed list
				// arrives later as a type 28 response.
				ArrayList<VelritoPlayItem> items = (ArrayList<VelritoPlayItem>) form.getData().get("items");
				action.getGPItemList(items,mHelper);
			}else{
				disLoading();
				alertRedDialog("eff_not_sku");
			}
		}
		
		else if(form.getRequestType() == 28){
			disLoading();
			items = (ArrayList<VelritoPlayItem>) form.getData().get("items");
			// The adapter gets the screen height and width so it can size its cells.
			adapter = new VelritoGooglePayAdapter(this, items, su.getScreenHeight(), su.getScreenWidth());
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		else if(form.getRequestType() == 29){
			int code = (Integer) form.getData().get("code");
			// A code of 2000 means the server created an order. Its oid is kept in the field
			// orderId because the type 32 branch needs it after the purchase completes.
			if(code == 2000){
				orderId = (String) form.getData().get("oid");
				// The price, uid, sv and effOrderId keys written here are the ones the type 33
				// branch reads back.
				Map<String,String> map = new HashMap<String,String>();
				map.put("price", item.getHk());
				map.put("uid", uid);
				map.put("sv", sv);
				map.put("effOrderId", orderId);

				JSONObject dataMapJson = new JSONObject(map);
				action.saveDataMap(dataMapJson.toString());
				// buy receives a second map with only uid and sv, separate from the saved JSON.
				Map<String,String> currentDataMap = new HashMap<String,String>();
				currentDataMap.put("uid", uid);
				currentDataMap.put("sv", sv);
				action.buy(VelritoGooglePayActivity.this, item.getId(),currentDataMap);
			}else{
				disLoading();
				showToast(ResLoader.getString(this, "eff_order_fail")+":"+code);
			}
		}
		
		else if(form.getRequestType() == 32){
			// The loading indicator comes back because sendCoinRequest is asynchronous. Its last
			// argument is true here and false in the type 33 branch.
			Purchase purchase = (Purchase) form.getData().get("purchase");
			showLoading();
			action.sendCoinRequest(purchase, gameCode, item.getHk(), uid, sv, orderId, true);
		}
		
		else if(form.getRequestType() == 31){
			// The Boolean and Integer values are unboxed, so a missing key would throw a
			// NullPointerException.
			boolean isShowToast = (Boolean) form.getData().get("isShowToast");
			if(isShowToast){
				int code = (Integer) form.getData().get("code");
				int point = (Integer) form.getData().get("point");
				// A code of 3000 means the coins were credited. The item list is refreshed and the
				// platform pay listener is told how many points arrived.
				if(code == 3000){
					showToast(ResLoader.getString(this, "eff_pay_success"));
					showLoading();
					action.getItem(uid, sv, roleId);
					VelritoBasePlatform.getInstance().getPayListener().onPaySuccess(point);
				}else{
					disLoading();
					showToast(ResLoader.getString(this, "eff_pay_fail"));
				}
			}
		}
		
		else if(form.getRequestType() == 33){
			// Loading stays visible while the action reports that consumption has started.
			if(!action.isStartConsume()){
				disLoading();
			}
			Purchase purchase = (Purchase) form.getData().get("purchase");
			// This local orderId shadows the field and holds the purchase's own order id. It is
			// the key used to look up the saved status.
			String orderId = purchase.getOrderId();
			if(orderId!=null){
			VelritoCoinStatus status = VelritoCoinUtil.get(this, orderId);
			
			if(status!=null){
				try {
					// If the stored data has effOrderId, the coin request is resent with the
					// stored price and order id. Otherwise a supplement request is sent. JSON
					// errors are printed and the branch ends without a request.
					JSONObject data = new JSONObject(status.getStatusData());
					String uid = data.getString("uid");
					String sv = data.getString("sv");
					if(data.has("effOrderId")){
						String price = data.getString("price");
						String effOrderId = data.getString("effOrderId");
						action.sendCoinRequest(purchase, gameCode, price, uid, sv, effOrderId, false);
					}else{
						action.sendSupplementRequest(purchase, gameCode, uid, sv);
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
		}
	
		}
	
	@Override
	public void requestFail(Form form){
		// Every failure dismisses the loading indicator first. After that, only the listed request
		// types show a message, and type 27 also closes the screen.
		disLoading();
		if(form.getRequestType() == 29){
			showToast(ResLoader.getString(VelritoGooglePayActivity.this, "eff_order_fail"));
		}
		else if(form.getRequestType() == 27){
			alertRedDialog("eff_not_sku");
		}
		else if(form.getRequestType() == 30 ){
			showToast(ResLoader.getString(VelritoGooglePayActivity.this, "eff_supplement_fail"));
		}
		else if (form.getRequestType() == 31) {
			// Type 31 failures stay silent unless the form asks for a toast.
			boolean isShowToast = (Boolean) form.getData().get("isShowToast");
			if(isShowToast){
				showToast(ResLoader.getString(this, "eff_pay_fail"));
			}
		}
		
		else if(form.getRequestType() == 32){
			showToast(ResLoader.getString(this, "eff_purchase_fail"));
		}

	}

	@Override
	public void setVertical(){
		super.setVertical();
		// Sizes are fractions of the screen. On a 1080-pixel-wide screen the body is 1036 pixels
		// wide (1080*96/100, truncated), the row spacing is 12 pixels and the server text is 51.84
		// pixels.
		su.setViewLayoutParams(payBodyLayout, su.getScreenWidth()*96/100, su.getScreenHeight()*90/100);
		listView.setVerticalSpacing(su.getScreenWidth() / 90);
		serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenWidth()*0.048f);
		
		su.setViewLayoutParams(eff_title, su.getScreenWidth(), (int)(su.getScreenHeight()*0.09375f));
		su.setViewLayoutParams(eff_logo, (int)(su.getScreenWidth()*0.3888889f), (int)(su.getScreenHeight()*0.0578125f));
		// The logo's layout params are rebuilt from the current ones to add a top margin of
		// 1.5625% of screen height and horizontal centering.
		RelativeLayout.LayoutParams logoParams=new RelativeLayout.LayoutParams(eff_logo.getLayoutParams());
		logoParams.topMargin=(int)(su.getScreenHeight()*0.015625f);
		logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		eff_logo.setLayoutParams(logoParams);
		// The back button is placed 5.56% of the width from the left and centered vertically.
		RelativeLayout.LayoutParams backParams=new RelativeLayout.LayoutParams(eff_back.getLayoutParams());
		backParams.leftMargin=(int)(su.getScreenWidth()*0.055555556f);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		eff_back.setLayoutParams(backParams);
	}
	
	@Override
	public void setLandScape(){
		super.setLandScape();
		// Landscape uses height-based sizes. On a 1080-pixel-high screen the body is 925 pixels
		// high (6480/7, truncated) and the row spacing is 12 pixels.
		su.setViewLayoutParams(payBodyLayout, su.getScreenWidth()*96/100, su.getScreenHeight()*6/7);
		su.setViewLayoutParams(listView, 0.9722222f, 0.546875f);
		promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight()*0.04f);
		serverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, su.getScreenHeight()*0.04f);
		listView.setVerticalSpacing(su.getScreenHeight() / 90);
		
		// The title bar is full width and one eighth of the screen height in landscape.
		su.setViewLayoutParams(eff_title, su.getScreenWidth(), (int)(su.getScreenHeight()*0.125f));
		su.setViewLayoutParams(eff_logo, (int)(su.getScreenWidth()*0.1828125f), (int)(su.getScreenHeight()*0.083333336f));
		RelativeLayout.LayoutParams logoParams=new RelativeLayout.LayoutParams(eff_logo.getLayoutParams());
		logoParams.topMargin=(int)(su.getScreenHeight()*0.020833334f);
		logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		eff_logo.setLayoutParams(logoParams);
		RelativeLayout.LayoutParams backParams=new RelativeLayout.LayoutParams(eff_back.getLayoutParams());
		backParams.leftMargin=(int)(su.getScreenWidth()*0.1f);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		eff_back.setLayoutParams(backParams);
	}
	
	/**
	 * res is a string resource name. Both the dialog button and cancelling it close the screen.
	 */
	private void alertRedDialog(String res){
		alert(ResLoader.getString(this, res), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
	}
	private void alert(String text,DialogInterface.OnClickListener onClickListener){
		// The layout and id are resolved by name at runtime, and only the inflated title TextView
		// is used as the dialog's view.
		View view = LayoutInflater.from(this).inflate(this.getResources().getIdentifier("eff_dialog_title", "layout", this.getPackageName()),null,false);
		TextView textView  = view.findViewById(getVelritoResId("eff_google_d_title", "id"));
		textView.setText(text);
	
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setView(textView);
		bld.setNeutralButton(ResLoader.getString(this, "eff_pay_ok"), onClickListener);
		bld.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		// No dialog is shown once the activity is finishing.
		if(!isFinishing())
			bld.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showLoading();
		// The tapped item is stored before the order request so the type 29 and 32 handlers can
		// read its price and id.
		item = items.get(position);
		action.getOrders(uid, gameCode, sv, item.getSid(), roleId);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mHelper != null){
			// Results are offered to the helper first, and only those it does not handle reach the
			// superclass.
			if(!mHelper.handleActivityResult(requestCode, resultCode, data)){
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onCancelLoading() {
		disLoading();
	}

	@Override
	public void onGetItem() {
		showLoading();
		action.getItem(uid, sv, roleId);
	}
}
