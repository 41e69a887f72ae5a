/*
 * Stand-in for the cocos2d-x engine's Java side (an engine, not rebuilt here): the activity that
 * shows the engine's GL view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	/** The hook that the engine calls when the player quits. */
	public void Exit(Cocos2dxActivity activity) {
	}
}
