/*
 * Adds 16-bit index data to GeometryArray. The indices are held in a short array, copied into a
 * direct native-order ShortBuffer sized for indexCount entries, and uploaded into a GLES20 buffer
 * object whose name is kept in indexBufferObject. setIndexData must run before
 * createIndexBufferObject, which does nothing while indexData is null. deleteObject frees the GL
 * buffer.
 */
package javax.media.ding3d;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public abstract class IndexedGeometryArray extends GeometryArray {
	
	private static String TAG = "IndexedGeometryArray"; 
	
	
	protected short[] indexData;
    
    protected ShortBuffer indexShortBuffer;
    
    /**
     * -1 means no GL buffer exists, and createIndexBufferObject returns it unchanged while
     * indexData is null.
     */
    protected int indexBufferObject = -1;
    
    int indexCount;
    
    public IndexedGeometryArray (
            		int vertexCount, 
            		int vertexFormat, 
            		int indexCount) {
    	super(vertexCount, vertexFormat);
    	 
    	this.indexCount = indexCount;
         
    	// The size is in bytes: an indexCount of 6 gives 6 * SHORT_SIZE_BYTES bytes, viewed as 6
    	// shorts.
    	indexShortBuffer = ByteBuffer.allocateDirect(indexCount * SHORT_SIZE_BYTES).order(ByteOrder.nativeOrder()).asShortBuffer();
    }
    
    
    public int getIndexCount() {
        return indexCount;
    }
    
    
    /**
     * Get the index ShortBuffer<p>
     * 
     */
    public ShortBuffer getIndexShortBuffer() {
        return indexShortBuffer;
    }
    
        
    /**
     * Get the index BufferObject<p>
     *  
     * @note This index BufferObject may not bind, when use this BufferObject, 
     * 			make sure to bind it first.
     */
    public int getIndexBufferObject() {
    	
        return indexBufferObject;
    }
    
    
    /**
     * Creates an index BufferObject to hold the index data.<p>
     * 
     *  @note In the OpenGLES environment, 
     *  	the BufferObject won't bind after created.
     */
    public int createIndexBufferObject() {
    	 
        // The put throws BufferOverflowException if indexData holds more than indexCount shorts.
        // Rewinding to position 0 lets glBufferData read from the first index.
        if (indexData != null) {
        	
			((Buffer)indexShortBuffer.put(indexData)).position(0);
			
			int[] tempIB = new int[1];
			
			GLES20.glGenBuffers(1, tempIB, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, tempIB[0]);
			// The upload size comes from the buffer capacity (indexCount * SHORT_SIZE_BYTES), not
			// from indexData.length.
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 
					indexShortBuffer.capacity() * SHORT_SIZE_BYTES, indexShortBuffer , GLES20.GL_STATIC_DRAW);
			
			// Binding 0 leaves the new buffer unbound, so callers must bind it before use.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			
			indexBufferObject = tempIB[0];
			
        }
        
        return indexBufferObject;
    }
    
    
    
    @Override
	public void deleteObject() {
    	
    	super.deleteObject();
    	Log.i(TAG, "deleteObject called");
    	
    	try {
    		//delete Index Data Buffer
        	if (indexBufferObject !=-1 ) {
        		int[] tempIB = {indexBufferObject};
        		GLES20.glDeleteBuffers(1, tempIB , 0);
        		// Resetting to -1 stops a second deleteObject call from deleting the same name
        		// again.
        		indexBufferObject = -1;
        	}
        	
        	
		} catch (Exception e) {
			e.printStackTrace();
		} 
    	
	}
    
    public short[] getIndexData(){
    	return indexData;
    }
    
    public void setIndexData(short[] indexData){
    	this.indexData = indexData;
    }
    
}
