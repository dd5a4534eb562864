package com.tcs.mcspring.errorHandler;

import java.util.Arrays;
import java.util.List;

/**
 * The body every handler of CustomResponseEntityExceptionHandler returns. Jackson renders it as
 * {"errors":[...]}, the messages in the order they were given.
 */
public class ErrorMessage {

	private List<String> errors;

	public ErrorMessage(List<String> errors) {
		this.errors = errors;
	}

	public ErrorMessage(String... errors) {
		this(Arrays.asList(errors));
	}

	public List<String> getErrors() {
		return errors;
	}
}
