/*
 * Application subclass whose low-memory callback only passes through to the default
 * implementation.
 */
package com.selsarix.homeshell;

import android.app.Application;

public class HomeShellApplication extends Application{
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        
    }
}
