/*
 * Callback through which a tapped comment's reply item is passed back.
 */
package com.gardadex.beidoucircle.interfaces;

import com.gardadex.beidoucircle.bean.RealDynamicReplyItem;

/**
 * 描述:回复评论
 */
public interface OnCommentListener {
    void replyPeople(RealDynamicReplyItem realDynamicReplyItem);
}
