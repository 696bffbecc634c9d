package com.lormebex.promoter.model;

/**
 * One reward level: count is the number of friends it needs, offset its marker's place along the
 * progress bar in pixels.
 */
public final class StatsInfo {
	public int first;
	public int count;
	public int offset;
}
