/*
 * Turns a JSON command string into a cmd name and its cmd_param payload, and checks that both are
 * present and non-empty.
 */
package com.selsarix.homeshell.protocol;

import com.skyworth.framework.skysdk.util.SkyJSONUtil;

public class ActionParams {
	public String cmd;
	public String cmd_param;

	/**
	 * Returns null, rather than throwing, when parsing fails.
	 */
	public static ActionParams fromJsonString(String jsonstr) {
		ActionParams actionparams=null;
		try {
			actionparams =SkyJSONUtil.getInstance().parseObject(jsonstr, ActionParams.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return actionparams;
	}
	
	public static boolean isValidate(ActionParams actionparam){
		if(actionparam==null||actionparam.cmd==null||actionparam.cmd_param==null
				||actionparam.cmd.length()<=0||actionparam.cmd_param.length()<=0){
			return false;
		}
		return true;
	}

}
