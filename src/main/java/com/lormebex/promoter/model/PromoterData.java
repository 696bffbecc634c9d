/*
 * Groups page text, expand counts, reward levels as StatsInfo, an untyped records list and int
 * status flags in public fields, with no checks or defaults beyond Java's own.
 */
package com.lormebex.promoter.model;

import java.util.List;

/**
 * One page_info answer, in public fields.
 */
public final class PromoterData {
	public String title;
	public String pageTop;
	public int expandCount;
	public String pageLeft;
	public List<StatsInfo> rewards;
	public String pageDown;
	public List records;
	public int isHadReward;
	public int maxExpandCount;
	public int total;
	public int shown;
	public int isToExpandReward;
	public int confirmCodeStatus;
}
