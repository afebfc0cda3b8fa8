/*
 * Builds a shader program from the Gouraud vertex and fragment shader raw resources. The
 * constructor and restoreObject both set the two resource ids, load the program with the context,
 * and then initialize handles.
 */
package javax.media.ding3d;

import android.content.Context;
import android.util.Log;

import com.fenlatix.R;

/**
 * GouraudShaderProgram对象使用GLES2.0的本地着色器语言实现“固定功能”管道。
 * 由于这个着色器是针对Gouraud渲染的，所以它在每个顶点上计算着色。
 */
public class GouraudShaderProgram extends ShaderProgram {

    private static final String TAG = "GouraudShaderProgram";

    public GouraudShaderProgram(Context context) {
        super(context);

        // Both ids must be set before loadShaderProgram, which reads them on the next line.
        vertexShaderCodeRes = R.raw.gouraud_vertex_shader;
        fragmentShaderCodeRes = R.raw.gouraud_fragment_shader;

        loadShaderProgram(context);
        initHandles();
    }

    @Override
    protected void initHandles() {
        super.initHandles();
    }

    @Override
    protected void deleteObject() {
        Log.i(TAG, "deleteObject");
        super.deleteObject();
    }

    /**
     * 重新加载着色器程序
     */
    @Override
    public void restoreObject() {
        // Resets the ids before reloading, so the program is rebuilt from the same sources using
        // the stored context.
        vertexShaderCodeRes = R.raw.gouraud_vertex_shader;
        fragmentShaderCodeRes = R.raw.gouraud_fragment_shader;
        loadShaderProgram(mContext);
        initHandles();
    }
}
