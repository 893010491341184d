/*
 * Carries the IIMService reference that onBind hands out, so bound clients reach the service's
 * interface through getService.
 */
package com.dorridex.way.SoroushIman;

import android.os.Binder;

/**
 * A binder that allows full control over the IMService.
 */
public class IMServiceBinder extends Binder {

	/*	properties	*/
	private IIMService service = null;
		
	/*	methods	*/
	public IMServiceBinder(IIMService service) {
		super();
		this.service = service;
	}
	
	public IIMService getService() {
		return service;
	}
	
}
