/*
 * Appearance whose shader is one POIShaderProgram held in a static field and shared by every
 * instance. The first construction creates it under shaderProgramLock. deleteShaderProgram drops
 * the reference so that the next construction builds a new program.
 */
package javax.media.ding3d;

import android.content.Context;
import android.util.Log;

public class POIShaderAppearance extends Appearance {

	private static final String TAG = "POIShaderAppearance"; 

	protected static Object shaderProgramLock = new Object();

	protected static POIShaderProgram shaderProgram = null;

	
	public POIShaderAppearance(Context mContext) {
		super(mContext);

		initShaderProgram(mContext);
	}

	@Override
	protected void initShaderProgram(Context mContext) {
		synchronized (shaderProgramLock) {

			if (shaderProgram == null) {

				shaderProgram = new POIShaderProgram(mContext);
			}
		}
	}

	@Override
	public ShaderProgram getShaderProgram() {
		return shaderProgram;
	}

	public static void deleteShaderProgram() {
		synchronized (shaderProgramLock) {

			shaderProgram = null;
		}
	}

	@Override
	protected void deleteObject() {
		super.deleteObject();
		
		Log.i(TAG, "deleteObject");
		if (shaderProgram!= null) {
			// This acts on the shared program, so it affects every instance using it.
			shaderProgram.deleteObject();
		}
	}
}
