/*
 * Holds one notice: who acted (handler), its type and the topic it concerns. replyContent and
 * topicImg default to empty strings, and the other strings start null.
 */
package com.gardadex.beidoucircle.bean;

public class NoticeItem {
	public class Handler {
		public long id;
		public String headImg;
		public String name;
		public String nikename;
		public String nmHeadImg;
		public String company;
		public String position;
		public String province;
		public String city;

	}

	public Handler handler;
	public long id;
	public int type;
	public long topicId;
	public String replyContent = "";
	public String topicContent;
	public String topicImg = "";
	public String createTime;
}
