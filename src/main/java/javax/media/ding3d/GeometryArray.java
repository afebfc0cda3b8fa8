package javax.media.ding3d;

import android.opengl.GLES20;

import com.fenlatix.Navigator;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * GeometryArray类保存顶点数据，顶点数据交错存放。
 * 通过GeometryArray定位到顶点三维坐标数据、顶点法线、顶点纹理坐标。
 */
public abstract class GeometryArray extends Geometry {
  private static String TAG = "GeometryArray";
  /**
   * Flag to specify that this GeometryArray object contain coordinates.
   */
  public static final int COORDINATES = 0x0001;

  /**
   * Flag to specify that this GeometryArray object contains normals.
   */
  public static final int NORMALS = 0x0002;

  /**
   * Flag to specify that this GeometryArray object contains texture
   * coordinates.
   */
  public static final int TEXTURE_COORDINATES = 0x0004;

  /**
   * Same flag as TEXTURE_COORDINATES (2D texture coordinates).
   */
  public static final int TEXTURE_COORDINATE_2 = TEXTURE_COORDINATES;

  /**
   * This is the single precision floating point value in bytes.
   * It is used in the computation of strides.
   */
  static final int FLOAT_SIZE_BYTES = Float.SIZE/Byte.SIZE;

  /**
   * This is the short value in bytes.
   */
  static final int SHORT_SIZE_BYTES = Short.SIZE/Byte.SIZE;

  /**
   * The vertex format flags.
   */
  protected int vertexFormat;

  /**
   * The number of vertices in this object.
   */
  protected int vertexCount;

  /**
   * The interleaved float buffer
   */
  protected FloatBuffer interleavedFloatBuffer;

  /**
   * Specified whether the interleaved float buffer has been
   * created and initialized.
   */
  protected boolean interleavedFloatBufferInitialized = false;

  /**
   * The interleaved buffer's stride in floats.
   */
  protected int interleavedStride;

  /**
   * The interleaved buffer's coordinate offset in floats.
   */
  protected int interleavedCoordinateOffset;

  /**
   * The interleaved buffer's normal offset in floats.
   */
  protected int interleavedNormalOffset;

  /**
   * The interleaved buffer's texture coordinate offset in floats.
   */
  protected int interleavedTextureCoordinateOffset;

  /**
   * OpenGL buffer object for interleaved vertex buffer
   */
  protected int interleavedBufferObject = -1;

  /**
   * interleaved data buffer, data are formed in order of coordinates, normals and texture coordinates(if exists). 
   */
  protected float[] interleavedData;

  /**
   * Flag indicating that coordinates are set
   */
  protected boolean coordinatesSet = false;

  /**
   * Flag indicating that normals are set
   */
  protected boolean normalsSet = false;

  /**
   * Flag indicating that texture coordinates are set
   */
  protected boolean textureCoordinatesSet = false;

  /**
   * Constructs a GeometryArray object with the given number of vertices
   * and vertex format flags.
   */
  public GeometryArray(int vertexCount, int vertexFormat) {
    this.vertexFormat = vertexFormat;
    this.vertexCount = vertexCount;
    // The layout follows the format bits in a fixed order: coordinates, then normals, then texture
    // coordinates. With all three bits set, the offsets are 0, 3 and 6 and the stride is 8.
    // Offsets for absent components stay 0.
    interleavedStride = 0;

    // pre-calculate stride in floats and offsets based on vertex format bits
    if ((vertexFormat & COORDINATES)!=0) {
      interleavedCoordinateOffset = interleavedStride;
      interleavedStride += 3;
    }

    if ((vertexFormat & NORMALS)!=0) {
      interleavedNormalOffset = interleavedStride;
      interleavedStride += 3;
    }

    if ((vertexFormat & TEXTURE_COORDINATES)!=0) {
      interleavedTextureCoordinateOffset = interleavedStride;
      interleavedStride += 2;
    }

    // For example, stride 8 and 4 vertices give 32 floats. A negative vertexCount throws
    // NegativeArraySizeException.
    int interleavedFloatBufferSize = interleavedStride * vertexCount;

    interleavedData = new float[interleavedFloatBufferSize];

    // The buffer is direct and in native byte order so GL reads the floats as laid out. For
    // example, 32 floats take 128 bytes.
    interleavedFloatBuffer = ByteBuffer.allocateDirect(interleavedData.length * FLOAT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();
  }

  /*-------------------------------------------------------*/
  // float vertex info
  //
  public void getCoordinates(Point3f[] coordinates) {
    // The array length, not vertexCount, sets how many vertices are read. A longer array runs past
    // the data. Once the float buffer is initialized, interleavedData is null and this throws.
    for (int i = 0,j = 0, num = coordinates.length; i < num; i++,j +=  interleavedStride) {
      coordinates[i].x = interleavedData[interleavedCoordinateOffset + j];
      coordinates[i].y = interleavedData[interleavedCoordinateOffset + j + 1];
      coordinates[i].z = interleavedData[interleavedCoordinateOffset + j + 2];
    }
  }

  /**
   * Gets an array of coordinates and store them in Point3d objects
   * in the coordinate array.
   */
  public void getCoordinates(Point3d[] coordinates) {
    for (int i = 0,j = 0, num = coordinates.length; i < num; i++,j +=  interleavedStride) {
      coordinates[i].x = interleavedData[interleavedCoordinateOffset + j];
      coordinates[i].y = interleavedData[interleavedCoordinateOffset + j + 1];
      coordinates[i].z = interleavedData[interleavedCoordinateOffset + j + 2];
    }
  }

  public void setCoordinates(Point3f[] coordinates) {
    for (int i = 0,j = 0, num = coordinates.length; i < num; i++,j +=  interleavedStride) {
      interleavedData[interleavedCoordinateOffset + j] = coordinates[i].x;
      interleavedData[interleavedCoordinateOffset + j + 1] = coordinates[i].y;
      interleavedData[interleavedCoordinateOffset + j + 2] = coordinates[i].z;
    }
    // The flag is set even for an empty array.
    coordinatesSet = true;
  }

  public void setCoordinates(Point3d[] coordinates) {
    for (int i = 0,j = 0, num = coordinates.length; i < num; i++,j +=  interleavedStride) {
      interleavedData[interleavedCoordinateOffset + j] = (float) coordinates[i].x;
      interleavedData[interleavedCoordinateOffset + j + 1] = (float) coordinates[i].y;
      interleavedData[interleavedCoordinateOffset + j + 2] = (float) coordinates[i].z;
    }
    coordinatesSet = true;
  }

  public void getNormals(Vector3f[] normals) {
    for (int i = 0,j = 0, num = normals.length; i < num; i++,j +=  interleavedStride) {
      normals[i].x = interleavedData[interleavedNormalOffset + j];
      normals[i].y = interleavedData[interleavedNormalOffset + j + 1];
      normals[i].z = interleavedData[interleavedNormalOffset + j + 2];
    }
  }

  public void setNormals(Vector3f[] normals) {
    for (int i = 0,j = 0, num = normals.length; i < num; i++,j +=  interleavedStride) {
      interleavedData[interleavedNormalOffset + j] = normals[i].x;
      interleavedData[interleavedNormalOffset + j + 1] = normals[i].y;
      interleavedData[interleavedNormalOffset + j + 2] = normals[i].z;
    }
    normalsSet = true;
  }


  /**
   * Only x and y are written; z is left as it was.
   */
  public void getTextureCoordinates(Point3f[] textureCoordinates) {
    for (int i = 0,j = 0, num = textureCoordinates.length; i < num; i++,j +=  interleavedStride) {
      textureCoordinates[i].x = interleavedData[interleavedTextureCoordinateOffset + j];
      textureCoordinates[i].y = interleavedData[interleavedTextureCoordinateOffset + j + 1];
    }
  }

  public void setTextureCoordinates(Point2f[] textureCoordinates) {
    for (int i = 0,j = 0, num = textureCoordinates.length; i < num; i++,j +=  interleavedStride) {
      interleavedData[interleavedTextureCoordinateOffset + j] = textureCoordinates[i].x;
      interleavedData[interleavedTextureCoordinateOffset + j + 1] = textureCoordinates[i].y;
    }
    // The setters write at their component's offset. If that component is not in the format, its
    // offset is 0 and the write lands on other components.
    textureCoordinatesSet = true;
  }


  /*-------------------------------------------------------*/
  // true when every component named by the vertex format has been set
  protected boolean allFieldsSet() {
    if (((vertexFormat & COORDINATES) != 0) && !coordinatesSet) {
      return false;
    } else if (((vertexFormat & NORMALS) != 0) && !normalsSet) {
      return false;
    } else if (((vertexFormat & TEXTURE_COORDINATES) != 0) && !textureCoordinatesSet) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void prepareGLES20Buffers() throws InterruptedException {
    Navigator.renderer.waitInitGeometry(this);
  }

  /**
   * 将 interleaved data 放入FloatBuffer
   */
  public void initializeInterleavedFloatBuffer() {
    // This runs at most once and only after every component in the format is set. Afterwards the
    // float array is dropped, so the getters and setters can no longer be used.
    if (allFieldsSet() && !interleavedFloatBufferInitialized) {
      ((Buffer) interleavedFloatBuffer.put(interleavedData)).position(0);
      interleavedFloatBufferInitialized = true;
      interleavedData = null;
    }
  }

  /**
   * 创建 VertexBufferObject (VBO)
   * @return
   */
  public int createInterleavedBufferObject() {
    // If a component is still unset, nothing is created and the current id is returned, which is
    // -1 if no buffer exists yet.
    if (allFieldsSet()) {
      // convert interleaved data to float buffer to accelerate drawing
      if (!interleavedFloatBufferInitialized) {
        ((Buffer) interleavedFloatBuffer.put(interleavedData)).position(0);
        interleavedFloatBufferInitialized = true;
        // the float buffer now holds the interleaved data, the
        // original array can be set to null to save memory
        interleavedData = null;
      }
      int[] interleavedBuffers = new int[1];
      // These calls need a current GL context on the calling thread. Each call that gets this far
      // generates a new buffer object.
      GLES20.glGenBuffers(1, interleavedBuffers, 0);
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, interleavedBuffers[0]);
      // The size is in bytes: 32 floats give 128.
      GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, interleavedFloatBuffer.capacity()*FLOAT_SIZE_BYTES,  // capacity() 获取缓冲区的容量
              interleavedFloatBuffer, GLES20.GL_STATIC_DRAW);
      // The array buffer binding is cleared so later draws do not pick up this buffer
      // unintentionally.
      GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
      interleavedBufferObject = interleavedBuffers[0];
    }
    return interleavedBufferObject;
  }

  /**
   * 删除 VertexBufferObjects 对象
   */
  @Override
  public void deleteObject() {
    try {
      if (interleavedBufferObject != -1) {
        int[] interleavedBuffers = {interleavedBufferObject};
        GLES20.glDeleteBuffers(1, interleavedBuffers, 0);
        // Resetting to -1 makes a repeated deleteObject skip the delete call.
        interleavedBufferObject = -1;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * 获取顶点数量
   * @return
   */
  public int getVertexCount() {
    return this.vertexCount;
  }

  /**
   * 获取顶点格式
   * @return
   */
  public int getVertexFormat() {
    return this.vertexFormat;
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      // Deletion is passed to Navigator.renderer rather than calling GLES20 here.
      this.deleteGLES20Buffers();
    } finally {
      super.finalize();
    }
  }

  @Override
  protected void deleteGLES20Buffers() {
    Navigator.renderer.waitDeleteGeometry(this);
  }

  public FloatBuffer getInterleavedFloatBuffer() {
    return interleavedFloatBuffer;
  }

  public void setInterleavedFloatBuffer(FloatBuffer interleavedFloatBuffer) {
    this.interleavedFloatBuffer = interleavedFloatBuffer;
  }

  public int getInterleavedStride() {
    return interleavedStride;
  }

  public void setInterleavedStride(int interleavedStride) {
    // The offsets and the data size are not recomputed to match the new stride.
    this.interleavedStride = interleavedStride;
  }

  public int getInterleavedBufferObject() {
    return interleavedBufferObject;
  }
}
