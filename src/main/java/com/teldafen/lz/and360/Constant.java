/*
 * Shared static state for the SDK code: fixed bundle keys and pay values, plus the mutable login
 * flag, authorization code and quit activity.
 */
package com.teldafen.lz.and360;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Constant
{

	public static final String TOKEN_INFO = "token_info";
	public static final String QIHOO_USER_INFO = "qihoo_user_info";

	public static final String IS_LANDSCAPE = "is_landscape";
	public static final String DEMO_PAY_PRODUCT_ID = "100";
	public static final String DEMO_PAY_EXCHANGE_RATE = "10";

	protected final static String RESPONSE_TYPE_CODE = "code";
	
	/**
	 * Set by DragonBall_Online.Exit; the quit flow uses it as its Context and finishes it.
	 */
	public static Cocos2dxActivity index = null;
	/**
	 * Set true when a login callback yields a code; JNICommon.login clears it.
	 */
	public static boolean logined = false;
	public static String authorizationCode=null;
}
