/*
 * Holds one reply on a post: the replier with profile fields, the person replied to, the text and
 * reply time, and an expand/collapse flag that starts false.
 */
package com.gardadex.beidoucircle.bean;

public class RealDynamicReplyItem {
	public class ByReplyer {
		public long id;
		public String name;
		public String nikename;
	}

	public class Replyer {
		public long id;
		public String name;
		public String headImg;
		public String nmHeadImg;
		public String province;
		public String company;
		public String city;
		public String position;
		public String nikename;

	}

	public ByReplyer byReplyer;
	public long id;
	public String content;
	public Replyer replyer;
	public String replyTime;

	// 展开，收起
	public boolean isLookAll = false;
}
