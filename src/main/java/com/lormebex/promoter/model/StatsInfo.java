package com.lormebex.promoter.model;

/**
 * Three integer counters, distinguished only by position: first, second, third.
 */
public final class StatsInfo {
	public int first;
	public int second;
	public int third;
}
