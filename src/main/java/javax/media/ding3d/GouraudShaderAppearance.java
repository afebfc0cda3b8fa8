/*
 * Gives every appearance of this kind one shared Gouraud shader program. Construction creates the
 * program under a lock if it is absent, and getShaderProgram returns it. deleteShaderProgram
 * clears the reference, so the next construction builds a new program.
 */
package javax.media.ding3d;

import android.content.Context;
import android.util.Log;

/**
 * GouraudShaderAppearance 采用 GouraudShaderProgram 控制对象的渲染方式。
 * 所有实例共享同一个着色器程序。
 */
public class GouraudShaderAppearance extends Appearance {
  private static final String TAG = "GouraudShaderAppearance";

  /**
   * 着色器程序对象
   */
  protected static GouraudShaderProgram shaderProgram;

  /**
   * Guards creating and clearing the shared program, so concurrent constructors do not build two
   * programs.
   */
  protected static Object shaderProgramLock = new Object();

  /**
   * 构造一个GouraudShaderAppearance对象与相关的GouraudShaderProgram对象
   */
  public GouraudShaderAppearance(Context context) {
    super(context);
    initShaderProgram(context);
  }

  /**
   * 初始化着色器程序
   * @param context
   */
  @Override
  protected void initShaderProgram(Context context) {
    synchronized (shaderProgramLock) {
      if (shaderProgram == null) {
        shaderProgram = new GouraudShaderProgram(context);
      }
    }
  }

  /**
   * 获取对象相关联的着色器程序
   * @return
   */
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
    // The program released here is the same one that every other instance returns from
    // getShaderProgram.
    if (shaderProgram != null) {
      shaderProgram.deleteObject();
    }
  }

}
