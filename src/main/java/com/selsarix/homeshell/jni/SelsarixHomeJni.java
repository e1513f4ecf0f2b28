/*
 * Static bridge between a native library and the home-shell activity. init stores the application
 * context and a weak reference to the activity, and hands the context to native code. The public
 * static methods then start other apps, answer queries and forward logging. Most of them first
 * check that the weak reference still holds an activity and fall back to a default result (false,
 * 0 or an empty list) when it does not. Launch methods build an intent and either pass it to the
 * activity's startActivity_inner or send or start it through the stored application context.
 * nativeSetContext is reached only through init.
 */
package com.selsarix.homeshell.jni;

import android.content.Context;
import android.content.Intent;

import com.selsarix.homeshell.SelsarixHomeShellActivity;
import com.selsarix.homeshell.log.LogUtil;
import com.selsarix.homeshell.protocol.ActionProtocolCenter;
import com.skyworth.framework.skysdk.properties.SkyGeneralProperties;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class SelsarixHomeJni {	
	/**
	 * Holds the application context, not the activity. launchSourceList and launchScreenSaverApp
	 * use it directly, so before init they hit a null context, and their catch turns that into
	 * false.
	 */
	private static Context _context = null;
	/**
	 * Held weakly so the static field does not keep the activity alive. Once the reference is
	 * cleared, the delegating methods return their defaults.
	 */
	private static WeakReference<SelsarixHomeShellActivity> _activity = null;
	static{
		// Runs when the class is first initialized, before any native method can be called; if the
		// library cannot be loaded, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("HomeShellJni");
	}
	/**
	 * Becomes true after the first init call, so nativeSetContext runs at most once.
	 */
	private static boolean sInited = false;
	public static void init(SelsarixHomeShellActivity activity,String appname){
		if(!sInited){
			_context = activity.getApplicationContext();
			_activity = new WeakReference<SelsarixHomeShellActivity>(activity);
			nativeSetContext(_context,appname);
		}else{
			// On later calls the reference is replaced only when the old activity has been
			// collected; a new live activity passed while the first still exists is ignored.
			if(_activity != null && _activity.get() == null){
				 _activity = new WeakReference<SelsarixHomeShellActivity>(activity);
			}
		}
		sInited = true;
	}

	public static boolean launchLocalMedia(){
		boolean ret = false;
		try{
			Intent intent = new Intent();
			//Main activity
			intent.setClassName("com.tianci.localmedia", "com.tianci.localmedia.MainActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(_activity != null && _activity.get() != null){
				_activity.get().startActivity_inner(intent);
			}
			// True means no exception escaped while building and starting the intent, even when no
			// activity was held and nothing was started; the other launchers that use
			// startActivity_inner behave the same way.
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	public static boolean launchSourceList(){
		boolean ret = false;
		try{
			Intent intent = new Intent("startSourceList");
			//返回信源流列表
			//发送广播启动信源流menu，特殊键值如下：
			intent.putExtra("specialKey",178);
			// Sent as a broadcast instead of an activity start, so it needs only the context and
			// not the activity; the extra value is passed through unchanged.
			_context.sendBroadcast(intent);
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean launchTvSetting(){
		boolean ret = false;
		try{
			Intent mIntent = new Intent();
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.setClassName("com.tianci.setting","com.tianci.setting.TianciSetting");
			if(_activity != null && _activity.get() != null){
				_activity.get().startActivity_inner(mIntent);
			}
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	public static boolean launchQrcode(){
		boolean ret = false;
		try{
			Intent mIntent = new Intent();
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.setClassName("com.tianci.qrcode","com.tianci.qrcode.SkyQrcode");
			if(_activity != null && _activity.get() != null){
				_activity.get().startActivity_inner(mIntent);
			}
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean launchMovieRecord (){
		boolean ret = false;
		try{
			Intent mIntent = new Intent("selsarix.intent.movie.history");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(_activity != null && _activity.get() != null){
				_activity.get().startActivity_inner(mIntent);
			}
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	public static boolean launchMyLocalGame(){
		boolean ret = false;
		try{
			Intent mIntent = new Intent("selsarix.intent.action.GAME_CENTER_MYGAME");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(_activity != null && _activity.get() != null){
				_activity.get().startActivity_inner(mIntent);
			}
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	public static boolean launchMyLocalApps(){
		boolean ret = false;
		try{
			Intent mIntent = new Intent("selsarix.intent.action.APP_STORE_MYAPPS");
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(_activity != null && _activity.get() != null){
				_activity.get().startActivity_inner(mIntent);
			}
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	public static boolean launchScreenSaverApp(){
		boolean ret = false;
		try{
            //消息格式：Action：com.tianci.ad.screensaver
			Intent intent = new Intent("com.tianci.ad.screensaver");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Started from the application context, which Android allows only with
			// FLAG_ACTIVITY_NEW_TASK set, as it is above; unlike most launchers this one does not
			// need the activity.
			_context.startActivity(intent);
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	public static ArrayList<String> getExpendDataByProtocol(String key){
		if(_activity != null && _activity.get() != null){
			// Returns whatever the protocol center produces for the key; without an activity the
			// caller gets a new empty list rather than null.
			return ActionProtocolCenter.getInstance(_activity.get()).doItWithResult(key);
		}else{
			return new ArrayList<String>();
		}
	}
	public static String getHomePageWebSpaceUrl(String defaultentry,String defaultdomain,String md5){
		String requesturl = "";
		String entry = SkyGeneralProperties.getProperty(SkyGeneralProperties.GeneralPropKey.CURRENT_SERVER);
		if(entry != null && entry.length() > 0){
			if(!entry.startsWith("http")){
				entry = "http://"+entry;
			}
		}else{
			entry = defaultentry;
		}
		// The result is entry + defaultdomain, then "&_s=" + session if a session exists, then
		// "&_md5=" + md5 if md5 is non-empty. No separator is inserted, so with session "S" and an
		// empty md5 the string ends with defaultdomain immediately followed by "&_s=S".
		requesturl += entry;
		requesturl += defaultdomain;
		String session = "";
		if(_activity != null && _activity.get() != null){
			String tmpsession = _activity.get().getSession();
			if(tmpsession != null && tmpsession.length() > 0){
				session = "&_s="+tmpsession;
			}
		}
		if(session.length() > 0)
			requesturl += session;
		
		if(md5 != null && md5.length() > 0){
			requesturl += "&_md5="+md5;
		}
					
		return requesturl;
	}
	
	public static ArrayList<String> getStateBarStatus(){
		if(_activity != null && _activity.get() != null){
			return _activity.get().getStatusBarList();
		}else{
			return new ArrayList<String>();
		}
	}
	
	public static boolean isNetConnected(){
		if(_activity != null && _activity.get() != null){
			return _activity.get().isNetConnected();
		}else{
			return false;
		}
	}
	public static int getScreenSaverStartupTime(){
		if(_activity != null && _activity.get() != null){
			// Returns 0 when no activity is held.
			return _activity.get().getScreenSaverStartupTime();
		}
		return 0;
	}
	public static boolean finish(){
		if(_activity != null && _activity.get() != null){
			_activity.get().finish();
		}
		return true;
	}
	/**
	 * Kills the process only when an activity is still held and does nothing otherwise, whereas
	 * finish returns true either way.
	 */
	public static void terminate(){
		if(_activity != null && _activity.get() != null){
			_activity.get().finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	public static boolean launchWithProtocol(String data){
		if(_activity != null && _activity.get() != null){
			return ActionProtocolCenter.getInstance(_activity.get()).doIt(data);
		}else{
			return false;
		}
	}
	public static String getCurrentLanguage(){
		Locale locale = Locale.getDefault();
		String lan = locale.getLanguage();
		// Only Chinese with country TW maps to "tw". zh with any other country stays "zh", and
		// every other language returns its lowercase code, e.g. "en".
		if("zh".equals(lan)){
			String  country= locale.getCountry().toLowerCase();
			if("tw".equals(country)){
				lan = "tw";
			}
		}
		return lan.toLowerCase();
	}
	public static boolean heartBeat(){
		// Always returns true and touches no state.
		return true;
	}
	
	/**
	 * Implemented in the library loaded by the static block; nativeSetContext is private and is
	 * called only from init.
	 */
	public native static void nativeCleanup();
	private native static void nativeSetContext(Context context,String appPackage);
	public native static boolean unhandlerFocus();
	public native static boolean requestFocus();
	public native static boolean showMainPage();
	public native static boolean hideMainPage();
	public native static boolean eventChanged();
	
	public static boolean logPageOpen(String page_tag,String page_detail,int page_position){
		if(_activity != null && _activity.get() != null){
			// The logger instance is created with the first context ever passed, so a later
			// activity here does not replace it.
			return LogUtil.getLogUtil(_activity.get()).logPageOpen(page_tag, page_detail, page_position);
		}
		return false;
	}
	
	public static boolean logPageClose(String page_tag,String page_detail,int page_position){
		if(_activity != null && _activity.get() != null){
			return LogUtil.getLogUtil(_activity.get()).logPageClose(page_tag, page_detail, page_position);
		}
		return false;
	}
	
	public static boolean logClickEvent(String module_tag,String module_detail,int module_position){
		if(_activity != null && _activity.get() != null){
			return LogUtil.getLogUtil(_activity.get()).logClickEvent(module_tag, module_detail, module_position);
		}
		return false;
	}

	public static boolean launchAccount(){
		boolean ret = false;
		try{
			Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(_activity != null && _activity.get() != null){
				_activity.get().startActivity_inner(intent);
			}
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	public static boolean launchNetworking(){
		boolean ret = false;
		try{
			Intent intent = new Intent("android.settings.NETWORK_OPERATOR_SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(_activity != null && _activity.get() != null){
				_activity.get().startActivity_inner(intent);
			}
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	public static boolean launchBlueTooth(){
		boolean ret = false;
		try{
			Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(_activity != null && _activity.get() != null){
				_activity.get().startActivity_inner(intent);
			}
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
	public static boolean isCurrentWindowFocused(){
		if(_activity != null && _activity.get() != null){
			// Focus is answered by the activity's canProcessKeyEvent; the method returns false
			// when no activity is held.
			return _activity.get().canProcessKeyEvent();
		}
		return false;
	}
	
	public static boolean launchMessageBox(){
		boolean ret = false;
		try{
			Intent intent = new Intent("com.selsarix.action.MESSAGEBOX");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(_activity != null && _activity.get() != null){
				_activity.get().startActivity_inner(intent);
			}
			ret = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}
	
}
