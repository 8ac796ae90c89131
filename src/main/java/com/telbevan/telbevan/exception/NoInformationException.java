/*
 * Fixed-message checked exception. The probe threads report it after 6000 ms without replies or
 * after three send failures.
 */
package com.telbevan.telbevan.exception;

public final class NoInformationException extends Exception {
	private static final long serialVersionUID = -1854230288200786553L;
	private static String message = "No information was received within 6 seconds";

	public NoInformationException() {
		super(message);
	}
}
