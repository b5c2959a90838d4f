/*
 * Callback fired when the publisher deletes a comment; it carries no data.
 */
package com.gardadex.beidoucircle.interfaces;

/**
 * 描述:删除评论（发布者）
 */
public interface OnDeleteCommentListener {
    void onDelete();
}
