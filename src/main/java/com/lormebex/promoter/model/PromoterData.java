package com.lormebex.promoter.model;

import java.util.List;

/**
 * Plain holder with public fields; both lists are raw, untyped.
 */
public final class PromoterData {
	public String title;
	public String imageUrl;
	public int type;
	public String content;
	public List<StatsInfo> rewards;
	public String linkUrl;
	public List records;
	public int startTime;
	public int endTime;
	public int total;
	public int shown;
	public int clicked;
	public int confirmCodeStatus;
}
