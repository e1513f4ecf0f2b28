/*
 * Gives protocol handlers a weak reference to the shell activity; callers check get() for null
 * before using it.
 */
package com.selsarix.homeshell.protocol;

import com.selsarix.homeshell.SelsarixHomeShellActivity;

import java.lang.ref.WeakReference;

public class ProtocolBase {
	
	protected WeakReference<SelsarixHomeShellActivity> wfActivity;
	
	public ProtocolBase(SelsarixHomeShellActivity  context){
		wfActivity = new WeakReference<SelsarixHomeShellActivity>(context);
	}

}
