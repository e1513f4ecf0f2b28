/*
 * Resumes playback of a history entry. After confirming the activity and the network connection,
 * the whole command string is parsed as a SkyMediaItem and passed to SkyMediaApi.playHomeHistory.
 * Unlike the start-player handler, it caches nothing, so every call parses the command anew.
 */
package com.selsarix.homeshell.protocol;

import android.util.Log;

import com.selsarix.homeshell.SelsarixHomeShellActivity;
import com.selsarix.homeshell.protocol.ActionProtocolCenter.ActionProtocol;
import com.selsarix.homeshell.protocol.ActionProtocolCenter.IActionProtocol;
import com.skyworth.framework.skysdk.util.SkyJSONUtil;
import com.tianci.media.api.SkyMediaApi;
import com.tianci.media.base.SkyMediaItem;

public class ProtocolStartPlayerFromHistory	extends ProtocolBase	implements IActionProtocol	
{
	public final String LOG_TAG = "HOMEPAGESHELL";
	
	public ProtocolStartPlayerFromHistory(SelsarixHomeShellActivity  context) 
	{
		super(context);
	}
	
	@Override
	public ActionProtocol protocolName() 
	{
		return ActionProtocol.STARTPLAYERFROMHISTORY;
	}
	@Override
	public boolean isLegal(String cmd_params) 
	{
		// Uses the same substring checks as the start-player handler but has no cache, so only
		// brace-wrapped strings containing id, url and type pass.
		return (cmd_params != null && cmd_params.length() > 0 && cmd_params.startsWith("{") && cmd_params.endsWith("}") && cmd_params.contains("id")
				&& cmd_params.contains("url") && cmd_params.contains("type"));
	}
	@Override
	public boolean doIt(String cmd_params)
	{
		Log.v(LOG_TAG, "protocol_StartPlayer doIt  == ");
		if (wfActivity == null)
		{
			return false;
		}
		if (wfActivity.get() == null)
		{
			return false;
		}
		if(!wfActivity.get().isNetConnected())
		{
			Log.v(LOG_TAG, "protocol_StartPlayerFromHistory isNetConnected false  == ");
			wfActivity.get().showNetStateToast();
			
			return false;
		}
		Log.v(LOG_TAG, "protocol_StartPlayerFromHistory isNetConnected true  == ");
		if (cmd_params != null && cmd_params.length() > 0) 
		{			
				SkyMediaApi.getInstance().setContext(wfActivity.get());
				// A parse or playback exception yields false; true only means playHomeHistory
				// returned without throwing.
				try 
				{		
					SkyMediaItem info = SkyJSONUtil.getInstance().parseObject(cmd_params, SkyMediaItem.class);
					SkyMediaApi.getInstance().playHomeHistory(info);
					return true;
				} 
				catch (Exception e) 
				{				
					e.printStackTrace();
				}			
		}
		
		return false;
	}
}
