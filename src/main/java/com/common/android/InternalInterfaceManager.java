/*
 * Gives the host app or game one entry point to the SDK's features: rating, mail, sharing, store
 * links, network checks, notifications, picking a picture, user data sync and restore, crash
 * reporting and checking the app version. Most calls are passed on to module singletons such as
 * SystemFunction, NetworkUtil, Share or the data backup helpers, with a guard for a missing
 * instance or context. Results go back to the host through whichever listener matches the platform
 * code from AppPlateform. Code 4 sends a Unity message to the object in gameObjectName, and code 1
 * calls a Java listener interface. Some work runs on a background thread and reports when it
 * finishes: handling a picked picture and fetching the store page for the version check. Activity
 * results for sharing, picture picking and notification settings come back through
 * handleActivityResult, keyed by their request codes.
 */
package com.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.auth.AuthHelper;
import com.common.android.datasync.DataBackupHelper;
import com.common.android.datasync.DataBackupSyncListener;
import com.common.android.datasync.DataBackupURLHelper;
import com.common.android.datasync.RestoreListener;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.listener.InternalUnityMsgListener;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.common.android.newsblast.NewsBlast;
import com.common.android.system.Share;
import com.common.android.system.SystemFunction;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.NetworkUtil;
import com.common.android.utils.UnityStackTrace;
import com.common.android.utils.Utils;
import com.common.android.view.InnerWebViewActivity;
import com.common.android.view.LockMask;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton. getInstance creates it and destroy resets it. The listeners, the game
 * object name and the data sync flag are all held on this one instance.
 */
public class InternalInterfaceManager {
	/**
	 * Set on the first getInstance call and set back to null by destroy, so the next getInstance
	 * call builds a new instance with the context passed at that time.
	 */
	private static InternalInterfaceManager instance = null;
	private UnityMessageListener unityMessageListener;
	private InternalUnityMsgListener internalUnityMsgListener;
	private AppUpdateListener appUpdateListener;
	/**
	 * The receiver name passed as the first argument of every Unity sendMessage call. Share
	 * results are sent only when it is not null.
	 */
	private String gameObjectName;
	private Context context;
	private static final String Tag = "UnityInternalManager";
	private DataSyncListener dataSyncListener;
	/**
	 * notifiyAppUpdate calls this listener only when the platform code is 1. With code 4 the
	 * result goes to Unity as "OnNeedUpgradeVersion" instead.
	 */
	public interface AppUpdateListener {
		/**
		 * 是否需要更新 app
		 */
		public void OnUpgradeApp(boolean needUpgrade);
	}

	/**
	 * notifyDataSync calls this only when the platform code is 1. Code 4 sends "OnUserDataIsReady"
	 * to Unity instead.
	 */
	public interface DataSyncListener {
		public void onDataSyncFinished();
	}

	/**
	 * An Activity is replaced by its application context, so the long-lived singleton never keeps
	 * a reference to an Activity that has closed.
	 */
	private InternalInterfaceManager(Context context) {
		if (context instanceof Activity) {
			this.context = context.getApplicationContext();
		} else {
			this.context = context;
		}
	}

	/**
	 * The context argument is used only when no instance exists yet. Later calls ignore it and
	 * return the stored instance, even when they pass a different context.
	 */
	public static InternalInterfaceManager getInstance(Context context) {
		if (instance == null) {
			instance = new InternalInterfaceManager(context);
		}
		return instance;
	}

	public UnityMessageListener getUnityMessageListener() {
		return unityMessageListener;
	}

	public void setUnityMessageListener(
			UnityMessageListener unityMessageListener) {
		this.unityMessageListener = unityMessageListener;
	}

	public AppUpdateListener getAppUpdateListener() {
		return appUpdateListener;
	}

	public void setAppUpdateListener(AppUpdateListener appUpdateListener) {
		this.appUpdateListener = appUpdateListener;
	}

	public void setGameObjectName(String gameObjectName) {
		this.gameObjectName = gameObjectName;
	}



	public String getGameObjectName() {
		return gameObjectName;
	}

	/**
	 * notifyNetworkStatus calls onNetworkIsReady on this listener only when the platform code is 1
	 * and the network is reported ready.
	 */
	public interface NetworkCheckLister {
		public void onNetworkIsReady();
	}

	private NetworkCheckLister networkCheckLister;

	public NetworkCheckLister getNetworkCheckLister() {
		return networkCheckLister;
	}

	public void setNetworkCheckLister(NetworkCheckLister networkCheckLister) {
		this.networkCheckLister = networkCheckLister;
	}

	/**
	 * Is allowed to check network in SDK
	 */
	public boolean isAllowedToCheckNetwork() {
		return NetworkUtil.getInstance(context).isAllowedToCheckNetwork();
	}

	/**
	 * Set whether the SDK is allowed to check the network.
	 */
	public void setAllowedToCheckNetwork(boolean isAllow) {
		NetworkUtil.getInstance(context).setAllowedToCheckNetwork(isAllow);
	}

	/**
	 * Does nothing when NetworkUtil returns no instance for this context. Otherwise the result
	 * arrives through checkListener.
	 */
	public void checkCDN(NetworkUtil.CDNCheckListener checkListener) {
		if (NetworkUtil.getInstance(context) != null) {
			NetworkUtil.getInstance(context).checkCDN(checkListener);
		}
	}

	/**
	 * Each of the methods that follow passes the call on to the SystemFunction singleton. When
	 * that singleton is null the call is skipped, or a fixed default is returned.
	 */
	public void doNewsBlast() {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().newsBlast();
		}
	}

	public void rateUs() {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().rateUs();
		}
	}

	public void dissmissRateUs() {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().dismissRateUs();
		}
	}

	/**
	 * Returns false, meaning not rated, when SystemFunction has no instance.
	 */
	public boolean isRated() {
		boolean bRate = false;
		if (SystemFunction.getInstance() != null) {
			bRate = SystemFunction.getInstance().isRate();
		}
		return bRate;
	}

	public void openUrl(String strURL) {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().openUrl(strURL);
		}

	}

	public void sendMailByIntent(String strReceiver, String strTitle) {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance()
					.sendMailByIntent(strReceiver, strTitle);
		}
	}

	public void popAlertDialog(String msg) {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().popAlertDialog(msg);
		}
	}

	public void makeToast(String msg) {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().makeToast(msg);
		}
	}

	/**
	 * Returns null when SystemFunction has no instance, so callers must handle a null path.
	 */
	public String getSdCardPath() {
		String strPath = null;
		if (SystemFunction.getInstance() != null) {
			strPath = SystemFunction.getInstance().getSdCardPath();
		}
		return strPath;
	}

	/**
	 * Passes this app's own package name, taken from the application info, to open its store
	 * detail page.
	 */
	public void go2MarketDetail() {
		if(context==null){
			return;
		}
		if (SystemFunction.getInstance() != null) {
			String strAppPackageName = context.getApplicationInfo().packageName;
			SystemFunction.getInstance().go2MarketDetail(strAppPackageName);
		}
	}

	/**
	 * 发送邮件，并且加上assets中的图片。
	 *
	 * @param strReceiver
	 * @param strSubject
	 * @param strAssetName
	 */
	public void sendEmailAndAssetPic(String strReceiver, String strSubject,
			String strAssetName) {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().sendEmailAndAssetPic(strReceiver,
					strSubject, strAssetName);
		}
	}

	/**
	 * 发送邮件，并且加上文件中的图片。
	 * @param toAddr
	 * @param subject
	 * @param strFileName
	 */
	public void sendEmailAndFilePic(String toAddr, String subject, String strFileName){
		if(SystemFunction.getInstance() != null){
			SystemFunction.getInstance().sendEmailAndFilePic(toAddr, subject, strFileName);
		}
	}

	public boolean checkNetworkAvailable() {
		boolean bNetworkReady = false;
		if (SystemFunction.getInstance() != null) {
			bNetworkReady = SystemFunction.getInstance()
					.checkNetworkAvailable();
		}
		return bNetworkReady;
	}

	public boolean isTablet() {
		boolean bIs = false;
		if (SystemFunction.getInstance() != null) {
			bIs = SystemFunction.getInstance().isTablet();
		}
		return bIs;
	}

	/**
	 * Returns 0 when SystemFunction is missing. A caller that divides by this value or scales by
	 * it must treat 0 as no data.
	 */
	public float densityScale() {
		float fDensityScale = 0;
		if (SystemFunction.getInstance() != null) {
			fDensityScale = SystemFunction.getInstance().densityScale();
		}
		return fDensityScale;
	}

	public void endSession() {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().endSession();
		}
	}

	public void refreshDCIM(String strPictureFile) {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().refreshDCIM(strPictureFile);
		}
	}

	/**
	 * Returns -1 when SystemFunction is missing, which keeps that case apart from a real count of
	 * 0.
	 */
	public int listAssetFiles(String path) {
		if (SystemFunction.getInstance() != null) {
			return SystemFunction.getInstance().listAssetFiles(path);
		}
		return -1;
	}

	/**
	 * Always shows the bounce animation, passing its ordinal and a null second argument.
	 */
	public void showMoreGame() {
		if(context==null){
			return;
		}else {
			if(MoreGames.getInstance(context)!=null)
			MoreGames.getInstance(context).show(
					MoreGameAnimation.MGAT_BOUNCE.ordinal(), null);
		}
	}

	/**
	 * Dispatches results by request code. Code 161 sends "OnShareSuccessed" with share_type "0",
	 * whatever resultCode is. REQ_CODE_SELECT_PIC goes to handlePictureResult.
	 * REQ_CODE_APP_NOTIFICATION saves the system notification state as read after returning from
	 * settings. Any other code is ignored.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// share request
		if (requestCode == 161) {
			/**
			 * share success;
			 */
			if (unityMessageListener != null && gameObjectName != null) {
				// The message body is a JSON object with the share type as a string, for example
				// {"share_type":"0"}.
				JSONObject jsonShareType = new JSONObject();
				try {
					jsonShareType.put("share_type",
							String.valueOf(0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String strMsgToUnity = jsonShareType.toString();
				unityMessageListener.sendMessage(gameObjectName,
						"OnShareSuccessed",
						strMsgToUnity);
			}
		} else if(requestCode == REQ_CODE_SELECT_PIC){
			handlePictureResult(context, requestCode, resultCode, data);
		}else if(requestCode == REQ_CODE_APP_NOTIFICATION){
			// The user may have changed the app's notification switch in the settings screen, so
			// the current system value is saved as the stored toggle.
			updateUserNotificationStatus(isSystemNotificationAvailable());
		}
	}

	/**
	 * These request codes must not collide with other codes handled by the same activity. 161,
	 * used for sharing in handleActivityResult, sits next to them.
	 */
	public static final int REQ_CODE_SELECT_PIC = 162;
	public static final int REQ_CODE_APP_NOTIFICATION = 163;
	/**
	 * getVersion returns this string with an "InternalSDK:" prefix.
	 */
	private static final String SDK_VERSION = "test-" + "internal_sdk" + "-android-lib"
			+ "-" + "v1.0.10.1";
	/**
	 * Share single image to some share.
	 *
	 * @param shareType
	 * @param pngBuffer
	 *            The image data
	 * @param msg
	 * @param pic
	 */
	public void shareImageTo(int shareType, byte[] pngBuffer, String msg,
			String pic) {
		// Share is created with the current top activity. No check is made for a missing activity
		// here.
		Share.getInstance(CustomActivityManager.getInstance().getTopActivity()).shareImageTo(shareType, pngBuffer,
				msg, pic);
	}

	/**
	 * Share single video.
	 *
	 * @param shareType
	 * @param msg
	 */
	public void shareVideoTo(int shareType, byte[] pngBuffer, String msg,
			String pic) {
		Share.getInstance(CustomActivityManager.getInstance().getTopActivity()).shareVideoTo(shareType, pngBuffer, msg, pic);
	}

	public void setNeedRateUsDlg(boolean isNeed) {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().setNeedRateUsDlg(isNeed);
		}
	}


	public void showNetworkAlertDlg() {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().showNetworkAlertDialog();
		}
	}
	public void goNetworkSetting(){
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().goNetworkSettingDirectly();
		}
	}

	public void setNetworkIsReady(boolean isReady) {
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().setNetworkIsReady(isReady);
		}
	}

	public boolean isNetworkIsReady() {
		if (SystemFunction.getInstance() != null) {
			return  SystemFunction.getInstance().isNetworkIsReady();
		}
		return false ;
	}
	public boolean isResumedFromInAppActivity(){
		if(SystemFunction.getInstance() != null){
			return  SystemFunction.getInstance().isResumedFromInAppActivity();
		}
		return false;
	}
	public void showLoadingView(){
		if(SystemFunction.getInstance() != null){
            SystemFunction.getInstance().showLoadingView();
		}
	}
	public void closeLoadingView(){
		if(SystemFunction.getInstance() != null){
			SystemFunction.getInstance().closeLoadingView();
		}
	}
	/**
	 * Routes the ready signal by platform code. Code 2 goes to SystemFunction, code 4 sends the
	 * Unity message "OnNetworkIsReady" with an empty body, and code 1 goes to NetworkCheckLister.
	 * A false isReady does nothing, and neither does any other code.
	 */
	public void notifyNetworkStatus(boolean isReady){
		int platform = AppPlateform.getPlateform();
		switch (platform) {
			case 2:
				if(isReady && SystemFunction.getInstance() != null)
					SystemFunction.getInstance().notifyNetworkIsReady();
				break;
			case 4:
				if(isReady && getUnityMessageListener() != null)
					getUnityMessageListener().sendMessage( getGameObjectName(), "OnNetworkIsReady","");
				break;
			case 1:
				if (isReady && (getNetworkCheckLister() != null)) {
					getNetworkCheckLister().onNetworkIsReady();
				}
				break;
		}
	}
	/**
	 * Unlike notifyNetworkStatus, this always notifies. extraMsg reaches only the Unity path (code
	 * 4); the Java listener (code 1) gets no arguments.
	 */
	public void notifyDataSync(String extraMsg){
		int platform = AppPlateform.getPlateform();
		switch (platform) {
			case 4:
				if(getUnityMessageListener() != null)
					getUnityMessageListener().sendMessage( getGameObjectName(),"OnUserDataIsReady",extraMsg);
				break;
			case 1:
				if (dataSyncListener != null) {
					dataSyncListener.onDataSyncFinished();
				}
				break;
		}
	}

	/**
	 * Tears down each module singleton that exists, then clears this instance. Any later call must
	 * go through getInstance again, which needs a context.
	 */
	public static void destroy(){
		if (SystemFunction.getInstance() != null) {
			SystemFunction.getInstance().destroy();
		}
        if(MoreGames.getInstance() != null){
            MoreGames.getInstance().destroy();
        }

        if(NetworkUtil.getInstance()!=null){
            NetworkUtil.getInstance().destroy();
        }

		if(NewsBlast.getInstance()!=null){
			NewsBlast.getInstance().destroy();
		}
		if(SSCIAPHelper.getInstance()!=null){
			SSCIAPHelper.getInstance().destory();
		}
		DataBackupURLHelper.destroy();
		LockMask.destroy();
		AuthHelper.destroy();
		// Listeners and the game object name held by the old instance are lost here, so callers
		// must set them again on the new one.
		instance = null;
	}

	/*****************************************DataSync
	 * Module
	 *************************************************************/
	private boolean bAllowedUserDataSync = true;

	/**
	 * Only stored and returned here. Defaults to true until setAllowedUserDataSync changes it.
	 */
	public boolean isAllowedUserDataSync() {
		return bAllowedUserDataSync;
	}

	/**
	 * Set whether the SDK is allowed to sync user data.
	 *
	 * @param bAllowedUserDataSync
	 *            , the default value is true.
	 */
	public void setAllowedUserDataSync(boolean bAllowedUserDataSync) {
		this.bAllowedUserDataSync = bAllowedUserDataSync;
	}

	/**
	 * The data backup methods below all pick their backend from NetworkUtil.getCDNType(). Type 1
	 * uses DataBackupURLHelper and any other value uses DataBackupHelper. A listener set on one
	 * backend is therefore not seen by the other if the type changes.
	 */
	public void setDataBackupSyncListener(DataBackupSyncListener syncListener) {
		if(context==null){
			return;
		}

		if (NetworkUtil.getInstance(context).getCDNType() == 1) {
			DataBackupURLHelper.getInstance(context).setSyncListener(
					syncListener);
		} else {
			DataBackupHelper.getInstance(context).setSyncListener(syncListener);
		}
	}

	public void setDataRestoreListener(RestoreListener restoreListener) {
		if(context==null){
			return;
		}
		if (NetworkUtil.getInstance(context).getCDNType() == 1) {
			DataBackupURLHelper.getInstance(context).setRestoreListener(
					restoreListener);
		} else {
			DataBackupHelper.getInstance(context).setRestoreListener(
					restoreListener);
		}
	}

	public void setDataSyncListener(DataSyncListener dataSyncListener) {
		this.dataSyncListener = dataSyncListener;
	}
	/**
	 * Starts a sync on whichever backend the CDN type selects. Completion comes back through the
	 * listener set on that same backend.
	 */
	public void userDataSync() {
        if(context==null){
            return;
        }
		if (NetworkUtil.getInstance(context).getCDNType() == 1) {
			DataBackupURLHelper.getInstance(context).dataSync();
		} else {
			DataBackupHelper.getInstance(context).dataSync();
		}
	}

	public boolean isUserDataSynced() {
        if(context==null){
            return false;
        }
		if (NetworkUtil.getInstance(context).getCDNType() == 1) {
			return DataBackupURLHelper.getInstance(context).isSynced();
		} else {
			return DataBackupHelper.getInstance(context).isSynced();
		}
	}

	/**
	 * Returns the content held by the selected backend, or null when there is no context.
	 */
	public String getUserData() {
		if(context==null){
			return null;
		}
		if (NetworkUtil.getInstance(context).getCDNType() == 1) {
			return DataBackupURLHelper.getInstance(context).getContentValues();
		} else {
			return DataBackupHelper.getInstance(context).getContentValues();
		}
	}

	public String getAccount() {
		if (context == null){
			return null;
		}
		if (NetworkUtil.getInstance(context).getCDNType() == 1) {
			return DataBackupURLHelper.getInstance(context).getCurrentAccount();
		} else {
			return DataBackupHelper.getInstance(context).getCurrentAccount();
		}
	}

	public String getUserId() {
		if(context == null){
			return null;
		}
		if (NetworkUtil.getInstance(context).getCDNType() == 1) {
			return DataBackupURLHelper.getInstance(context).getUserID();
		} else {
			return DataBackupHelper.getInstance(context).getUserID();
		}
	}

	public boolean isAccountLoggedin() {
		if(context==null){
			return false;
		}
		if (NetworkUtil.getInstance(context).getCDNType() == 1) {
			return DataBackupURLHelper.getInstance(context)
					.isAccountLoggedin();
		} else {
			return DataBackupHelper.getInstance(context).isAccountLoggedin();
		}
	}

	public void goAddAccountSetting() {
		if(context==null){
			return;
		}
		if (NetworkUtil.getInstance(context).getCDNType() == 1) {
			DataBackupURLHelper.getInstance(context)
					.goAccountSetting();
		} else {
			DataBackupHelper.getInstance(context).goAccountSetting();
		}
	}

	public void updateUserData(String content) {
		if(context==null){
			return;
		}
		if (NetworkUtil.getInstance(context).getCDNType() == 1) {
			DataBackupURLHelper.getInstance(context).updateContent(content);
		} else {
			DataBackupHelper.getInstance(context).updateContent(content);
		}
	}

	/**
	 * If the selected backend has no restore listener yet, one is installed that forwards to
	 * Unity. Failure sends "OnRestoreUserDataFailed" with the content, and success sends
	 * "OnRestoreUserDataSuccessfully" with an empty body. A listener already set by
	 * setDataRestoreListener is kept.
	 */
	public void dataManualRestore(String content) {
		if(context==null){
			return;
		}
		if (NetworkUtil.getInstance(context).getCDNType() == 1) {
			if (DataBackupURLHelper.getInstance(context).getRestoreListener() == null) {
				DataBackupURLHelper.getInstance(context).setRestoreListener(
						new RestoreListener() {

							public void onRestoreFailed(String content) {
								if (getUnityMessageListener() != null) {
									getUnityMessageListener().sendMessage(
											getGameObjectName(),
											"OnRestoreUserDataFailed",
											content);
								}
							}

							public void onRestoreSuccess() {
								if (getUnityMessageListener() != null) {
									getUnityMessageListener().sendMessage(
											getGameObjectName(),
											"OnRestoreUserDataSuccessfully",
											"");
								}
							}
						});
			}
			// Runs after the listener check, so the restore always has a listener to report to on
			// this backend.
			DataBackupURLHelper.getInstance(context).dataManualRestore(
					content);
		} else {
			if (DataBackupHelper.getInstance(context).getRestoreListener() == null) {
				DataBackupHelper.getInstance(context).setRestoreListener(
						new RestoreListener() {

							public void onRestoreFailed(String content) {
								if (getUnityMessageListener() != null) {
									getUnityMessageListener().sendMessage(
											getGameObjectName(),
											"OnRestoreUserDataFailed",
											content);
								}
							}

							public void onRestoreSuccess() {
								if (getUnityMessageListener() != null) {
									getUnityMessageListener().sendMessage(
											getGameObjectName(),
											"OnRestoreUserDataSuccessfully",
											"");
								}
							}
						});
			}
			DataBackupHelper.getInstance(context).dataManualRestore(content);
		}
	}

	/*****************************************
	 * DataSync Module Finished
	 *************************************************************/

	public void openUrlInAPP(String strLink) {
		// Opens the link in the SDK's own web view activity under the extra "KEY_URL". An empty
		// link or a missing context does nothing.
		if (TextUtils.isEmpty(strLink) || context == null) {
			return;
		}
		Intent intent = new Intent();
		// The stored context is normally the application context. Starting an activity from a
		// non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("KEY_URL", strLink);
		intent.setClass(context,
				InnerWebViewActivity.class);
		try {
			// A failure to start the activity is printed and ignored, so the caller gets no error.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must start from an Activity so a result comes back. It arrives with REQ_CODE_SELECT_PIC, and
	 * handleActivityResult passes that to handlePictureResult. With no top activity nothing is
	 * shown and no result is ever sent.
	 */
	public void selectImageFromAlbum() {
		if (context == null) {
			return;
		}

		Activity activity = CustomActivityManager.getInstance()
				.getTopActivity();
		if (activity != null) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(intent, InternalInterfaceManager.REQ_CODE_SELECT_PIC);
		}
	}

	/**
	 * When resultCode is OK, a background thread turns the picked image into a PNG file and sends
	 * its path to Unity as "OnPickImageFinished" in {"path": ...}. Any failure leaves the path as
	 * "". Cancelling sends the same message at once with an empty path.
	 */
	private void handlePictureResult(final Context context, int requestcode,
                                     int resultCode, final Intent data) {
		if (requestcode == InternalInterfaceManager.REQ_CODE_SELECT_PIC) {
			if (resultCode == Activity.RESULT_OK) {
				Activity ownerActivity  = CustomActivityManager.getInstance().getTopActivity();
				if(ownerActivity!=null){
					// Covers the screen while the image is processed. The worker thread removes
					// the mask on the UI thread when it is done.
					LockMask.getInstance().showMask(ownerActivity,-1000, 153);
				}
				new Thread(new Runnable() {

					public void run() {
						// Starts as the empty path, so any exception or a failed decode still
						// reports {"path":""}.
						final String[] finalPicPath = {""};
						try {
							Uri selectedImage = data.getData();
							String[] filePathColumn = {
									MediaStore.Images.Media.DATA
							};
							// Reads the file path from the media DATA column of the returned URI.
							// Only the first row is read.
							Cursor cursor = context.getContentResolver().query(
									selectedImage, filePathColumn, null, null,
									null);
							String picturePath;
							try {
								// The finally block closes the cursor even when reading the column
								// throws.
								cursor.moveToFirst();
								int columnIndex = cursor
										.getColumnIndex(filePathColumn[0]);
								picturePath = cursor.getString(columnIndex);
							} finally {
								cursor.close();
							}
							BitmapFactory.Options op = new BitmapFactory.Options();
							// The first decode reads only the image size, so the sample size can
							// be worked out before any pixels are loaded.
							op.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(picturePath, op);
							float wRatio = (float) op.outWidth / 2048;
							float hRatio = (float) op.outHeight / 2048;
							op.inJustDecodeBounds = false;
							// Takes the smaller of the two rounded ratios against 2048. For
							// example, 4096x3000 gives ratios 2.0 and 1.46, which round to 2 and
							// 1, so the sample size is 1. For 8192x6144 the ratios round to 4 and
							// 3, giving 3. BitmapFactory treats values below 1 as 1.
							op.inSampleSize = Math.min(Math.round(hRatio), Math.round(wRatio));
							Bitmap bmp = BitmapFactory
									.decodeFile(picturePath, op);
							if (bmp != null) {
								// Writes into the app's own external Pictures directory. If that
								// storage is unavailable, throwing sends control to the catch, and
								// the path stays empty.
								File file = context.getExternalFilesDir("Pictures");
								if(file == null){
									throw new IOException("No external files dir");
								}
								if (!file.exists())
									file.mkdirs();
								// Always the same file name, so each pick replaces the previous
								// picture.
								file = new File(file.getAbsolutePath() + "/selected.png");
								// An existing file is deleted before writing. Either way, the
								// FileOutputStream below creates a fresh file.
								if (file.exists())
									file.delete();
								else
									file.createNewFile();
								FileOutputStream fos = new FileOutputStream(file);
								bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.close();
                                finalPicPath[0] = file.getAbsolutePath();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The mask is a view, so it is closed on the UI thread. The Unity message
						// below is still sent from this worker thread.
						BaseApplication.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LockMask.getInstance().closeMask();
							}
						});
						// Without a Unity listener the image is still saved, but nobody is told
						// its path.
						if (getUnityMessageListener() != null) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("path", finalPicPath[0]);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String data = jsonObject.toString();
							Log.d(Tag,
									"Selected pic = "
											+ data);

							getUnityMessageListener()
									.sendMessage(
											getGameObjectName(),
											"OnPickImageFinished",
											data);
						}
					}
				}).start();
			} else {
				// This branch covers a cancelled or failed pick. It reports the empty path at
				// once, with no thread and no mask.
				if (getUnityMessageListener() != null) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("path", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String msg = jsonObject.toString();
					Log.d(Tag,
							"Selected pic = "
									+ msg);

					getUnityMessageListener()
							.sendMessage(
									getGameObjectName(),
									"OnPickImageFinished",
									msg);
				}
			}
		}
	}

	/**
	 * Returns the free space on primary external storage in whole megabytes, rounded down. For
	 * example, a block size of 4096 times 262144 available blocks gives 1073741824 bytes, which is
	 * 1024 MB.
	 */
	public int getFreeSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long bytesAvailable = 0;
		// The long getters exist only from API level 18 (JELLY_BEAN_MR2) onward. Older levels
		// multiply the int values after casting one of them to long, so the product does not
		// overflow int.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			bytesAvailable = stat.getBlockSizeLong()
					* stat.getAvailableBlocksLong();
		} else {
			bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
		}
		// The cast to int holds any size below about 2 million gigabytes.
		int megAvailable = (int) (bytesAvailable / (1024 * 1024));
		Log.e("FreeSpace", "Available MB : " + megAvailable);
		return megAvailable;
	}

	public boolean isDebug() {
		return Utils.isDebug(context);
	}

	/***************************************************************************
	 **************** 游戏通知
	 **********************************************************************/

	/**
	 * Whether notifications are enabled for the app in the system settings.
	 * Returns true when there is no context.
	 */
	public boolean isSystemNotificationAvailable() {
		if (context == null)
			return true;
		boolean isOpen = NotificationManagerCompat.from(context)
				.areNotificationsEnabled();
		Log.i("TAG", "Sys notification status = " + isOpen);
		return isOpen;
	}

	/**
	 * Builds the intent for the running API level. Level 26 and above uses the app notification
	 * settings screen with EXTRA_APP_PACKAGE. Levels 21 to 25 use the same action with
	 * "app_package" and "app_uid" extras. Lower levels open the app details screen through a
	 * "package:" URI.
	 */
	public void goNotificationSetting() {
		if (context == null)
			return;
		Intent localIntent = new Intent();
		// 直接跳转到应用通知设置的代码：
		if (Build.VERSION.SDK_INT > 25) {
			localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context
					.getApplicationInfo().packageName);
		} else if (Build.VERSION.SDK_INT >= 21) {
			localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			localIntent.putExtra("app_package", context.getApplicationInfo().packageName);
			localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
		} else {
			localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			localIntent.setData(Uri.parse("package:" + context.getApplicationInfo().packageName));
		}
		try {
			Activity activity = CustomActivityManager.getInstance()
					.getTopActivity();
			if (activity != null) {
				// Started for result so that returning from settings reaches handleActivityResult,
				// which saves the new system state. With no top activity, nothing opens.
				activity.startActivityForResult(localIntent, REQ_CODE_APP_NOTIFICATION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String notificationPref = "NotificationStatus";

	/**
	 * Reads the saved "Toggle" value. When none has been saved, it falls back to the live system
	 * notification state.
	 */
	public boolean getUserNotificationStatus() {
		boolean isEnabled;
		SharedPreferences sharedPref = context.getSharedPreferences(
				notificationPref, Context.MODE_PRIVATE);
		isEnabled = sharedPref.getBoolean("Toggle",
				isSystemNotificationAvailable());
		return isEnabled;
	}

	/**
	 * Assumes context is not null. It is called only from handleActivityResult after returning
	 * from settings.
	 */
	private void updateUserNotificationStatus(boolean isEnabled) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				notificationPref, Context.MODE_PRIVATE);
		SharedPreferences.Editor shareEditor = sharedPref.edit();
		shareEditor.putBoolean("Toggle", isEnabled);
		// commit writes to disk synchronously on the calling thread and returns whether the write
		// succeeded. Here that result is ignored.
		shareEditor.commit();
	}

	/**
	 * Opens settings only when system notifications are currently off. When they are already on,
	 * it does nothing.
	 */
	public void enableNotification() {
		if (context == null)
			return;
		// 检测当前通知状态，如果被关闭，则跳转到系统设置页面
		if (!isSystemNotificationAvailable())
			goNotificationSetting();
	}

	/**
	 * The app cannot turn off its own notifications, so this always opens the settings screen for
	 * the user to do it.
	 */
	public void disableNotificaton() {
		if (context == null)
			return;
		goNotificationSetting();
	}

	// 获取MetaData的方法
	public static String getMetaData(Context c, String strMetaKey) {

		// Returns null when the key is missing, when the app has no meta-data bundle, or when the
		// package lookup fails. Any other value is returned as its toString form, so numbers and
		// booleans come back as text.
		String strMetaValue = null;

		try {
			ApplicationInfo appinfo = c.getPackageManager()
					.getApplicationInfo(c.getPackageName(),
							PackageManager.GET_META_DATA);
			Object objMetaValue = appinfo.metaData == null ? null : appinfo.metaData.get(strMetaKey);
			if (objMetaValue != null) {
				strMetaValue = objMetaValue.toString();
			}

		} catch (PackageManager.NameNotFoundException e) {

		}

		return strMetaValue;
	}

	/**
	 * Returns capture group 1 of the first match in strMatchString. Returns null when there is no
	 * match, or when the pattern does not compile, in which case the error is printed.
	 */
	private String getAppVersionInfoFromString(String strPattern,
			String strMatchString) {
		try {
			Pattern pattern = Pattern.compile(strPattern);

			if (pattern == null) {
				return null;
			}

			Matcher matcher = pattern.matcher(strMatchString);

			if (matcher != null && matcher.find()) {
				return matcher.group(1);
			}
		} catch (PatternSyntaxException pse) {
			pse.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads versionName from this app's own package info. Returns null when there is no context or
	 * the lookup fails.
	 */
	public String getAppCurrentVersion() {
		if (context == null) {
			return null;
		}
		String appPackageName = context.getApplicationInfo().packageName;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(appPackageName, 0);
			if (info != null) {
				return info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the result to Unity as the text "true" or "false" for platform code 4, or to
	 * AppUpdateListener for code 1. It is called from the checkAppVersion worker thread.
	 */
	private void notifiyAppUpdate(boolean isNeed) {
		int platform = AppPlateform.getPlateform();
		switch (platform) {
			case 4:
				if (getUnityMessageListener() != null)
					getUnityMessageListener().sendMessage(getGameObjectName(), "OnNeedUpgradeVersion", isNeed + "");
				break;
			case 1:
				if (getAppUpdateListener() != null)
					getAppUpdateListener().OnUpgradeApp(isNeed);
				break;
		}
	}

	/**
	 * 是否需要更新
	 *
	 * @param version1
	 * @param version2
	 * @return
	 */
	private boolean isNewVersion(String version1, String version2) {
		// Returns true when version1 is older than version2. Dot-separated parts are compared in
		// order, first by length and then by text. For example, "1.2.10" against "1.2.9" finds the
		// longer part "10" first, so the result is false. "1.2" against "1.2.1" matches on every
		// shared part, and the shorter version counts as older, so the result is true.
		if (null == version1 || null == version2) {
			throw new RuntimeException("version can not be null");
		}
		int compare = 0;
		String[] versionArr1 = version1.split("\\.");
		String[] versionArr2 = version2.split("\\.");
		int minLen = Math.min(versionArr1.length, versionArr2.length);
		int diff = 0;
		for (int i = 0; i < minLen; i++) {
			// Comparing by length first makes a part with more digits count as larger, so "10" is
			// above "9". This assumes the parts have no leading zeros and contain only digits.
			diff = versionArr1[i].length() - versionArr2[i].length();
			if (diff != 0) {
				break;
			}
			diff = versionArr1[i].compareTo(versionArr2[i]);
			if (diff != 0) {
				break;
			}
		}
		// When every shared part is equal, the version with fewer parts counts as older. Two
		// identical strings give 0, which means no update is needed.
		compare = diff != 0 ? diff : versionArr1.length - versionArr2.length;
		return compare < 0;
	}

	/**
	 * Fetches the store page on a new thread, because network calls are not allowed on the main
	 * thread. The update result is always reported once from that thread.
	 */
	public void checkAppVersion() {
		if (context == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String appPackageName = context.getApplicationInfo().packageName;
				final String strStoreUrl = "https://play.google.com/store/apps/details?id="
						+ appPackageName;
				String strStoreAppVersion = getPlayStoreAppVersion(strStoreUrl);
				String strCurrentVersion = getAppCurrentVersion();
				// If either version is missing, for example because the page could not be fetched
				// or the pattern did not match, the result is reported as no update needed.
				if (!TextUtils.isEmpty(strStoreAppVersion) && !TextUtils.isEmpty(strCurrentVersion)) {
					if (isNewVersion(strCurrentVersion, strStoreAppVersion)) {
						notifiyAppUpdate(true);
					} else {
						notifiyAppUpdate(false);
					}
				} else {
					notifiyAppUpdate(false);
				}
				Log.d(Tag, "App version in GP store = " + strStoreAppVersion);
			}
		}).start();
	}

	/**
	 * Rebuilds a Java exception from a Unity stack trace string so Crashlytics records it with the
	 * Unity frames. The message is "name:reason". Each parsed map supplies the class, method, file
	 * and line of one frame.
	 */
	public void recordUnityException(String name, String reason,
			String stackTrace) {
		String msg = name + ":" + reason;
		Exception exp = new Exception(msg);
		List<Map<String, String>> exceptionFrameList = UnityStackTrace
				.parseStackTraceString(stackTrace);
		// A stack trace with no parsed frames is not reported at all.
		if (exceptionFrameList.isEmpty()) {
			return;
		}
		int frameCount = exceptionFrameList.size();
		StackTraceElement[] frameBuffer = new StackTraceElement[frameCount];
		for (int i = 0; i < frameCount; i++) {
			Map<String, String> item = exceptionFrameList.get(i);
			String methodName = item.get("method");
			String fileName = item.get("file");
			String className = item.get("class");
			String lineNumber = item.get("line");

			// Each frame's "line" must parse as an int.
			frameBuffer[i] = new StackTraceElement(className, methodName, fileName,
					Integer.parseInt(lineNumber));
		}
		exp.setStackTrace(frameBuffer);
		// The exception is built only to carry these frames. It is logged as non-fatal and never
		// thrown.
		Crashlytics.logException(exp);
	}

	/**
	 * Downloads the page at strStoreUrl, then extracts the version in two regex passes. Returns
	 * null when the connection cannot be opened or either pattern finds no match.
	 */
	public String getPlayStoreAppVersion(String strStoreUrl) {
		StringBuilder builder = new StringBuilder();
		URL url = null;
		URLConnection urlConnection = null;
		try {
			url = new URL(strStoreUrl);
			urlConnection = url.openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A malformed URL or a failure to open the connection leaves urlConnection null. The
		// errors above have already been printed.
		if (urlConnection == null) {
			return null;
		}
		urlConnection.setDoOutput(false);

		// Sends a fixed desktop browser User-Agent header with the request, so the page is
		// requested as a desktop browser would ask for it.
		urlConnection
				.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					urlConnection.getInputStream()));
			String line = null;
			// readLine removes line breaks, so the page becomes one long line. This lets the
			// patterns below match across the original lines, since "." does not match a newline
			// by default.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The first pass finds the div whose text is "Current Version" and keeps group 1, the text
		// after the following span up to the next ">".
		String strMidStorePattern = "<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>";
		// The second pass runs only on that fragment. It captures the text between htlgb"> and the
		// next "<".
		String strVersionPattern = "htlgb\">([^<]*)</s";
		String strStoreHtml = builder.toString();
		String strMidStoreHtml = getAppVersionInfoFromString(strMidStorePattern,
				strStoreHtml);
		if (strMidStoreHtml == null) {
			return null;
		}
		// When this pattern does not match the fragment, the result is null. checkAppVersion then
		// reports that no update is needed.
		return getAppVersionInfoFromString(strVersionPattern, strMidStoreHtml);
	}

    /**
     * Returns a fixed label made from the SDK_VERSION constant.
     */
    public static String getVersion(){
		return "InternalSDK:"+SDK_VERSION;
	}
}
