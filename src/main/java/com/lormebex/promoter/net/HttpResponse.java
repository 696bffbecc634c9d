/*
 * An immutable answer body that only code in this package, such as ApiClient, can create.
 */
package com.lormebex.promoter.net;

/**
 * The text of a promoter server's answer.
 */
public final class HttpResponse {

	private final String body;

	HttpResponse(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}
}
