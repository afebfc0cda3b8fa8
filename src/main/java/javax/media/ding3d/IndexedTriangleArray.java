package javax.media.ding3d;

/**
 * Indices taken three at a time as triangles; adds nothing to IndexedGeometryArray beyond its own
 * type.
 */
public class IndexedTriangleArray extends IndexedGeometryArray {
	public IndexedTriangleArray(int vertexCount, int vertexFormat, int indexCount) {
		super(vertexCount, vertexFormat, indexCount);
	}
}
