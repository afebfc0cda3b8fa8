/*
 * A point of interest: a geocoded address extended with rendering data (texture, appearance,
 * geometry, cartesian position, height) and OSM tags. Icon geometry is a quad sized in
 * density-scaled pixels whose texture coordinates select one 32 by 37 cell of a 512 by 512 image.
 */
package com.fenlatix;

import com.fenlatix.services.geocode.GeocodedAddress;
import com.fenlatix.services.w3ds.osm.OSMTag;

import java.util.ArrayList;

import javax.media.ding3d.Appearance;
import javax.media.ding3d.Geometry;
import javax.media.ding3d.GeometryArray;
import javax.media.ding3d.POIShaderAppearance;
import javax.media.ding3d.POIShaderProgram;
import javax.media.ding3d.Texture2D;
import javax.media.ding3d.TriangleArray;
import javax.vecmath.Point2f;
import javax.vecmath.Point2i;
import javax.vecmath.Point3f;
import javax.vecmath.Vector4d;

public class POI extends GeocodedAddress {
	
	private Texture2D texture;
	/**
	 * One shader program and one default quad are shared by every POI and are set once in the
	 * static initializer.
	 */
	private static POIShaderProgram shaderProgram;
	private Geometry geometry;
	private static Geometry defaultGeometry;
	private Appearance appearance;
	private Vector4d cartPosition; // The position of the POI in cartesian coordinates
	private double height;
	private ArrayList<OSMTag> tags;
	private static final int POI_HEIGHT = 37; // Pixels
	private static final int POI_WIDTH = 32; // Pixels
	private final static int POI_IMAGE_HEIGHT = 512; // Pixels
	private final static int POI_IMAGE_WIDTH = 512; // Pixels
	public static final int DEFAULT_HEIGHT = POI_HEIGHT; // Pixels
	public static final int DEFAULT_WIDTH = POI_WIDTH; // Pixels
	/**
	 * One icon cell as a fraction of the image: 32/512 = 0.0625 wide and 37/512 ≈ 0.0723 high.
	 */
	private static final float scaleX = (float)POI_WIDTH / POI_IMAGE_WIDTH;
	private static final float scaleY = (float)POI_HEIGHT / POI_IMAGE_HEIGHT;

	static {
		// Runs once when the class loads, so Navigator.impl must already exist before POI is first
		// used; the default geometry shows the cell at (0, 0).
		POIShaderAppearance poiAppearance = new POIShaderAppearance(Navigator.impl);
		POIShaderProgram poiShaderProgram = (POIShaderProgram) poiAppearance.getShaderProgram();
		POI.setShaderProgram(poiShaderProgram);
		POI.defaultGeometry = POI.createGeometry(new Point2i(0, 0));
	}
	
	public POI() {
		super();
	}

	public POI(GeocodedAddress geocodedAddress) {
		// Takes the address's fields through copyFields; texture, appearance, geometry, position
		// and tags stay null and height stays 0 until set.
		copyFields(geocodedAddress);
	}

	// Builds a screen-sized quad (two triangles) textured with the icon at iconPosition in the POI image
	public static TriangleArray createGeometry(Point2i iconPosition) {
		// Screen density scales the size; with density 2.0 the quad is 64 by 74.
		float density = Navigator.getDensity();
		float poiWidth = POI_WIDTH * density; // pixels
		float poiHeight = POI_HEIGHT * density; // pixels
		int primitivesCount = 2;
		int verticesPerPrimitiveCount = 3;
		int vertexCount = primitivesCount * verticesPerPrimitiveCount; // 6
		TriangleArray geometry = new TriangleArray(vertexCount, GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2);
		Point3f[] coordinates = new Point3f[vertexCount];
		Point2f[] textureCoordinates = new Point2f[vertexCount];
		float z = 0;
		int coordinatesIndex = 0;
		int textureCoordinatesIndex = 0;
		// Set geometry, texture must be contained within the image
		float tx1 = scaleX * iconPosition.x;
		float ty1 = scaleY * iconPosition.y;
		float tx2 = scaleX * (iconPosition.x + 1);
		float ty2 = scaleY * (iconPosition.y + 1);
		// lower left corner (pin middle bottom)
		coordinates[coordinatesIndex++] = new Point3f(-poiWidth/2, 0 * poiHeight, z);
		// lower right corner (pin middle bottom)
		coordinates[coordinatesIndex++] = new Point3f(poiWidth/2, 0 * poiHeight, z);
		// upper right corner
		coordinates[coordinatesIndex++] = new Point3f(poiWidth/2, 1 * poiHeight, z);
		// Bottom vertices take ty2 and top vertices take ty1, so texture y runs opposite to
		// geometry y.
		textureCoordinates[textureCoordinatesIndex++] = new Point2f(tx1, ty2);
		textureCoordinates[textureCoordinatesIndex++] = new Point2f(tx2, ty2);
		textureCoordinates[textureCoordinatesIndex++] = new Point2f(tx2, ty1);
		// upper right corner
		coordinates[coordinatesIndex++] = new Point3f(poiWidth/2, 1 * poiHeight, z);
		// upper left corner
		coordinates[coordinatesIndex++] = new Point3f(-poiWidth/2, 1 * poiHeight, z);
		// lower left corner (pin middle bottom)
		coordinates[coordinatesIndex++] = new Point3f(-poiWidth/2, 0 * poiHeight, z);
		textureCoordinates[textureCoordinatesIndex++] = new Point2f(tx2, ty1);
		textureCoordinates[textureCoordinatesIndex++] = new Point2f(tx1, ty1);
		textureCoordinates[textureCoordinatesIndex++] = new Point2f(tx1, ty2);
		geometry.setCoordinates(coordinates);
		geometry.setTextureCoordinates(textureCoordinates);
		try {
			geometry.prepareGLES20Buffers();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return geometry;
	}
	
	public Appearance getAppearance() {
		return appearance;
	}
	
	public void setAppearance(Appearance appearance) {
		this.appearance = appearance;
	}
	
	public static Geometry getDefaultGeometry() {
		return POI.defaultGeometry;
	}

	public Texture2D getTexture() {
		return texture;
	}

	public void setTexture(Texture2D texture) {
		this.texture = texture;
	}

	public Vector4d getCartPosition() {
		return cartPosition;
	}

	public void setCartPosition(Vector4d cartPosition) {
		this.cartPosition = cartPosition;
	}

	public static POIShaderProgram getShaderProgram() {
		return shaderProgram;
	}

	public static void setShaderProgram(POIShaderProgram shaderProgram) {
		POI.shaderProgram = shaderProgram;
	}
	
	public double getHeight() {
		return this.height;
	}
	
	public void setHeight(double height) {
		this.height = height;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}
	
	public Geometry getGeometry() {
		return this.geometry;
	}

	public ArrayList<OSMTag> getTags() {
		return tags;
	}

	public void setTags(ArrayList<OSMTag> tags) {
		this.tags = tags;
	}

}
