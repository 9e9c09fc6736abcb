/*
 * Static logging helper that joins its string arguments and writes them under one fixed tag. Debug
 * output is written only when the flag set at setup is on. Error output is written every time.
 */
package com.mitalio.usersystem;

import android.util.Log;

public class ULog {

	private static boolean _isDebugMode = false;
	static void setDebugMode(boolean debug){
		_isDebugMode = debug;
	}
	public static boolean isDebugMode(){
		return _isDebugMode;
	}

    public static void d(String ...arg){
        if(_isDebugMode){
           StringBuilder sb = new StringBuilder();
           for(String s : arg){
               sb.append(s);
           }
           Log.d("MITALIO_LOG",sb.toString());
       }
    }

    public static void e(String ...arg){
        StringBuilder sb = new StringBuilder();
        for(String s : arg){
            sb.append(s);
        }
        Log.e("MITALIO_LOG",sb.toString());
    }
}
