/*
 * Launches another app from a JSON description and remembers the built intent for reuse. doIt
 * throttles calls through a handler on the activity's main looper: the first call posts a message
 * delayed by 500 ms and proceeds, and any call arriving while that message is pending returns
 * false. doIt_inner builds an Intent from an action, from a package plus class, or from a
 * package's launch intent, and adds extras from a nested params object. It falls back to a nested
 * detailtarget command when no intent can be built or starting the intent throws. A successful
 * launch stores the intent keyed by the exact command string.
 */
package com.selsarix.homeshell.protocol;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.TypeReference;
import com.selsarix.homeshell.SelsarixHomeShellActivity;
import com.selsarix.homeshell.protocol.ActionProtocolCenter.ActionProtocol;
import com.selsarix.homeshell.protocol.ActionProtocolCenter.IActionProtocol;
import com.skyworth.framework.skysdk.util.SkyJSONUtil;

import java.util.HashMap;
import java.util.Map;

public class ProtocolStartApp extends ProtocolBase implements IActionProtocol {
	
	private AlleviateHandler alleviateStartHandler;
	private final static int MESSAGE_ALLEVIATE=0;
	public ProtocolStartApp(SelsarixHomeShellActivity  context) {
		super(context);
		
		if(wfActivity!=null&&wfActivity.get()!=null)
		{
			alleviateStartHandler = new AlleviateHandler(wfActivity.get().getMainLooper());
		}
	}
	
	@Override
	public ActionProtocol protocolName() {
		return ActionProtocol.STARTAPP;
	}

	@Override
	public boolean isLegal(String cmd_params) {
		// Cached command strings are accepted as they are; anything else must merely start with {
		// and end with }.
		return intentMap.containsKey(cmd_params)||(cmd_params != null && cmd_params.length() > 0 && cmd_params.startsWith("{") && cmd_params.endsWith("}"));
	}
	
	private Map<String,Intent> intentMap=new HashMap<String,Intent>();
	/**
	 * Parses the value under params as its own JSON object and adds each non-null value as a
	 * string extra; e.g. params {"id":5} adds the extra id="5".
	 */
	private void putExtraIntent(Intent intent, Map<String, Object> cmdparamMap, Map<String, String> trimKeyMap){
		if (trimKeyMap.containsKey("params")) {
			Object paramsObject = cmdparamMap.get(trimKeyMap.get("params"));
			if (paramsObject != null) {
				String paramstr = paramsObject.toString().trim();
				if (paramstr != null && paramstr.length() > 0) {
					
					HashMap<String, Object> paramMap = SkyJSONUtil.getInstance().parseObject(paramstr, new TypeReference<HashMap<String, Object>>(){});
					if (paramMap != null) {
						for (String paramkey : paramMap.keySet()) {
							if (paramMap.get(paramkey) != null) {
								intent.putExtra(paramkey, paramMap.get(paramkey).toString());
							}
						}
					}
				}
			}
		}		
	}
	
	@Override
	public boolean doIt(String cmd_params) {
		
		// hasMessages acts as the throttle flag: it stays true for 500 ms after a launch attempt,
		// until handleMessage clears it.
		if(!alleviateStartHandler.hasMessages(MESSAGE_ALLEVIATE)){
			Message alleviateMsg =new Message();
			alleviateMsg.what=MESSAGE_ALLEVIATE;
			alleviateStartHandler.sendMessageDelayed(alleviateMsg, 500);
			return doIt_inner(cmd_params);
		}
		
		return false;
		
		
	}
		
	private boolean doIt_inner(String cmd_params){
		boolean boolstartapp      = false;
		// A cache hit skips parsing and restarts the stored Intent object directly.
		if(intentMap.containsKey(cmd_params)){
			Intent mIntent = intentMap.get(cmd_params);
			try {
				if(wfActivity!=null&&wfActivity.get()!=null){
					
					wfActivity.get().startActivity_inner(mIntent);
					boolstartapp =true;
				}
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}else{
			if (cmd_params != null && cmd_params.length() > 0) {
				if (wfActivity!=null&&wfActivity.get()!=null) {
					Intent mIntent = null;
	
					HashMap<String, Object> cmdparamMap = SkyJSONUtil.getInstance().parseObject(cmd_params, new TypeReference<HashMap<String, Object>>(){});
					if (cmdparamMap != null) {
						// Maps each trimmed key to its original key, so a key written as " action
						// " still matches the lookups below, while the original key is used to
						// read the value.
						HashMap<String, String> keys = new HashMap<String, String>();
						for (String key : cmdparamMap.keySet()) {
							keys.put(key.trim(), key);
						}
						
						//1.判断是否有action项
						if (keys.containsKey("action")) {
							Object paramActionObject = cmdparamMap.get(keys.get("action"));						
							if (paramActionObject != null) {
								String actionStr =paramActionObject.toString().trim();						
								mIntent = new Intent();
								mIntent.setAction(actionStr);
								mIntent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
								putExtraIntent(mIntent, cmdparamMap, keys);
							}
							
						} else if (keys.containsKey("classname")) {
							Object paramClassObject = cmdparamMap.get(keys.get("classname"));
							// classname needs packagename too; if either value is null, no intent
							// is built.
							Object paramPkgObject = cmdparamMap.get(keys.get("packagename"));
							if (paramClassObject != null && paramPkgObject != null) {
								mIntent = new Intent();
								mIntent.setClassName(paramPkgObject.toString().trim(), paramClassObject.toString().trim());
								mIntent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
								
								putExtraIntent(mIntent, cmdparamMap, keys);
							}
						} else if (keys.containsKey("packagename")) {
							Object paramPkgObject = cmdparamMap.get(keys.get("packagename"));
							if (paramPkgObject != null) {
								PackageManager packageManager = wfActivity.get().getPackageManager();
								String packagename =paramPkgObject.toString().trim();									
								// getLaunchIntentForPackage gives null for packages without a
								// launcher entry, which leaves mIntent null for the detailtarget
								// fallback.
								mIntent = packageManager.getLaunchIntentForPackage(packagename);
								if (mIntent != null) {
									mIntent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
									putExtraIntent(mIntent, cmdparamMap, keys);
								}
							}
						}
						
						
                				
						boolean needParseDetail=false;
                    		//如果intent不为空则直接拉起应用
                    		if (mIntent != null) {
                    			try {
                				wfActivity.get().startActivity_inner(mIntent);  
                				
                				// The intent is cached only after startActivity_inner returns, so
                				// a failed launch is parsed again on the next call.
                				intentMap.put(cmd_params, mIntent);
                    				return true;
								
                    			} catch (Exception e) {
                    				//2.进入detailtarget
                    				if (keys.containsKey("detailtarget")) {
                    					e.printStackTrace();
                    					needParseDetail=true;
                    				}else{
                    					return false;
                    				}

                    			}		
														
                		}
                    		
                    		// Reached when no intent was built, or when starting it threw and
                    		// detailtarget exists.
                    		if(mIntent==null||needParseDetail){
                    			if (keys.containsKey("detailtarget")) {
									Object detailObject=cmdparamMap.get(keys.get("detailtarget"));
									if(detailObject!=null){
										String detailtargetstr = detailObject.toString().trim();
	                    					if (isLegal(detailtargetstr)) {
	                    						// The nested command recurses through doIt_inner,
	                    						// skipping the throttle, and must itself pass
	                    						// isLegal; on success its intent is cached under the
	                    						// nested string.
	                    						return doIt_inner(detailtargetstr);
	                    					}
									}
                    				
                    			}
                    		}
                    		

                	}
				}
			}
		}
		
		return boolstartapp;
	}
	
	private static class AlleviateHandler extends Handler {
		public AlleviateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_ALLEVIATE:
				// Nothing else happens on the message; its only role is to exist until it is
				// delivered.
				removeMessages(MESSAGE_ALLEVIATE);						
				break;
			default:
				break;
			}
		}

	};
	
}
