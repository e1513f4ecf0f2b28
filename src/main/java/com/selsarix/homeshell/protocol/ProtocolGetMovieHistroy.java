/*
 * Answers the GETMOVIEHISTORYLIST command by reading the activity's movie history list. The plain
 * doIt path returns false, so results come only through doItWithResult.
 */
package com.selsarix.homeshell.protocol;

import com.selsarix.homeshell.SelsarixHomeShellActivity;
import com.selsarix.homeshell.protocol.ActionProtocolCenter.ActionProtocol;
import com.selsarix.homeshell.protocol.ActionProtocolCenter.IActionProtocolEx;

import java.util.ArrayList;
import java.util.List;

public class ProtocolGetMovieHistroy extends ProtocolBase implements IActionProtocolEx {

	public ProtocolGetMovieHistroy(SelsarixHomeShellActivity context) {
		super(context);
	}

	@Override
	public ActionProtocol protocolName() {
		return ActionProtocol.GETMOVIEHISTORYLIST;
	}

	@Override
	public boolean isLegal(String cmd_params) {
		// Only checks for braces at both ends, so {} passes; the content is not otherwise used.
		if (cmd_params != null && cmd_params.length() > 0 && cmd_params.startsWith("{") && cmd_params.endsWith("}")) {  
			
			return true;
		}
		return false;
	}

	@Override
	public boolean doIt(String cmd_params) {
		return false;
	}

	@Override
	public ArrayList<String> doItWithResult(String cmd_params) {
		if(wfActivity!=null&&wfActivity.get()!=null)
		{
			List<String> mList = wfActivity.get().getMovieHistoryList();
			// A list is returned only when it has one or two entries; an empty, larger or null
			// list, or a collected activity, gives an empty list.
			if(mList!=null&&mList.size()>0&&mList.size()<3){
				return (ArrayList)mList;
			}
		}
		return new ArrayList<String>();
	}

}
