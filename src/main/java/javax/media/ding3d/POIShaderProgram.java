/*
 * Builds the GLES program from the POI raw vertex and fragment shaders, both at construction and
 * again in restoreObject, then looks up its handles. deleteObject logs before the base class frees
 * the program.
 */
package javax.media.ding3d;

import android.content.Context;
import android.util.Log;

import com.fenlatix.R;

/**
 * Program for the POI icons and the position marker: textured, unlit, no material.
 */
public class POIShaderProgram extends ShaderProgram {

	private static final String TAG = "POIShaderProgram";

	public POIShaderProgram(Context mContext) {
		// The base constructor only stores the context, so the resource ids must be set here
		// before loadShaderProgram reads them.
		super(mContext);

		vertexShaderCodeRes = R.raw.poi_vertex_shader;
		fragmentShaderCodeRes = R.raw.poi_fragment_shader;

		loadShaderProgram(mContext);

		initHandles();
	}

	@Override
	protected void deleteObject() {
		Log.i(TAG, "deleteObject");
		super.deleteObject();
	}

	@Override
	public void restoreObject() {
		// Restore repeats the constructor's steps, including setting the resource ids first.
		vertexShaderCodeRes = R.raw.poi_vertex_shader;
		fragmentShaderCodeRes = R.raw.poi_fragment_shader;

		loadShaderProgram(mContext);

		initHandles();
	}
}
