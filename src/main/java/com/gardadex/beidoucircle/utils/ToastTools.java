/*
 * Turns a server result code, or the local failure code 5555, into a user-facing message and shows
 * it as a toast through UIHelper.
 */
package com.gardadex.beidoucircle.utils;

import android.content.Context;

import com.gardadex.beidoucircle.UIHelper;

/**
 * [接口返回码的提示] 服务器返回的每个错误码（与 stubserver.ResultCodes 一致）和 5555（请求失败）
 */
public class ToastTools {

	/**
	 * Codes without a case still produce a message that includes the number, e.g. 1020 shows it in
	 * parentheses.
	 */
	public static void showToast(Context context, int code) {
		String msg;
		switch (code) {
		case 1001:
			msg = "请求参数有误";
			break;
		case 1002:
			msg = "登录已失效，请重新登录";
			break;
		case 1003:
			msg = "手机号格式不正确";
			break;
		case 1004:
			msg = "该号码已经注册过，请登录";
			break;
		case 1005:
			msg = "该号码还没有注册";
			break;
		case 1006:
			msg = "验证码错误";
			break;
		case 1007:
			msg = "密码错误";
			break;
		case 1008:
			msg = "原密码错误";
			break;
		case 1009:
			msg = "该用户不存在";
			break;
		case 1010:
			msg = "该话题不存在或已删除";
			break;
		case 1011:
			msg = "该评论不存在或已删除";
			break;
		case 1012:
			msg = "只能删除自己发布的内容";
			break;
		case 1013:
			msg = "已经赞过了";
			break;
		case 1014:
			msg = "还没有赞过";
			break;
		case 1015:
			msg = "内容不能为空";
			break;
		case 1016:
			msg = "图片无效，请重新选择";
			break;
		case 1099:
			msg = "服务器异常，请稍后再试";
			break;
		// Callers pass 5555 on transport failures and on responses they cannot parse.
		case 5555:
			msg = "请求失败，请检查网络";
			break;
		default:
			msg = "请求出错（" + code + "）";
			break;
		}
		UIHelper.showToast(context, msg);
	}
}
