// Stand-in for the device's GL thread of android.opengl.GLSurfaceView: under Robolectric the real
// thread never gets a surface, so no Renderer callback would run. This shadow plays that thread:
// once the view has a size it calls onSurfaceCreated(null, null) and onSurfaceChanged(null, w, h),
// then onDrawFrame(null) whenever requestRender() asks (or on and on in RENDERMODE_CONTINUOUSLY).
// GLES20 calls inside the callbacks go to Robolectric's GLES20.
package standin;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class GLSurfaceViewStandIn extends ShadowSurfaceView {
	@RealObject
	private GLSurfaceView view;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean renderRequested = true, paused;

	@Implementation
	protected void setRenderer(final GLSurfaceView.Renderer renderer) {
		Thread glThread = new Thread(() -> {
			try {
				while (view.getWidth() == 0 || view.getHeight() == 0)
					Thread.sleep(10);
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
				while (true) {
					synchronized (this) {
						while (paused || (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY && !renderRequested))
							wait();
						renderRequested = false;
					}
					renderer.onDrawFrame(null);
				}
			} catch (InterruptedException e) {
			}
		}, "GLThread stand-in");
		glThread.setDaemon(true);
		glThread.start();
	}

	@Implementation
	protected synchronized void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
		notifyAll();
	}

	@Implementation
	protected synchronized void requestRender() {
		renderRequested = true;
		notifyAll();
	}

	@Implementation
	protected synchronized void onPause() {
		paused = true;
	}

	@Implementation
	protected synchronized void onResume() {
		paused = false;
		notifyAll();
	}
}
