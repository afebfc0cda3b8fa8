package javax.media.ding3d;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.fenlatix.Navigator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A GLES 2.0 program built from the two raw GLSL resources its subclass names, with the handles of
 * the attributes and uniforms the renderer feeds. A handle is -1 when the program lacks that name.
 * All GL calls must be made on the GL thread.
 */
public abstract class ShaderProgram {

	private static final String TAG = "ShaderProgram";

	protected Context mContext;

	protected int mProgram = -1;

	/**
	 * Raw resource ids of the GLSL sources, set by the subclass before loadShaderProgram.
	 */
	protected int vertexShaderCodeRes = -1;
	protected int fragmentShaderCodeRes = -1;

	private int maPositionHandle = -1;
	private int maNormalHandle = -1;
	private int maTextureCoordHandle = -1;
	private int muMVPMatrixHandle = -1;
	private int muNormalMatrixHandle = -1;
	private int muMaterialDiffuseColorHandle = -1;
	private int muMaterialEmissiveColorHandle = -1;
	private int muTexturedHandle = -1;
	private int uLightVectorHandle = -1;
	private int muDiffuse_lightHandle = -1;
	private int muAmbient_lightHandle = -1;
	private int muLight_brightnessHandle = -1;
	private int muAmbient_light_colorHandle = -1;

	/**
	 * Only stores the context, which may be null; the subclass loads the program.
	 */
	public ShaderProgram(Context context) {
		mContext = context;
	}

	/**
	 * Compiles and links the program from vertexShaderCodeRes and fragmentShaderCodeRes. A null
	 * context falls back to the stored one, then to Navigator.impl; the one used is kept for
	 * restoreObject. A compile or link error is logged and thrown as a RuntimeException.
	 */
	protected void loadShaderProgram(Context context) {
		if (context == null) {
			context = mContext != null ? mContext : Navigator.impl;
		}
		mContext = context;

		if (mProgram > 0) {
			GLES20.glDeleteProgram(mProgram);
			mProgram = -1;
		}

		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, readShaderCode(context, vertexShaderCodeRes));
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, readShaderCode(context, fragmentShaderCodeRes));

		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		// The program keeps the compiled stages; the shader objects are not needed any more.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);

		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] == 0) {
			Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			throw new RuntimeException("Could not link program");
		}
		mProgram = program;
	}

	private int loadShader(int type, String code) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, code);
		GLES20.glCompileShader(shader);

		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("Could not compile shader " + type);
		}
		return shader;
	}

	/**
	 * Reads the whole resource as UTF-8, keeping the line ends (line comments and directives
	 * need them).
	 */
	private static String readShaderCode(Context context, int resource) {
		StringBuilder code = new StringBuilder();
		InputStream is = context.getResources().openRawResource(resource);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				code.append(line).append('\n');
			}
		} catch (IOException e) {
			throw new RuntimeException("Could not read shader resource " + resource, e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return code.toString();
	}

	/**
	 * Looks up the attribute and uniform handles of mProgram; an absent name gives -1.
	 */
	protected void initHandles() {
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maNormalHandle = GLES20.glGetAttribLocation(mProgram, "aNormal");
		maTextureCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		muNormalMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uNormalMatrix");
		muMaterialDiffuseColorHandle = GLES20.glGetUniformLocation(mProgram, "uMaterialDiffuseColor");
		muMaterialEmissiveColorHandle = GLES20.glGetUniformLocation(mProgram, "uMaterialEmissiveColor");
		muTexturedHandle = GLES20.glGetUniformLocation(mProgram, "uTextured");
		uLightVectorHandle = GLES20.glGetUniformLocation(mProgram, "uLightVector");
		muDiffuse_lightHandle = GLES20.glGetUniformLocation(mProgram, "uDiffuse_light");
		muAmbient_lightHandle = GLES20.glGetUniformLocation(mProgram, "uAmbient_light");
		muLight_brightnessHandle = GLES20.glGetUniformLocation(mProgram, "uLight_brightness");
		muAmbient_light_colorHandle = GLES20.glGetUniformLocation(mProgram, "uAbient_light_color");
	}

	/**
	 * Deletes the program; mProgram and the handles become -1, so the renderer calls
	 * restoreObject before the next use.
	 */
	protected void deleteObject() {
		if (mProgram > 0) {
			GLES20.glDeleteProgram(mProgram);
		}
		mProgram = -1;
		maPositionHandle = -1;
		maNormalHandle = -1;
		maTextureCoordHandle = -1;
		muMVPMatrixHandle = -1;
		muNormalMatrixHandle = -1;
		muMaterialDiffuseColorHandle = -1;
		muMaterialEmissiveColorHandle = -1;
		muTexturedHandle = -1;
		uLightVectorHandle = -1;
		muDiffuse_lightHandle = -1;
		muAmbient_lightHandle = -1;
		muLight_brightnessHandle = -1;
		muAmbient_light_colorHandle = -1;
	}

	/**
	 * Rebuilds the program with the stored context and looks up the handles again. The light
	 * constants (uDiffuse_light, uAmbient_light, uLight_brightness, uAbient_light_color) are
	 * uploaded only by Renderer.initShaderPrograms, so a restored program has them at 0 until
	 * that runs again.
	 */
	public void restoreObject() {
		loadShaderProgram(mContext);
		initHandles();
	}

	public int getmProgram() {
		return mProgram;
	}

	public int getMaPositionHandle() {
		return maPositionHandle;
	}

	public int getMaNormalHandle() {
		return maNormalHandle;
	}

	public int getMaTextureCoordHandle() {
		return maTextureCoordHandle;
	}

	public int getMuMVPMatrixHandle() {
		return muMVPMatrixHandle;
	}

	public int getMuNormalMatrixHandle() {
		return muNormalMatrixHandle;
	}

	public int getMuMaterialDiffuseColorHandle() {
		return muMaterialDiffuseColorHandle;
	}

	public int getMuMaterialEmissiveColorHandle() {
		return muMaterialEmissiveColorHandle;
	}

	public int getMuTexturedHandle() {
		return muTexturedHandle;
	}

	public int getuLightVectorHandle() {
		return uLightVectorHandle;
	}

	public int getMuDiffuse_lightHandle() {
		return muDiffuse_lightHandle;
	}

	public int getMuAmbient_lightHandle() {
		return muAmbient_lightHandle;
	}

	public int getMuLight_brightnessHandle() {
		return muLight_brightnessHandle;
	}

	public int getMuAmbient_light_colorHandle() {
		return muAmbient_light_colorHandle;
	}
}
