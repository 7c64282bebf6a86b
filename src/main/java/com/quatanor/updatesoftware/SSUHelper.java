/*
 * Application subclass holding one process-wide static counter, starting at zero.
 */
package com.quatanor.updatesoftware;

import android.app.Application;

public class SSUHelper extends Application {
	
	public static int counter=0;
	
}
