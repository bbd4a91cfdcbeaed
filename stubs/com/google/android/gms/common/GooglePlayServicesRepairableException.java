/*
 * Stand-in for Google Play services' exception thrown when the services need an update first.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
	/**
	 * The real one also carries a status code and an intent.
	 */
	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
