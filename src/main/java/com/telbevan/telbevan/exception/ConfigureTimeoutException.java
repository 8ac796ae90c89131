/*
 * Checked exception with a fixed message saying configuration timed out; its constructor takes no
 * arguments.
 */
package com.telbevan.telbevan.exception;

public final class ConfigureTimeoutException extends Exception {
	private static final long serialVersionUID = 7358028322497509051L;
	private static String message = "Configure timeout exception";

	public ConfigureTimeoutException() {
		super(message);
	}
}
