/*
 * Bridges the native game engine and the Java side: the native methods push device info, run state
 * and login results into the engine, while the static Java methods are called from native code and
 * forward to DragonBall_Online.context, which its onCreate must have set first.
 */
package com.teldafen;

import android.util.Log;

import com.teldafen.lz.and360.Constant;
import com.teldafen.lz.and360.DragonBall_Online;

public class JNICommon {
	public native static int deviceInfo(int aid, String device,
			String systemVersion,String resolution,String deviceId,String channel,String innerVersion,String mac,String serialNumber,String version,String memory);
	public native static int stopRun();
	
	public native static int startRun();
	
	public native static int loginResult(int Alienid, String username, String qihuID, String sessionid);
	
	public native static int logoutResult();
	
    /**
     * The amount is passed as money*100, so money 6 becomes "600"; product name, app name and
     * notify address are fixed here.
     */
    public static void order(String Accesstoken,String qihuUserId,String rolename,String orderInfo,String Url,int money,int roleId){
    	Log.e("huayi", "qihuID==="+qihuUserId);
    	DragonBall_Online.context.doSdkPay(false, false,money*100+"",Accesstoken,
				qihuUserId,"钻石","热血龙珠",rolename,roleId+"",orderInfo,
				"http://203.0.113.10/p2p360/partner/360/fee/notify/DB");
    }
    
    public static void openWebUrl(String url){
    	DragonBall_Online.context.showWebView(url);
    }
    
    public static void logout(){
    	DragonBall_Online.context.SDKLoginOut();
    }
    
	public static void login(int firstLogin) {
		// Only a repeat call (firstLogin 0) while logged in logs out: clear the flag, tell native
		// code, then open the SDK logout screen; any other call opens login.
		if(Constant.logined&&firstLogin==0){
			Constant.logined=false;
			logoutResult();
			DragonBall_Online.context.SDKLoginOut();
		}else{
			DragonBall_Online.context.SDKLogin();
		}
	}
}
