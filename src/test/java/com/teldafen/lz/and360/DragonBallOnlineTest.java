/*
 * Drives DragonBall_Online under Robolectric through launch, screen events, lifecycle, login,
 * logout, payment, a web page and quitting. Results are checked by the lines the native side
 * prints to System.err, and by the intent and callback that Matrix keeps. Before each test,
 * System.err is redirected into a buffer and the static context and login flag are cleared,
 * because these statics outlive a test. SDK answers are given by calling Matrix.callback directly,
 * and System.exit is caught by a temporary SecurityManager so the quit path can be observed.
 */
package com.teldafen.lz.and360;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoopay.insdk.matrix.Matrix;
import com.teldafen.JNICommon;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Runs the game's jobs as the engine and the native side call them; the native stand-in prints to System.err. */
@RunWith(RobolectricTestRunner.class)
public class DragonBallOnlineTest {
	/**
	 * The real stream is kept so showNativeCalls can restore it; otherwise later tests would keep
	 * writing into this test's buffer.
	 */
	private final PrintStream stderr = System.err;
	private final ByteArrayOutputStream nativeOut = new ByteArrayOutputStream();

	@Before
	public void captureNativeCalls() {
		// Autoflush is on so each printed line reaches the buffer at once. The statics are reset
		// because a value left by an earlier test would decide the assertNull and assertFalse
		// checks.
		System.setErr(new PrintStream(nativeOut, true));
		DragonBall_Online.context = null;
		Constant.logined = false;
	}

	@After
	public void showNativeCalls() {
		System.setErr(stderr);
		// The captured output is echoed to the real stderr so it still appears in the test report.
		stderr.print(nativeOut.toString(UTF_8));
	}

	/** The lines that the native stand-in printed, without what Robolectric logs beside them. */
	private String nativeCalls() {
		StringBuilder calls = new StringBuilder();
		for (String line : nativeOut.toString(UTF_8).split("\n")) {
			// Only whole lines made of one of the five native names and a parenthesised argument
			// list are kept, such as "stopRun()"; every other log line is dropped.
			if (line.matches("(deviceInfo|stopRun|startRun|loginResult|logoutResult)\\(.*\\)")) {
				calls.append(line).append('\n');
			}
		}
		return calls.toString();
	}

	/** Opens the game on a device with 2 GiB of memory, the given OpenGL ES version and network. */
	private ActivityController<DragonBall_Online> launch(int glEsVersion, boolean network) {
		ActivityController<DragonBall_Online> controller = Robolectric.buildActivity(DragonBall_Online.class);
		ActivityManager activityManager = (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo gl = new ConfigurationInfo();
		// The major version is in the high 16 bits: 0x20000 is OpenGL ES 2.0 and 0x10000 is 1.0,
		// which failedChecksStopTheLaunch uses to fail the GL check.
		gl.reqGlEsVersion = glEsVersion;
		shadowOf(activityManager).setDeviceConfigurationInfo(gl);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 2147483648 bytes is 2 GiB, the number the deviceInfo line must end with.
		memory.totalMem = 2147483648L;
		shadowOf(activityManager).setMemoryInfo(memory);
		if (!network) {
			// A null active network is how the no-network case is made.
			shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		// setup() runs create, start, post-create, resume and visible, so the activity is fully
		// launched.
		return controller.setup();
	}

	private DragonBall_Online launch() {
		return launch(0x20000, true).get();
	}

	private static boolean screenReceiverRegistered() {
		return !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty();
	}

	private static Bundle startedScreen(DragonBall_Online activity) {
		// Takes and removes the next started intent, so each call consumes one start; with none
		// queued, getExtras would be called on null.
		return shadowOf(activity).getNextStartedActivity().getExtras();
	}

	/** Answers the SDK's quit screen; true when the game then calls System.exit, which is refused. */
	private static boolean answerQuit(String answer) {
		// checkPermission is emptied so this manager can be installed and removed. Only checkExit
		// throws, turning System.exit into an exception that can be caught.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Answers as the SDK's quit screen would, through the callback that Exit left in
			// Matrix.
			Matrix.callback.onFinished(answer);
			return false;
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
			return true;
		} finally {
			// Removed in finally so a failed assertion cannot leave exit blocked for later tests.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void launchSendsDeviceInfoAndListensToTheScreen() {
		DragonBall_Online activity = launch();

		assertSame(activity, DragonBall_Online.context);
		String calls = nativeCalls();
		assertTrue(calls, calls.startsWith("deviceInfo(1, "));
		// The line is checked by shape: the Android version, width*height, then fixed fields
		// through the 2 GiB memory value.
		assertTrue(calls, calls.matches("(?s).*, Android 15, \\d+\\*\\d+, A.*, 360, 1, .*, 1\\.0, 2147483648\\)\\n"));
		assertTrue(screenReceiverRegistered());
	}

	@Test
	public void failedChecksStopTheLaunch() {
		// An OpenGL ES 1.0 device fails the check before context is set, so context stays null.
		launch(0x10000, true);
		assertNull(DragonBall_Online.context);

		// With no network, context is set, but the launch stops before deviceInfo is sent and
		// before the screen receiver is registered.
		DragonBall_Online activity = launch(0x20000, false).get();
		assertSame(activity, DragonBall_Online.context);
		assertFalse(nativeCalls().contains("deviceInfo"));
		assertFalse(screenReceiverRegistered());
	}

	@Test
	public void screenEventsPauseAndResumeTheNativeLoop() {
		ActivityController<DragonBall_Online> controller = launch(0x20000, true);
		DragonBall_Online activity = controller.get();
		// The launch output is cleared so that only the native calls from the screen events are
		// compared.
		nativeOut.reset();

		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// Broadcasts are delivered on the main looper, so it is idled first. Screen off stops the
		// loop and user present restarts it; screen on adds no call.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("stopRun()\nstartRun()\n", nativeCalls());

		controller.pause().stop();
		assertTrue(screenReceiverRegistered());
		controller.restart().resume();
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// While the process list still has entries, a stop keeps the receiver. With an empty list,
		// the next stop unregisters it.
		shadowOf(activityManager).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		controller.pause().stop();
		assertFalse(screenReceiverRegistered());

		activity.Exit(activity);
		assertTrue("the quit flow unregisters again without throwing", answerQuit("{\"which\":1}"));
	}

	@Test
	public void loginSendsTheCodeToNativeCode() {
		DragonBall_Online activity = launch();

		JNICommon.login(1);
		Bundle screen = startedScreen(activity);
		assertEquals(1, screen.getInt("function_code"));
		assertEquals("code", screen.getString("response_type"));

		// A success answer (errno 0 with a code) sends the code as loginResult's third argument,
		// sets the login flag and makes a follow-up SDK call with function code 20.
		Matrix.callback.onFinished("{\"errno\":0,\"data\":{\"code\":\"c0de\"}}");
		assertEquals(20, Matrix.intent.getIntExtra("function_code", -1));
		assertTrue(nativeCalls().endsWith("loginResult(0, , c0de, )\n"));
		assertTrue(Constant.logined);
	}

	@Test
	public void loginAnswersWithoutACodeChangeNothing() {
		launch();
		JNICommon.login(1);

		// Empty text, a nonzero errno, a missing code and cut-off JSON are each ignored, so the
		// kept intent is still the sign-in request with code 1.
		for (String answer : new String[] {"", "{\"errno\":5,\"data\":{\"code\":\"c0de\"}}",
				"{\"errno\":0,\"data\":{}}", "{\"errno\":0,"}) {
			Matrix.callback.onFinished(answer);
		}
		assertFalse(nativeCalls().contains("loginResult"));
		assertFalse(Constant.logined);
		assertEquals(1, Matrix.intent.getIntExtra("function_code", -1));
	}

	@Test
	public void logoutClearsTheLoginAndOpensTheLogoutScreen() {
		DragonBall_Online activity = launch();
		Constant.logined = true;

		// While logged in, login(0) logs out: the flag is cleared, logoutResult is sent and screen
		// 14 opens. A second login(0) while logged out opens sign-in (1) instead.
		JNICommon.login(0);
		assertFalse(Constant.logined);
		assertTrue(nativeCalls().endsWith("logoutResult()\n"));
		assertEquals(14, startedScreen(activity).getInt("function_code"));

		JNICommon.login(0);
		assertEquals(1, startedScreen(activity).getInt("function_code"));

		JNICommon.logout();
		assertEquals(14, startedScreen(activity).getInt("function_code"));
	}

	@Test
	public void orderOpensThePayScreen() {
		DragonBall_Online activity = launch();

		// With these arguments, 6 comes out as amount "600" and 9 as app_user_id, while the token,
		// user id, name and order id pass through unchanged.
		JNICommon.order("token", "42", "Goku", "order-7", "http://localhost/notify", 6, 9);
		Bundle screen = startedScreen(activity);
		assertEquals(2, screen.getInt("function_code"));
		assertEquals("600", screen.getString("amount"));
		assertEquals("10", screen.getString("rate"));
		assertEquals("100", screen.getString("product_id"));
		assertEquals("token", screen.getString("access_token"));
		assertEquals("42", screen.getString("qihoo_user_id"));
		assertEquals("Goku", screen.getString("app_user_name"));
		assertEquals("9", screen.getString("app_user_id"));
		assertEquals("order-7", screen.getString("app_order_id"));
		assertTrue(screen.getString("notify_uri").startsWith("http://"));
		assertTrue(screen.containsKey("product_name") && screen.containsKey("app_name"));

		// A success answer and an empty answer to the pay callback must both be taken without
		// throwing; nothing else is asserted about them.
		Matrix.callback.onFinished("{\"error_code\":0}");
		Matrix.callback.onFinished("{}");
	}

	@Test
	public void openWebUrlShowsThePageOverTheGame() {
		launch();

		JNICommon.openWebUrl("http://localhost/notice");
		// The page is shown through the main looper, so it is idled before looking for the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The WebView is the first child of the dialog's content view.
		WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost/notice", shadowOf(webView).getLastLoadedUrl());

		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void quitKeepsTheGameUnlessThePlayerLeaves() {
		DragonBall_Online activity = launch();

		activity.Exit(activity);
		// Exit stores the activity in Constant.index and opens the SDK's quit screen, code 9.
		assertSame(activity, Constant.index);
		assertEquals(9, startedScreen(activity).getInt("function_code"));

		// An empty answer and which 0 keep the game running with its receiver. Which 2 exits with
		// status 0, unregisters the receiver, finishes the activity and destroys the SDK.
		assertFalse(answerQuit("{}"));
		assertFalse(answerQuit("{\"which\":0}"));
		assertFalse(activity.isFinishing());
		assertTrue(screenReceiverRegistered());

		assertTrue(answerQuit("{\"which\":2}"));
		assertFalse(screenReceiverRegistered());
		assertTrue(activity.isFinishing());
		assertNull("the SDK is destroyed", Matrix.callback);
	}
}
