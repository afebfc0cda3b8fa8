/*
 * GeometryArray subclass that only passes vertex count and format to its superclass.
 */
package javax.media.ding3d;

public class LineArray extends GeometryArray {
	public LineArray(int vertexCount, int vertexFormat) {
		super(vertexCount, vertexFormat);
	}
}
