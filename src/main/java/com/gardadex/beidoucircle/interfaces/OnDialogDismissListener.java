/*
 * Callback that hands a dialog's single string result back to its caller.
 */
package com.gardadex.beidoucircle.interfaces;

/**
 * 描述:得到回调结果
 */
public interface OnDialogDismissListener {
    void returnResult(String result);
}
