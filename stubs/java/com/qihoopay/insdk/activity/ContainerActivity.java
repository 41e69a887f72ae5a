/*
 * Stand-in for the 360 game SDK (sign-in and billing, not rebuilt here): the activity that shows
 * the SDK's screens. It shows nothing.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
