/*
 * Keeps in-memory timing records for pages and for the app as a whole, and submits them to the
 * server logger when they close. An open call stores the current time under a tag. The matching
 * close computes the start time, end time and elapsed seconds, submits one log entry, and then
 * marks the record closed so that a further close does nothing until the next open. Click events
 * are submitted at once and keep no record. One shared instance is created with the first context
 * it sees, and its map and date formatter are shared by all callers.
 */
package com.selsarix.homeshell.log;

import android.content.Context;

import com.skyworth.framework.skysdk.logger.SkyServerLogger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class LogUtil {
	private WeakReference<Context> mContext = null;
	private HashMap<String, LogStruct> mLogMap = null;
	/**
	 * Times are formatted to whole seconds and parsed back, which drops milliseconds. For example,
	 * enter at 12:00:00.900 and leave at 12:00:05.100 give "5", although 4.2 s passed.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
	private static LogUtil mLogUtil = null;
	private LogUtil(Context context) {
		mContext = new WeakReference<Context>(context);	
		mLogMap = new HashMap<String, LogStruct>();
	}
	
	/**
	 * Later calls return the existing instance and ignore their context. If that first context is
	 * collected, every method that needs it returns false from then on.
	 */
	public static LogUtil getLogUtil(Context context) {
		if(mLogUtil == null )
			    mLogUtil = new LogUtil(context);
			
		return mLogUtil;	
	}
	
	/*
	 * 页面开启时调用
	 */
	public boolean logPageOpen(String page_tag, String page_detail, int page_position) {
		// Reopening a tag that is already open overwrites its enter time in place, so only the
		// latest open is measured.
		if (mLogMap.containsKey(page_tag)) {
			LogStruct oldStruct = mLogMap.get(page_tag);
			oldStruct.tag = page_tag;
			oldStruct.detail = page_detail;
			oldStruct.position = page_position;
			oldStruct.enterTime = System.currentTimeMillis();
			oldStruct.leaveTime = 0.0;
			oldStruct.duration = 0.0;
		} else {
			LogStruct struct = new LogStruct();
			struct.tag = page_tag;
			struct.detail = page_detail;
			struct.position = page_position;

			struct.enterTime = System.currentTimeMillis();
			struct.leaveTime = 0.0;
			struct.duration = 0.0;

			mLogMap.put(page_tag, struct);
		}
		return true;
	}
	/*
	 * 页面关闭时调用
	 */
	public boolean logPageClose(String page_tag, String page_detail, int page_position) {
		if (mLogMap.containsKey(page_tag) && mContext != null
				&& mContext.get() != null) {
			LogStruct mStruct = mLogMap.get(page_tag);
			// Logs at most once per open. After a close, leaveTime is non-zero and enterTime is
			// zero, so a repeated close returns false until the next open.
			if (mStruct.leaveTime == 0.0 && mStruct.enterTime != 0.0) {
				mStruct.leaveTime = System.currentTimeMillis();
				// The stored duration is in milliseconds and is not sent; the logged duration
				// comes from getSecondsBetween in whole seconds.
				mStruct.duration = Math.abs(mStruct.leaveTime - mStruct.enterTime);

				String mCurTime = formatter.format(new Date((long) mStruct.enterTime));
				String mEndTime = formatter.format(new Date((long) mStruct.leaveTime));
				String mDurationTime = getSecondsBetween(mEndTime, mCurTime);

				HashMap<String, String> logMsg = new HashMap<String, String>();
				logMsg.put("page_tag", mStruct.tag);
				// Detail comes from the open call, while page_position below is taken from this
				// close call's argument, not from the stored position.
				logMsg.put("page_detail", mStruct.detail);
				logMsg.put("current_time", mCurTime);
				logMsg.put("endtime", mEndTime);
				logMsg.put("duration", mDurationTime);
				logMsg.put("page_position", String.valueOf(page_position));
				SkyServerLogger.submitAppLog(mContext.get(), null,
						SkyServerLogger.LOGTYPE.PageInfo, "Sirius_OpenEvent", 1,
						logMsg, false);
				// 标记页面已关闭
				mStruct.enterTime = 0.0;
				return true;
			}
		}
		return false;
	}
	/*
	 * 用户产生事件时调用
	 */
	public boolean logClickEvent(String module_tag, String module_detail, int module_position) {
		// Needs only a live context; clicks have no open/close pairing and no map entry.
		if (mContext != null && mContext.get() != null) {
			String mCurrentTime = formatter.format(new Date(System.currentTimeMillis()));

			 HashMap<String,String> logMsg = new HashMap<String,String>();
			 logMsg.put("module_tag",module_tag);
			 logMsg.put("current_time",mCurrentTime);
			 logMsg.put("module_detail",module_detail);
			 logMsg.put("module_position",String.valueOf(module_position));
			 SkyServerLogger.submitAppLog(mContext.get(), null,
			 SkyServerLogger.LOGTYPE.Action, "Sirius_ClickEvent", 1, logMsg,false);
			return true;
		}
		return false;
	}
	/*
	 * 应用开启时调用
	 */
	public boolean logAppOpen() {
		// Uses the same map as pages, so a page opened with the tag "appHover" shares this record.
		final String tag = "appHover";
		if (mLogMap.containsKey(tag)) {

			LogStruct oldStruct = mLogMap.get(tag);
			oldStruct.tag = tag;
			oldStruct.detail = "";
			oldStruct.enterTime = System.currentTimeMillis();
			oldStruct.leaveTime = 0.0;
			oldStruct.duration = 0.0;
		} else {
			LogStruct struct = new LogStruct();
			struct.tag = tag;
			struct.detail = "";

			struct.enterTime = System.currentTimeMillis();
			struct.leaveTime = 0.0;
			struct.duration = 0.0;

			mLogMap.put(tag, struct);
		}

		return true;
	}
	/*
	 * 应用关闭时调用
	 */
	public boolean logAppClose() {
		final String tag = "appHover";
		if (mLogMap.containsKey(tag) && mContext != null && mContext.get() != null) {
			LogStruct mStruct = mLogMap.get(tag);
			if (mStruct.leaveTime == 0.0 && mStruct.enterTime != 0.0) {
				mStruct.leaveTime = System.currentTimeMillis();
				mStruct.duration = Math.abs(mStruct.leaveTime - mStruct.enterTime);

				String mCurTime = formatter.format(new Date((long) mStruct.enterTime));
				String mEndTime = formatter.format(new Date((long) mStruct.leaveTime));
				String mDurationTime = getSecondsBetween(mEndTime, mCurTime);

				HashMap<String, String> logMsg = new HashMap<String, String>();
				// Uses different keys, log type and event name from page close, and sends no tag
				// or detail.
				logMsg.put("start_time", mCurTime);
				logMsg.put("end_time", mEndTime);
				logMsg.put("duration_time", mDurationTime);
				SkyServerLogger.submitAppLog(mContext.get(), null,
						SkyServerLogger.LOGTYPE.AppInfo, "Sirius_HoverTime", 0, logMsg,
						false);
				// 标记应用已关闭
				mStruct.enterTime = 0.0;
				return true;
			}
		}
		return false;
	}

	// 两个时间相差的秒数，解析失败时返回空串
	private String getSecondsBetween(String endTime, String startTime) {
		// With end "12:00:05" and start "12:00:00" it gives "5"; swapping the arguments gives "-5".
		long seconds = 0;
		String s = "";
		try {
			Date endDate = formatter.parse(endTime);
			Date startDate = formatter.parse(startTime);
			// Integer division truncates toward zero. If either parse fails, the method returns
			// the empty string set above.
			seconds = (endDate.getTime() - startDate.getTime()) / 1000;
			s = "" + seconds;
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Times are epoch milliseconds stored as double. 0.0 marks "not set": enterTime 0.0 means
	 * closed, and leaveTime 0.0 means not yet closed.
	 */
	private class LogStruct {
		public String tag = null;
		public String detail = null;
		public int position = 0;
		public double enterTime = 0.0;
		public double leaveTime = 0.0;
		public double duration = 0.0;
	}
}
