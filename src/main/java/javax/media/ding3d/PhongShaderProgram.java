/*
 * Phong shader program built from the phong vertex and fragment shader resources, which
 * additionally looks up the uMVMatrix uniform handle.
 */
package javax.media.ding3d;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.fenlatix.R;

public class PhongShaderProgram extends ShaderProgram {

	private static final String TAG = "PhongShaderProgram";

	private int uMVMatrixHandle;

	public PhongShaderProgram(Context mContext) {
		super(mContext);

		vertexShaderCodeRes = R.raw.phong_vertex_shader;
		fragmentShaderCodeRes = R.raw.phong_fragment_shader;
		
		// The resource ids must be set before loading, and initHandles queries mProgram, so it
		// runs after loadShaderProgram.
		loadShaderProgram(mContext);
		
		initHandles();
	}

	@Override
	protected void initHandles() {
		super.initHandles();
		
		uMVMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVMatrix");
		
		// glGetUniformLocation returns -1 when uMVMatrix is not an active uniform of the program,
		// so construction fails here.
		if (uMVMatrixHandle == -1) {
			
            throw new RuntimeException("Could not get attrib location for uMVMatrix");
        }
	}
	
	public int getMVMatrixHandle() {
		return uMVMatrixHandle;
	}
	
	@Override
	protected void deleteObject() {
		Log.i(TAG, "deleteObject");
		super.deleteObject();
		
		uMVMatrixHandle = -1;
	}
	

	@Override
	public void restoreObject() {
		// Repeats the constructor's steps to rebuild the program after deleteObject, which leaves
		// uMVMatrixHandle at -1 until initHandles runs again.
		vertexShaderCodeRes = R.raw.phong_vertex_shader;
		fragmentShaderCodeRes = R.raw.phong_fragment_shader;
		
		loadShaderProgram(mContext);
		
		initHandles();
	}




}
