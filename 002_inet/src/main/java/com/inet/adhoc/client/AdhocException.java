/*
 * Exception that carries a user-facing message, a separate details text and an integer error code.
 * The stack-trace and string methods print the details text rather than a real stack trace.
 */
package com.inet.adhoc.client;

import com.inet.error.HasErrorCode;

import java.io.PrintStream;
import java.io.PrintWriter;

public class AdhocException extends Exception implements HasErrorCode {

	private final String message;

	private final String details;

	private final int errorCode;

	public AdhocException(String message, String details, int errorCode) {
		this.message = message;
		this.details = details;
		this.errorCode = errorCode;
	}

	@Override
	public String getMessage() {
		return message;
	}
	
	@Override
	public String getLocalizedMessage() {
		return message;
	}

	/**
	 * Writes only the details text in place of a stack trace. This variant ends with a line break;
	 * the stream and writer overloads do not add one.
	 */
	@Override
	public void printStackTrace() {
		System.err.println(details);
	}

	@Override
	public void printStackTrace(PrintStream s) {
		s.print(details);
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		s.print(details);
	}

	@Override
	public String toString() {
		return message + "\\n" + details;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}
}
