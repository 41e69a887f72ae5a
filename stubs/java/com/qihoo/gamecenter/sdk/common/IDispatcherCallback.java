/*
 * Stand-in for the 360 game SDK (sign-in and billing, not rebuilt here): the callback through
 * which an SDK screen hands back its answer.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
