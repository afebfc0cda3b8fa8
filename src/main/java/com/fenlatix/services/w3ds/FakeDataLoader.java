/*
 * Builds a placeholder scene for one tile: a single upward-facing grey triangle, 200 units across
 * and 60 units up, is placed at the tile's CRS centre and wrapped in a SceneBranchGroup that takes
 * over the tile's cache key and metadata. doLoadData runs its steps in a fixed order: cache-key
 * setup, geometry, appearance, placement, the Google2Cart transform, metadata copy, buffer
 * preparation, and finally clearing the tile's key. An interruption is passed on to the caller,
 * and any other failure gives a null result.
 */
package com.fenlatix.services.w3ds;

import android.util.Log;

import com.fenlatix.Navigator;
import com.fenlatix.Renderer;
import com.fenlatix.SceneBranchGroup;
import com.fenlatix.Tile;
import com.fenlatix.bgutils.Google2Cart;

import java.util.ArrayList;

import javax.media.ding3d.Appearance;
import javax.media.ding3d.GouraudShaderAppearance;
import javax.media.ding3d.Material;
import javax.media.ding3d.PhongShaderAppearance;
import javax.media.ding3d.Shape3D;
import javax.media.ding3d.Transform3D;
import javax.media.ding3d.TransformGroup;
import javax.media.ding3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class FakeDataLoader extends XapiDataLoader {
	
	private static String TAG = "ZappyBuildingDataLoader";
	private Vector3f crsUp = new Vector3f(0,1,0);
	

	@Override
	SceneBranchGroup doLoadData(Tile tile) throws InterruptedException
	{
		Log.i(TAG, "doLoadData");
		
		SceneBranchGroup data=null;
		
		try
		{
			Layer layer = tile.getLayer();
			
			// A BaseLayer is only logged as an error; loading still goes on with it.
			if (layer instanceof BaseLayer)
				Log.e(TAG, "layer instanceof BaseLayer!!!!");
			
			Point3d tile_j3dcenter = tile.getJava3DCenter();
			Point3d tile_crscenter = tile.getCRSCenter();
			
			double minz=0;
			
			String cacheKey = tile.getCacheKey();
			// A tile without a key gets one created here, so the result can carry it when
			// setCacheKey is called below.
			if (cacheKey==null)
			{
				tile.createCacheKey();
				cacheKey = tile.getCacheKey();
			}
			
			double crsSize = tile.getCRSSize();

			Point3d tile_crs_ll = new Point3d(tile_crscenter.x-(crsSize/2.0), tile_crscenter.y-(crsSize/2.0), 0);
			Point3d tile_crs_ur = new Point3d(tile_crscenter.x+(crsSize/2.0), tile_crscenter.y+(crsSize/2.0), 0);
			
			Google2Cart g2c = new Google2Cart();
			Point3d wgs84_ll = g2c.getLatLon(tile_crs_ll);
			Point3d wgs84_ur = g2c.getLatLon(tile_crs_ur);
			
			double lonLLDeg = (wgs84_ll.x/Math.PI)*180.0, lonURDeg = (wgs84_ur.x/Math.PI)*180.0;
			double latLLDeg = (wgs84_ll.y/Math.PI)*180.0, latURDeg = (wgs84_ur.y/Math.PI)*180.0;
			
			double xLL = wgs84_ll.x*Navigator.earthRadius;
			double xUR = wgs84_ur.x*Navigator.earthRadius;
			double yLL = Math.log(Math.tan((wgs84_ll.y+Math.PI/2)/2))*Navigator.earthRadius;
			double yUR = Math.log(Math.tan((wgs84_ur.y+Math.PI/2)/2))*Navigator.earthRadius;
		
			
			ArrayList<Point3f> coordinatesTemp = new ArrayList<Point3f>();
			ArrayList<Vector3f> normalsTemp = new ArrayList<Vector3f>();
			// These are half-extents and height: x and z run from -100 to 100, and the triangle
			// sits at local y = 60.
			float buildingHeight=60;
			float buildingWidth=100;
			
			// The three vertices are the x,z corners (-100,-100), (100,-100) and (100,100), which
			// make half of a 200 by 200 square.
			coordinatesTemp.add(new Point3f(-buildingWidth , buildingHeight, -buildingWidth));
			coordinatesTemp.add(new Point3f(buildingWidth ,  buildingHeight, -buildingWidth));
			coordinatesTemp.add(new Point3f(buildingWidth ,  buildingHeight,  buildingWidth));
			
			// Every vertex gets the +y normal, so the triangle is shaded as a flat horizontal
			// face.
			normalsTemp.add(new Vector3f(0,1,0));
			normalsTemp.add(new Vector3f(0,1,0));
			normalsTemp.add(new Vector3f(0,1,0));
			
			Point3f coordinates[] = coordinatesTemp.toArray(new Point3f[coordinatesTemp.size()]);
			Vector3f normals[] = normalsTemp.toArray(new Vector3f[normalsTemp.size()]);
			
			
			int vertexCount=coordinates.length;
			
			// TriangleArray reads each run of three vertices as one triangle, so the vertex count
			// must be a multiple of three; here 3 gives one triangle.
			TriangleArray ta = new TriangleArray(vertexCount, TriangleArray.COORDINATES | TriangleArray.NORMALS);
			ta.setCoordinates(coordinates);
			ta.setNormals(normals);

			Shape3D shape = new Shape3D();
			shape.setGeometry(ta);
			
			
			Appearance buildingAppearance = null;

			
			// The shader appearance is chosen from the global render mode.
			if (Renderer.renderMode==Renderer.RENDERMODE_PHONG)
					buildingAppearance = new PhongShaderAppearance(mContext);
			else if (Renderer.renderMode==Renderer.RENDERMODE_GROURAUD)
					buildingAppearance = (new GouraudShaderAppearance(mContext));
			
			Material material = new Material();
			material.setDiffuseColor(new Color3f(0.5f,0.5f,0.5f));
			material.setEmissiveColor(new Color3f(0,0,0));
			
			buildingAppearance.setMaterial(material);
			
			shape.setAppearance(buildingAppearance);

			Log.i(TAG,"shape created ");

			
			data = new SceneBranchGroup();
			
			TransformGroup tg = new TransformGroup();
			Transform3D t3d = new Transform3D();
			
			// CRS x becomes scene x and CRS y becomes negative scene z, with minz = 0 as the
			// vertical offset; for example, a centre at (500, 300) moves the triangle to (500, 0,
			// -300).
			Vector3d move = new Vector3d(tile.getCRSCenter().x, minz, -tile.getCRSCenter().y);
			t3d.set(move);
			
			tg.setTransform(t3d);
			
			tg.addChild(shape);
			
			data.setNumChildren(1);
			data.addChild(tg);
			
			// This runs after the translation is set, so it sees the group with the triangle
			// already at the tile centre.
			g2c.transformGroup(data);
			
			data.setName("sceneBranchGroup");
			// The key is copied here, before the tile's own key is cleared at the end.
			data.setCacheKey(cacheKey);
			
			
			data.setJava3DCenter(tile_j3dcenter);
			data.setCRSCenter(tile_crscenter);
			data.setLayer(layer);
			data.setCRSSize(tile.getCRSSize());
			data.setJ3DNormal(tile.getJ3DNormal());
			// This is called once the geometry and all metadata are attached to the group.
			data.prepareGLES20Buffers();
			
			// The key now belongs to the returned group, and the tile is left without one.
			tile.setCacheKey(null);
		}catch(InterruptedException e) {throw e;}
		catch(Exception e) {e.printStackTrace();}
		
		// Null if any other step inside the try threw; that exception is only printed. An
		// interruption is passed on to the caller.
		return data;
	}
}
