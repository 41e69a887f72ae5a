/*
 * Stand-in for the cocos2d-x engine's Java side (an engine, not rebuilt here): the engine's GL
 * view. No renderer is set, so no GL thread starts.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
