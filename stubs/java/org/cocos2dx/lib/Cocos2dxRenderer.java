/*
 * Stand-in for the cocos2d-x engine's Java side (an engine, not rebuilt here): the renderer.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
	/** Ends the engine's loop; the stand-in has none. */
	public static void Exit() {
	}
}
