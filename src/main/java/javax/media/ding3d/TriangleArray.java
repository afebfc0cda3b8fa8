package javax.media.ding3d;

/**
 * Vertices taken three at a time as triangles; adds nothing to GeometryArray beyond its own type.
 */
public class TriangleArray extends GeometryArray {
	public TriangleArray(int vertexCount, int vertexFormat) {
		super(vertexCount, vertexFormat);
	}
}
