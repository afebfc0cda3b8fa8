/*
 * A square quadtree tile that is also a scene-graph branch group and decides, from the viewer
 * position, whether it should show its own content or be replaced by four half-size child tiles.
 * The constructor turns the tile's CRS center and edge length into a Cartesian center, a bounding
 * radius and a surface normal. computeRangeValue and withinRange use those values to compare the
 * viewer's distance with a screen-space-error range. increaseLOD, decreaseLOD and forceDecreaseLOD
 * turn the result into jobs on the layer's LODManager. The jobs' results come back through
 * setSceneBranchGroup or setChildrenBranchGroup, which keep one child and set childrenStatus to
 * match.
 */
package com.fenlatix;

import android.util.Log;

import com.fenlatix.bgutils.Google2Cart;
import com.fenlatix.services.w3ds.Layer;
import com.fenlatix.services.w3ds.XAPIBuildingLayer;

import java.util.Enumeration;

import javax.media.ding3d.BoundingSphere;
import javax.media.ding3d.BranchGroup;
import javax.media.ding3d.Node;
import javax.media.ding3d.SceneGraphObject;
import javax.media.ding3d.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Tile extends BranchGroup{

	/**
	 * The three CHILDREN_STATUS values track what the tile holds: nothing, one scene group with
	 * its own content, or one children group holding the four sub-tiles. repair and debug check
	 * that the child count is 0, 1 and 1 for these values.
	 */
	public static int CHILDREN_STATUS_NOTHING = 0;
	public static int CHILDREN_STATUS_SCENE_BRANCHGROUP = 1;
	public static int CHILDREN_STATUS_CHILDREN_BRANCHGROUP = 2;
	/**
	 * The RANGE_STATUS values record the last range decision; withinRange makes leaving the INSIDE
	 * state harder than entering it.
	 */
	public static int RANGE_STATUS_NONE = 0;
	public static int RANGE_STATUS_INSIDE = 1;
	public static int RANGE_STATUS_OUTSIDE = 2;
	public static int LODTHREAD_IDLE = 0;
	public static int LODTHREAD_PROCESSING = 1;
	/**
	 * The QUEUE_STATUS value shows which kind of LOD job is queued for this tile. increaseLOD and
	 * decreaseLOD read it to decide which running download threads to interrupt.
	 */
	public static int QUEUE_STATUS_NONE = 0;
	public static int QUEUE_STATUS_DECREASE = 1;
	public static int QUEUE_STATUS_INCREASE = 2;
    public static int OPERATION_STATUS_NONE = 0;
    public static int OPERATION_STATUS_DECREASE = 1;
    public static int OPERATION_STATUS_INCREASE = 2;
	private static final double SQRT_2 = Math.sqrt(2.0);
	
	// 80 degrees in radians
	private static double DEFAULT_FOV = 1.3962634015954636;
	/**
	 * DEFAULT_PIXEL_ANGLE is the angle one pixel covers: 1.3963 rad / 819 px ≈ 0.0017048 rad.
	 */
	private static double DEFAULT_VIEWER_WIDTH = 819;
	private static double DEFAULT_PIXEL_ANGLE = DEFAULT_FOV/DEFAULT_VIEWER_WIDTH;

	/**
	 * Shared by every tile, so setScreenSpaceError changes the range of all tiles at once; with 16
	 * px the error angle is about 0.02728 rad.
	 */
	private static double screenSpaceError = 16;
	static int detach_count = 0;
	
	public int childrenStatus;
	public int rangeStatus;
	
	public int lodThreadProcessingStatus;
	public int currentQueueStatus;
	public int currentOperationStatus;
    public boolean maxZoomLevelReached;
	/**
	 * Only marks that setSceneBranchGroup or setChildrenBranchGroup is running, so that a re-entry
	 * can be logged; it does not block anything.
	 */
	private boolean isUpdating;
	private boolean xnaviLive;
	
	/**
	 * Cartesian radius of the sphere around j3DCenter that encloses the tile's corners; it is
	 * compared with the viewer distance in computeRangeValue.
	 */
	private double radius;
	private Point3d j3DCenter; 
	private Vector3d j3DNormal;
	private BoundingSphere bounds;
	
	private static String TAG = "Tile";
	
	private int W3DS_TileLevel;
	private int W3DS_TileY;
	private int W3DS_TileX;
	
	/**
	 * Scratch vectors that every computeRangeValue call overwrites, so their values only mean
	 * something during a single call.
	 */
	private Vector3d tileCenter2Viewpoint ;
	private Vector3d viewpoint2TileCenter;
	
	public String urlString = "";

	private String cacheKey;
	
	public Tile[] childrenTiles;

    private int osmZoomLevel;
    private int osmX;
    private int osmY;

	private Point3d CRSCenter;
	private double CRSSize;
	
	private Layer layer;
	
	/**
	 * Builds an empty tile with no center, size or layer; increaseLOD uses such tiles only to
	 * derive child cache keys through the setters.
	 */
	public Tile()
	{
		childrenStatus = CHILDREN_STATUS_NOTHING;
		rangeStatus = RANGE_STATUS_OUTSIDE;
		lodThreadProcessingStatus = LODTHREAD_IDLE;
		currentQueueStatus = QUEUE_STATUS_NONE;
		currentOperationStatus = OPERATION_STATUS_NONE;
		maxZoomLevelReached = false;
		isUpdating = false;
		xnaviLive = false;
		j3DNormal = new Vector3d(0,1,0);
		
		W3DS_TileLevel = 0;
		W3DS_TileY = 0;
		W3DS_TileX = 0;
		
		tileCenter2Viewpoint = new Vector3d();
		viewpoint2TileCenter = new Vector3d();
	}
	
	/**
	 * CRSCentre is the tile's center in the layer's CRS and size is its edge length in the same
	 * units; layer must not be null because range and LOD methods dereference it.
	 */
	public Tile( Point3d CRSCentre, double size, Layer layer)
	{
		childrenStatus = CHILDREN_STATUS_NOTHING;
		
		rangeStatus = RANGE_STATUS_OUTSIDE;
		
		lodThreadProcessingStatus = LODTHREAD_IDLE;
		
		currentQueueStatus = QUEUE_STATUS_NONE;
		
		currentOperationStatus = OPERATION_STATUS_NONE;
		
		maxZoomLevelReached = false;
		
		isUpdating = false;
		
		xnaviLive = false;
		
		j3DNormal = new Vector3d(0,1,0);
		
		W3DS_TileLevel = 0;
		W3DS_TileY = 0;
		W3DS_TileX = 0;
		
		tileCenter2Viewpoint = new Vector3d();
		viewpoint2TileCenter = new Vector3d();
		
		this.CRSCenter = CRSCentre;
		CRSSize = size;

		this.layer = layer;
		
	       // The translation part of the lat/lon frame matrix at the tile center gives the
	       // Cartesian center used for all distance tests.
	       Matrix4d latlon_matrix4d = CoordinateTransformService.getLatLonMatrix(CRSCentre);

	       Vector3d translation = new Vector3d();
	       latlon_matrix4d.get(translation);
	       
	       j3DCenter = new Point3d(translation);
	       

			// Only the lower-left and upper-right corners are projected; the larger of their
			// distances from the center becomes the radius.
			double CRSMinX = CRSCentre.x - CRSSize/2;
			double CRSMaxX = CRSCentre.x + CRSSize/2;
			double CRSMinY = CRSCentre.y - CRSSize/2;
			double CRSMaxY = CRSCentre.y + CRSSize/2;
			
			Point3d crsLowerLeft = new Point3d(CRSMinX, CRSMinY , 0 );
			Point3d crsUpperRight = new Point3d(CRSMaxX, CRSMaxY , 0 ); 
	       
			Google2Cart g2c = new Google2Cart();
			
		    Vector3d cartLowerLeft = g2c.getCartPoint(crsLowerLeft);
		    Vector3d cartUpperRight = g2c.getCartPoint(crsUpperRight);
		    
		     Vector3d radius0Vec = new Vector3d(cartLowerLeft);
		     radius0Vec.sub(j3DCenter);

		     Vector3d radius1Vec = new Vector3d(cartUpperRight);
		     radius1Vec.sub(j3DCenter);
		     
		     double radius0 = radius0Vec.length();
		     double radius1 = radius1Vec.length();
		     
		     radius = Math.max(radius0, radius1);
		     
		     // For tiles wider than 1e7 CRS units the radius is enlarged by 20%, e.g. 5,000
		     // becomes 6,000. The two measured corners alone may not enclose such large tiles on
		     // the curved surface.
		     if (CRSSize > 10000000.0) radius = radius * 1.2;

		     
		    // Rotates the local up axis (0,1,0) by the same frame matrix to get the surface normal
		    // at the tile center, which factor1 compares with the view direction.
		    j3DNormal = new Vector3d(0,1,0);
	        latlon_matrix4d.transform(j3DNormal);
	        j3DNormal.normalize();
	        
		    setName("Tile");
		    // Automatic bounds are disabled so the scene graph uses the fixed sphere from
		    // getBoundingSphere instead of recomputing bounds from the changing children.
		    setBoundsAutoCompute(false);
		    
		    setBounds(getBoundingSphere());
	}
	
	public double getCRSSize()
	{
		return CRSSize;
	}
	
	/**
	 * Recomputes the radius with the same corner method as the constructor. With no CRS center the
	 * radius becomes 100; with a CRS center but no Cartesian center the radius keeps its old
	 * value.
	 */
	public void setCRSSize(double size)
	{
		CRSSize = size;
		
		if (CRSCenter == null)
		{
			Log.d(TAG,"Tile.setCRSSize CRSCenter == null");
			radius = 100;
		}
		else if (j3DCenter != null)
		{
			double CRSMinX = CRSCenter.x - CRSSize / 2.0;
			double CRSMaxX = CRSCenter.x + CRSSize / 2.0;
			double CRSMinY = CRSCenter.y - CRSSize / 2.0;
			double CRSMaxY = CRSCenter.y + CRSSize / 2.0;

			Point3d crsLowerLeft = new Point3d(CRSMinX, CRSMinY, 0);
			Point3d crsUpperRight = new Point3d(CRSMaxX, CRSMaxY, 0);

			Google2Cart g2c = new Google2Cart();

			Vector3d cartLowerLeft = g2c.getCartPoint(crsLowerLeft);
			Vector3d cartUpperRight = g2c.getCartPoint(crsUpperRight);

			Vector3d radius0Vec = new Vector3d(cartLowerLeft);
			radius0Vec.sub(j3DCenter);

			Vector3d radius1Vec = new Vector3d(cartUpperRight);
			radius1Vec.sub(j3DCenter);

			double radius0 = radius0Vec.length();
			double radius1 = radius1Vec.length();

			radius = Math.max(radius0, radius1);

			if (CRSSize > 10000000.0)
				radius = radius * 1.2;
		}
	}
	
	@Override
	public void removeChild(Node node)
	{
		if(node instanceof SceneBranchGroup)
			((SceneBranchGroup) node).setParent(null);
		else if(node instanceof ChildrenBranchGroup)
			((ChildrenBranchGroup) node).setParent(null);
		
		// An IndexOutOfBoundsException from the superclass removal is swallowed, so this method
		// returns normally in that case.
		try {
			super.removeChild(node);
		} catch (IndexOutOfBoundsException e1) {
		}

	}
	
	/**
	 * Distance at which the tile's detail size covers screenSpaceError pixels: range =
	 * radius·detailLevel / tan(pixelAngle·error). With radius 1,000, detailLevel 1 and error 16
	 * this gives 1,000 / 0.027284 ≈ 36,650.
	 */
	public double computeRange()
	{
		
		double detailLevel = layer.getDetailLevel();
		double detailSize = radius*detailLevel;
		double angleError = DEFAULT_PIXEL_ANGLE*screenSpaceError;
		double range = detailSize/Math.tan(angleError);
		
		return range;
	}

	/**
	 * Same formula as computeRange, but it also logs the result for the one tile whose urlString
	 * ends with the fixed suffix below.
	 */
	public double computeRangeDebug()
	{
		
		double detailLevel = layer.getDetailLevel();
		double detailSize = radius*detailLevel;
		double angleError = DEFAULT_PIXEL_ANGLE*screenSpaceError;
		double range = detailSize/Math.tan(angleError);
		
		if ( urlString.endsWith("1.0.0/map/3/2/2.jpg") )
		{
			Log.e(TAG,"1.0.0/map/3/2/2.jpg Tile.computeRange range "+range);
		}
		
		return range;
	}

	/**
	 * A result of 1.0 or less means the viewer is close enough for more detail. A tile already
	 * INSIDE stays inside until the value exceeds 1.25, since value·0.8 ≤ 1. This gap stops a tile
	 * from switching back and forth at the boundary.
	 */
	public boolean withinRange(Vector3d j3d_position, Vector3d viewingDirection)
	{
		boolean withinRange  = false;
		
		if (rangeStatus == RANGE_STATUS_INSIDE)
		{
			if (computeRangeValue(j3d_position,viewingDirection) * 0.8 <= 1.0)
				withinRange = true;
		}
		else
		{
			double rangeValue = computeRangeValue(j3d_position, viewingDirection);
			if (rangeValue  <= 1.0)
				withinRange = true;	
		}
		
		return withinRange;
	}
	/**
	 * Same decision as withinRange, using computeRangeValueDebug, and it logs the result for the
	 * tile with the fixed URL suffix.
	 */
	public boolean withinRangeDebug(Vector3d j3d_position, Vector3d viewingDirection)
	{
		boolean withinRange  = false;
		
		if (rangeStatus == RANGE_STATUS_INSIDE)
		{
			if (computeRangeValueDebug(j3d_position,viewingDirection) * 0.8 <= 1.0)
				withinRange = true;
		}
		else
		{
			double rangeValue = computeRangeValueDebug(j3d_position, viewingDirection);
			if (rangeValue  <= 1.0)
				withinRange = true;	
		}
		
		if ( urlString.endsWith("1.0.0/map/3/2/2.jpg") )
		{
			Log.e(TAG,"1.0.0/map/3/2/2.jpg Tile.withinRangeDebug within "+withinRange);
		}
		
		return withinRange;
	}	

	/**
	 * Returns the distance from the viewer to the tile's bounding sphere divided by the effective
	 * range; values of 1.0 or less count as within range. It writes to the tile's scratch vectors.
	 */
	public double computeRangeValue( Vector3d j3d_position, Vector3d viewingDirection )
	{
		double rangeValue  = 0;
		tileCenter2Viewpoint.sub(j3d_position, j3DCenter);
		double tileCenter2ViewpointLength = tileCenter2Viewpoint.length();
		// distance is measured to the sphere surface, so it is negative when the viewer is inside
		// the sphere.
		double distance = tileCenter2ViewpointLength - radius;

		// A viewer inside the sphere, or a tile larger than 2e7 CRS units, always yields 0, which
		// withinRange treats as within range.
		if (distance < 0.0 || CRSSize > 20000000.0)
		{
			//inside sphere
			rangeValue = 0.0;
		}
		else
		{
			//outside sphere:
			tileCenter2Viewpoint.normalize();
			
			// Calculate factor 1:
			double factor1 = 1.0;
			
			if (layer instanceof XAPIBuildingLayer)
			{
				factor1 = 1.0;
			}
			else
			{
				// factor1 runs linearly from 0.5 to 1. Viewing the tile straight along its normal
				// keeps the full range, while a grazing or below-horizon view halves it. Halving
				// the range doubles the range value, e.g. a value of 0.6 becomes 1.2.
				double cos_a = tileCenter2Viewpoint.dot(j3DNormal);
				if (cos_a < 0) cos_a = 0;
				double min = 0.5;
				factor1 = (1- min) * cos_a + min;
			}
			
			// Calculate factor 2:
			
			double factor2 = 1.0;
			
			if (viewingDirection != null)
			{
				viewpoint2TileCenter.set(tileCenter2Viewpoint);
				viewpoint2TileCenter.negate();
				// alpha is the angle between the view direction and the direction to the tile
				// center, beta is the angular radius of the tile's sphere, and gamma is half the
				// vertical field of view. beta is defined because distance ≥ 0 keeps radius/length
				// ≤ 1.
				double alpha = viewingDirection.angle(viewpoint2TileCenter);
				double fieldOfViewV = Navigator.renderer.getFieldOfViewV();
				double gamma = fieldOfViewV/2.0;
				double sin_beta = radius/tileCenter2ViewpointLength;
				double beta = Math.asin(sin_beta);
				
				// If part of the sphere lies inside the view cone, the full range is used.
				// Otherwise the factor 1e-5 divides the range by 100,000, so an off-screen tile
				// gets a huge value and is never refined.
				if ( gamma > alpha-beta )
					factor2 = 1.0;
				else
				{
					factor2 = 1e-5;
				}
			}

			if (factor2 != factor2)
			{
				Log.d(TAG,"factor2 == NaN !!!");
				Log.d(TAG,"viewingDirection "+viewingDirection.x+" "+viewingDirection.y+" "+viewingDirection.z);
				Log.d(TAG,"viewpoint2ReferencePoint "+tileCenter2Viewpoint.x+" "+tileCenter2Viewpoint.y+" "+tileCenter2Viewpoint.z);
				
				double cos_b = viewingDirection.dot(tileCenter2Viewpoint);
				Log.d(TAG,"cos_b "+cos_b);
				Log.d(TAG,"factor2 "+factor2);
				Log.d(TAG,"-------------------------------");
				
				Log.d(TAG,"viewingDirection "+viewingDirection.x+" "+viewingDirection.y+" "+viewingDirection.z);
				tileCenter2Viewpoint.normalize();
				Log.d(TAG,"viewpoint2ReferencePoint "+tileCenter2Viewpoint.x+" "+tileCenter2Viewpoint.y+" "+tileCenter2Viewpoint.z);			
				cos_b = viewingDirection.dot(tileCenter2Viewpoint);
				Log.d(TAG,"cos_b2 "+cos_b);
				factor2 = Math.pow( ( 1+cos_b ) / 2, 0.8 );
				Log.d(TAG,"factor2 "+factor2);

				factor2 = 1.0;
			}
			
			double range = computeRange();
			
			// Example: distance 18,000, range 36,000, factor1 0.75 and factor2 1 give 18,000 /
			// 27,000 ≈ 0.67, which is within range.
			rangeValue = distance/(range*factor1*factor2);
			
		}
		
		return rangeValue;
	}
	
	/**
	 * Same calculation as computeRangeValue, with extra logging for the tile with the fixed URL
	 * suffix. In the log block it recomputes the corner radius from CRSCenter into a local
	 * variable and only logs it, without changing the field.
	 */
	public double computeRangeValueDebug( Vector3d j3d_position, Vector3d viewingDirection )
	{
		double rangeValue  = 0;
		tileCenter2Viewpoint.sub(j3d_position, j3DCenter);
		double tileCenter2ViewpointLength = tileCenter2Viewpoint.length();
		double distance = tileCenter2ViewpointLength - radius;

		if ( urlString.endsWith("1.0.0/map/3/2/2.jpg") )
		{
			Log.e(TAG,"1.0.0/map/3/2/2.jpg Tile.computeRangeValueDebug j3DCenter "+j3DCenter);
			Log.e(TAG,"1.0.0/map/3/2/2.jpg Tile.computeRangeValueDebug tileCenter2ViewpointLength "+tileCenter2ViewpointLength);
			Log.e(TAG,"1.0.0/map/3/2/2.jpg Tile.computeRangeValueDebug radius "+radius);
			Log.e(TAG,"1.0.0/map/3/2/2.jpg Tile.computeRangeValueDebug distance "+distance);
			
			double CRSMinX = CRSCenter.x - CRSSize/2;
			double CRSMaxX = CRSCenter.x + CRSSize/2;
			double CRSMinY = CRSCenter.y - CRSSize/2;
			double CRSMaxY = CRSCenter.y + CRSSize/2;
			
			Point3d crsLowerLeft = new Point3d(CRSMinX, CRSMinY , 0 );
			Point3d crsUpperRight = new Point3d(CRSMaxX, CRSMaxY , 0 ); 

			Google2Cart g2c = new Google2Cart();
			
			Vector3d cartLowerLeft = g2c.getCartPoint(crsLowerLeft);
			Vector3d cartUpperRight = g2c.getCartPoint(crsUpperRight);
			
			Vector3d radius0Vec = new Vector3d(cartLowerLeft);
			radius0Vec.sub(j3DCenter);

			Vector3d radius1Vec = new Vector3d(cartUpperRight);
			radius1Vec.sub(j3DCenter);
			
			double radius0 = radius0Vec.length();
			double radius1 = radius1Vec.length();

			double radius = Math.max(radius0, radius1);

			Log.e(TAG,"1.0.0/map/3/2/2.jpg Tile.computeRangeValueDebug compute radius "+radius);
		}
		
		if (distance < 0.0 || CRSSize > 20000000.0)
		{
			//inside sphere
			rangeValue = 0.0;
		}
		else
		{
			//outside sphere:
			tileCenter2Viewpoint.normalize();
			
			// Calculate factor 1:
			double factor1 = 1.0;
			
			if (layer instanceof XAPIBuildingLayer)
			{
				factor1 = 1.0;
			}
			else
			{
				double cos_a = tileCenter2Viewpoint.dot(j3DNormal);
				if (cos_a < 0) cos_a = 0;
				double min = 0.5;
				factor1 = (1- min) * cos_a + min;
			}
			
			// Calculate factor 2:
			
			double factor2 = 1.0;
			
			if (viewingDirection != null)
			{
				viewpoint2TileCenter.set(tileCenter2Viewpoint);
				viewpoint2TileCenter.negate();
				double alpha = viewingDirection.angle(viewpoint2TileCenter);
				double fieldOfViewV = Navigator.renderer.getFieldOfViewV();
				double gamma = fieldOfViewV/2.0;
				double sin_beta = radius/tileCenter2ViewpointLength;
				double beta = Math.asin(sin_beta);

				if ( gamma > alpha-beta )
					factor2 = 1.0;
				else
				{
					factor2 = 1e-5;
				}
			}

			if (factor2 != factor2)
			{
				Log.d(TAG,"factor2 == NaN !!!");
				Log.d(TAG,"viewingDirection "+viewingDirection.x+" "+viewingDirection.y+" "+viewingDirection.z);
				Log.d(TAG,"viewpoint2ReferencePoint "+tileCenter2Viewpoint.x+" "+tileCenter2Viewpoint.y+" "+tileCenter2Viewpoint.z);
				
				double cos_b = viewingDirection.dot(tileCenter2Viewpoint);
				Log.d(TAG,"cos_b "+cos_b);
				Log.d(TAG,"factor2 "+factor2);
				Log.d(TAG,"-------------------------------");
				
				Log.d(TAG,"viewingDirection "+viewingDirection.x+" "+viewingDirection.y+" "+viewingDirection.z);
				tileCenter2Viewpoint.normalize();
				Log.d(TAG,"viewpoint2ReferencePoint "+tileCenter2Viewpoint.x+" "+tileCenter2Viewpoint.y+" "+tileCenter2Viewpoint.z);			
				cos_b = viewingDirection.dot(tileCenter2Viewpoint);
				Log.d(TAG,"cos_b2 "+cos_b);
				factor2 = Math.pow( ( 1+cos_b ) / 2, 0.8 );
				Log.d(TAG,"factor2 "+factor2);

				factor2 = 1.0;
			}

			double range = computeRange();
			
			rangeValue = distance/(range*factor1*factor2);
		}

		if ( urlString.endsWith("1.0.0/map/3/2/2.jpg") )
		{
			Log.e(TAG,"1.0.0/map/3/2/2.jpg Tile.computeRangeValueDebug rangeValue "+rangeValue);
		}
		
		return rangeValue;
	}	

	public void downloadData() {
	 }
	
	/**
	 * Queues a decrease for this tile whatever it currently holds, after dropping its pending
	 * jobs. A decrease job is queued only if the layer allows splitting at the highest level or
	 * half the tile is still above the minimum tile size; otherwise the tile is cleared at once.
	 * It runs under the tile's monitor, so calls locked on the same tile cannot overlap it.
	 */
	public void forceDecreaseLOD()
	{
		
		synchronized (this) {
			
			LODManager lodManager = layer.getLodManager();
			
			lodManager.removeJobs(this);
			
			if (layer.isSplitTilesOnHighestLOD() || CRSSize/2 > layer.getTileMinSize())
			{
			
				if(childrenStatus == CHILDREN_STATUS_SCENE_BRANCHGROUP)
				{
					Log.d(TAG,"Tile.forceDecreaseLOD childrenStatus == Tile.STATUS_HAS_SCENE_BRANCHGROUP");
				}
				
				// job type 0: decrease
				lodManager.addJob(new LODJob(this, LODJob.MODE_DECREASE));	
				
			}
			else
				clear();
		}
	}
	
	/**
	 * Queues a decrease with top priority. If an increase was queued, the increase download
	 * threads are interrupted first. Nothing is queued when the tile already shows its own scene
	 * group. Otherwise the same size test as in forceDecreaseLOD picks between queuing a job and
	 * clearing the tile.
	 */
	public void decreaseLOD()
	{

		LODManager lodManager = layer.getLodManager();

		if (currentQueueStatus == QUEUE_STATUS_INCREASE )
			lodManager.interrupIncreaseDownLoadDataThreads();
		
		lodManager.removeJobs(this);
		
		if (childrenStatus != CHILDREN_STATUS_SCENE_BRANCHGROUP)
		{
			
			if (layer.isSplitTilesOnHighestLOD() || CRSSize/2 > layer.getTileMinSize())
			{
				lodManager.addJobTopPriority(new LODJob(this, LODJob.MODE_DECREASE));
			}
			else
				clear();
		}

	}
	
	/**
	 * If the tile already holds its four children, it is only marked INSIDE. Otherwise an increase
	 * job is queued, with top priority when all four children are already in the cache. A tile not
	 * larger than 1.5 times the minimum size only sets maxZoomLevelReached. Example: with a
	 * minimum of 1,000, a 1,600 tile may split but a 1,400 tile stops.
	 */
	public void increaseLOD()
	{

		LODManager lodManager = layer.getLodManager();
		
		if (currentQueueStatus == QUEUE_STATUS_DECREASE )
			lodManager.interrupDecreaseDownLoadDataThread();
		
		lodManager.removeJobs(this);
		
		if (childrenStatus == CHILDREN_STATUS_CHILDREN_BRANCHGROUP	)
		{
			rangeStatus = RANGE_STATUS_INSIDE;

		}
        else
		{
            if (CRSSize > layer.getTileMinSize() * 1.5)
            {
                boolean cachedChildrenFound = false;

                double childSize = CRSSize/2.0;
                String[] cacheKeys = null;
                // Child keys are only worked out when the 800 -> half size is allowed by the split
                // rule and does not exceed the layer's maximum tile size; otherwise cacheKeys
                // stays null and the job goes to the normal queue.
                if ( (layer.isSplitTilesOnHighestLOD() || childSize > layer.getTileMinSize()) && childSize <= layer.getTileMaxSize() )
                {
                    cacheKeys = new String[4];

                    // The four child centers sit a quarter of the parent size from its center, in
                    // the order (-x,-y), (-x,+y), (+x,-y), (+x,+y).
                    Point3d[] CRSCenters = new Point3d[ ]{

                            new Point3d ( CRSCenter.x - childSize/2.0, CRSCenter.y - childSize/2.0, CRSCenter.z ),
                            new Point3d ( CRSCenter.x - childSize/2, CRSCenter.y + childSize/2, CRSCenter.z),
                            new Point3d ( CRSCenter.x + childSize/2, CRSCenter.y - childSize/2, CRSCenter.z ),
                            new Point3d ( CRSCenter.x + childSize/2, CRSCenter.y + childSize/2, CRSCenter.z )};

                    for (int i = 0; i < 4; i++)
                    {
                        // A tile made just for this purpose gets the child's center, size and
                        // layer, so the layer's data loader builds the same cache key the real
                        // child will have.
                        Tile temp = new Tile();
                        temp.setCRSCenter(CRSCenters[i]);
                        temp.setCRSSize(childSize);
                        temp.setLayer(layer);
                        temp.createCacheKey();
                        cacheKeys[i] = temp.getCacheKey();
                    }
                }

                // One missing child in the cache is enough to stop the search and use normal
                // priority.
                if (cacheKeys != null)
                {
                    cachedChildrenFound = true;
                    for (int i = 0; i < cacheKeys.length; i++ )
                    {
                        BranchGroup bg = Navigator.cache.findBranchGroup(cacheKeys[i]);

                        if (bg == null)
                        {
                            cachedChildrenFound = false;
                            break;
                        }
                    }
                }
                // job type 1: increase
                LODJob lodJob = new LODJob(this, LODJob.MODE_INCREASE);

                if (cachedChildrenFound)
                    lodManager.addJobTopPriority(lodJob);
                else
                    lodManager.addJob(lodJob);
            }
            else
            {
                maxZoomLevelReached = true;
            }
		}

	}
	
	public void cleanUp()
	{
		
	}

	@Override
	public void removeAllChildren() {
		
		Enumeration<SceneGraphObject> en = getAllChildren();
		while(en.hasMoreElements())
		{
			SceneGraphObject so = en.nextElement();
			
			if(so instanceof ChildrenBranchGroup)
				((ChildrenBranchGroup)so).setParent(null);
			else if(so instanceof SceneBranchGroup)
				((SceneBranchGroup) so).setParent(null);
		}
		try {
			super.removeAllChildren();
		} catch (IndexOutOfBoundsException e) {
		}
	}
	
	/**
	 * First asks every children group to clear itself, so the whole sub-tree below is emptied.
	 * Then all children are removed and the status goes back to NOTHING.
	 */
	public void clear()
	{
		Enumeration<SceneGraphObject> en = getAllChildren();
		while(en.hasMoreElements())
		{
			SceneGraphObject so = en.nextElement();
			
			if(so instanceof ChildrenBranchGroup)
				((ChildrenBranchGroup)so).clear();	
			
		}
		removeAllChildren();
		
		childrenStatus = CHILDREN_STATUS_NOTHING;
		
	}
	
	/**
	 * @return the CRSCenter
	 */
	public Point3d getCRSCenter() {
		return CRSCenter;
	}
	/**
	 * @param CRSCenter the CRSCenter to set
	 */
	public void setCRSCenter(Point3d CRSCenter) {
		this.CRSCenter = CRSCenter;
	}

	public Point3d getJava3DCenter()
	{
		return j3DCenter;
	}
	
	/**
	 * Built once and then reused, so later changes to CRSSize or the center do not change it. Its
	 * radius is √2·size/2, half the tile's diagonal in CRS units; a size of 1,000 gives about
	 * 707.1.
	 */
	public BoundingSphere getBoundingSphere()
	{
		if (bounds == null)
		bounds = new BoundingSphere(
				getJava3DCenter(),
				java.lang.Math.sqrt(Math.pow(CRSSize * 0.5, 2) * 2));
		return bounds;
	}
	/**
	 * @return the layer
	 */
	public Layer getLayer() {
		return layer;
	}
	/**
	 * @param layer the layer to set
	 */
	public void setLayer(Layer layer) {
		this.layer = layer;
	}
	public void setJava3DCenter(Point3d j3dCenter)
	{
		j3DCenter = j3dCenter;
	}

	/**
	 * @return the screen space error
	 */
	public static double getScreenSpaceError() {
		return screenSpaceError;
	}

	/**
	 * @param screenSpaceError the screen space error to set
	 */
	public static void setScreenSpaceError(double screenSpaceError) {
		Tile.screenSpaceError = screenSpaceError;
	}
	
	@Override
	public String toString()
	{
		String s = "[Tile] "+hashCode()+ " size:" +CRSSize  + " childrenStatus:"+childrenStatus +" rangeStatus:"+ rangeStatus + " numChildren():"+ numChildren() + " isLive():"+isLive();
		if(childrenTiles!=null)
		{

			for(int i=0; i<childrenTiles.length; i++)
			{
				s+=" child["+i+"]:"+childrenTiles[i].hashCode();
			}
		}
		
		return s;
	}
	

	
	/**
	 * Checks that childrenStatus matches the actual children and logs any mismatch. Only a scene
	 * status without exactly one child is acted on, by forcing a decrease. Any exception is
	 * printed, not thrown.
	 */
	public void repair() {
		synchronized (this) {
			try {
				Log.d(TAG, "Tile.repair " + this);
				int numChildren = numChildren();
				if (childrenStatus == CHILDREN_STATUS_NOTHING) {

					if (numChildren != 0) {
						Log.d(TAG,
								"Tile.repair CHILDREN_STATUS_NOTHING && numChildren = " + numChildren);
					}

				} else if (childrenStatus == CHILDREN_STATUS_SCENE_BRANCHGROUP) {
					if (numChildren != 1) {
						Log.d(TAG,"Tile.repair CHILDREN_STATUS_SCENE_BRANCHGROUP && numChildren = " + numChildren);
						forceDecreaseLOD();
					} else {
						BranchGroup bg = (BranchGroup) getChild(0);
						if (!bg.getName().equals("sceneBranchGroup")) {
							Log.d(TAG, "Tile.repair invalid bg name, expected sceneBranchGroup: " + bg.getName());
						}
					}

				} else if (childrenStatus == CHILDREN_STATUS_CHILDREN_BRANCHGROUP) {
					if (numChildren != 1) {
						Log.d(TAG,
								"Tile.repair CHILDREN_STATUS_CHILDREN_BRANCHGROUP && numChildren = " + numChildren);
					} else {
						BranchGroup bg = (BranchGroup) getChild(0);
						if (!bg.getName().equals("childrenBranchGroup")) {
							Log.d(TAG,
									"Tile.repair invalid bg name, expected childrenBranchGroup: " + bg.getName());
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Makes sceneBranchGroup the tile's only child and sets the status to SCENE, unless the tile
	 * already had that status with a child. A SCENE status with no children is first reset to
	 * NOTHING, so a new group can be attached. The group's current parent must be a Tile or null,
	 * because it is cast to Tile.
	 */
	public void setSceneBranchGroup(SceneBranchGroup sceneBranchGroup) {
		
		if(isUpdating)
			Log.d(TAG,"Tile.setSceneBranchGroup: tile was being updated");
		
		isUpdating = true;
		
		int numChildren = numChildren();
		
		if (childrenStatus == CHILDREN_STATUS_SCENE_BRANCHGROUP && numChildren == 0)
		{
			Log.d(TAG,"Tile.setSceneBranchGroup invalid status: childrenStatus == Tile.CHILDREN_STATUS_SCENE_BRANCHGROUP && numChildren == 0, reset to CHILDREN_STATUS_NOTHING");
			childrenStatus = CHILDREN_STATUS_NOTHING;
		}
		
		if (childrenStatus != CHILDREN_STATUS_SCENE_BRANCHGROUP)
		{
			
			if (sceneBranchGroup != null)
			{
				Tile parent = (Tile)sceneBranchGroup.getParent();
				
				if(parent != null)
				{
					Log.d(TAG, "Tile.setSceneBranchGroup sceneBranchGroup.getParent() != null");
					// A group that still hangs under another tile is moved only if that tile is
					// not live. A live parent is left alone and only the call stack is logged,
					// since the tile keeps whatever it already had.
					if(parent != this)
					{
						Log.d(TAG, "Tile.setSceneBranchGroup sceneBranchGroup.getParent() != this");
						if(!parent.isLive())
						{
							sceneBranchGroup.detach();
							addChild(sceneBranchGroup);
						}
						else
						{
							Log.d(TAG, "Tile.setSceneBranchGroup parent of sceneBranchGroup is live, ASSUMING ITS CORRECT");
							Log.d(TAG, "this.isLive() "+this.isLive());
							
			    	   		Thread ct = Thread.currentThread();
			    			Log.d(TAG, "current Thread:" +  ct.getClass().getName() + " " + ct.hashCode());	
			    			StackTraceElement[] st = ct.getStackTrace();
			    			for(StackTraceElement s:st)
			    				Log.d(TAG, ""+s);
						}
					}
					else
					{
						Log.d(TAG, "Tile.setSceneBranchGroup sceneBranchGroup.getParent() == this");
						Log.d(TAG, "this.isLive() "+this.isLive());
								
		    	   		Thread ct = Thread.currentThread();
		    			Log.d(TAG, "current Thread:" +  ct.getClass().getName() + " " + ct.hashCode());	
		    			StackTraceElement[] st = ct.getStackTrace();
		    			for(StackTraceElement s:st)
		    				Log.d(TAG, ""+s);
					}
				}
				else
				{
					addChild(sceneBranchGroup);			
				}
			}
			else 
			{		
				Log.d(TAG, "ERROR in Tile.setSceneBranchGroup: sceneBranchGroup == null");
			}
	
	
			// Every child other than the new group is removed. Children groups are cleared first,
			// so their sub-tiles are emptied as well.
			Enumeration<SceneGraphObject> enum0 = getAllChildren();
			
			while(enum0.hasMoreElements())
			{
				
				BranchGroup bg = (BranchGroup)enum0.nextElement();
				
				if (bg != sceneBranchGroup)
				{
					try {
						if (bg instanceof ChildrenBranchGroup)
						{
							((ChildrenBranchGroup)bg).clear();
						}
						
						removeChild(bg);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// If attaching failed and the tile has no child left, the tile is cleared so its status
		// returns to NOTHING instead of claiming a scene group.
		if (numChildren() > 0)
			childrenStatus = CHILDREN_STATUS_SCENE_BRANCHGROUP;
		else
		{	
			Log.e(TAG, "ERROR in Tile.setSceneBranchGroup: NO CHILD. "+ this);
			Log.e(TAG, "param sceneBranchGroup "+sceneBranchGroup);
			clear();
		}
			
		isUpdating = false;
	}

	/**
	 * Makes childrenBranchGroup the tile's only child and sets the status to CHILDREN with no
	 * further check. The argument must not be null: the verbose check only logs, and isLive then
	 * dereferences it.
	 */
	public void setChildrenBranchGroup(ChildrenBranchGroup childrenBranchGroup) {
		
		if(isUpdating)
			Log.d(TAG,"Tile.setChildrenBranchGroup: tile was being updated");
		
		isUpdating = true;
		
		if(Navigator.isVerbose())
		{
			if (childrenStatus == CHILDREN_STATUS_CHILDREN_BRANCHGROUP)
			{
				Log.d(TAG,"Tile.setChildrenBranchGroup status == Tile.STATUS_HAS_CHILDREN_BRANCHGROUP");
			}
	
			if (childrenBranchGroup == null)
			{
				Log.d(TAG,"Tile.setChildrenBranchGroup childrenBranchGroup == null");
			}
		}

		// A group that is still part of a live graph is detached first, so it can be added under
		// this tile.
		if(childrenBranchGroup.isLive())
		{
			Log.d(TAG,"Tile.setChildrenBranchGroup childrenBranchGroup.isLive()");
			childrenBranchGroup.detach();
		}
		
		addChild(childrenBranchGroup);
		
		int children_count = 0;
		Enumeration<SceneGraphObject> enum0 = getAllChildren();
		
		while(enum0.hasMoreElements())
		{
			children_count++;
			
			BranchGroup bg = (BranchGroup)enum0.nextElement();
			
			if (bg!=childrenBranchGroup)
			{
				removeChild(bg);
	
			}
		}
		
		childrenStatus = CHILDREN_STATUS_CHILDREN_BRANCHGROUP;
				
		isUpdating = false;
	}

	/**
	 * @return the childrenStatus
	 */
	public int getChildrenStatus() {
		return childrenStatus;
	}

	/**
	 * The layer's data loader builds the key only once; later calls log a warning and keep the
	 * existing key.
	 */
	public void createCacheKey() {
		synchronized (this) {
			if (cacheKey == null) {
				cacheKey = layer.getDataLoader().createCacheKey(this);
			} else {
				Log.w(TAG, "Tile.initXML_Request XML_Request != null");
			}
		}
	}
	

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
	
	public String getCacheKey() {
		return cacheKey;
	}

	
	public double getRadius() {
		return radius;
	}
	
	public void setRadius(double radius) {
		this.radius = radius;
	}
	
	public Vector3d getJ3DNormal() {
		return j3DNormal;
	}
	
	public void setJ3DNormal(Vector3d j3dNormal) {
		j3DNormal = j3dNormal;
	}
	
	
	public void setW3DS_TileLevel(int tileLevel)
	{
		W3DS_TileLevel = tileLevel;
		}
	
	public int getW3DS_TileLevel() {
		return W3DS_TileLevel;
	}


	public void setW3DS_TileRow(int tileY)
	{
		W3DS_TileY = tileY;
	}
	
	public int getW3DS_TileY() {
		return W3DS_TileY;
	}

	public void setW3DS_TileCol(int tileX)
	{
		W3DS_TileX = tileX;
	}
	
	public int getW3DS_TileX() {
		return W3DS_TileX;
	}

	public void setXnaviLive(boolean xnaviLive) {
		this.xnaviLive = xnaviLive;		
	}
	
	public boolean isXnaviLive() {
		return xnaviLive;
		}

    public int getOsmZoomLevel() {
        return osmZoomLevel;
    }

    public void setOsmZoomLevel(int osmZoomLevel) {
        this.osmZoomLevel = osmZoomLevel;
    }

    public int getOsmX() {
        return osmX;
    }

    public void setOsmX(int osmX) {
        this.osmX = osmX;
    }

    public int getOsmY() {
        return osmY;
    }

    public void setOsmY(int osmY) {
        this.osmY = osmY;
    }

	/**
	 * Walks the tile and, through childrenTiles, all its descendants, logging each inconsistency.
	 * It compares the child count and group name with childrenStatus, the position of each child
	 * tile in the children group, whether a live tile is in CheckActiveTilesThread.activeTiles,
	 * and whether rangeStatus agrees with a fresh withinRange result. Exceptions are printed, not
	 * thrown.
	 */
	public void debug(Vector3d position, Vector3d viewingDirection)
	{
        try {
            Log.i(TAG,"debug at zoom level "+osmZoomLevel);

            // withinRange itself depends on rangeStatus, so a tile marked INSIDE with a range
            // value between 1.0 and 1.25 still counts as within range here.
            boolean withinRange = withinRange(position, viewingDirection);

            if (isLive())
            {
                boolean inActiveTilesList = CheckActiveTilesThread.activeTiles.contains(this);
                if (!inActiveTilesList)
                    Log.e(TAG,"debug Tile not in CheckActiveTilesThread.activeTiles");
            }
            else
            {
                Log.e(TAG,"debug Tile not live?");
            }

            int numChildren = numChildren();
            if (childrenStatus == CHILDREN_STATUS_NOTHING) {
                if (numChildren != 0) {
                    Log.e(TAG,"debug CHILDREN_STATUS_NOTHING && numChildren = " + numChildren);
                }
            }
            else if (childrenStatus == CHILDREN_STATUS_SCENE_BRANCHGROUP)
            {
                if (numChildren != 1)
                {
                    Log.e(TAG,"debug CHILDREN_STATUS_SCENE_BRANCHGROUP && numChildren = " + numChildren);
                }
                else
                {
                    BranchGroup bg = (BranchGroup) getChild(0);
                    if (!bg.getName().equals("sceneBranchGroup")) {
                        Log.e(TAG, "Tile.repair invalid bg name, expected sceneBranchGroup: " + bg.getName());
                    }
                }

                // A scene tile that is within range should have been sent to increase, so the log
                // shows its statuses and whether a job for it is queued.
                if ( withinRange )
                {
                    boolean inQueue = layer.getLodManager().containsJob(this);
                    Log.e(TAG,"debug CHILDREN_STATUS_SCENE_BRANCHGROUP && within range. CheckActiveTilesThread should increase tile. this.rangeStatus: "
                            +rangeStatus+" this.currentQueueStatus "+currentQueueStatus
                            +" this.lodThreadProcessingStatus "+lodThreadProcessingStatus
                            +" this.childrenStatus "+childrenStatus+" inQueue "+inQueue);
                }
            }
            else
            if (childrenStatus == CHILDREN_STATUS_CHILDREN_BRANCHGROUP) {

                if (numChildren != 1) {
                    Log.e(TAG,"debug CHILDREN_STATUS_CHILDREN_BRANCHGROUP && numChildren = " + numChildren);
                }
                else
                {
                    BranchGroup childrenBranchGroup = (BranchGroup) getChild(0);

                    if (!childrenBranchGroup.getName().equals("childrenBranchGroup")) {
                        Log.e(TAG, "debug invalid bg name, expected childrenBranchGroup: " + childrenBranchGroup.getName());
                    }
                }

                if ( !withinRange )
                {
                    boolean inQueue = layer.getLodManager().containsJob(this);
                    Log.e(TAG,"debug CHILDREN_STATUS_CHILDREN_BRANCHGROUP && not within range. CheckActiveTilesThread should decrease tile. this.rangeStatus: "
                            +rangeStatus+" this.currentQueueStatus "+currentQueueStatus
                            +" this.lodThreadProcessingStatus "+lodThreadProcessingStatus
                            +" this.childrenStatus "+childrenStatus+" inQueue "+inQueue);
                }

                if (childrenTiles != null)
                {
                    BranchGroup childrenBranchGroup = (BranchGroup) getChild(0);

                    // The children group is expected to hold exactly the four child tiles in the
                    // same order as childrenTiles.
                    if (childrenTiles.length == 4)
                    {
                        for (int i = 0; i < childrenTiles.length; i++)
                        {
                            Tile ct = childrenTiles[i];

                            if (childrenBranchGroup.getChild(i) != ct)
                            {
                                Log.e(TAG,"debug CHILDREN_STATUS_CHILDREN_BRANCHGROUP, childrenBranchGroup.getChild("+i+") != ct");
                            }

                            ct.debug(position, viewingDirection);
                        }
                    }
                    else
                    {
                        Log.e(TAG,"debug CHILDREN_STATUS_CHILDREN_BRANCHGROUP, invalid number of children Tiles: " + childrenTiles.length);
                    }
                }
                else
                {
                    Log.e(TAG,"debug CHILDREN_STATUS_CHILDREN_BRANCHGROUP, but childrenTiles == null");
                }
            }

            if(rangeStatus != RANGE_STATUS_NONE)
            {
                if (rangeStatus == RANGE_STATUS_INSIDE)
                {
                    if (!withinRange )
                    {
                        Log.e(TAG,"debug rangeStatus == Tile.RANGE_STATUS_INSIDE, but current withinRange is false");
                    }
                }
                else if (rangeStatus == RANGE_STATUS_OUTSIDE )
                {
                    if ( withinRange )
                    {
                        Log.e(TAG,"debug rangeStatus == Tile.RANGE_STATUS_OUTSIDE, but current withinRange is true");
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

}
