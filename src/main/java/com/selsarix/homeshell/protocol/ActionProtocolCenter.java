/*
 * Dispatches JSON command strings to registered protocol handlers. Parsing yields an ActionParams
 * whose cmd is matched, after trimming, against an exact enum constant name. The matching handler
 * must accept cmd_param through isLegal, and only then is doIt or doItWithResult run with
 * cmd_param. One shared instance is kept, and it is rebuilt whenever a different activity is
 * passed or the held activity has been collected.
 */
package com.selsarix.homeshell.protocol;

import com.selsarix.homeshell.SelsarixHomeShellActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActionProtocolCenter {

	private Map<ActionProtocol, IActionProtocol> _protocols = new HashMap<ActionProtocol, IActionProtocol>();
	private static ActionProtocolCenter _protocolCenter =null;
	private WeakReference<SelsarixHomeShellActivity> _activity;

	private ActionProtocolCenter(SelsarixHomeShellActivity activity) {
		_activity = new WeakReference<SelsarixHomeShellActivity>(activity);
		// Only four enum constants get handlers; commands such as SEARCH parse correctly but find
		// no entry, so they yield false.
		add(new ProtocolStartApp(activity));
		add(new ProtocolStartPlayer(activity));

		add(new ProtocolGetMovieHistroy(activity));
		add(new ProtocolStartPlayerFromHistory(activity));

	}
	
	private void add(IActionProtocol protocol) {
		_protocols.put(protocol.protocolName(), protocol);
	}

	public static ActionProtocolCenter getInstance(SelsarixHomeShellActivity activity) {
		// Rebuilding creates new handlers, which drops every handler's cached intents and player
		// params.
		if(_protocolCenter==null||_protocolCenter._activity.get()!=activity){
			_protocolCenter = new ActionProtocolCenter(activity);
		}
		return _protocolCenter;
	}
	
	public boolean doIt(String protocol) {
		ActionParams actionparams = ActionParams.fromJsonString(protocol);
		IActionProtocol iProtocol = getActionProtocol(actionparams);
		return iProtocol!=null?iProtocol.doIt(actionparams.cmd_param):false;
	}
	
	private IActionProtocol getActionProtocol(ActionParams actionparams) {
		if (actionparams != null&&actionparams.cmd!=null) {
			try {
				// Unknown names make valueOf throw IllegalArgumentException, which is caught
				// below, so the lookup returns null.
				ActionProtocol action = Enum.valueOf(ActionProtocol.class,actionparams.cmd.trim());
				if (_protocols.containsKey(action)) {

					IActionProtocol protocol = _protocols.get(action);
					if (protocol.isLegal(actionparams.cmd_param)) {
						return protocol;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public ArrayList<String> doItWithResult(String protocol) {
		ActionParams actionparams = ActionParams.fromJsonString(protocol);
		IActionProtocol iProtocol = getActionProtocol(actionparams);
		// Handlers without result support, or a failed lookup, give an empty list instead of null.
		return iProtocol instanceof IActionProtocolEx?((IActionProtocolEx)iProtocol).doItWithResult(actionparams.cmd_param):new ArrayList<String>();	
	}

	public static enum ActionProtocol{
		FOUL, STARTAPP, STARTPLAYER, SEARCH, ACCOUNT, MESSAGE, LOCALMEDIA,HISTORY,FAVOURITE,NETSETTING,LISTSOURCES
				,TVSETTING,QRCODE,SYSTEMUPGRADE,WEBVIEW,GETMOVIEHISTORYLIST,STARTPLAYERFROMHISTORY
				;
	}
		
	public static interface IActionProtocol{
		boolean doIt(String cmd_params);
		boolean isLegal(String cmd_params);
		ActionProtocol protocolName();
	}
	
	public static interface IActionProtocolEx extends IActionProtocol{
		ArrayList<String> doItWithResult(String cmd_params);
	}
}
