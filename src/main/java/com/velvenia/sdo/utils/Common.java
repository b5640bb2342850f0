/*
 * Keeps process-wide static state and helpers for an Android app hosted by Unity, all reached
 * through UnityPlayer.currentActivity. Init and Uninit pair up around the activity's life: crash
 * reporting, a network receiver and a Wi-Fi signal timer. Storage helpers pick a files directory
 * and report space, using empty strings or -1 for failure rather than exceptions. Asset helpers
 * read or copy packaged files. A fatal-error dialog and a user-centre hook hand control back
 * through callbacks. Most other members are plain flags and strings that other code sets and
 * reads.
 */
package com.velvenia.sdo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Common{

	public static String 	TAG = "XNHD";
	/**
	 * Default text for the dialog from ShowFatalErrorMsg; SetFatalMsg replaces it only with a
	 * non-null value.
	 */
	public static String 	fatalMsg = "解压时不幸遇到超级反派“未知错误”，请您重启游戏~";

	public static String fatalOKMsg = "确定";
	
	/**
	 * Called with 0 when the fatal dialog's button is tapped; while null, tapping only closes the
	 * dialog.
	 */
	public static CallbackListener<Integer> fatalErrorlistener;

	/**
	 * These stay empty until the setters below are called; this class never reads SdkConfig's
	 * constants to fill them.
	 */
	public static String sSDKURL = "";
	private static String sPublisher = "";
	private static String sPlatformId = "";

	/**
	 * Only the login panel is on by default; these fields are public, so code may also write them
	 * without the setters.
	 */
	public static boolean sHasLoginPanel = true;
	public static boolean sHasZonePanel = false;
	public static boolean sNeedRequestZoneState = false;
	public static boolean sHasUserRule = false;
	public static boolean sHasPayPanel = false;
	public static boolean sHasGM = false;

	/**
	 * Set true only by SetUserCentre and never reset here.
	 */
	private static boolean sHasUserCentre = false;
	public static CallbackListener<Integer> userCentrelistener;

	/**
	 * Crash reporting, analytics, push and cloud default to on and sharing to off; of these, only
	 * buglySupported is read in this class, by Init.
	 */
	private static boolean buglySupported = true;
	private static boolean talkingDataSupported = true;
	private static boolean xgPushSupported = true;
	private static boolean qCloudSupported = true;
	private static boolean shareSDKSupported = false;
	public static String TDGA_CHANNEL_ID = "";
	
	private static boolean facebookSupported = false;
	private static boolean facebookFriendListSupported = false;
	
	/**
	 * Does nothing before a Unity activity exists. SupportBugly(false) must come before this call
	 * to keep crash reporting from starting.
	 */
	public static void Init() {
		Context mainActivity = UnityPlayer.currentActivity;
		if (mainActivity != null) {
			if(IsSupportBugly()) CrashReport.initCrashReport(mainActivity, "YOUR_BUGLY_APP_ID", false);
			WifiUtil.GetWifiManager(mainActivity);
			NetworkUtil.RegisterReceiver(mainActivity);
			WifiUtil.SetRssiChangedTimer();
		}
	}

	/**
	 * Undoes only the receiver registration; the Wi-Fi timer and crash reporting set up by Init
	 * are left running.
	 */
	public static void Uninit() {
		Context mainActivity = UnityPlayer.currentActivity;
		if (mainActivity != null) {
			NetworkUtil.UnregisterReceiver(mainActivity);
		}
	}

	/**
	 * With an SD card present it prefers the app's external files directory, and otherwise the
	 * internal one. Each has a fallback built from the storage root plus the package name. It
	 * returns an empty string when there is no activity, no path is found, or anything throws.
	 */
	public static String GetPersistentDataPath() {
		String cachePath = "";
		try {
			Context mainActivity = UnityPlayer.currentActivity;
			if (mainActivity != null) {
				if(SDCardUtil.ExistSDCard()) {
					File externalPath = mainActivity.getExternalFilesDir(null);
					if(externalPath != null) {
						cachePath = externalPath.getAbsolutePath();
						Log.i(TAG, "Got sdcard path :" + cachePath);
					}
					// cachePath is still the initial literal only if getExternalFilesDir gave
					// null, so only then is the fallback built. For package a.b that path is root
					// + "/Android/data/a.b/files".
					if(cachePath == "") {
						externalPath =  Environment.getExternalStorageDirectory();
						if(externalPath != null) {
							cachePath = externalPath.getPath() + "/Android/data/" + mainActivity.getPackageName() + "/files";
							Log.i(TAG, "Using fallback sdcard path :" + cachePath);
						}
					}
				}
				else {
					File internalPath =  mainActivity.getFilesDir();
					if(internalPath != null) {
						cachePath = internalPath.getAbsolutePath();
						Log.i(TAG, "Got internal path :" + cachePath);
					}
					else {
						// Builds root + "/data/" + package + "/files" from the data root when
						// getFilesDir gives null.
						internalPath =  Environment.getDataDirectory();
						if(internalPath != null) {
							cachePath = internalPath.getPath() + "/data/" + mainActivity.getPackageName() + "/files";
							Log.i(TAG, "Using fallback internal path :" + cachePath);
						}
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return cachePath;
	}

	/**
	 * This and the two methods after it return -1 only when the SDCardUtil call throws; the path
	 * is passed on without checking that it exists.
	 */
	public static long getFreeSpace(String rootPath) {
		long result = -1;

		try {
			File rootFile = new File(rootPath);
			result = SDCardUtil.getFreeSize(rootFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static long getUsableSpace(String rootPath) {
		long result = -1;

		try {
			File rootFile = new File(rootPath);
			result = SDCardUtil.getAvailableSize(rootFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static long getTotalSpace(String rootPath) {
		long result = -1;

		try {
			File rootFile = new File(rootPath);
			result = SDCardUtil.getAllSize(rootFile);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Drains the stream in 1024-byte chunks. A read failure yields null rather than an exception,
	 * but finally still closes both streams, and a failing close does propagate.
	 */
	private static byte[] readBytes(InputStream input) throws IOException  {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = input.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}

		} catch (IOException e) {
			return null;
		} finally {
			outStream.close();
			input.close();
		}
		return outStream.toByteArray();
	}
	
	/**
	 * Returns null if the asset cannot be opened, which is logged under "unity", or if readBytes
	 * hit a read error. Only IOException is caught, so a null currentActivity makes this throw.
	 */
	public static byte[] LoadAB(final String path)
	{
		byte[] filebytes = null;
		try {

			AssetManager assetManager = UnityPlayer.currentActivity.getAssets();
			filebytes = readBytes(assetManager.open(path));

		} catch (IOException e) {
			Log.v("unity", e.getMessage());
		}
		return filebytes;
	}
	
	/**
	 * Copies an asset to a file path. The output is truncated, so existing content is replaced.
	 * The result is false if opening, copying or any close throws; a missing parent directory
	 * makes createNewFile throw, giving false.
	 */
	public static boolean copyAssetsToSD(String assetName, String strOutFileName)  
	{   
	    boolean result = true;
	    InputStream myInput = null;  
	    OutputStream myOutput = null;  
	    BufferedInputStream bis = null;
	    BufferedOutputStream bos = null;
	    try {  
	          
	        myInput = UnityPlayer.currentActivity.getAssets().open(assetName);  
	        bis = new BufferedInputStream(myInput);
	        File file = new File(strOutFileName);
	        if(!file.exists())
	        {
	        	file.createNewFile();
	        }
	        myOutput = new FileOutputStream(strOutFileName);  
	        bos = new BufferedOutputStream(myOutput);
	        // Each read fills this one-byte buffer exactly, so writing the whole buffer is
	        // correct; the buffered wrappers batch the single-byte calls.
	        byte[] buffer = new byte[1];
	        while(bis.read(buffer) != -1)
	        {
	        	bos.write(buffer);
	        }
	        // Pushes the last buffered bytes out before the streams are closed in finally.
	        bos.flush();
	  
	    } catch (Exception e) {  
	        result = false;
	        e.printStackTrace();  
	    }  
	    finally{
	    	try {
	    		// streams that were never opened stay null
	    		if(bos != null) bos.close();
	    		if(myOutput != null) myOutput.close();
	    		if(bis != null) bis.close();
	    		if(myInput != null) myInput.close();
	    	} catch (IOException e) {
	    		result = false;
	    		e.printStackTrace();
	    	}  
	    }
	    return result;  
	}

	/**
	 * A null text or okMsg keeps the current value, but the listener is always replaced, so
	 * passing null removes it.
	 */
	public static void SetFatalMsg(String text, String okMsg, CallbackListener<Integer> listener) {
		if(text != null) fatalMsg = text;
		if(okMsg != null) fatalOKMsg = okMsg;
		fatalErrorlistener = listener;
	}

	/**
	 * The dialog is built on the UI thread. fatalMsg and fatalOKMsg are read when that runnable
	 * runs, not at this call, so later SetFatalMsg calls can still change what appears.
	 */
	public static void ShowFatalErrorMsg() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
				builder.setTitle("提示")
					   .setMessage(fatalMsg)
					   .setPositiveButton(fatalOKMsg, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(fatalErrorlistener != null){
								fatalErrorlistener.callback(0);
							}
						}
					}).create().show();
			}

		});
	}

	public static void SetSDKURL(String url) {
		sSDKURL = url;
	}
	public static String GetSDKURL() { return sSDKURL; }

	public static void SetPublisher(String publisher) {
		sPublisher = publisher;
	}
	public static String GetPublisher() { return sPublisher; }

	public static void SetPlatformId(String platformId) {
		sPlatformId = platformId;
	}
	public static String GetPlatformId() { return sPlatformId; }

	public static void SetLoginPanel(boolean hasLoginPanel) {
		sHasLoginPanel = hasLoginPanel;
	}
	public static boolean HasLoginPanel() { return sHasLoginPanel; }

	public static void SetZonePanel(boolean hasZonePanel) {
		sHasZonePanel = hasZonePanel;
	}
	public static boolean HasZonePanel() { return sHasZonePanel; }

	public static void SetNeedRequestZoneState(boolean needRequestZoneState) {
		sNeedRequestZoneState = needRequestZoneState;
	}
	public static boolean NeedRequestZoneState() { return sNeedRequestZoneState; }

	public static void SetUserRule(boolean hasUserRule) {
		sHasUserRule = hasUserRule;
	}
	public static boolean HasUserRule() { return sHasUserRule; }

	public static void SetPayPanel(boolean hasPayPanel) {
		sHasPayPanel = hasPayPanel;
	}
	public static boolean HasPayPanel() { return sHasPayPanel; }

	public static void SetGM(boolean hasGM) {
		sHasGM = hasGM;
	}
	public static boolean HasGM() { return sHasGM; }
	
	/**
	 * Any call, even with a null listener, marks the user centre as present; ShowUserCentre then
	 * does nothing while the listener is null.
	 */
	public static void SetUserCentre(CallbackListener<Integer> listener) {
		sHasUserCentre = true;
		userCentrelistener = listener;
	}
	public static boolean HasUserCentre() {
		return sHasUserCentre;
	}
	/**
	 * Passes 0 to the registered listener, with no check of HasUserCentre.
	 */
	public static void ShowUserCentre() {
		if (userCentrelistener != null) {
			userCentrelistener.callback(0);
		}
	}


	public static void SupportBugly(boolean support){
		buglySupported = support;
	}
	public static boolean IsSupportBugly(){
		return buglySupported;
	}

	public static void SupportTalkingData(boolean support){
		talkingDataSupported = support;
	}
	public static boolean IsSupportTalkingData(){
		return talkingDataSupported;
	}

	public static void SupportXGPush(boolean support){
		xgPushSupported = support;
	}
	public static boolean IsSupportXGPush(){
		return xgPushSupported;
	}

	public static void SupportQCloud(boolean support){
		qCloudSupported = support;
	}
	public static boolean IsSupportQCloud(){
		return qCloudSupported;
	}
	
	public static void SupportShareSDK(boolean support){
		shareSDKSupported = support;
	}
	public static boolean IsSupportShareSDK(){
		return shareSDKSupported;
	}

	/**
	 * TDGA_CHANNEL_ID is public, so this setter is not the only way to change it.
	 */
	public static void SetTalkingDataChannelID(String channelID) {
		TDGA_CHANNEL_ID = channelID;
	}
	public static String GetTalkingDataChannelID() { return TDGA_CHANNEL_ID; }
	
	/**
	 * Facebook and friend-list flags default to off and are separate, so the friend list can be
	 * enabled without Facebook itself.
	 */
	public static void SupportFacebook(boolean support){
		facebookSupported = support;
	}
	public static boolean IsSupportFacebook(){
		return facebookSupported;
	}

	public static void SupportFacebookFriendList(boolean support){
		facebookFriendListSupported = support;
	}
	public static boolean IsSupportFacebookFriendList(){
		return facebookFriendListSupported;
	}
}
