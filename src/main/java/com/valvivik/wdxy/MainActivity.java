/*
 * Connects the Unity game to the platform SDK. Unity calls the public methods of this activity,
 * which open SDK panels on the UI thread and send results back through Unity3DCallback as JSON
 * objects with funcName and funcParams. onCreate configures Common and then runs initSDK, which
 * checks the network and starts the platform with a version check that can end the process. Login,
 * bind and server callbacks store the current user and server in fields that later panels pass
 * back into the SDK, and submitExtendData supplies the role id and name used by the GM and pay
 * panels. sendMessageToSDK routes JSON messages by funcName to the Facebook friend, invite and
 * share handlers and to the zone-state handler, and each reply echoes the caller's messageIndex.
 */
package com.valvivik.wdxy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.velrito.efunfunplatformbasesdk.dto.VelritoFBFriend;
import com.velrito.efunfunplatformbasesdk.dto.VelritoFaceBookInviteFriendResult;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.listener.VelritoBindListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoChangeServiceListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoCheckVersionListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBGetInvitableFriListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFBShareListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoFaceBookInviteFriendResultListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLoginListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoLogoutListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoPayListener;
import com.velrito.efunfunplatformbasesdk.listener.VelritoUserServiceListener;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.unity3d.player.UnityPlayerActivity;
import com.velvenia.sdo.utils.APNUtil;
import com.velvenia.sdo.utils.Common;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.Unity3DCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity-facing activity whose fields hold the session state shared by every callback below.
 */
public class MainActivity extends UnityPlayerActivity {

	private String logTag = "WDXYSDK---";
	/**
	 * Lets the anonymous listeners reach this instance's fields and pass it as the context without
	 * writing MainActivity.this.
	 */
	private MainActivity activity = this;
	/**
	 * Null until the first login callback and again after logout; IsLogined and IsVisitor depend
	 * on it. The bind callbacks from the customer-service, bind and pay panels replace it.
	 */
	private VelritoUser currentUser;
	/**
	 * Set by a login callback that carries a server, by a non-null server-change result and by a
	 * zone-state result with code 0. getServerJSON and userServerLogin read it, so one of those
	 * must come first.
	 */
	private VelritoServerInfo serverInfo;
	/**
	 * Replaced by every friend-list result, whatever its code. The invite looks the requested id
	 * up in it.
	 */
	private List<VelritoFBFriend> fbFriends;
	/**
	 * Both stay empty until submitExtendData parses them, and the GM and pay panels send whatever
	 * they hold at that moment.
	 */
	private String roleId = "";
	private String roleName = "";

	/**
	 * Fetched in onCreate before initSDK runs; every platform call below goes through this
	 * instance.
	 */
	private VelritoBasePlatform mPlatform = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Common settings below run after Common.Init and before the platform instance is
		// fetched and initSDK is called, so they are in place when the platform starts.
		super.onCreate(savedInstanceState);

		// Unity startup
		Common.Init();

		// ----------------------------------set parameters
		Common.SetLoginPanel(true); // 是否使用平台登陆
		Common.SetZonePanel(true); // 是否使用平台选服
		Common.SetNeedRequestZoneState(true); // 是否需要设置服务器状态
		Common.SetGM(true); // 设置客服显示
		Common.SetPayPanel(true); // 设置支付界面
		Common.SetSDKURL("http://sdkapi.example"); // 设置账户管理URI
		Common.SetPublisher(SdkConfig.publisher); // 设置项目名（渠道号）
		Common.SetPlatformId(SdkConfig.platformID); // 设置项目ID
		Common.SetFatalMsg("解壓時不幸遇到超級反派“未知錯誤”，請您重啟遊戲~", "確定", null); // 设置解压失败消息
		Common.SupportFacebook(true); // 是否显示facebook登陆，分享等相关功能
		Common.SupportFacebookFriendList(true); // 是否显示facebook好友相关功能
		Common.SupportShareSDK(false); // 是否显示第三方分享SDK
		Common.SupportXGPush(false);
		Common.SupportTalkingData(false);

		// 平台初始化
		mPlatform = VelritoBasePlatform.getInstance();

		// 初始化SDK
		initSDK();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 销毁SDK
		destroySDK();
	}

	/**
	 * 销毁SDK
	 */
	public void destroySDK() {
		// Common is uninitialised before the platform exits. The network dialog's quit button and
		// the version check also call this, just before System.exit(0).
		Common.Uninit();
		mPlatform.velritoExit();
	}

	/**
	 * 设置分辨率
	 * 
	 * @param w
	 *            屏幕宽度
	 * @param h
	 *            屏幕高度
	 */
	public void setResolution(int w, int h) {
	}

	/**
	 * 设置服务器ID
	 * 
	 * @param serverId
	 *            服务器ID
	 */
	public void setServerId(String serverId) {
	}

	/**
	 * 判定平台是否已经登录
	 * 
	 * @param doLoginWhenNotLogined
	 *            未使用
	 * @return 结果
	 */
	public boolean IsLogined(boolean doLoginWhenNotLogined) {
		// Reports only whether a login callback has stored a user since startup or the last
		// logout. The argument is ignored and no login is started.
		return currentUser != null;
	}

	/**
	 * 判定当前登录用户是否游客
	 * 
	 * @return 结果
	 */
	public boolean IsVisitor() {
		// A missing user counts as a visitor, and a logged-in user counts as one when getState()
		// returns the string "1". The null test comes first, so getState is never called on null.
		return currentUser == null || currentUser.getState().equals("1");
	}

	/**
	 * 角色升级
	 * 
	 * @param newLevel
	 *            角色等级
	 */
	public void roleLevelChanged(int newLevel) {
		// Level changes are only logged and never reach the platform.
		Log.i(logTag, "newLevel:" + newLevel);
	}

	/**
	 * 角色确定名称
	 * 
	 * @param isCreate
	 *            true表示为创建角色，false表示为角色本身修改
	 * @param roleName
	 *            角色名称
	 */
	public void roleNameChanged(boolean isCreate, String roleName) {
		// Only logs the name. The parameter shadows the field, so the roleName that the panels use
		// is still set only by submitExtendData.
		Log.i(logTag, "roleName:" + roleName);
	};

	/**
	 * Both overrides only forward to UnityPlayerActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void checkNetwork() {
		// Does nothing when connected. Offline, it shows a dialog offering two ways out: open the
		// system settings, or shut the SDK down and exit.
		if (!APNUtil.isNetworkConnected(activity)) {
			AlertDialog.Builder ab = new AlertDialog.Builder(activity);
			ab.setMessage("未連接網絡，請設置");
			ab.setPositiveButton("設置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					// Uses request code 0. onActivityResult only forwards it, so coming back from
					// settings does not recheck the network.
					startActivityForResult(intent, 0);
				}
			});
			ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// destroySDK runs before System.exit(0) so that the platform exit happens
					// while the process is still alive.
					destroySDK();
					System.exit(0);
				}
			});
			ab.show();
		}
	}

	/**
	 * 提交扩展信息至渠道
	 * 
	 * @param data
	 */
	public void submitExtendData(final String data) {
		// Parsing runs on the UI thread, where the panel runnables also read these fields. A
		// missing key throws JSONException. If roleId parses but roleName is missing, the new id
		// is kept with the old name, and the printed stack trace is the only sign of it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(data);
					roleId = jsonObject.getString("roleId");
					roleName = jsonObject.getString("roleName");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void initSDK() {
		// The network check only shows a dialog and does not wait for it, so the platform init
		// below starts whether or not a network is up.
		checkNetwork();
		// The four permissions listed here are handed to initPlatform together with the activity.
		ArrayList<String> permissions = new ArrayList<String>();
		permissions.add(Manifest.permission.CAMERA);
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissions.add(Manifest.permission.SEND_SMS);
		permissions.add(Manifest.permission.RECORD_AUDIO);
		VelritoBasePlatform.initPlatform(activity, permissions,
				new VelritoCheckVersionListener() {

					@Override
					public void onCheckVersionResult(int resultCode,
							boolean is_success) {
						Log.i(logTag, "resultCode:" + resultCode);
						// 300、400 时退出游戏
						if (resultCode != 200
								&& (resultCode == 400 || resultCode == 300)) {
							// Only 300 and 400 end the game. For example, code 200 or any other
							// code just logs, while 300 tears down the SDK and exits the process.
							destroySDK();
							System.exit(0);
						}
					}
				});
	}

	/**
	 * 登陆动作触发
	 */
	public void login() {
		// Posts the SDK login to the UI thread and returns at once; the result arrives later
		// through the listener.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPlatform.velritoLogin(activity, new VelritoLoginListener() {

					@Override
					public void onLoginResult(VelritoUser user,
							VelritoServerInfo server) {
						Log.i(logTag, "登录成功！！");
						// The user is stored before Unity is told, so anything the game calls in
						// response already sees IsLogined as true.
						currentUser = user;

						/** 用户id: openid，token: 会话标识 **/

						Unity3DCallback.doLoginResultCallback(
								ErrorCode.SUCCESS, user.getValue(),
								SdkConfig.publisher, SdkConfig.platformID,
								user.getLoginId(), "");

						Log.i(logTag, "openid:" + user.getValue());

						// A login comes with a server only sometimes. When it does, the server is
						// stored first, because getServerJSON reads the field and not the
						// argument.
						if (server != null) {
							activity.serverInfo = server;
							Unity3DCallback.doUnityfuncCallback(
									ErrorCode.SUCCESS, getServerJSON());

							Log.i(logTag, "服务器回调字符串："
									+ getServerJSON().toString());

						}
					}
				});
			}
		});
	}

	/**
	 * 切换账户
	 */
	public void switchAccount() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No listener is passed and currentUser is not touched here, so it keeps the old
				// user until another callback replaces it.
				mPlatform.velritoSwitchAccount(activity);
			}
		});
	}

	/**
	 * 登出平台
	 */
	public void logout() {
		// Unlike the panel methods, this runs directly on the caller's thread. currentUser is
		// cleared only when the SDK reports success, and it is cleared before Unity is told.
		mPlatform.velritoLogout(activity, new VelritoLogoutListener() {
			@Override
			public void onLogoutSuccess() {
				currentUser = null;
				Unity3DCallback.doLogoutResultCallback(ErrorCode.SUCCESS);
			}
		});
	}

	/**
	 * 平台GM面板触发
	 */
	public void ShowPlatformGMPanel() {
		// This log reads roleName before the runnable is posted; the SDK call reads it again when
		// the runnable runs.
		Log.i(logTag, "角色：" + roleName);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 调用平台客服中心
				mPlatform.velritoCSCenter(activity, currentUser, serverInfo,
						roleName, new VelritoBindListener() {

							@Override
							public void onBindResult(VelritoUser user) {
								// A bind result replaces the stored user, but the reply comes from
								// getBindJSON, so it carries nothing from the new user.
								currentUser = user;
								Unity3DCallback
										.doUnityfuncCallback(
												ErrorCode.SUCCESS,
												getBindJSON());
								Log.i(logTag,
										"客服绑定回调字符串："
												+ getBindJSON().toString());
							}
						});
			}
		});
	}

	/**
	 * Empty: nothing is hidden from this side.
	 */
	public void HidePlatformGMPanel() {
	}

	/**
	 * 绑定当前帐户
	 */
	public void ShowBindAccount() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// currentUser is passed last, after the listener, and is read when the runnable
				// runs, not when ShowBindAccount is called.
				mPlatform.velritoBindGuestUser(activity,
						new VelritoBindListener() {
							// 绑定成功回调
							@Override
							public void onBindResult(VelritoUser user) {
								currentUser = user;
								Unity3DCallback.doUnityfuncCallback(
										ErrorCode.SUCCESS, getBindJSON());
								Log.i(logTag,
										"游客绑定回调字符串："
												+ getBindJSON().toString());
							}
						}, currentUser);
			}
		});
	}

	public void HideBindAccount() {
	}

	/**
	 * 平台充值面板触发
	 */
	public void ShowPlatformPayPanel() {
		Log.i(logTag, "支付角色：" + roleName);
		Log.i(logTag, "支付角色ID：" + roleId);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Needs a user and server from earlier callbacks and the role from
				// submitExtendData. Two listeners report separately: one for an account bind
				// during payment and one for a successful payment.
				mPlatform.velritoPay(activity, currentUser, serverInfo,
						roleName, roleId, new VelritoBindListener() {
							@Override
							public void onBindResult(VelritoUser user) {
								currentUser = user;

								Unity3DCallback
										.doUnityfuncCallback(
												ErrorCode.SUCCESS,
												getBindJSON());
								Log.i(logTag,
										"支付绑定回调字符串："
												+ getBindJSON().toString());
							}
						}, new VelritoPayListener() {

							@Override
							public void onPaySuccess(int point) {
								// Payment success is only logged with its point count; nothing is
								// sent to Unity.
								Log.i(logTag, "支付成功！储值点数：" + point);
							}
						});
			}
		});
	}

	public void HidePlatformPayPanel() {
	}

	/**
	 * Only logs its argument; payments go through ShowPlatformPayPanel.
	 */
	public void pay(String data) {
		Log.i(logTag, "支付信息：" + data);
	}

	public void ShowSelectPlatformServer() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Handled like the login callback's server branch. A null result is ignored, and
				// the previous server is kept.
				mPlatform.velritoChangeService(activity, currentUser,
						new VelritoChangeServiceListener() {
							@Override
							public void changeSuccess(VelritoServerInfo server) {
								if (server != null) {
									activity.serverInfo = server;
									Unity3DCallback.doUnityfuncCallback(
											ErrorCode.SUCCESS, getServerJSON());
									Log.i(logTag, "服务器回调字符串："
											+ getServerJSON().toString());
								}

							}
						});
			}
		});
	}

	public void HideSelectPlatformServer() {
	}

	public String getSharePlatforms() {
		String resultString = null;
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			// The array always holds one entry, the Facebook tag at index 0. The method returns
			// null only if building the JSON throws.
			jsonArray.put(0, SdkConfig.Tag_Facebook);
			jsonObject.put("platforms", jsonArray);
			resultString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/**
	 * sdk消息通道
	 * 
	 * @param msgId
	 * @param msgBody
	 */
	public void sendMessageToSDK(int msgId, final String msgBody) {
		// msgBody must be a JSON object with a funcName. The whole body, not just its parameters,
		// is handed on, and each handler parses it again for its own keys such as messageIndex.
		Log.i(logTag, "msgId：" + msgId);
		Log.i(logTag, "msgBody：" + msgBody);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(msgBody);
					String funcName = jsonObject.getString("funcName");
					Log.i(logTag, "funcName：" + funcName);
					// A funcName matching none of the four constants falls through with no reply,
					// and a parse error is only printed.
					if (funcName.equals(SdkConfig.GetFbFriends)) {
						Log.i(logTag, "获取好友操作");
						getFaceBookFriends(msgBody); // 获取fb好友
					}

					else if (funcName.equals(SdkConfig.InviteFbFriends)) {
						Log.i(logTag, "邀请好友操作");
						inviteFaceBookFriend(msgBody);// 邀请fb好友
					}

					else if (funcName.equals(SdkConfig.Share)) {
						Log.i(logTag, "分享操作");
						facebookShare(msgBody);// facebook 分享

					} else if (funcName.equals(SdkConfig.ZoneState)) {
						Log.i(logTag, "检查服务器状态操作");
						userServerLogin(msgBody);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 用户登录服务器登录
	 * 
	 * @param data
	 */
	private void userServerLogin(final String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Kept final so the listener can echo it, which lets the game match this reply to its
			// request.
			final String messageIndex = jsonObject.getString("messageIndex"); // 实现回调的标识

			// Uses the server id stored by login or server selection, so it must run after one of
			// them has set serverInfo.
			mPlatform.velritoUserServiceLogin(activity, currentUser,
					serverInfo.getServerid(), new VelritoUserServiceListener() {
						@Override
						public void onUserServiceResult(int resultCode,
								String message, VelritoServerInfo server) {
							Log.i(logTag, "resultCode:" + resultCode);
							Log.i(logTag, "message:" + message);
							JSONObject jsonObject = new JSONObject();
							try {
								JSONObject jObject = new JSONObject();
								jObject.put("messageIndex", messageIndex);
								jsonObject.put("funcParams", jObject);
								jsonObject.put("funcName",
										SdkConfig.ZoneState);

								// Code 0 is the only success: the returned server replaces the
								// stored one and the reply carries SUCCESS. Any other code sends
								// the same body with ERROR_FAIL and keeps the old server.
								if (resultCode == 0) {
									activity.serverInfo = server;
									Unity3DCallback.doUnityfuncCallback(
											ErrorCode.SUCCESS,

											jsonObject);
									Log.i(logTag, "检查服务器状态回调字符串："
											+ jsonObject);

									// Reads the field that was just replaced, so it logs the new
									// server's id.
									Log.i(logTag, "服务器id："
											+ serverInfo.getServerid());
								} else {

									Unity3DCallback.doUnityfuncCallback(
											ErrorCode.ERROR_FAIL, jsonObject);

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * facebook分享
	 * 
	 * @param data
	 */
	private void facebookShare(final String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			final String messageIndex = jsonObject.getString("messageIndex");
			String localPath = jsonObject.getString("localPath");
			final String platform = jsonObject.getString("platform");
			Log.i(logTag, "messageIndex:" + messageIndex);
			Log.i(logTag, "localPath:" + localPath);
			Log.i(logTag, "platform:" + platform);

			// Only the Facebook tag is handled; any other platform value returns without a reply
			// to Unity.
			if (platform.equals(SdkConfig.Tag_Facebook)) {
				Bitmap sharedImg = BitmapFactory.decodeFile(localPath);

				mPlatform.velritoFBPhotoShare(activity, sharedImg, 50,
						new VelritoFBShareListener() {
							@Override
							public void onShareCallBack(boolean isSuccess) {
								try {
									JSONObject jsonObject = new JSONObject();
									JSONObject jObject = new JSONObject();
									jObject.put("platform", SdkConfig.Tag_Facebook);
									jObject.put("messageIndex", messageIndex);
									jsonObject.put("funcParams", jObject);
									jsonObject.put("funcName", SdkConfig.Share);
									// Success and failure send the same body and differ only in
									// the error code.
									if (isSuccess) {
										Unity3DCallback.doUnityfuncCallback(
												ErrorCode.SUCCESS, jsonObject);
										Log.i(logTag, "分享回调字符串:"
												+ jsonObject.toString());
									} else {

										Unity3DCallback.doUnityfuncCallback(
												ErrorCode.ERROR_FAIL,
												jsonObject);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取facebook 好友
	 * 
	 * @param data
	 */
	private void getFaceBookFriends(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			final String messageIndex = jsonObject.getString("messageIndex");
			mPlatform.velritoFBGetInvitableFriendList(activity,
					new VelritoFBGetInvitableFriListener() {
						@Override
						public void onResult(int code,
								List<VelritoFBFriend> fbFriends) {
							// The list is stored before the code is checked. After a 201 or 202, a
							// later invite looks ids up in whatever list came with that code.
							activity.fbFriends = fbFriends;
							// Only code 200 with a non-null list replies to Unity. Codes 201 and
							// 202 are logged, and any other code is silent.
							if (code == 201) {
								Log.i(logTag, "獲取fb好友列表異常");
							} else if (code == 202) {
								Log.i(logTag, "獲取成功，好友列表爲空");
							} else if (code == 200 && fbFriends != null) {
								// getFbFriendsJSON reads the field set above. It is built twice,
								// once for the callback and once for the log.
								Unity3DCallback.doUnityfuncCallback(
										ErrorCode.SUCCESS,
										getFbFriendsJSON(messageIndex));

								Log.i(logTag, "獲取好友列表回调字符串:"
										+ getFbFriendsJSON(messageIndex)
												.toString());
							}

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 邀请好友
	 * 
	 * @param data
	 */
	public void inviteFaceBookFriend(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			final String id = jsonObject.getString("id");
			final String messageIndex = jsonObject.getString("messageIndex");
			// -1 means not found. The loop does not stop at a match, so with duplicate ids the
			// last one wins: for ids [a, b, a] and id a, friendIndex ends at 2.
			int friendIndex = -1;
			// The null test sits in the loop condition. An invite before any friend list is
			// fetched makes zero passes and returns below.
			for (int i = 0; activity.fbFriends != null && i < activity.fbFriends.size(); i++) {
				VelritoFBFriend friend = activity.fbFriends.get(i);
				if (friend.getId().equals(id)) {
					friendIndex = i;
				}
			}
			Log.i(logTag, "friendIndex：" + friendIndex);
			if (friendIndex < 0) {
				return; // not in the fetched friend list: nobody is invited
			}
			// A one-element list holds the matched friend, and the invite title and message are
			// fixed text.
			mPlatform.velritoFBInviteFriends(activity, activity.currentUser,
					activity.serverInfo,
					Collections.singletonList(activity.fbFriends
							.get(friendIndex)), "舞動心願-初音未來聯動音舞遊戲",
					"初音未來旋風襲來，官方正版授權！快來跟我一起開SHOW吧!",
					new VelritoFaceBookInviteFriendResultListener() {

						@Override
						public void onFaceBookInviteFriendResult(
								VelritoFaceBookInviteFriendResult velritoFaceBookInviteFriendResult) {
							int resultCode = velritoFaceBookInviteFriendResult
									.getCode();
							// 200 sends Unity the id and messageIndex with SUCCESS. 201 and 202
							// only log the first id of one of the result lists, and any other code
							// does nothing.
							if (resultCode == 200) {
								try {
									JSONObject jsonObject = new JSONObject();
									JSONObject jObject = new JSONObject();
									jObject.put("id", id);
									jObject.put("messageIndex", messageIndex);
									jsonObject.put("funcParams", jObject);
									jsonObject.put("funcName",
											SdkConfig.InviteFbFriends);
									Unity3DCallback.doUnityfuncCallback(
											ErrorCode.SUCCESS, jsonObject);
									Log.i(logTag, "邀请回调字符串：" + jsonObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else if (resultCode == 202 || resultCode == 201) {
								List<String> noIdList = velritoFaceBookInviteFriendResult
										.getInvitedFriendsId();
								List<String> allIdList = velritoFaceBookInviteFriendResult
										.getAllInvitedFriendsId();
								if (noIdList != null) {
									Log.i(logTag, "當前沒有被邀請的好友："
											+ noIdList.get(0));
								} else if (allIdList != null) {
									Log.i(logTag, "當前邀請的所有好友："
											+ allIdList.get(0));
								}
							}
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each friend becomes an object with id, name and picture at its own index. friends is put
	 * inside the loop, so an empty list leaves funcParams with only messageIndex. fbFriends must
	 * be non-null, which the 200 branch checks.
	 */
	private JSONObject getFbFriendsJSON(String messageIndex) {
		JSONObject jsonObject = new JSONObject();
		JSONArray jArray = new JSONArray();
		JSONObject jObjectfun = new JSONObject();
		try {
			for (int i = 0; i < fbFriends.size(); i++) {
				JSONObject jObject = new JSONObject();
				jObject.put("id", fbFriends.get(i).getId());
				jObject.put("name", fbFriends.get(i).getName());
				jObject.put("picture", fbFriends.get(i).getPictureUrl());
				jArray.put(i, jObject);
				jObjectfun.put("friends", jArray);
			}
			jObjectfun.put("messageIndex", messageIndex);
			jsonObject.put("funcParams", jObjectfun);
			jsonObject.put("funcName", SdkConfig.GetFbFriends);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Reads serverInfo, so it must be set first. zonearr always holds exactly one zone built from
	 * the server's single address and port, and funcName is always platformSelectServer.
	 */
	private JSONObject getServerJSON() {

		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject zone = new JSONObject();// 端口和地址
			zone.put("address", serverInfo.getAddress());
			zone.put("port", serverInfo.getPort());

			JSONArray zoneArr = new JSONArray();
			zoneArr.put(0, zone);

			JSONObject funcParams = new JSONObject();// serverid，名字，状态，地址和端口
			funcParams.put("status", serverInfo.getStatus());
			funcParams.put("zonearr", zoneArr);
			funcParams.put("name", serverInfo.getName());
			funcParams.put("serverid", serverInfo.getServerid());

			jsonObject.put("funcParams", funcParams);
			jsonObject.put("funcName", "platformSelectServer");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * A fixed payload: result is always true and nothing about the user is included, so every bind
	 * path sends Unity the same object.
	 */
	private JSONObject getBindJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jObject = new JSONObject();// 绑定标识
			jObject.put("result", true);
			jsonObject.put("funcParams", jObject);
			jsonObject.put("funcName", "platformBindVisitor");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;

	}
}
