/*
 * Carries a single int code in a public mutable field that stays zero until it is set.
 */
package com.lormebex.promoter.model;

public final class CodeInfo {
	public int code;
}
