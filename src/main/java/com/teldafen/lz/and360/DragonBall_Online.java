/*
 * Hosts the cocos2d-x GL view and wraps a login and pay SDK for the native engine. onCreate checks
 * GL support and network, sends device details to native code through JNICommon.deviceInfo, and
 * installs a screen listener that pauses and resumes the native run loop. Each SDK action builds
 * an Intent for ContainerActivity whose bundle carries a function_code, then launches it through
 * Matrix, and the result arrives as JSON in an IDispatcherCallback. The static context field is
 * the handle JNICommon forwards to, and Constant holds the login flag, authorization code and quit
 * activity shared with it.
 */
package com.teldafen.lz.and360;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldafen.JNICommon;
import com.teldafen.QihooPayInfo;
import com.teldafen.ScreenListener;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DragonBall_Online extends Cocos2dxActivity {
	/**
	 * Created in onCreate only when a network is present, so it can stay null; onStop checks for
	 * null before unregistering.
	 */
	private ScreenListener listener;
	private ScreenListener.ScreenStateListener stateListener;
	private String channel;
	static {
		// Loaded in the static initializer so the native library is present before any JNICommon
		// native method is called.
		System.loadLibrary("cocos2dcpp");
	}

	/**
	 * Set in onCreate only when the GL check passes; every static JNICommon forwarder dereferences
	 * it.
	 */
	public static DragonBall_Online context=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without OpenGL ES 2.0 the activity skips all of the setup below and leaves context null.
		if(isRunEnable(this)){
			context=this;
			// With no connected network, device info is never reported and no screen listener is
			// installed.
			if(isHasNetwork(this)){
				// Initialises the SDK ahead of the later login, pay and quit calls through Matrix;
				// the init result is ignored.
				Matrix.init(this, false, new IDispatcherCallback() {
					public void onFinished(String data) {
					}
				});
				String deviceModel=Build.DEVICE+" "+Build.MODEL;
				String os = "Android "+ android.os.Build.VERSION.RELEASE;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Width then height joined by "*", e.g. "720*1280".
				String resolution=dm.widthPixels+"*"+dm.heightPixels;
				TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
				// Prefixed with "A", so an ID of 123 is sent as "A123".
				String deviceId="A"+tm.getDeviceId();
				String channel=getResources().getString(R.string.channel);
				String version="1.0";
				try {
					// If the package lookup throws, the version keeps its "1.0" default.
					version=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				String mac=getMac();
				String serialNumber=getSerialNumber();
				String InnerVersion = getResources().getString(R.string.InnerVersion);
				String memory=getTotalMemory()+"";
				// The first argument is always 1 from this caller; the strings must stay in the
				// native signature's order, or the engine receives them in the wrong slots.
				JNICommon.deviceInfo(1, deviceModel,os,resolution,deviceId,channel,InnerVersion,mac,serialNumber,version,memory);
				setChannel(channel);
				listener = new ScreenListener(this);   
			    
			    stateListener = new ScreenListener.ScreenStateListener() { // 启动屏幕监听
			  
			      public void onScreenOn() {
			      }
			  
			      public void onScreenOff() {
			          // Screen off pauses the native loop; onScreenOn does nothing, so startRun
			          // only runs on onUserPresent.
			          JNICommon.stopRun();
			      }
			  
			      public void onUserPresent() {
			    	  JNICommon.startRun();
			      }
			  };
			 
			listener.begin(stateListener); // 这里的stateListener就是你在onCreate中的内部类定义的一个接口实现类的对象
			}
		}
	}
	
	//获取设备SN码的方法
	public String  getSerialNumber() {
	 // Calls the hidden android.os.SystemProperties.get by reflection (invoke's receiver is
	 // ignored for a static method); any failure is printed and null is returned.
	 String serialNumber = null;
	 try {
	  Class<?> c = Class.forName("android.os.SystemProperties");
	  Method get = c.getMethod("get", String.class);
	  serialNumber = (String) get.invoke(c, "ro.serialno");

	 } catch (Exception e) {
	  e.printStackTrace();
	 }

	 return serialNumber;
	}
	  public String getMac()  
	    {   
	            // Returns the MAC string from the current Wi-Fi connection info.
	            WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	            return wm.getConnectionInfo().getMacAddress();
	         
	    }

	/** The engine's GL view needs OpenGL ES 2.0. */
	public static boolean isRunEnable(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion keeps the major version in the high 16 bits and the minor in the low 16,
		// so ES 2.0 is 0x20000 and ES 3.1 (0x30001) also passes.
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	public static boolean isHasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Null means no active network; a network that exists but is not connected also gives
		// false.
		return info != null && info.isConnected();
	}

	/**
	 * Total device RAM in bytes, from ActivityManager.MemoryInfo.totalMem.
	 */
	public long getTotalMemory() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info.totalMem;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/** Shows the page in a dialog over the game; back closes it. Called from the GL thread. */
	public void showWebView(final String url) {
		// Views must be built on the UI thread, so the work is posted there.
		runOnUiThread(new Runnable() {
			public void run() {
				WebView webView = new WebView(DragonBall_Online.this);
				// A plain WebViewClient keeps link navigation inside this WebView rather than
				// handing URLs to another app.
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(url);
				Dialog dialog = new Dialog(DragonBall_Online.this, android.R.style.Theme_NoTitleBar_Fullscreen);
				dialog.setContentView(webView);
				dialog.show();
			}
		});
	}

	  
	/**
	 * Scans running processes for one named like this package with foreground importance; a null
	 * process list or no match gives false.
	 */
	public boolean isAppOnForeground() {  
		  
		    // Returns a list of application processes that are running on the  
		    // device  
		    
		    ActivityManager activityManager = (ActivityManager) getApplicationContext()  
		            .getSystemService(Context.ACTIVITY_SERVICE);  
		    String packageName = getApplicationContext().getPackageName();  
		  
		    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager  
		            .getRunningAppProcesses();  
		    if (appProcesses == null)  
		        return false;  
		    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
		        // The name of the process that this object is associated with.  
		        if (appProcess.processName.equals(packageName)  
		                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
		            return true;  
		        }  
		    }  
		    return false;  
		}  
	  
	  
	    @Override  
	    protected void onStop() {  
	        super.onStop();  
	        // do stuff when the activity is no longer visible  
	        if (!isAppOnForeground() && listener != null){  
	            // app moved to background  
	            listener.unregisterListener();  // 停止屏幕监听
	        }  

	    }

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// RGB 5-6-5 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
    public void Destroy(){
		// Releases the SDK; the quit callback calls it just before ending the process.
		Matrix.destroy(this);
	}
	/**自定义用户退出回调*/
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			try {
				JSONObject json = new JSONObject(data);
				// A missing "which" key maps to -1; -1 and 0 leave the game running, and any other
				// value tears everything down.
				int which = json.optInt("which", -1);
				switch (which) {
				case -1:
					break;
				case 0:
					break;
				default:
					// Teardown order: stop screen events so stopRun and startRun no longer fire,
					// stop the renderer, finish the activity saved by Exit, release the SDK, then
					// end the process.
					listener.unregisterListener();
					listener = null;
					stateListener = null;
					Cocos2dxRenderer.Exit();
					Constant.index.finish();
					DragonBall_Online.this.Destroy();
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void Exit(Cocos2dxActivity activity) {
		// Stored before doSdkQuit because getQuitIntent and doSdkQuit use Constant.index as their
		// Context, and the quit callback finishes it.
		Constant.index=activity;
		doSdkQuit(false);
	}

	//游戏内需要实名注册的回调
	private IDispatcherCallback mRealNameRegisterCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			
		}
	};

	public IDispatcherCallback mPayCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			// Logs the raw result; a missing error_code makes getInt throw JSONException, which is
			// caught and printed.
			Log.e("huayi", "mPayCallback, data is " + data);
			try {
				JSONObject json = new JSONObject(data);
				int error_code = json.getInt("error_code");
				switch (error_code) {
				case 0:
					break;
				case 4009101:
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**自定义登陆回调*/
	public IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.e("huayi", "mLoginCallback received");
			// This callback serves both SDKLogin and SDKLoginOut, so a code returned after the
			// logout screen also marks the user logged in again.
			Constant.authorizationCode = parseAuthorizationCode(data);
			if(Constant.authorizationCode != null)
			{
				Log.e("huayi", "authorization code received");
				//配置登出监听
				doSdkSettings(false);
				// Only when a code was parsed: open the SDK settings, pass the code to native code
				// as the third loginResult argument with the other strings empty, then set the
				// flag that JNICommon.login checks.
				JNICommon.loginResult(0, "", Constant.authorizationCode, "");
				Constant.logined=true;
			}
		}
	};
	protected void doSdkSettings(boolean isLandScape) {
		Intent intent = getSettingIntent(isLandScape);
		// Runs the settings intent (function_code 20) through Matrix.execute and ignores its
		// result.
		Matrix.execute(this, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {	
			}
		});
	}
	private Intent getSettingIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 20);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	protected void doSdkQuit(boolean isLandScape) {
		Intent intent = getQuitIntent(isLandScape);
		Matrix.invokeActivity(Constant.index, intent, mQuitCallback);
	}
	private Intent getQuitIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 9);
		Intent intent = new Intent(Constant.index, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	protected void doSdkAntiAddictionQuery(String qihooUserId, String accessToken) {
		Intent intent = getAntiAddictionIntent(qihooUserId, accessToken);
		Matrix.execute(this, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				Log.d("demo,anti-addiction query result = ", data);
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject resultJson = new JSONObject(data);
						// Only error_code 0 reads content.ret[0].status; a missing key or empty
						// array throws JSONException, which is caught and printed, and empty data
						// skips parsing.
						int resultNo = resultJson.getInt("error_code");
						if (resultNo == 0) {
							JSONObject content = resultJson.getJSONObject("content");
							JSONArray array = content.getJSONArray("ret");
							JSONObject resultArray = array.getJSONObject(0);
							resultArray.getInt("status");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private Intent getAntiAddictionIntent(String qihooUserId, String accessToken) {
		Bundle bundle = new Bundle();
		bundle.putString("access_token", accessToken);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 11);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	private Intent getRealNameRegisterIntent(boolean isLandScape, boolean isBgTransAlucent, String qihooUserId) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransAlucent);
		bundle.putString("qihoo_user_id", qihooUserId);
		bundle.putInt("function_code", 10);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	protected void doSdkRealNameRegister(boolean isLandScape, boolean isBgTransAlucent, String qihooUserId) {
		Intent intent = getRealNameRegisterIntent(isLandScape, isBgTransAlucent, qihooUserId);
		// The result goes to mRealNameRegisterCallback, whose handler takes no action.
		Matrix.invokeActivity(this, intent, mRealNameRegisterCallback);
	}
	public void doSdkPay(boolean isLandScape, boolean isBgTransparent, String moneyAmount, String accessToken, 
			String qihooUserId, String productName,String app_name,String user_name,String roleId,String orderId,String Url) {
		Log.e("huayi", "获取到得Url:"+Url);
		Intent intent = getPayIntent(isLandScape, moneyAmount,
				accessToken, qihooUserId, productName,app_name,user_name,roleId,orderId,Url);
		// function_code and login_bg_transparent are added after getPayIntent has copied its
		// bundle in, so they sit beside those extras on the same intent.
		intent.putExtra("function_code", 2);
		intent.putExtra("login_bg_transparent", isBgTransparent);
		Matrix.invokeActivity(this, intent, mPayCallback);
	}
	
	public Intent getPayIntent(boolean isLandScape, String moneyAmount, String accessToken, String qihooUserId, String productName,String app_name,String user_name,String roleId,String orderId,String Url) {
		Bundle bundle = new Bundle();
		QihooPayInfo qihooPayInfo = setQihooPay(moneyAmount, accessToken, qihooUserId, productName,app_name,user_name,roleId,orderId,Url);
		bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putString("access_token", qihooPayInfo.getAccessToken());
        // qihoo_user_id comes from the parameter, not the pay info; the rate and product ID come
        // from Constant's fixed values, and roleId is sent as app_user_id.
        bundle.putString("qihoo_user_id", qihooUserId);
        bundle.putString("amount", qihooPayInfo.getMoneyAmount());
        bundle.putString("rate", qihooPayInfo.getExchangeRate());
        bundle.putString("product_name", qihooPayInfo.getProductName());
        bundle.putString("product_id", qihooPayInfo.getProductId());
        bundle.putString("notify_uri", qihooPayInfo.getNotifyUri());
        bundle.putString("app_name", qihooPayInfo.getAppName());
        bundle.putString("app_user_name", qihooPayInfo.getAppUserName());
        bundle.putString("app_user_id", qihooPayInfo.getAppUserId());
        bundle.putString("app_order_id", qihooPayInfo.getAppOrderId());
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	/**
	 * Copies the arguments into a new QihooPayInfo; JNICommon.order sends moneyAmount as
	 * money*100, so money 6 arrives as "600".
	 */
	public QihooPayInfo setQihooPay(String moneyAmount, String accessToken, String qihooUserId, String productName,String app_name,String user_name,String roleId,String orderId,String Url) {
		QihooPayInfo qihooPayInfo = new QihooPayInfo();
		qihooPayInfo.setAccessToken(accessToken);
		qihooPayInfo.setQihooUserId(qihooUserId);
		qihooPayInfo.setMoneyAmount(moneyAmount);         //支付总额，单位为人民币分
		qihooPayInfo.setExchangeRate(Constant.DEMO_PAY_EXCHANGE_RATE);       //游戏内货币和真实货币的兑换比例
		qihooPayInfo.setProductName(productName);  //商品名称
		qihooPayInfo.setProductId(Constant.DEMO_PAY_PRODUCT_ID);  //商品的ID
		qihooPayInfo.setNotifyUri(Url); //支付结果回调URL
		qihooPayInfo.setAppName(app_name);       //游戏或应用名称
		qihooPayInfo.setAppUserName(user_name);      //应用内的用户名称
		qihooPayInfo.setAppUserId(roleId);        //应用内的用户的ID
		qihooPayInfo.setAppOrderId(orderId);     //由游戏生成的订单号
		return qihooPayInfo;
	}
	public void SDKLogin()
    {
		Matrix.invokeActivity(this, getLoginIntent(false, true),mLoginCallback);            
	}
    
    /**
     * Login and logout share mLoginCallback; their intents differ only in function_code (1 for
     * login, 14 here).
     */
    public void SDKLoginOut()
    {
    	Matrix.invokeActivity(this, getLoginOutIntent(false, true),mLoginCallback); 
	}
	
	public Intent getLoginOutIntent(boolean isLandScape, boolean isBgTransAlucent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransAlucent);
		bundle.putString("response_type", Constant.RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 14);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	public Intent getLoginIntent(boolean isLandScape, boolean isBgTransAlucent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransAlucent);
		bundle.putString("response_type", Constant.RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 1);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	/**
	 * Returns data.code only for non-empty JSON with errno 0; empty input, a non-zero errno, or a
	 * missing errno, data or code key gives null. Example: {"errno":0,"data":{"code":"x"}} yields
	 * "x", {"errno":1} yields null.
	 */
	public String parseAuthorizationCode(String data) {
		String authorizationCode = null;
		if (!TextUtils.isEmpty(data)) {
			JSONObject json;
			try {
				json = new JSONObject(data);
				int errCode = json.getInt("errno");
				if (errCode == 0) {
					JSONObject content = json.getJSONObject("data");
					if (content != null) {
						authorizationCode = content.getString("code");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Logs only whether a code was found, not the code itself.
		Log.e("huayi", "parseAuthorizationCode="+(authorizationCode != null));
		return authorizationCode;

	}
}
