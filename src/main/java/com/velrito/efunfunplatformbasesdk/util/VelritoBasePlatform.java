/*
 * Shows the platform's login, bind, customer-service, server-list and pay screens as dialogs, and
 * sends each request through post, which joins the eff_url string with a path and hands the JSON
 * answer, or null on failure, to an Answer. The single instance keeps the logged-in user, set by
 * login and bind and cleared by logout and exit, plus the login and pay listeners. A login must
 * succeed before the Facebook friend-list and share calls, which read that stored user. Most
 * answers count as success only at code 1000; the version check and share expect 200, and zone,
 * friend and invite answers pass the server's code on.
 */
package com.velrito.efunfunplatformbasesdk.util;

import static com.velrito.core.ext.JsonRequestAction.params;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.action.VelritoCoinAction;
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
import com.velrito.efunfunplatformbasesdk.ui.VelritoGooglePayActivity;
import com.velrito.trade.util.VelritoBase64;
import com.velrito.view.ResLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The platform's entry point for the game: its screens, and its requests to the platform's server
 * at the eff_url address. Every answer reaches its listener on the main thread.
 */
public class VelritoBasePlatform {

	/**
	 * Handed to every request that post makes, as the last argument of getJsonRequest.
	 */
	private static final int TIMEOUT_MS = 15000;
	/**
	 * Request code given to requestPermissions; the grant results come back to the activity's
	 * onRequestPermissionsResult with it.
	 */
	private static final int PERMISSION_REQUEST = 1;
	/** Reported by the version check when the server cannot be asked; the game goes on. */
	private static final int VERSION_CHECK_FAILED = -1;
	/** Reported by the zone-state check when the server cannot be asked. */
	private static final int ZONE_CHECK_FAILED = -1;

	/**
	 * Created on the first getInstance and kept; velritoExit clears its state but not the instance
	 * itself.
	 */
	private static VelritoBasePlatform instance;

	/**
	 * The logged-in user: set by a successful login or bind, cleared by velritoLogout and
	 * velritoExit, and read by the Facebook friend-list and share calls.
	 */
	private VelritoUser user;
	/**
	 * Kept from velritoLogin so that velritoSwitchAccount and each later login answer report to
	 * the same listener.
	 */
	private VelritoLoginListener loginListener;
	/**
	 * Stored by velritoPay for getPayListener; cleared by velritoExit.
	 */
	private VelritoPayListener payListener;

	/**
	 * Merges JsonRequestAction's success and failure callbacks into one, so each caller handles
	 * both in a single lambda.
	 */
	private interface Answer {
		/** response is null when the request failed. */
		void on(JSONObject response);
	}

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized VelritoBasePlatform getInstance() {
		if (instance == null) {
			instance = new VelritoBasePlatform();
		}
		return instance;
	}

	/**
	 * Every text shown to the user, and the eff_url address, is looked up by resource name through
	 * here.
	 */
	public static String getResString(Context context, String name) {
		return ResLoader.getString(context, name);
	}

	/**
	 * Asks for the permissions not granted yet, asks the server whether this version may run (200
	 * runs; 300 and 400 do not) and sends the unfinished orders again.
	 */
	public static void initPlatform(Activity activity, ArrayList<String> permissions,
			final VelritoCheckVersionListener listener) {
		// Only permissions not granted yet are asked for, so a start with everything granted shows
		// no prompt.
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// The version check below runs at once and does not wait for the user's answer to the
		// prompt.
		if (!missing.isEmpty()) {
			activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST);
		}
		// Stays 0 when the package lookup fails, and 0 is then the version the server is asked
		// about.
		int version = 0;
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		post(activity, "version", params("gameCode", VelritoConstant.GAME_CODE, "version", String.valueOf(version)),
				response -> {
					// The server's code goes to the listener unchanged, and the flag is true only
					// for 200; for example a failed request reports -1 with false.
					int code = response == null ? VERSION_CHECK_FAILED : response.optInt("code");
					listener.onCheckVersionResult(code, code == 200);
				});
		// Resending unfinished orders starts right after the version request is sent, not after
		// its answer, and whatever that answer is.
		new VelritoCoinAction(activity).start();
	}

	/**
	 * The login screen: an account and its password, or a guest known by this machine's code.
	 */
	public void velritoLogin(final Activity activity, VelritoLoginListener listener) {
		loginListener = listener;
		final EditText account = field(activity, "velrito_account", false);
		final EditText password = field(activity, "velrito_password", true);
		final AlertDialog dialog = form(activity, "velrito_login_title", "velrito_login", "velrito_guest_login",
				account, password);
		// Checked locally first, so a badly formed account or password never reaches the server
		// and the dialog stays open for another try.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
			String a = account.getText().toString();
			String p = password.getText().toString();
			if (validAccount(activity, a, p)) {
				login(activity, dialog, params("account", a, "password", p));
			}
		});
		// Guest login skips the field checks and sends only the machine code, so whatever was
		// typed is ignored.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
				v -> login(activity, dialog, params("machineCode", VelritoSDKUtil.getMachineCode(activity))));
	}

	/**
	 * On failure succeeded shows a toast and the dialog stays open; on success the dialog closes,
	 * the user is stored and the server, when the answer has one, goes with it to the listener.
	 */
	private void login(final Activity activity, final AlertDialog dialog, Map<String, String> params) {
		post(activity, "login", params, response -> {
			if (succeeded(activity, response, "velrito_login_fail")) {
				dialog.dismiss();
				user = new VelritoUser(response.optJSONObject("user"));
				JSONObject server = response.optJSONObject("server");
				loginListener.onLoginResult(user, server == null ? null : new VelritoServerInfo(server));
			}
		});
	}

	/**
	 * The login screen again; the new user goes to the listener of the first login.
	 */
	public void velritoSwitchAccount(Activity activity) {
		// Reuses the listener kept from the last velritoLogin; the current user stays stored until
		// the new login answer replaces it.
		velritoLogin(activity, loginListener);
	}

	/**
	 * Clears only the stored user: no request is sent, and the listener hears success before this
	 * method returns.
	 */
	public void velritoLogout(Activity activity, VelritoLogoutListener listener) {
		user = null;
		listener.onLogoutSuccess();
	}

	/**
	 * Customer service: a question sent with the user, server and role; a guest may bind from here.
	 */
	public void velritoCSCenter(final Activity activity, final VelritoUser user, final VelritoServerInfo server,
			final String roleName, final VelritoBindListener bindListener) {
		// The user parameter hides the stored field, so the question and the guest check use the
		// user passed in.
		final EditText question = field(activity, "velrito_question", false);
		// State "1" marks a guest; only then does the form get a neutral bind button, and only
		// then is a listener set on it below.
		final boolean guest = user.getState().equals("1");
		final AlertDialog dialog = form(activity, "velrito_cs_title", "velrito_send", guest ? "velrito_bind" : null,
				question);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
			// Trimmed first, so a question of only spaces is refused here with a toast and no
			// request.
			String text = question.getText().toString().trim();
			if (text.isEmpty()) {
				toast(activity, "velrito_question_empty");
				return;
			}
			// A null server sends an empty serverid rather than failing.
			post(activity, "question", params("uid", user.getValue(), "serverid",
					server == null ? "" : server.getServerid(), "roleName", roleName, "question", text), response -> {
						// On failure the dialog stays open with the text kept for another send.
						if (succeeded(activity, response, "velrito_request_fail")) {
							dialog.dismiss();
							toast(activity, "velrito_question_sent");
						}
					});
		});
		if (guest) {
			dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
				// The customer-service dialog closes before the bind screen opens, and the bind
				// result goes to bindListener.
				dialog.dismiss();
				velritoBindGuestUser(activity, bindListener, user);
			});
		}
	}

	/**
	 * The bind screen: the guest becomes an account with a password and an e-mail.
	 */
	public void velritoBindGuestUser(final Activity activity, final VelritoBindListener listener,
			final VelritoUser guest) {
		final EditText account = field(activity, "velrito_account", false);
		final EditText password = field(activity, "velrito_password", true);
		final EditText email = field(activity, "velrito_email", false);
		final AlertDialog dialog = form(activity, "velrito_bind_title", "velrito_bind", null, account, password, email);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
			String a = account.getText().toString();
			String p = password.getText().toString();
			String e = email.getText().toString();
			// Checks run in the order account, password, e-mail, and the first bad one stops the
			// send with its own toast.
			if (!validAccount(activity, a, p)) {
				return;
			}
			if (!VelritoSDKUtil.validateEmail(e)) {
				toast(activity, "velrito_bad_email");
				return;
			}
			// The guest is identified by its uid and by its login id, sent as token.
			post(activity, "bind", params("uid", guest.getValue(), "token", guest.getLoginId(), "account", a,
					"password", p, "email", e), response -> {
						if (succeeded(activity, response, "velrito_bind_fail")) {
							dialog.dismiss();
							// The bound user replaces the stored one, so later calls that read the
							// field act as the account, not the guest.
							user = new VelritoUser(response.optJSONObject("user"));
							listener.onBindResult(user);
						}
					});
		});
	}

	/**
	 * The server list; the picked server goes to the listener.
	 */
	public void velritoChangeService(final Activity activity, VelritoUser user,
			final VelritoChangeServiceListener listener) {
		// The servers array is read by index into two parallel arrays, so the tapped item maps
		// straight back to its server; tapping the second name reports servers[1].
		post(activity, "servers", params("uid", user.getValue()), response -> {
			if (!succeeded(activity, response, "velrito_request_fail")) {
				return;
			}
			JSONArray list = response.optJSONArray("servers");
			final VelritoServerInfo[] servers = new VelritoServerInfo[list.length()];
			String[] names = new String[servers.length];
			for (int i = 0; i < servers.length; i++) {
				servers[i] = new VelritoServerInfo(list.optJSONObject(i));
				names[i] = servers[i].getName();
			}
			// The list dialog closes on a tap; dismissing it without a tap tells the listener
			// nothing.
			new AlertDialog.Builder(activity).setTitle(getResString(activity, "velrito_server_title"))
					.setItems(names, (d, which) -> listener.changeSuccess(servers[which])).show();
		});
	}

	/**
	 * The zone state: 0 and the server when it is open, else a code and a message.
	 */
	public void velritoUserServiceLogin(final Activity activity, VelritoUser user, String serverId,
			final VelritoUserServiceListener listener) {
		// Unlike the calls that go through succeeded, no toast is shown here: the game gets the
		// code and message to handle.
		post(activity, "zone", params("uid", user.getValue(), "serverid", serverId), response -> {
			// A failed request reports -1 with the local failure text and no server.
			if (response == null) {
				listener.onUserServiceResult(ZONE_CHECK_FAILED, getResString(activity, "velrito_request_fail"), null);
				return;
			}
			JSONObject server = response.optJSONObject("server");
			// Code and message come straight from the answer; optInt gives 0 and optString an
			// empty string when they are missing.
			listener.onUserServiceResult(response.optInt("code"), response.optString("message"),
					server == null ? null : new VelritoServerInfo(server));
		});
	}

	/**
	 * Opens the Google Play pay page; a guest is offered binding first.
	 */
	public void velritoPay(final Activity activity, final VelritoUser user, final VelritoServerInfo server,
			final String roleName, final String roleId, final VelritoBindListener bindListener,
			VelritoPayListener payListener) {
		// Stored before the guest choice, so the pay listener is set even when the guest goes to
		// bind instead.
		this.payListener = payListener;
		// Non-guests go straight to the pay page with no prompt.
		if (!user.getState().equals("1")) {
			openPayPage(activity, user, server, roleName, roleId);
			return;
		}
		// For a guest, bind opens the bind screen and does not go on to the pay page; paying as
		// guest opens it with the guest's uid.
		new AlertDialog.Builder(activity).setMessage(getResString(activity, "velrito_bind_offer"))
				.setPositiveButton(getResString(activity, "velrito_bind"),
						(d, w) -> velritoBindGuestUser(activity, bindListener, user))
				.setNegativeButton(getResString(activity, "velrito_pay_as_guest"),
						(d, w) -> openPayPage(activity, user, server, roleName, roleId))
				.show();
	}

	private static void openPayPage(Activity activity, VelritoUser user, VelritoServerInfo server, String roleName,
			String roleId) {
		// The server is read here, so a pay call needs one, while the question and invite calls
		// accept null.
		activity.startActivity(new Intent(activity, VelritoGooglePayActivity.class)
				.putExtra("sv", server.getServerid()).putExtra("uid", user.getValue())
				.putExtra("gameCode", VelritoConstant.GAME_CODE).putExtra("serverName", server.getName())
				.putExtra("roleName", roleName).putExtra("rid", roleId));
	}

	/**
	 * The listener stored by the last velritoPay, or null after velritoExit or before any pay.
	 */
	public VelritoPayListener getPayListener() {
		return payListener;
	}

	/**
	 * The logged-in user's Facebook friends: 200 with friends, 202 none, 201 failed.
	 */
	public void velritoFBGetInvitableFriendList(Activity activity, final VelritoFBGetInvitableFriListener listener) {
		// Reads the stored user, so a login or bind must have succeeded first.
		post(activity, "fb/friends", params("uid", user.getValue()), response -> {
			// A failed request reports 201 with no list; any answer, whatever its code, is passed
			// on with the friends it lists.
			if (response == null) {
				listener.onResult(201, null);
				return;
			}
			JSONArray list = response.optJSONArray("friends");
			List<VelritoFBFriend> friends = new ArrayList<VelritoFBFriend>();
			for (int i = 0; i < list.length(); i++) {
				friends.add(new VelritoFBFriend(list.optJSONObject(i)));
			}
			listener.onResult(response.optInt("code"), friends);
		});
	}

	/**
	 * Invites the friends: 200 invited; 202 when some were invited before, with their ids; 201
	 * failed.
	 */
	public void velritoFBInviteFriends(Activity activity, VelritoUser user, VelritoServerInfo server,
			List<VelritoFBFriend> friends, String title, String message,
			final VelritoFaceBookInviteFriendResultListener listener) {
		// Ids are joined with commas in list order, so friends fb1 and fb2 give "fb1,fb2"; an
		// empty list sends an empty string.
		StringBuilder ids = new StringBuilder();
		for (VelritoFBFriend friend : friends) {
			ids.append(ids.length() == 0 ? "" : ",").append(friend.getId());
		}
		post(activity, "fb/invite", params("uid", user.getValue(), "serverid", server == null ? "" : server.getServerid(),
				"ids", ids.toString(), "title", title, "message", message), response -> {
					// A failed request gives 201 with both lists null; otherwise strings keeps a
					// missing invited or all array as null rather than empty.
					if (response == null) {
						listener.onFaceBookInviteFriendResult(new VelritoFaceBookInviteFriendResult(201, null, null));
					} else {
						listener.onFaceBookInviteFriendResult(new VelritoFaceBookInviteFriendResult(
								response.optInt("code"), strings(response.optJSONArray("invited")),
								strings(response.optJSONArray("all"))));
					}
				});
	}

	/**
	 * Posts the picture to the logged-in user's Facebook; false for no picture or a failed post.
	 * The picture is sent whole, as PNG, whatever the quality.
	 */
	public void velritoFBPhotoShare(Activity activity, Bitmap picture, int quality, final VelritoFBShareListener listener) {
		// No bytes means no request: the listener hears false at once.
		byte[] bytes = VelritoSDKUtil.bitmapToBytes(picture);
		if (bytes == null) {
			listener.onShareCallBack(false);
			return;
		}
		// Success here is code 200, not the 1000 that succeeded checks, and no toast is shown on
		// failure.
		post(activity, "fb/share", params("uid", user.getValue(), "photo", VelritoBase64.encode(bytes)),
				response -> listener.onShareCallBack(response != null && response.optInt("code") == 200));
	}

	/**
	 * Forgets the user and the listeners.
	 */
	public void velritoExit() {
		// The singleton itself stays; a later login or pay call sets these again.
		user = null;
		loginListener = null;
		payListener = null;
	}

	/**
	 * Keeps the array's order; null stays null so a caller can tell a missing array from an empty
	 * one.
	 */
	private static List<String> strings(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	/**
	 * True for an answer with code 1000; else the server's message, or the named string, is shown.
	 */
	private static boolean succeeded(Context context, JSONObject response, String failMessage) {
		// Only 1000 counts; a null response, another code or a missing code, which optInt reads as
		// 0, all fail.
		if (response != null && response.optInt("code") == 1000) {
			return true;
		}
		// An answer without a message gives an empty string here, so the named resource text is
		// shown instead; for example {"code":1001} shows failMessage's text.
		String message = response == null ? "" : response.optString("message");
		VelritoSDKUtil.showToast(context, message.isEmpty() ? getResString(context, failMessage) : message);
		return false;
	}

	/**
	 * Checks the formats of an account and its password; a toast tells which one is bad.
	 */
	private static boolean validAccount(Context context, String account, String password) {
		// The account is checked before the password, so only one toast shows per press.
		if (!VelritoSDKUtil.validateAccount(account)) {
			toast(context, "velrito_bad_account");
			return false;
		}
		if (!VelritoSDKUtil.validatePassword(password)) {
			toast(context, "velrito_bad_password");
			return false;
		}
		return true;
	}

	private static void toast(Context context, String name) {
		VelritoSDKUtil.showToast(context, getResString(context, name));
	}

	/**
	 * The URL is the eff_url string followed directly by path with no separator added, so "login"
	 * is appended as is. A success hands the parsed object to answer and a failure hands null, so
	 * every Answer must check for null before reading.
	 */
	private static void post(Context context, String path, Map<String, String> params, final Answer answer) {
		new JsonRequestAction(context) {
			@Override
			public void requestBefore() {
			}

			@Override
			public void jsonRequestHandle(JSONObject response, int requestType) {
				answer.on(response);
			}

			@Override
			public void requestFailHandle(VolleyError error, int requestType) {
				answer.on(null);
			}
		}.getJsonRequest(getResString(context, "eff_url") + path, 0, null, params, path, TIMEOUT_MS);
	}

	/**
	 * The hint comes from the resource of the given name; only password fields get masked input.
	 */
	private static EditText field(Context context, String hint, boolean password) {
		EditText field = new EditText(context);
		field.setHint(getResString(context, hint));
		if (password) {
			field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		return field;
	}

	/**
	 * A dialog of text fields. Its buttons get their listeners after it shows, so that it stays
	 * open until an answer dismisses it.
	 */
	private static AlertDialog form(Activity activity, String title, String ok, String other, EditText... fields) {
		// Fields are stacked top to bottom in the order given, which is the order
		// GameHarness.answer fills them.
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (EditText field : fields) {
			layout.addView(field);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(getResString(activity, title))
				.setView(layout).setPositiveButton(getResString(activity, ok), null);
		// With other null there is no neutral button, so callers set its listener only when they
		// passed a name.
		if (other != null) {
			builder.setNeutralButton(getResString(activity, other), null);
		}
		// The buttons exist only once the dialog is shown, which is why this returns the shown
		// dialog and callers can then call getButton.
		return builder.show();
	}
}
