/*
 * Lets a client in the same process reach the service object directly through the binder.
 */
package com.obtetix.do3aa.khatm.alquran;

import android.app.Service;
import android.os.Binder;

// ----------------------------------------------------------------------
// LocalBinder
// ----------------------------------------------------------------------

/**
 * The binder of the app's bound services, for clients in the same process: it hands over the
 * service itself.
 */
public class LocalBinder extends Binder {

	private final Service service;

	public LocalBinder(Service service) {
		this.service = service;
	}

	/**
	 * Callers cast the result to the concrete service type they bound to.
	 */
	public Service getService() {
		return service;
	}
}
