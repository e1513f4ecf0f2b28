package com.selsarix.homeshell.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selsarix.homeshell.R;
import com.skyworth.framework.skysdk.android.SkySystemUtil;

public class SkyDialogToastView implements Runnable {
	
	
	/*
	 *LOG_TAG 设置log信息打印习惯;
	 */
	public final String LOG_TAG = "HOMEPAGESHELL";
	
	/*
	 *静态变量 用来缩放分辨率 dip信息;
	 */
	public static float resolutionDiv = 0;
	public static float dipDiv = 0;
	


	/*
	 * mDialog      用来放置内容的Dialog;
	 * contentLayout TOAST 内容布局;
	 * toastTextView TOAST 显示文本控件;
	 */
	private Dialog mDialog;
	private FrameLayout contentLayout;
	private TextView toastTextView;
	/*
	 * 用来保存TOAST要显示多久，然后消失;
	 * 保存传递进来的Context，显示UI的时候用来初始化控件;
	 */
	private int mShowTime;
	private Context mContext;
	private Thread mTimer;
	
	
	/**
	 * 构造函数 设置dip;
	 * Log.v设置log 打印习惯;
	 * 初始化 TOAST 窗口;
	 * initView 初始化显示框内容布局;
	 * @param context 用来 初始化控件和分辨率dip成宽度;
	 **/
	public SkyDialogToastView(Context context) {
		mContext = context;	
		Log.v(LOG_TAG, "SkyShowToastView == ");
		//设置 分辨率的dip宽度;
		setDpiDiv_Resolution(context);
		//设置 TOAST 全局窗口;
		mDialog  = new Dialog(mContext, R.style.dialog_tran);
		//TOAST窗口类型设置  2006 类型;
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
		//TOAST 重力对齐 底部水平居中
		mDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		LayoutParams wmlps = mDialog.getWindow().getAttributes();
		// With BOTTOM gravity, y lifts the toast 100 units above the bottom edge.
		wmlps.y = getResolutionValue(100);
		mDialog.getWindow().setAttributes(wmlps);
		
		//初始化交互子控件;
		Log.v(LOG_TAG, "initView == ");
		initView(context);
	}


	/**
	 * 显示界面控件初始化;
	 * @param context 上下文传递进来 用来 初始化控件;
	 **/
	
	private void initView(Context context) {	
		//初始化TOAST显示控件;
		contentLayout = new FrameLayout(mContext);
		toastTextView = new TextView(mContext);
		toastTextView.setFocusable(false);		
		toastTextView.setBackgroundResource(R.drawable.ui_sdk_minitoast_bg);
		toastTextView.setPadding(getResolutionValue(74),getResolutionValue(15),getResolutionValue(70),getResolutionValue(19));
		
		toastTextView.setTextSize(getTextDpiValue(42));
		toastTextView.setTextColor(0xFF006CC3);
		android.widget.FrameLayout.LayoutParams contentParams= new android.widget.FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		contentLayout.addView(toastTextView, contentParams);
		mDialog.setContentView(contentLayout);
	}

	
	/**
	 * 界面TOAST显示函数;
	 * 用来跟新TOAST显示的时间;
	 * @param dismissDuration TOAST 显示多久后消失(毫秒);
	 **/
	public void show(int dismissDuration) {
		//保存TOAST显示时间;
		mShowTime = dismissDuration;
		mDialog.show();
		Log.v(LOG_TAG, "show == ");
		// Showing again restarts the running timer's wait, so an earlier timer cannot dismiss it.
		mHandler.removeMessages(0);
		if (mTimer != null && mTimer.isAlive()) {
			mTimer.interrupt();
		} else {
			mTimer = new Thread(this);
			mTimer.start();
		}
	}


	/**
	 * setToastString  设置TOAST显示的字符串;
	 * 
	 * @param toastStr 用来显示内容;
	 **/
	public void setToastString(String toastStr) {
		this.toastTextView.setText(toastStr);
	}
	
	
	/**
	 * setFloatUIAttributes 设置TOAST Type类型;
	 * 
	 * @param gravity    重力对齐(未使用);
	 * @param windowType Type显示类型;
	 **/
	public void setFloatUIAttributes(int gravity, int windowType) {
		mDialog.getWindow().setType(windowType);
	}


	
	/**
	 * 线程界面显示TOAST 显示的时间;
	 *  在时间到后 发送Msg 使界面消失;
	 **/
	@Override
	public void run() {
		// An interrupt restarts the full mShowTime wait instead of ending it.
		while (true) {
			try {
				
				// A negative dismissDuration makes sleep throw IllegalArgumentException.
				Thread.sleep(mShowTime);
				//向Handler 发送 Msg消息;
				sendMessage(0);
				return;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 发送消息函数 
	 * @param i msg 消息类型, 0 表示关闭TOAST;
	 **/
	private void sendMessage(int i) {
		Message m = new Message();
		m.what = i;
		mHandler.sendMessage(m);
	}


	
	/**
	 * TOAST 消失函数 如果窗口在显示 那么关闭;
	 **/
	public void dismiss() {
		// Makes a late timer message harmless after a manual dismiss.
		if (mDialog.isShowing()) {
			Log.v(LOG_TAG, "dismiss == ");
			mDialog.dismiss();
		}
	}
	
	
	/**
	 * WHAT为0时候，会关闭Dialog;
	 **/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message m) {			
			switch (m.what) {
			case 0:
				dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(m);
		}
	
	};
	
	
	
	
	/**
	 * 设置分辨率和dip内容;
	 * @param context 检查分辨率的Context
	 **/
	private static void setDpiDiv_Resolution(Context context){
		int width =  SkySystemUtil.getDisplayWidth(context);
		switch (width) {
		case 1280:
			resolutionDiv = 1.5F;
			break;
		case 3840:
			resolutionDiv = 0.5F;
			break;
		case 1920:
			resolutionDiv = 1.0F;
			break;
		case 1366:
			resolutionDiv = 1.4F;
			break;
		default:
			resolutionDiv = 1.0F;
			break;
		}
		// Depends on resolutionDiv having just been set above.
		dipDiv = resolutionDiv * SkySystemUtil.getDisplayDensity(context);		
		
	}
    
	public int getResolutionValue(int value){
		if(value < 0){
			return 0;
		}
		// Sizes are given for a 1920-wide screen. For example, 100 becomes 66 at width 1280 (100 /
		// 1.5) and 200 at 3840 (100 / 0.5).
		return (int) (value / resolutionDiv);
	}
	
	public int getTextDpiValue(int value){
		if(value <0){
			return 0;
		}
		// dipDiv also folds in display density. For example, 42 at width 1280 with density 1.0
		// becomes 28 (42 / 1.5).
		return (int) (value / dipDiv);
	}
}
