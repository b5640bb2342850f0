/*
 * Carries one request's outcome to a page: requestType says which request it answers, and the
 * mutable data map holds its results under string keys.
 */
package com.velrito.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of one request, as an action hands it to its page.
 */
public class Form {

	private final int requestType;
	private final Map<String, Object> data = new HashMap<String, Object>();

	public Form(int requestType) {
		this.requestType = requestType;
	}

	public int getRequestType() {
		return requestType;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
