/*
 * Holds one topic: its author, text, image list and praise, share and reply counts. Unlike
 * RealDynamicItem, topicImgs has no initializer, so it is null until assigned.
 */
package com.gardadex.beidoucircle.bean;

import java.util.LinkedList;

public class RealDynamicTopicItem {
	public class User {
		public long id;
		public String headImg;
		public String nikename;
		public String name;
		public String company;
		public String position;
		public String province;
		public String city;
	}

	public class TopicImg {
		public long id;
		public String url;
	}

	public long id;
	public String createTime;
	public String content = "";
	public User user;

	public int praiseFlag;
	public int praiseAmount = 0;
	public int shareAmount = 0;
	public int replyAmount = 0;
	public LinkedList<TopicImg> topicImgs;
	// 展开，收起
	public boolean isLookAll = false;

}
