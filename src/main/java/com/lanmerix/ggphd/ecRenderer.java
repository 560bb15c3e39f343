/*
 * Connects the GLSurfaceView callbacks to the native engine: surface creation starts the engine
 * with the size and flag given to the constructor, and each frame first hands over the touches
 * recorded since the last frame, in order, and then renders. The touch list is an unsynchronized
 * ArrayList, so onTouch has to run on the same GL thread as onDrawFrame.
 */
package com.lanmerix.ggphd;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ecRenderer implements GLSurfaceView.Renderer {

	private int mWidth;
	private int mHeight;
	private int mOptimize;
	/* GL线程上记录的触摸, 下一帧交给底层 */
	private ArrayList<_list_touch> mTouchList = new ArrayList<_list_touch>();

	public ecRenderer(int w, int h, int OPTIMIZE) {
		mWidth = w;
		mHeight = h;
		mOptimize = OPTIMIZE;
	}

	private static native void nativeInit(int w, int h, int OPTIMIZE);

	private static native void nativeTouch(int event_action, float point_x, float point_y, int clear_key);

	private static native void nativeRender();

	public void onTouch(int event_action, float point_x, float point_y, int clear_key) {
		_list_touch touch = new _list_touch();
		touch.event_action = event_action;
		touch.point_x = point_x;
		touch.point_y = point_y;
		touch.clear_key = clear_key;
		mTouchList.add(touch);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit(mWidth, mHeight, mOptimize);
	}

	/**
	 * Size changes are not passed on; the engine keeps the size from the constructor.
	 */
	public void onSurfaceChanged(GL10 gl, int w, int h) {
	}

	public void onDrawFrame(GL10 gl) {
		for (_list_touch touch : mTouchList) {
			nativeTouch(touch.event_action, touch.point_x, touch.point_y, touch.clear_key);
		}
		// Clearing after the flush makes each touch reach the engine exactly once.
		mTouchList.clear();
		nativeRender();
	}
}
