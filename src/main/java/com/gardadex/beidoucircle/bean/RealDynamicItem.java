/*
 * Models one dynamic post: its author, text, images, praise, share and reply counts, the latest
 * praises and replies, and two view-state flags. The nested types are inner classes, so each
 * instance belongs to an enclosing RealDynamicItem. All three lists start empty rather than null.
 */
package com.gardadex.beidoucircle.bean;

import java.util.LinkedList;

public class RealDynamicItem {
	/**
	 * 用户
	 */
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

	/**
	 * 最热评论
	 */
	public class LastReplies {
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((byReplyer == null) ? 0 : byReplyer.hashCode());
			result = prime * result + ((content == null) ? 0 : content.hashCode());
			// Folds the 64-bit id into an int by XOR of its high and low halves; an id of 5
			// contributes 5.
			result = prime * result + (int) (id ^ (id >>> 32));
			result = prime * result
					+ ((replyer == null) ? 0 : replyer.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LastReplies other = (LastReplies) obj;
			// ByReplyer and Replyer do not override equals, so these fields compare by reference:
			// two replies whose replyers were built separately with identical values are unequal.
			if (byReplyer == null) {
				if (other.byReplyer != null)
					return false;
			} else if (!byReplyer.equals(other.byReplyer))
				return false;
			if (content == null) {
				if (other.content != null)
					return false;
			} else if (!content.equals(other.content))
				return false;
			if (id != other.id)
				return false;
			if (replyer == null) {
				if (other.replyer != null)
					return false;
			} else if (!replyer.equals(other.replyer))
				return false;
			return true;
		}

		public class ByReplyer {
			public long id;
			public String name;
		}

		public class Replyer {
			public long id;
			public String name;
		}

		public long id;
		public Replyer replyer;
		public ByReplyer byReplyer;
		public String content;
	}

	/**
	 * 最热点赞用户
	 */
	public class LastPraise {
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// With id 5 and a null name, result becomes 31*1+5 = 36, then 31*36+0 = 1116.
			result = prime * result + (int) (id ^ (id >>> 32));
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LastPraise other = (LastPraise) obj;
			if (id != other.id)
				return false;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			return true;
		}

		public long id;
		public String name;
	}

	/**
	 * 动贴图片
	 */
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
	/**
	 * Initialized to empty lists, so callers can iterate without a null check unless a list is
	 * replaced.
	 */
	public LinkedList<TopicImg> topicImgs = new LinkedList<TopicImg>();
	public LinkedList<LastPraise> lastPraises = new LinkedList<LastPraise>();
	public LinkedList<LastReplies> lastReplies = new LinkedList<LastReplies>();

	// 展开，收起
	public boolean isLookAll = false;
	// 赞 评论数标记
	public boolean isLookLikeNumber = false;
}
