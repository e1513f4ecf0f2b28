/*
 * Wraps a native home page driven through SelsarixHomeJni in an Activity that tells the native
 * side to show itself on resume, hides it on pause (at once or after one second), and forwards
 * window focus changes to it. Work that blocks on native calls runs on a single scheduled thread,
 * and the results come back to the main thread as UIHandler messages. When the command connector
 * comes up, or a relevant system, network, user or Bluetooth event arrives, the service APIs are
 * created if missing. A status snapshot is then gathered on a second single thread, saved to
 * SharedPreferences as a string set, and eventChanged notifies the native side. Native show, hide
 * or focus failures, a switch to another home package, low memory, a crash callback and finishing
 * in onPause all run cleanup and native cleanup, then force-stop this package.
 */
package com.selsarix.homeshell;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.selsarix.homeshell.jni.SelsarixHomeJni;
import com.selsarix.homeshell.log.LogUtil;
import com.selsarix.homeshell.ui.SkyDialogToastView;
import com.skyworth.framework.skysdk.crashhandler.TCLogCrashHandler;
import com.skyworth.framework.skysdk.ipc.SkyCmdProcessInstance;
import com.skyworth.framework.skysdk.message.MessageManager;
import com.skyworth.framework.skysdk.util.SkyJSONUtil;
import com.skyworth.framework.skysdk.util.SkyObjectByteSerialzie;
import com.tianci.loader.SkyLoaderApi;
import com.tianci.media.api.SkyMediaApi;
import com.tianci.media.base.SkyMediaItem;
import com.tianci.net.api.NetApiForCommon;
import com.tianci.net.api.NetApiForWifi;
import com.tianci.net.command.TCNetworkBroadcast;
import com.tianci.net.define.NetworkDefs;
import com.tianci.system.api.TCSystemService;
import com.tianci.system.command.TCSystemDefs;
import com.tianci.system.data.TCEnumSetData;
import com.tianci.system.data.TCInfoSetData;
import com.tianci.system.data.TCSetData;
import com.tianci.system.define.SkyConfigDefs;
import com.tianci.user.api.SkyUserApi;
import com.tianci.user.data.ByteUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SelsarixHomeShellActivity extends Activity implements TCLogCrashHandler.UserCrashListener{
	/**
	 * Keys for the status map built by getStateBarStatus; only the map's values are stored, so the
	 * keys themselves are never persisted.
	 */
	public enum NeedRefreshKey{
		WEATHER_KEY,
		NET_KEY,
		BLE_KEY,
		USB_KEY,
		SDCARD_KEY,
		DOWNLOADSTATUE_KEY,
		HOTSPOT_KEY,
		MSGBOX_KEY,
		USERNAME_KEY,
		USERICON_KEY,
		 
	}
	/**
	 * Preference key and preference file name under which the latest status strings are saved as
	 * one string set.
	 */
	private static final String STATUSBARKEY = "statuelistkey";
	private static final String STATUSBARXML = "statuebar";
	public final String LOG_TAG = "HOMEPAGESHELL";
	private Context context;
	/**
	 * Static so the handler survives as shared state; it is created in onCreate and set to null by
	 * cleanup, which is why every sender checks it for null first.
	 */
	private static UIHandler mHandler;
	private ImageView srcImg;
	private NetApiForCommon netApi;
	private NetApiForWifi wifiApi;
	private TCSystemService sysApi;
	/**
	 * nativeExecutor has a single thread, so show, hide and focus calls to the native side never
	 * overlap. logExecutor serializes app-log writes and status refreshes off the main thread.
	 */
	private ScheduledExecutorService nativeExecutor;
	private ExecutorService logExecutor;
	private SkyDialogToastView toast;
	private BroadcastReceiver selsarixBroadcastReceiver;
	/**
	 * Pending delayed hide from onPause, kept so onResume and finishing can cancel it and repeated
	 * pauses do not queue a second one.
	 */
	private ScheduledFuture<?> nativehidefuture;
	/**
	 * Pending focus or unfocus task from onWindowFocusChanged; a new focus change cancels it
	 * first.
	 */
	private ScheduledFuture<?> windowfocusfuture;
	private static boolean isCmdInit = false;

	private static boolean isOnWindowFocused = true;
	/**
	 * Set by startActivity_inner and cleared in onResume; when true, onPause hides the native page
	 * at once instead of after one second.
	 */
	private static boolean isReadyToStartActivity = false;
	/**
	 * Time of the last onResume; onKeyDown swallows a Back press that arrives within 1000 ms of
	 * it.
	 */
	private static long resumeTime = 0;
	private static boolean isPause = false;
	/**
	 * Volatile because NativeUIRunnable writes it on the executor thread while key, focus and
	 * handler code read it on the main thread.
	 */
	private volatile boolean isNativeShown = false;
	/**
	 * Set when window focus changes before the native page is shown, so handleNativeUIMsg asks
	 * native for focus once the page appears.
	 */
	private boolean isFocusChanged = false;
	private SkyLoaderApi loadApi;
	private SkyUserApi userapi;
	private SkyMediaApi mediaApi;
	private SkyCmdProcessInstance _cmdInstance;
	private HomePageShellListener _cmdListener;

	/**
	 * The handler and the command listener are created before SkyCmdProcessInstance so that
	 * onCmdConnectorInit can post CMDINITFINISHED. Of the service APIs, only mediaApi is made
	 * here; the others wait for that message.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("LWL", "onCreate");
		this.context = this;
		setContentView(R.layout.activity_selsarix_home_shell);
		srcImg = findViewById(R.id.img_bg);
		mHandler = new UIHandler(this);
		SelsarixHomeJni.init(this, getPackageName());
		logExecutor = Executors.newSingleThreadExecutor();
		nativeExecutor = Executors.newSingleThreadScheduledExecutor();
		_cmdListener = new HomePageShellListener();
		_cmdInstance = SkyCmdProcessInstance.getCmdProcessInstance(
				this, _cmdListener);
		_cmdInstance.setUserCrashHandler(this);
		mediaApi = SkyMediaApi.getInstance(_cmdListener);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction("com.skyworth.broadcast.homepage.switch");
		selsarixBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null ){
					// Reuses CMDINITFINISHED so a Bluetooth change triggers the same API check and
					// status refresh. Removing a pending copy first collapses bursts of changes
					// into one refresh.
					if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
						if (mHandler != null) {
							if (mHandler.hasMessages(UIHandler.CMDINITFINISHED) == true) {
								mHandler.removeMessages(UIHandler.CMDINITFINISHED);
							}
							mHandler.sendEmptyMessage(UIHandler.CMDINITFINISHED);
						}
					}else if("com.skyworth.broadcast.homepage.switch".equals(action)){
						String nowpkg = intent.getStringExtra("current_homepage_pkg");
						// A missing extra is ignored; any other trimmed package name means another
						// home page took over, so this one tears down and force-stops itself.
						if(nowpkg !=null && !nowpkg.trim().equals(getPackageName())){
							finish();
							cleanup();
							SelsarixHomeJni.nativeCleanup();
							terminatePkg(getPackageName());
						}
					}
				}
				
			}
		};
		// If registration throws, the error is only printed and the activity keeps running without
		// these two broadcasts.
		try {
			this.registerReceiver(selsarixBroadcastReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * arg1 1 arrives after the native page was shown: it makes the image visible and, if focus
	 * changed earlier, requests native focus on the main thread, which can block for up to 150 ms.
	 * arg1 0 arrives 2 s after a hide: it makes the image invisible unless the page was shown
	 * again during that delay.
	 */
	private void handleNativeUIMsg(Message msg){
		if(msg.arg1 == 0){
			if(srcImg !=null&& srcImg.getVisibility() == View.VISIBLE){
				if(isNativeShown == false){
					srcImg.setVisibility(View.INVISIBLE);
				}
			}
		}else if(msg.arg1 == 1){
			if(srcImg !=null&&srcImg.getVisibility() == View.INVISIBLE){
				srcImg.setVisibility(View.VISIBLE);
			}
			
			if(isFocusChanged){
				requestFocus(true);
			}
		}
	}

	/**
	 * Creates the toast lazily; handleFinishMsg shares the same instance. Shows the disconnect
	 * text for 2000 ms.
	 */
	private void handleNetDisconnectingMsg() {
		String toastStr = context.getResources().getString(R.string.network_disconnect);
		Log.v(LOG_TAG, "showNetStateToast ==,toastStr " + toastStr);
		if (toast == null) {
			toast = new SkyDialogToastView(context);
		}
		toast.setToastString(toastStr);
		toast.show(2000);
		Log.v(LOG_TAG, "toast.show(2000) == ");
	}

	/**
	 * msg.obj holds the error string chosen by NativeUIRunnable. It is shown as a toast, and then
	 * the usual fatal teardown runs.
	 */
	private void handleFinishMsg(Message msg) {
		String toastStr = (String) msg.obj;
		if (toast == null) {
			toast = new SkyDialogToastView(context);
		}
		toast.setToastString(toastStr);
		toast.show(2000);
		cleanup();
		SelsarixHomeJni.nativeCleanup();
		terminatePkg(getPackageName());
	}

	/**
	 * forceStopPackage is not in the public SDK, so it is looked up by reflection. Every failure
	 * is printed and ignored, so the method returns normally when the call is not allowed or not
	 * present.
	 */
	private void terminatePkg(String pkgname){
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		Method method;
		try {
			method = Class.forName("android.app.ActivityManager").getMethod("forceStopPackage", String.class);
			method.invoke(mActivityManager, pkgname);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the recents screen only if some activity resolves the intent. It goes through
	 * startActivity_inner so that the following onPause hides the native page right away.
	 */
	private void handleTaskManagerStartMsg() {

		Intent recentIntent = new Intent();
		recentIntent.setPackage("com.tianci.taskmanager");
		recentIntent.setAction("com.tianci.taskmanager.recent.action.TOGGLE_RECENTS");
		if (getPackageManager().resolveActivity(recentIntent, 0) != null) {
			try {
				recentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity_inner(recentIntent);
				Log.w("TaskManager", "" + System.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs the status refresh on logExecutor because it makes many service calls; it is skipped
	 * once cleanup has shut the executor down.
	 */
	private void handleRefreshStatus(){
		if(logExecutor != null && !logExecutor.isShutdown()){
			logExecutor.execute(new StatusBarRunnable(this));
		}
	}
	
	protected void onStart() {
		super.onStart();
		Log.v("LWL", "onStart");
	};

	/**
	 * If a delayed NATIVESHOWN is still queued while the image is visible, it is sent now instead.
	 * An empty message has arg1 0, so this takes the hide-image branch at once.
	 */
	protected void onStop() {
		super.onStop();
		if(srcImg !=null && srcImg.getVisibility() == View.VISIBLE){
			if(mHandler!= null && mHandler.hasMessages(UIHandler.NATIVESHOWN)){
				mHandler.removeMessages(UIHandler.NATIVESHOWN);
				mHandler.sendEmptyMessage(UIHandler.NATIVESHOWN);
			}
		}
		Log.v("LWL", "onStop");
	};

	
	
	/**
	 * Returns the strings last saved by StatusBarRunnable in HashSet order, so the order is
	 * arbitrary. Returns an empty list if nothing has been saved yet.
	 */
	public ArrayList<String> getStatusBarList(){
		SharedPreferences mySharedPreferences= getSharedPreferences(STATUSBARXML,Activity.MODE_PRIVATE);
		Set<String> statusBar = mySharedPreferences.getStringSet(STATUSBARKEY, new HashSet<String>());
		if (statusBar.size() > 0) {
			return new ArrayList<String>(statusBar);
		} else {
			return new ArrayList<String>();
		}
	}

	private void eventChanged() {
		SelsarixHomeJni.eventChanged();
	}

	/**
	 * Records app open or close through LogUtil; it is queued on logExecutor from onResume and
	 * onPause.
	 */
	private class AppLogRunnable implements Runnable {
		private boolean mOpen = false;

		public AppLogRunnable(boolean isOpen) {
			mOpen = isOpen;
		}

		@Override
		public void run() {
			if (mOpen) {
				LogUtil.getLogUtil(SelsarixHomeShellActivity.this).logAppOpen();
			} else {
				LogUtil.getLogUtil(SelsarixHomeShellActivity.this).logAppClose();
			}
		}
	}

	/**
	 * Cancels any pending delayed hide from onPause so it cannot hide the page right after this
	 * show. The show itself runs on nativeExecutor.
	 */
	protected void onResume() {
		super.onResume();
		isPause = false;
		if(logExecutor != null && !logExecutor.isShutdown()){
			logExecutor.execute(new AppLogRunnable(true));
		}
		if(nativeExecutor != null && !nativeExecutor.isShutdown()){
			if(nativehidefuture !=null &&(nativehidefuture.isDone() == false || nativehidefuture.isCancelled()== false)){
				nativehidefuture.cancel(true);
			}
			nativeExecutor.execute(new NativeUIRunnable(1));
		}
		// A new resume starts with no pending activity launch, so the next onPause takes the
		// one-second delayed hide unless startActivity_inner runs first.
		isReadyToStartActivity = false;
		Log.v("LWL", "onResume");
		resumeTime = System.currentTimeMillis();

		

	}
	/**
	 * Calls native showMainPage up to three times, 50 ms apart. Trace: the call fails with
	 * retrytime 1, sleep, retrytime 2; it fails again, sleep, 3; it fails a third time, sleep, 4 >
	 * 3, so it returns false after about 150 ms. hideHomePage and requestFocus use the same loop.
	 */
	private boolean showHomePage(){
		int retrytime = 1;
		boolean isShown = true;
		while(!SelsarixHomeJni.showMainPage()){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(++retrytime > 3){
				isShown = false;
				break;
			}
		}
		return isShown;
	}
	
	private boolean hideHomePage(){
		int retrytime = 1;
		boolean isHiden = true;
		while(!SelsarixHomeJni.hideMainPage()){
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(++retrytime > 3){
				isHiden = false;
				break;
			}
		}
		return isHiden;
	}
	
	/**
	 * true maps to native requestFocus and false to unhandlerFocus; both use the three-attempt
	 * retry loop shown in showHomePage.
	 */
	private boolean requestFocus(boolean focus){
		boolean isSuccess;
		int retrytime = 1;
		if (focus) {
			isSuccess = true;
			while (!SelsarixHomeJni.requestFocus()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (++retrytime > 3) {
					isSuccess = false;
					break;
				}
			}
		} else {
			isSuccess = true;
			retrytime = 1;
			while (!SelsarixHomeJni.unhandlerFocus()) {
				try {

					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (++retrytime > 3) {
					isSuccess = false;
					break;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * When leaving for an activity started through startActivity_inner, the page is hidden now.
	 * Otherwise a hide is scheduled after one second, and only if no earlier hide is still
	 * pending, so that a quick resume can cancel it.
	 */
	protected void onPause() {
		super.onPause();
		isPause = true;
		if(logExecutor != null && !logExecutor.isShutdown()){
			logExecutor.execute(new AppLogRunnable(false));
		}
		if(nativeExecutor != null && !nativeExecutor.isShutdown()){
			if(isReadyToStartActivity == true){
				if(nativehidefuture !=null &&(nativehidefuture.isDone() == false || nativehidefuture.isCancelled()== false)){
					nativehidefuture.cancel(true);
				}
				nativeExecutor.execute(new NativeUIRunnable(-1));
			}else{
				if(nativehidefuture != null){
					if(nativehidefuture.isDone() ||nativehidefuture.isCancelled()){
						nativehidefuture = nativeExecutor.schedule(new NativeUIRunnable(-1), 1, TimeUnit.SECONDS);
					}
				}else{
					nativehidefuture = nativeExecutor.schedule(new NativeUIRunnable(-1), 1, TimeUnit.SECONDS);
				}
			}
		}
		Log.v("LWL", "onPause");
	
		// A finishing activity drops any pending hide and tears everything down here; cleanup
		// hides the page synchronously itself.
		if(isFinishing()){
			Log.v("LWL", "onPause + isFinishing");
			if(nativehidefuture != null &&(nativehidefuture.isDone() == false || nativehidefuture.isCancelled() == false)){
				nativehidefuture.cancel(true);
			}
			cleanup();
			SelsarixHomeJni.nativeCleanup();
			terminatePkg(getPackageName());
		}
	};

	/**
	 * Command codes: 1 shows the page, -1 hides it, 2 takes focus, -2 drops focus, and any other
	 * value does nothing. Each failure posts FINISHMSG with a matching error string, which ends
	 * the process.
	 */
	private class NativeUIRunnable implements Runnable {
		public int currentValue = 0;

		public NativeUIRunnable(int value) {
			currentValue = value;
		}

		@Override
		public void run() {
			switch (currentValue) {
			case 2:
				Log.v("LWL","SelsarixHomeJni.requestFocus() ==true");
				if(requestFocus(true) == false){
					if(mHandler!= null){
						Message msg = mHandler.obtainMessage(UIHandler.FINISHMSG);
						msg.obj = SelsarixHomeShellActivity.this.getResources().getString(R.string.fatel_error_requestfocus);
						mHandler.sendMessage(msg);
					}
				}
				Log.v("LWL","after SelsarixHomeJni.requestFocus()");
				break;
			case -2:
				Log.v("LWL","SelsarixHomeJni.requestFocus() ==false");
				if(requestFocus(false) == false){
					if(mHandler!= null){
						Message msg = mHandler.obtainMessage(UIHandler.FINISHMSG);
						msg.obj = SelsarixHomeShellActivity.this.getResources().getString(R.string.fatel_error_dropfocus);
						mHandler.sendMessage(msg);
					}
				}
				Log.v("LWL","after SelsarixHomeJni.requestFocus()");
				break;
			case 1:
				Log.v("LWL","before SelsarixHomeJni.showMainPage() ");
				if(showHomePage() == true){
					if(mHandler != null){
						Message msg = mHandler.obtainMessage(UIHandler.NATIVESHOWN);
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}
					// Set after the message is posted; the handler reads the flag only when the
					// message is processed later.
					isNativeShown = true;
				}else{
					if(mHandler!= null){
						Message msg = mHandler.obtainMessage(UIHandler.FINISHMSG);
						msg.obj = SelsarixHomeShellActivity.this.getResources().getString(R.string.fatel_error_shown);
						mHandler.sendMessage(msg);
					}
				}
				Log.v("LWL","after SelsarixHomeJni.showMainPage() ");
				break;
			case -1:
				Log.v("LWL","before SelsarixHomeJni.hideMainPage() ");
				if(hideHomePage() == true){
					if(mHandler != null){
						Message msg = mHandler.obtainMessage(UIHandler.NATIVESHOWN);
						msg.arg1 = 0;
						// The image is hidden 2 s after a successful hide. handleNativeUIMsg skips
						// it if the page has been shown again by then, and onStop can deliver it
						// early.
						mHandler.sendMessageDelayed(msg,2000);
					}
					isNativeShown = false;
				}else{
					if(mHandler!= null){
						Message msg = mHandler.obtainMessage(UIHandler.FINISHMSG);
						msg.obj = SelsarixHomeShellActivity.this.getResources().getString(R.string.fatel_error_hide);
						mHandler.sendMessage(msg);
					}
				}
				Log.v("LWL","after SelsarixHomeJni.hideMainPage() ");
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Covers destruction without finishing: the Java side is cleaned up, but native cleanup and
	 * the force-stop are left out. The finishing case was already handled in onPause.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Log.v("LWL", "onDestroy");
		if(!isFinishing()){
			if(nativehidefuture != null){
				nativehidefuture.cancel(true);
			}
			cleanup();
		}
	};

	public void onLowMemory() {
		super.onLowMemory();
		cleanup();
		SelsarixHomeJni.nativeCleanup();
		terminatePkg(getPackageName());
	}

	/**
	 * Before the page is shown, the change is only noted in isFocusChanged. After that, any
	 * pending focus task is cancelled and a new one runs 300 ms later, so rapid toggles end in the
	 * last state only.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.v(LOG_TAG, "onWindowFocusChanged" + hasFocus);
		isOnWindowFocused = hasFocus;
		if(isNativeShown == false){
			isFocusChanged = true;
		}else{
			if(nativeExecutor !=null&&!nativeExecutor.isShutdown() && windowfocusfuture != null && !windowfocusfuture.isDone()){
				windowfocusfuture.cancel(true);
			}
			if(hasFocus == false){
				if(nativeExecutor !=null&&!nativeExecutor.isShutdown()){
					windowfocusfuture = nativeExecutor.schedule(new NativeUIRunnable(-2),300,TimeUnit.MILLISECONDS);
				}
			}else{
				if(nativeExecutor !=null&&!nativeExecutor.isShutdown()){
					windowfocusfuture = nativeExecutor.schedule(new NativeUIRunnable(2),300,TimeUnit.MILLISECONDS);
				}
			}
		}
	}

	public boolean canProcessKeyEvent() {
		return isOnWindowFocused;
	}

	/**
	 * Before the native page is shown, it returns false so the key goes unhandled. Back within 1 s
	 * of resume is consumed. Home is consumed and opens recents after 500 ms, and a repeat press
	 * restarts that delay. All other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		Log.v(LOG_TAG, "keycode == " + keyCode);
		isOnWindowFocused = true;
		if(isNativeShown == false){
			handled = false;
			return handled;
		}
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			long currentTime = System.currentTimeMillis();
			if(Math.abs(currentTime - resumeTime) < 1000){
				return handled;
			}
		}else if(keyCode == KeyEvent.KEYCODE_HOME){
			if (mHandler != null) {
				if (mHandler.hasMessages(UIHandler.STARTRECENT)) {
					mHandler.removeMessages(UIHandler.STARTRECENT);
				}
				Message startRecent = new Message();
				startRecent.what = UIHandler.STARTRECENT;
				mHandler.sendMessageDelayed(startRecent, 500);
			}
			return handled;
		}
		 
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**
	 * Route for starting activities that should make the next onPause hide the native page
	 * immediately.
	 */
	public void startActivity_inner(Intent mIntent) {

		isReadyToStartActivity = true;
		startActivity(mIntent);
	}

	/**
	 * Returns null until CMDINITFINISHED has created userapi.
	 */
	public String getSession() {
		if(userapi!=null){
			return userapi.getSession();
		}
		return null;
	}

	/**
	 * Runs on the main looper and holds the activity weakly, so queued or delayed messages do not
	 * keep it alive. A message that arrives after the activity is gone or cleanupRef has run is
	 * dropped.
	 */
	private static class UIHandler extends Handler {
		static final int EVENT = 1;
		static final int NETDISCONNECTING = 2;
		static final int FINISHMSG = 3;
		static final int STARTRECENT = 4;
		static final int CMDINITFINISHED = 5;
		static final int NATIVESHOWN = 0;

		WeakReference<SelsarixHomeShellActivity> wf_Activity;

		public UIHandler(SelsarixHomeShellActivity activity) {
			super(activity.getMainLooper());

			wf_Activity = new WeakReference<SelsarixHomeShellActivity>(activity);
		}
		public void cleanupRef(){
			if (wf_Activity!= null) {
				wf_Activity.clear();
			}
		}
		/**
		 * CMDINITFINISHED first makes sure the APIs exist and then queues a status refresh, so a
		 * refresh never runs without attempting API creation first.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(NATIVESHOWN == msg.what&& wf_Activity!= null&& wf_Activity.get()!=null){
				wf_Activity.get().handleNativeUIMsg(msg);
			}else
			if (EVENT == msg.what && wf_Activity != null	&& wf_Activity.get() != null) {
				wf_Activity.get().eventChanged();
			} else if (NETDISCONNECTING == msg.what && wf_Activity != null	&& wf_Activity.get() != null) {
				wf_Activity.get().handleNetDisconnectingMsg();
			} else if (FINISHMSG == msg.what && wf_Activity!= null && wf_Activity.get()!=null) {
				wf_Activity.get().handleFinishMsg(msg);
			} else if (STARTRECENT == msg.what && wf_Activity != null&& wf_Activity.get() != null) {
				wf_Activity.get().handleTaskManagerStartMsg();
			}else if(CMDINITFINISHED == msg.what && wf_Activity != null&& wf_Activity.get() != null){
				wf_Activity.get().onCmdInitFinished();
				wf_Activity.get().handleRefreshStatus();
			}

		}

	}
	
	
	
	/**
	 * Each helper returns a "name:value" string. The storage list is split into the USB and SD
	 * card keys by substring, so the map holds one entry per key.
	 */
	private Map<NeedRefreshKey, String> getStateBarStatus(){
		Map<NeedRefreshKey, String> statusBarMap = new HashMap<NeedRefreshKey, String>();
		String weatherString = weatherState();
		statusBarMap.put(NeedRefreshKey.WEATHER_KEY, weatherString);
		String netString = networkStatus();
		statusBarMap.put(NeedRefreshKey.NET_KEY, netString);
		String bluetoothString = bluetoothStates();
		statusBarMap.put(NeedRefreshKey.BLE_KEY, bluetoothString);
		List<String> storageStates = storageState();
		for(String storageKey:storageStates){
			if(storageKey.contains("usb")){
				statusBarMap.put(NeedRefreshKey.USB_KEY, storageKey);
			}else if(storageKey.contains("sdcard")){
				statusBarMap.put(NeedRefreshKey.SDCARD_KEY, storageKey);
			}
		}
		String downString = downloadState();
		statusBarMap.put(NeedRefreshKey.DOWNLOADSTATUE_KEY, downString);
		String hotspotString = networkHotspotStatus();
		statusBarMap.put(NeedRefreshKey.HOTSPOT_KEY, hotspotString);
		String msgBoxCount = msgBoxCount();
		statusBarMap.put(NeedRefreshKey.MSGBOX_KEY, msgBoxCount);
		String userName = currentUserName();
		statusBarMap.put(NeedRefreshKey.USERNAME_KEY, userName);
		String userIcon = currentUserIcon();
		statusBarMap.put(NeedRefreshKey.USERICON_KEY, userIcon);
		return statusBarMap;
	}
	
	/**
	 * Reformats the weather text by its commas. Trace "a,b,-3,8": the comma positions are 1, 3 and
	 * 6; low is -3 and high is 8, giving "weather:a,b,-3,8". With "a,b" the result is
	 * "weather:a,b,". If the temperatures do not parse, "a,b," is kept. With no comma at all, or
	 * no service or data, the result is "weather:disable".
	 */
	private String weatherState(){
		if (sysApi != null) {
			String string;
			TCInfoSetData weatherInfoData = (TCInfoSetData) sysApi.getSetData("SKY_SYSTEM_ENV_WEATHER");
			if (weatherInfoData != null && weatherInfoData.getCurrent().trim().length() > 0) {
				string = weatherInfoData.getCurrent();
				int first = string.indexOf(',');
				int second = string.indexOf(',', first+1);
				int third = string.indexOf(',', second + 1);
				if (first != -1) {
					String formatString;
					if (second != -1) {
						formatString = String.format("%s,", string.substring(0,second));
					} else {
						formatString = String.format("%s,", string);
						third = -1;
					}
					if (third != -1) {
						try{
						int high = Integer.parseInt(string.substring(third + 1));
						int lowDegree = Integer.parseInt(string.substring(second+1, third));
						formatString = String.format("%s,%d,%d", string.substring(0,second),lowDegree,high);
						}catch(Exception e){
							Log.i("lgx","Tempetature is wrong!!!");
						}
						
					} 
					if(formatString.length()>1){
						return "weather:"+formatString;	
					}
				} 
			}	
		}
		return "weather:disable";
	}
	
	/**
	 * Returns ethernet or wifi_0 to wifi_3. The wifi level is clamped, for example an RSSI value
	 * of 5 becomes wifi_3 and -1 becomes wifi_0, and it falls back to 2 if the wifi API throws. It
	 * returns disable when not connected or when the connection is of another type.
	 */
	private String networkStatus(){
		if (netApi != null) {
			Boolean isConnect = netApi.isConnect();
			if(isConnect){
				String connectStatusStr = netApi.getNetType();
				if(connectStatusStr != null && connectStatusStr.trim().toUpperCase().equals("ETHERNET")){
					return "network:ethernet";
				}
				if(connectStatusStr != null && connectStatusStr.trim().toUpperCase().equals("WIFI")){
					int quality = 2;
					try{
						quality = wifiApi.getWifiRssi();
					if(quality < 0){
						quality = 0;
					}else if(quality > 3){
						quality = 3 ;
					}
					}catch(Exception e){
						quality = 2;
					}
					return "network:wifi_"+quality;
				}
			}
		}
		return "network:disable";
	}
	
	/**
	 * Reports the default Bluetooth adapter's enabled state; a device without an adapter counts as
	 * disabled.
	 */
	private String bluetoothStates(){
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter != null && bluetoothAdapter.isEnabled()){
			return "bluetooth:enable";
		}
		return "bluetooth:disable";
	}
	
	/**
	 * Always returns two entries, USB first and SD card second, by matching the lowercased device
	 * text. When there is no service, no data or neither word matches, both are disabled.
	 */
	private List<String> storageState(){
		List<String> storage = new ArrayList<String>(2);
		if (sysApi != null) {
			 TCSetData data = sysApi.getSetData("SKY_SYSTEM_ENV_EXTERNAL_DEVICE");
			 String infoStr;
			if (data != null) {
				TCInfoSetData exStorageData = (TCInfoSetData) data;

					infoStr = exStorageData.getCurrent().toLowerCase();
					if(infoStr != null && infoStr.contains("usb") && infoStr.contains("sdcard")){
						storage.add("usb:enable");
						storage.add("sdcard:enable");
					}else if(infoStr != null && infoStr.contains("usb") &&!infoStr.contains("sdcard")){
						storage.add("usb:enable");
						storage.add("sdcard:disable");
					}else if(infoStr != null && !infoStr.contains("usb") && infoStr.contains("sdcard")){
						storage.add("usb:disable");
						storage.add("sdcard:enable");
					}
			}
		}
		if(storage.size() <= 0){
			storage.add("usb:disable");
			storage.add("sdcard:disable");
		}
		return storage;
	}
	
	/**
	 * Any positive download percent shows the download icon; zero or negative values, or no loader
	 * API, hide it.
	 */
	private String downloadState(){
		if(loadApi != null){
			int percent = loadApi.getDownloadPercent();    //已下载完或没有在下载，就返回消失
			if(percent > 0){
				return "download:enable";
			}
		}
		return "download:disable";
	}
	
	private String networkHotspotStatus(){
		if(wifiApi != null){
			if(wifiApi.getHotspotState() == NetworkDefs.HotspotState.AP_STATE_ENABLED){
				return "Hotspot:enable";
			}
		}
		return "Hotspot:disable";
	}
	
	private int getUnReadCount(){
		int unReadCount = MessageManager.getAllUnreadMessages(this.getApplicationContext());  
		Log.v("lgx", "un read count = " + unReadCount);
		return unReadCount;
	}
	
	/**
	 * For example, 3 unread messages give "msgbox:3"; zero or fewer give "msgbox:disable".
	 */
	private String msgBoxCount(){
		int unReadCount = getUnReadCount();
		if(unReadCount > 0){
			return "msgbox:" + unReadCount;
		}else{
			return "msgbox:disable";
		}
	}
		
	/**
	 * A third_account value of "1" takes the icon from the qq extra info's "face" entry; otherwise
	 * it uses "avatar". Only values starting with "http" are kept, Base64-encoded without line
	 * breaks using the platform default charset.
	 */
	private String currentUserIcon(){
		Map<String, Object> accountInfo = userapi.getAccoutInfo(); 
		Object iconObj = null;
		if (null != accountInfo) {
			Object accountFlagObj = accountInfo.get("third_account");
			boolean accountFlag = false;
			if(accountFlagObj != null){
				if(String.valueOf(accountFlagObj).equals("1")){
					accountFlag = true;
				}
			}
			if(accountFlag){
				Map<String, Object> qqMap = ByteUtil.getExtraInfo(accountInfo,SkyUserApi.AccountType.qq);
				if(qqMap != null && !qqMap.isEmpty()){
					iconObj = qqMap.get("face");
				}
			}else{
				iconObj = accountInfo.get("avatar");
			}
		}
		String iconUrl = iconObj== null?null:String.valueOf(iconObj);
		if (null != iconUrl && iconUrl.startsWith("http")) {
			String baseUserIcon = Base64.encodeToString(iconUrl.getBytes(), Base64.NO_WRAP);
			return "usericon:" + baseUserIcon;
		}
		return "usericon:disable";
	}
	
	/**
	 * Same account selection as currentUserIcon, using "nick" or "nick_name". Any non-null name,
	 * even an empty one, is Base64-encoded; only a missing account or a missing name gives
	 * "username:disable".
	 */
	private String currentUserName(){
		Map<String, Object> accountInfo = userapi.getAccoutInfo();
		Object nameObj = null;
		if (null != accountInfo) {
			Object accountFlagObj = accountInfo.get("third_account");
			boolean accountFlag = false;
			if(accountFlagObj != null){
				if(String.valueOf(accountFlagObj).equals("1")){
					accountFlag = true;
				}
			}
			if(accountFlag){
				Map<String, Object> qqMap = ByteUtil.getExtraInfo(accountInfo,SkyUserApi.AccountType.qq);
				if(qqMap != null && !qqMap.isEmpty()){
					nameObj = qqMap.get("nick");
				}
			}else{
				nameObj = accountInfo.get("nick_name");
			}
         }else{
        	 return "username:disable";
         }
		
		String nameString = nameObj== null?null:String.valueOf(nameObj);
		if (nameString != null) {
			String baseUserName = Base64.encodeToString(nameString.getBytes(),Base64.NO_WRAP);
			return "username:" + baseUserName;
		}
		return "username:disable";
	}
	
	
	/**
	 * Returns false until netApi has been created by onCmdInitFinished.
	 */
	public boolean isNetConnected(){
		boolean booleanValue = false;
		if (netApi != null) {
			Boolean isConnect = netApi.isConnect();
				booleanValue =  isConnect.booleanValue();
		}
		return booleanValue;
	}
	
	/**
	 * Converts the screen saver setting into minutes: 1, 2, 5 or 10. Any other enum value, or
	 * missing service or data, gives 0.
	 */
	public int getScreenSaverStartupTime(){
		int starttime = 0;
		if(sysApi != null){
			TCEnumSetData infoData = (TCEnumSetData)sysApi.getSetData("SKY_SYSTEM_ENV_START_SCREEN_SAVER_MODE");
			if(infoData !=null){
				String strValue = infoData.getCurrent();
				if(strValue != null){
					SkyConfigDefs.SKY_SYSTEM_ENV_START_SCREEN_SAVER_MODE_ENUM_TYPE value = SkyConfigDefs.SKY_SYSTEM_ENV_START_SCREEN_SAVER_MODE_ENUM_TYPE.valueOf(strValue);
					if(value == SkyConfigDefs.SKY_SYSTEM_ENV_START_SCREEN_SAVER_MODE_ENUM_TYPE.ONE_MIN){
						starttime = 1;
					}else if(value == SkyConfigDefs.SKY_SYSTEM_ENV_START_SCREEN_SAVER_MODE_ENUM_TYPE.TWO_MIN){
						starttime = 2;
					}else if(value == SkyConfigDefs.SKY_SYSTEM_ENV_START_SCREEN_SAVER_MODE_ENUM_TYPE.FIVE_MIN){
						starttime = 5;
					}else if(value ==SkyConfigDefs.SKY_SYSTEM_ENV_START_SCREEN_SAVER_MODE_ENUM_TYPE.TEN_MIN){
						starttime = 10;
					}
				}
			}
		}
		return starttime;
	}
	
	public String timeState(){
		
		return "";
	}
	
	/**
	 * Turns each home history item into a JSON string with id, title, a fixed "00:00:00/00:00:00"
	 * content and a click action. The click action is itself JSON, wrapping STARTPLAYERFROMHISTORY
	 * with the whole item compiled as its parameter. Null fields become "". The method returns an
	 * empty list, never null.
	 */
	public List<String> getMovieHistoryList(){
		List<String> list = null;
		if(mediaApi != null){
			List<SkyMediaItem> historyList = mediaApi.getHomeHistory();
			if(historyList != null && historyList.size() >0){
				list = new ArrayList<String>();
				for(SkyMediaItem domain: historyList){
					String id = domain.id;
					String title = domain.name;
					String content = "00:00:00/00:00:00";
					Map<String, String> extraInfo = domain.extra;
					if(extraInfo == null){
						extraInfo = new HashMap<String, String>();
					}
					Map<String, Object> clickactionMap = new HashMap<String, Object>();
					clickactionMap.put("cmd", "STARTPLAYERFROMHISTORY");
					clickactionMap.put("cmd_param", SkyJSONUtil.getInstance().compile(domain));
					String clickaction = SkyJSONUtil.getInstance().compile(clickactionMap);
					HashMap<String, String> stringmap = new HashMap<String, String>();
					stringmap.put("id", id==null?"":id);
					stringmap.put("title", title==null?"":title);
					stringmap.put("content", content==null?"":content);
					stringmap.put("clickaction", clickaction==null?"":clickaction);
					String composeStr = SkyJSONUtil.getInstance().compile(stringmap);
					list.add(composeStr);
				}
			}
		}
		
		if(list ==null){
			list = new ArrayList<String>();
		}
		return list;
	}
	
	/**
	 * Idempotent: each API is created only if it is still null. Once cleanup has cleared
	 * _cmdListener, nothing is created.
	 */
	private void onCmdInitFinished(){
		if (_cmdListener != null ) {
			if (userapi==null) {
				userapi = new SkyUserApi(_cmdListener);
			}
			if (netApi==null) {
				netApi = new NetApiForCommon(_cmdListener);
			}
			if (wifiApi ==null) {
				wifiApi = new NetApiForWifi(_cmdListener);
			}
			if (sysApi== null) {
				sysApi = new TCSystemService(_cmdListener);
			}
			if (loadApi==null) {
				loadApi = new SkyLoaderApi(_cmdListener);
			}
			if (mediaApi == null) {
				mediaApi = SkyMediaApi.getInstance(_cmdListener);
			}
		}
	}

	/**
	 * Safe to call from any thread, because the toast is shown by the handler on the main thread;
	 * after cleanup it does nothing.
	 */
	public void showNetStateToast() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(UIHandler.NETDISCONNECTING);
		}
	}
	
	/**
	 * Hides the native page first, which blocks for up to 150 ms on failure. The receiver
	 * unregister tolerates IllegalArgumentException, because cleanup can run more than once, for
	 * example from the switch broadcast and again from onPause. Nulling each field makes later
	 * calls skip work, and clearing the handler's reference drops queued messages.
	 */
	public void cleanup(){
		 hideHomePage();
		try{
			if (selsarixBroadcastReceiver != null) {
				this.unregisterReceiver(selsarixBroadcastReceiver);
			}
		}catch( IllegalArgumentException e ){
		    e.printStackTrace(); 
		}
		if (_cmdInstance != null) {
			_cmdInstance.onDestory();
			_cmdInstance = null;
		}
		if(_cmdListener !=null){
			_cmdListener = null;
		}
		if(logExecutor !=null){
			logExecutor.shutdown();
			logExecutor = null;
		}
		if(nativeExecutor != null){
			nativeExecutor.shutdown();
			nativeExecutor = null;
		}
		if(mHandler != null){
			mHandler.cleanupRef();
			mHandler = null;
		}
	}

	/**
	 * Receives command-channel callbacks. The request methods answer null, and the only work is
	 * done by onHandler and onCmdConnectorInit, which both post CMDINITFINISHED.
	 */
	private class HomePageShellListener implements
			SkyCmdProcessInstance.SkyCmdProcessInstanceListener {

		@Override
		public String getCmdClassName() {
			return SelsarixHomeShellActivity.this.getClass().getName();
		}

		@Override
		public byte[] requestPause(String fromtarget, String cmd, byte[] body) {

			return null;
		}

		@Override
		public byte[] requestResume(String fromtarget, String cmd, byte[] body) {

			return null;
		}

		@Override
		public byte[] requestRelease(String fromtarget, String cmd, byte[] body) {

			return null;

		}

		@Override
		public byte[] requestStartToVisible(String fromtarget, String cmd,
				byte[] body) {

			return null;
		}

		@Override
		public byte[] requestStartToForground(String fromtarget, String cmd,
				byte[] body) {

			return null;
		}

		@Override
		public byte[] onHandler(String fromtarget, String cmd, byte[] body) {
			Log.v(LOG_TAG, "onHandler cmd : " + cmd);
			
			if(cmd!=null){
				boolean careEventChanged = false;
				// The body of an environment-changed broadcast is the serialized name of the
				// changed setting; only weather and system time trigger a refresh.
				if (cmd.equals(TCSystemDefs.TCSystemBroadcast.TC_SYSTEM_BROADCAST_NOTIFY_ENV_CHANCHED.toString())) {
					if(body !=null){
						String key = SkyObjectByteSerialzie.toObject(body, String.class);
						if(key.equals("SKY_SYSTEM_ENV_WEATHER")
								||key.equals("SYSTEM_TIME")){
							careEventChanged = true;
						}
					}
				}else if(cmd.equals(TCNetworkBroadcast.TC_NETWORK_BROADCAST_NET_CONNECTE_STATE_CHANGED.toString())
						||cmd.equals(TCNetworkBroadcast.TC_NETWORK_BROADCAST_NET_ETH_EVENT.toString())
						||cmd.equals(TCNetworkBroadcast.TC_NETWORK_BROADCAST_NET_WIFI_EVENT.toString())
						||cmd.equals(TCSystemDefs.TCSystemBroadcast.TC_SYSTEM_BROADCAST_MEDIA_MOUNTED.toString())
						||cmd.equals(TCSystemDefs.TCSystemBroadcast.TC_SYSTEM_BROADCAST_MEDIA_REMOVED.toString())
						||cmd.equals("com.tianci.user.refresh_record")
						||cmd.equals(TCNetworkBroadcast.TC_NETWORK_BROADCAST_NET_WIFI_HOT_SPOT_STATE_CHANGED.toString())
						||cmd.equals("com.tianci.user.account_changed")){
					careEventChanged = true;
				}
				// As with the Bluetooth broadcast, a pending refresh is replaced, so many events
				// in a row produce one refresh.
				if(careEventChanged){
					if (mHandler != null) {
						if (mHandler.hasMessages(UIHandler.CMDINITFINISHED) == true) {
							mHandler.removeMessages(UIHandler.CMDINITFINISHED);
						}
						mHandler.sendEmptyMessage(UIHandler.CMDINITFINISHED);
					}
				}
			}
			return null;
		}

		@Override
		public void onResult(String fromtarget, String cmd, byte[] body) {
			

		}

		@Override
		public void onCmdConnectorInit() {
			if (mHandler != null) {
				if (mHandler.hasMessages(UIHandler.CMDINITFINISHED) == true) {
					mHandler.removeMessages(UIHandler.CMDINITFINISHED);
				}
				mHandler.sendEmptyMessage(UIHandler.CMDINITFINISHED);
			}
		}

	}
	
	
	 
	
	/**
	 * Holds the activity weakly so a queued refresh does not keep it alive. It replaces the whole
	 * stored set with the new values and commits synchronously on the worker thread, then notifies
	 * the native side. Every value has a distinct prefix, so no entry is lost when it goes into
	 * the set.
	 */
	private static class StatusBarRunnable implements Runnable {
		private WeakReference<SelsarixHomeShellActivity> mContext;
		public StatusBarRunnable(SelsarixHomeShellActivity context) {
			mContext = new WeakReference<SelsarixHomeShellActivity>(context);
		}
		@Override
		public void run() {
			if(mContext != null && mContext.get()!= null){
				Map<NeedRefreshKey, String> toRefreshMap = mContext.get().getStateBarStatus();
				List<String> values = new ArrayList<String>(toRefreshMap.values());
				SharedPreferences mySharedPreferences= mContext.get().getSharedPreferences(STATUSBARXML, Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putStringSet(STATUSBARKEY, new HashSet<String>(values));
				editor.commit();
				mContext.get().eventChanged();
			}
		}
		
	}

	/**
	 * Called through the crash handler registered in onCreate; it runs the same teardown and
	 * force-stop as the other fatal paths.
	 */
	@Override
	public void onCrash() {
		cleanup();
		SelsarixHomeJni.nativeCleanup();
		terminatePkg(getPackageName());
		
	}

	/**
	 * Only logs; the intent is not stored with setIntent, so getIntent keeps returning the launch
	 * intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.v("LWL", "onNewIntent");
	}
}
