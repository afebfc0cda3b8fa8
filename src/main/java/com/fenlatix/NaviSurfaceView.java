/*
 * Hosts the GL drawing surface and passes its lifecycle to the Navigator activity it was built in.
 * Creation and destruction go to the navigator's surfaceCreated and surfaceDestroyed, while the
 * GLSurfaceView base handling of creation and size changes runs only when the navigator reports
 * OpenGL ES 2.0 support.
 */
package com.fenlatix;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

public class NaviSurfaceView extends GLSurfaceView {

	private static String TAG = "NaviSurfaceView";

	private Navigator navigator;

	public NaviSurfaceView(Context context) {
		super(context);
		Log.i(TAG, "constructor Context");
		// The context must be a Navigator, or this cast throws ClassCastException; every surface
		// callback below relies on this field.
		navigator = (Navigator)context;
	}

	public NaviSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i(TAG, "constructor Context, AttributeSet");
		navigator = (Navigator)context;
	}

	// Intentionally does not call super.onPause()
	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
	}

	// Intentionally does not call super.onResume()
	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Without ES 2.0 support the base class never receives the surface events, so only the
		// navigator's own handling runs.
		if(navigator.isOpenGLES20Support())
			super.surfaceChanged(holder, format, w, h);
		Log.i(TAG, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(navigator.isOpenGLES20Support())
			super.surfaceCreated(holder);
		Log.i(TAG, "surfaceCreated");
		navigator.surfaceCreated(holder);
		
        // These lines only log the view's holder and whether its Surface is valid after the
        // navigator has handled creation.
        SurfaceHolder surfaceHolder = this.getHolder();
        Log.i(TAG, "surfaceCreated surfaceHolder " + surfaceHolder);
        Surface surface = surfaceHolder.getSurface();
        Log.i(TAG, "surfaceCreated surface " + surface);
        Log.i(TAG, "surfaceCreated surface.isValid() " + surface.isValid());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		navigator.surfaceDestroyed(holder);
	}

}
