/*
 * Starts the media player for one item described in JSON, caching the built player parameters per
 * command string. doIt first requires the activity and a network connection, and shows a toast
 * when there is no connection. A cached command replays its stored SkyMediaApiParam. A new command
 * is parsed into a SkyMediaItem whose fields and extra map are filled from recognised keys. The
 * item is then handed to SkyMediaApi.startApp as a one-item playlist starting at index 0 on the
 * main-page operate path.
 */
package com.selsarix.homeshell.protocol;

import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.selsarix.homeshell.SelsarixHomeShellActivity;
import com.selsarix.homeshell.protocol.ActionProtocolCenter.ActionProtocol;
import com.selsarix.homeshell.protocol.ActionProtocolCenter.IActionProtocol;
import com.skyworth.framework.skysdk.util.SkyJSONUtil;
import com.tianci.media.api.SkyMediaApi;
import com.tianci.media.api.SkyMediaApiParam;
import com.tianci.media.base.SkyMediaItem;
import com.tianci.media.base.SkyMediaItem.SkyMediaType;
import com.tianci.media.handler.SkyMediaOperatePathDefs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ProtocolStartPlayer extends ProtocolBase implements IActionProtocol {

	public final String LOG_TAG = "HOMEPAGESHELL";
	private Map<String,SkyMediaApiParam> 	mPlayerParamMap;
	
	public ProtocolStartPlayer(SelsarixHomeShellActivity context) {
		super(context);
		mPlayerParamMap = new HashMap<String,SkyMediaApiParam>();
	}


	@Override
	public ActionProtocol protocolName() {
		return ActionProtocol.STARTPLAYER;
	}
	
	@Override
	public boolean isLegal(String cmd_params) {
		// The id, url and type checks are plain substring tests over the whole string, so a key
		// such as url_type satisfies both the url and type tests.
		return mPlayerParamMap.containsKey(cmd_params)||(cmd_params != null && cmd_params.length() > 0 && cmd_params.startsWith("{") && cmd_params.endsWith("}") && cmd_params.contains("id")
				&& cmd_params.contains("url") && cmd_params.contains("type"));
	}

	@Override
	public boolean doIt(String cmd_params) {
		Log.v(LOG_TAG, "protocol_StartPlayer doIt  == ");
		
		boolean boolstartapp      = false;
		if (wfActivity != null && wfActivity.get() != null) 
		{
			if(!wfActivity.get().isNetConnected())
			{
				Log.v(LOG_TAG, "protocol_StartPlayer isNetConnected false  == ");
				wfActivity.get().showNetStateToast();
				
				return boolstartapp;
			}
			Log.v(LOG_TAG, "protocol_StartPlayer isNetConnected true  == ");
			
			// Cached commands bypass the checks below, since their params already passed them
			// once.
			if(mPlayerParamMap.containsKey(cmd_params)){				
				try {		
					SkyMediaApi.getInstance().setContext(wfActivity.get());
					SkyMediaApi.getInstance().startApp(mPlayerParamMap.get(cmd_params));
					boolstartapp = true;
				} catch (Exception e) {				
					e.printStackTrace();
				}
			}else{
				
				if (cmd_params != null && cmd_params.length() > 0) {
					HashMap<String, Object> cmdparamMap = SkyJSONUtil.getInstance().parseObject(cmd_params, new TypeReference<HashMap<String, Object>>(){});									

					if (cmdparamMap != null && cmdparamMap.size() > 0) {
						SkyMediaItem item = new SkyMediaItem();
						// Keys are matched exactly, without trimming; unrecognised keys are
						// ignored.
						for (String key : cmdparamMap.keySet()) {
							if ("extraInfo".equals(key)) {
								Map<String, String> extraInfo = new HashMap<String, String>();
								try {
									// If the conversion throws, extraInfo stays the empty map
									// created above, so no extras are added.
									extraInfo = getFieldValue(cmdparamMap.get(key));
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (extraInfo != null) {
									item.extra.putAll(extraInfo);
								}
							} else if ("name".equals(key)) {
								// String concatenation turns any value, numbers included, into
								// text; e.g. id 42 becomes "42".
								item.name = "" + cmdparamMap.get(key);
							} else if ("type".equals(key)) {
								String type = "" + cmdparamMap.get(key);
								// The first matching substring wins; e.g. "livemovie" becomes
								// MOVIE, and unrecognised text also defaults to MOVIE.
								if (type.contains("movie")) {
									item.type = SkyMediaType.MOVIE;
								} else if (type.contains("music")) {
									item.type = SkyMediaType.MUSIC;
								} else if (type.contains("picture")) {
									item.type = SkyMediaType.IMAGE;
								} else if (type.contains("live")) {
									item.type = SkyMediaType.LIVE;
								} else {
									item.type = SkyMediaType.MOVIE;
								}
							} else if ("url".equals(key)) {
								item.url = "" + cmdparamMap.get(key);
							} else if ("id".equals(key)) {
								item.id = "" + cmdparamMap.get(key);
							} else if ("needParse".equals(key)) {
								item.extra.put("needParse", "" + cmdparamMap.get(key));
							} else if ("content_providers".equals(key)) {
								item.extra.put("content_providers", "" + cmdparamMap.get("content_providers"));
							} else if ("url_type".equals(key)) {
								item.extra.put("url_type", "" + cmdparamMap.get("url_type"));
							} else if ("child_id".equals(key)) {
								item.extra.put("child_id", "" + cmdparamMap.get("child_id"));
							}
						}
						
						// At least one of id or url must be non-empty to start playback.
						if ((item.id != null && !item.id.equals("")) || (item.url != null && !item.url.equals(""))) {
							SkyMediaItem[] items = { item };

							SkyMediaApi.getInstance().setContext(wfActivity.get());
							// Playback also requires the item's type to differ from NULL.
							if (items != null && items.length > 0 && items[0].type != SkyMediaItem.SkyMediaType.NULL) {
								SkyMediaApiParam param = new SkyMediaApiParam();
								param.setPlayList(items, 0);
								param.setOperatePath(SkyMediaOperatePathDefs.SkyMediaOperatePathEnum.MAINPAGE);

								try {
									SkyMediaApi.getInstance().startApp(param);
									// The params are stored only after startApp returns without
									// throwing, so a failed start is parsed again next time.
									mPlayerParamMap.put(cmd_params,param);
									return true;

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					}
				}
			
			}
			
			

		}
		
		return boolstartapp;
		
	}

	/**
	 * Converts extraInfo to string pairs. A Map's entries are stringified, with null values stored
	 * as empty strings. Any other object has each declared field read through a getter named get
	 * plus the capitalised field name, e.g. field title through getTitle().
	 */
	private  static  Map<String,String> getFieldValue(Object obj) throws Exception{
        
		Map<String,String> mapValue=new HashMap<String, String>();
		if(obj instanceof Map){
			for(Map.Entry<?,?> entry:((Map<?,?>)obj).entrySet()){
				mapValue.put(String.valueOf(entry.getKey()), entry.getValue()!=null?entry.getValue().toString():"");
			}
			return mapValue;
		}
		
		Class<?> cls=obj.getClass();

		Field[] fields=cls.getDeclaredFields();
		
		for(Field field:fields){
	        String name = field.getName();  
	        
	        String strGet = "get"  
	 			   + name.substring(0, 1).toUpperCase()  
	 			   + name.substring(1, name.length());  
	        // getDeclaredMethod throws when a field has no such getter, which ends the conversion
	        // with an exception that the caller catches.
	        Method methodGet = cls.getDeclaredMethod(strGet); 
	        Object object = methodGet.invoke(obj);
	        mapValue.put(name, object!=null?object.toString():"");

		}
		return  mapValue;
	}
	

}
