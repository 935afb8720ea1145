/*
 * Holds a Context for the logic classes, set directly or through setContext.
 */
package com.bribefen.adstir.logic;

import android.content.Context;

public abstract class Base {

	protected Context context;
	
	public void setContext(Context c){
		context = c;
	}
	
}
