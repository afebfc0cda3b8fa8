/*
 * Turns Android touch gestures into camera motion around a spherical globe. onTouchEvent converts
 * pointer events into viewport coordinates and feeds onTouchDown, onTouchMove and onTouchUp.
 * onTouchDown picks a start point on the sphere, chooses PAN, ZOOM or EXAMINE from the touch masks
 * and snapshots the start transform; onTouchMove only records the finger position. update(),
 * called once per frame, runs the active mode, which rebuilds j3dTransform from that snapshot and
 * calls integrateTransforms to correct roll, clamp altitude, install the view and publish
 * longitude, latitude and height. On release each mode switches to a CONTINUE_ form that decays by
 * an inertia factor until it drops below a threshold, then returns to NONE.
 */
package com.fenlatix;

import android.util.Log;
import android.view.MotionEvent;

import javax.media.ding3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Gesture state is shared between the event callbacks and update(); navigationLock guards mode and
 * touch flags, while integrateTransforms and computeCRSTransform synchronize on the instance.
 */
public class GlobeNavigation extends NavigationBase {
	private static String TAG = "GlobeNavigation";
	// Constants
	/** State variable indicating no animation is required */
	public static final int NONE = 0;
	/** State variable indicating Pan interaction is in progress */
	public static final int PAN = 1;
	/** State variable indicating Examine interaction is in progress */
	public static final int EXAMINE = 2;
	/** State variable indicating Zoom interaction is in progress */
	public static final int ZOOM = 3;
	/** State variable indicating that a continued Pan is in progress */
	public static final int CONTINUE_PAN = 4;
	/** State variable indicating that a continued Zoom is in progress */
	public static final int CONTINUE_ZOOM = 5;
	/** State variable indicating that a continued Examine is in progress */
	public static final int CONTINUE_EXAMINE = 6;
	/** State variable indicating that the navigation is not active */
	public static final int NOT_ACTIVE = 2;

	/** A mask variable indicating the primary touch is down */
	public static final int PRIMARY_TOUCH_DOWN_MASK = 1;
	/** A mask variable indicating a secondary touch (second finger) is down */
	public static final int SECONDARY_DOWN_MASK = 4;

	/**
	 * Stop thresholds for coasting: continuePan ends once the per-frame rotation speed falls below
	 * PAN_MIN_SPEED, continueZoom once both the zoom offset from 1 and the heading step fall below
	 * the ZOOM values, continueExamine once both per-frame pitch and heading changes fall below
	 * the EXAMINE values.
	 */
	private static double PAN_MIN_SPEED = 0.00000001;
	private static double ZOOM_MIN_ZOOM_DIFF = 0.001;
	private static double ZOOM_MIN_HEADING_DIFF = 0.001;
	private static double EXAMINE_MIN_PITCH_DIFF = 0.0001;
	private static double EXAMINE_MIN_HEADING_DIFF = 0.0001;

	/**
	 * Globe axes: latitude is measured from +Y, longitude zero lies along +Z and longitudes toward
	 * +X are positive, as integrateTransforms and computeCRSTransform derive them.
	 */
	private static Vector3d NORTH = new Vector3d(0, 1, 0);
	private static Vector3d FRONT = new Vector3d(0, 0, 1);
	private static Vector3d RIGHT = new Vector3d(1, 0, 0);
	private static final int INVALID_POINTER_ID = -1;

	/**
	 * Initial aerial view altitude in the aerial view navigation mode
	 */
	public static double INITIAL_AERIAL_VIEW_ALTITUDE = 2000;

	// Variables
	private int currentNavigationMode = NONE;

	private int primaryNavigationMode = PAN;
	/**
	 * Each coasting frame multiplies the remaining motion by its inertia factor, so pan speed 0.01
	 * rad becomes 0.0085 after one frame. DOUBLE_TAP_ZOOM_FACTOR 0.9 shrinks the distance to the
	 * pick point; zoomOut uses 2 − 0.9 = 1.1 to grow it.
	 */
	private double PAN_INERTIA = 0.85;
	private double ZOOM_INERTIA = 0.9;
	private double EXAMINE_INERTIA = 0.85;
	private double DOUBLE_TAP_ZOOM_FACTOR = 0.9;


	/**
	 * A role counts as pressed when its mask shares a bit with the mods passed to onTouchDown;
	 * setPrimaryNavigationMode reassigns which role gets the primary finger.
	 */
	private int panTouchMask = PRIMARY_TOUCH_DOWN_MASK;
	private int examineTouchMask = 2;
	private int zoomTouchMask = SECONDARY_DOWN_MASK;

	/**
	 * Pointer ids track which finger is primary across multi-touch events; INVALID_POINTER_ID
	 * marks no finger.
	 */
	private int primaryPointerId = INVALID_POINTER_ID;
	private int secondaryPointerId = INVALID_POINTER_ID;
	private float primaryPointerX;
	private float primaryPointerY;
	/**
	 * Finger spread and midpoint captured when the second finger goes down; ACTION_MOVE measures
	 * spread and twist relative to them.
	 */
	private float initialZoomDistance;
	private float pivotX, pivotY;
	/**
	 * initialRotateAxis points from the primary to the secondary finger; initialRotateRight is
	 * that vector turned 90° in the screen plane and gives the sign of a twist.
	 */
	private Vector2f initialRotateAxis = new Vector2f();
	private Vector2f initialRotateRight = new Vector2f();

	/** The earth radius (WGS 84 semi-major axis) in meters */
	public final double erdRadius = 6378137.0;

	/**
	 * Eye position at gesture start; pan, zoom and examine all work relative to it rather than to
	 * the moving view.
	 */
	private Vector3d j3dStartPosition = new Vector3d();

	/**
	 * Guards mode, touch flags and start state, which the UI thread writes and update() reads each
	 * frame.
	 */
	private Object navigationLock = new Object();

	/** Indicates whether a pan touch is down */
	private boolean panMouseDown = false;

	/** Indicates whether a zoom touch is down */
	private boolean zoomMouseDown = false;

	/** Indicates whether an examine touch is down */
	private boolean examineMouseDown = false;

	// interaction objects
	private Point3d j3dStartPickPoint;

	/**
	 * Press and current finger positions in viewport pixels; -1 until the first touch. ZOOM and
	 * EXAMINE use current minus pressed as their input.
	 */
	public float pressedx = -1;
	public float pressedy = -1;
	public float currentx = -1;
	public float currenty = -1;

	// temporary objects, initialized to prevent repeated
	// allocation in methods below

	private Vector3d yAxisToJ3dPosition = new Vector3d();

	/**
	 * Eye position as of the last integrateTransforms call; j3dScreenPick also uses it as the ray
	 * origin.
	 */
	private Vector3d j3dPosition = new Vector3d();
	/**
	 * Unit radial direction under the eye, refreshed in integrateTransforms.
	 */
	private Vector3d j3dPositionNormal;

	private Point3d feetPos = new Point3d();

	private Point3d pickPoint = new Point3d();

	private Point3d earthCenter = new Point3d(0, 0, 0);

	private Vector3d feetToEye = new Vector3d();
	private Vector3d headRight = new Vector3d();
	private Vector3d headFront = new Vector3d();
	/**
	 * Allocated in the constructor; integrateTransforms fills it from j3dStartTransform.
	 */
	private Vector3d headUp;

	/**
	 * Only ever set to 0 in this class; getElevationUnderViewpoint returns it.
	 */
	private double elevationUnderViewpoint = 0;

	private Vector3d avatarFront = new Vector3d(headFront);

	private Vector3d j3dStartPickPointVector = new Vector3d();

	private Transform3D j3dStartTransform = new Transform3D();

	/**
	 * Pan state: viewport size and the head basis are frozen at touch-down so each frame casts its
	 * ray from the start view, not from the already rotated one.
	 */
	private double pan_viewportWidth;
	private double pan_viewportHeight;
	/**
	 * Radius of the sphere through the start pick point; pan intersects this same sphere on every
	 * frame so the grabbed point stays under the finger.
	 */
	private double pan_j3dStartPickRadius;
	private Vector3d pan_j3dPickVector = new Vector3d();
	private double pan_angle;
	private double pan_previousAngle;
	private double pan_rotationSpeed;

	private Vector3d pan_j3dTargetPickPointVector = new Vector3d();
	private Vector3d pan_j3dPreviousTargetPickPointVector = new Vector3d();
	private Vector3d pan_axis = new Vector3d();
	private AxisAngle4d pan_axisAngle = new AxisAngle4d();

	private Transform3D pan_j3dTargetTransform = new Transform3D();
	/**
	 * Constant term C = |O|² − r² of the ray–sphere quadratic, with O the start eye position and r
	 * the pick radius; it stays fixed during a drag.
	 */
	private double pan_C;

	private Vector3d pan_startHeadRight = new Vector3d();
	private Vector3d pan_startHeadFront = new Vector3d();
	private Vector3d pan_startHeadUp = new Vector3d();
	/**
	 * False until a rotation axis has been computed; continuePan rebuilds its axis and start
	 * transform when it is false.
	 */
	private boolean pan_axisValid;

	private Vector3d zoom_j3dPosition = new Vector3d();

	/**
	 * Pure translation to the zoom pick point; doZoom composes it with the heading rotation and
	 * the scaled offset.
	 */
	private Transform3D zoom_j3dStartPickPointTransform = new Transform3D();
	private Vector3d zoom_j3dStartPickpointNormal = new Vector3d();

	/**
	 * Per-frame heading rotation and distance multiplier shared by zoom, zoomIn and continueZoom.
	 */
	private double zoom_deltaHeading;
	private AxisAngle4d zoom_headingAxisAngle = new AxisAngle4d();
	private Transform3D zoom_headingTransform = new Transform3D();
	private double zoom_factor;

	private Vector3d zoom_j3dTargetPosition = new Vector3d();
	private Transform3D zoom_j3dTargetTransform = new Transform3D();

	private Vector3d zoom_j3dStartPickPointToPosition = new Vector3d();
	private Transform3D zoom_j3dStartPickPointToPositionTransform = new Transform3D();

	private AxisAngle4d zoom_panAxisAngle = new AxisAngle4d();
	private Vector3d zoom_panAxis = new Vector3d();
	private Transform3D zoom_tempTransform = new Transform3D();
	private Transform3D zoom_panTransform = new Transform3D();
	private AxisAngle4d zoom_rotationAxisAngle = new AxisAngle4d();
	private Transform3D zoom_rotationTransform = new Transform3D();

	/**
	 * Examine orbits the view about the pick point: translate to it, rotate, translate back.
	 */
	private Transform3D examine_j3dStartPickPointTransform = new Transform3D();
	private Transform3D examine_j3dReverseStartPickPointTransform = new Transform3D();
	private Vector3d examine_j3dReverseStartPickPointVector = new Vector3d();
	private Vector3d examine_j3dStartPickPointToStartPosition = new Vector3d();
	private Vector3d examine_j3dStartPositionVector = new Vector3d();
	/**
	 * Camera pitch and the eye's elevation angle above the pick point's horizon, both captured at
	 * touch-down in radians.
	 */
	private double examine_startPitch;
	/**
	 * Running pitch and heading offsets and their last per-frame changes; continueExamine
	 * extrapolates from the changes.
	 */
	private double examine_startPickPitch;
	private double examine_previousDeltaPickPitch;
	private double examine_deltaPickPitch;
	private double examine_pickPitchChange;
	private double examine_previousDeltaHeading;
	private Vector3d examine_startHeadRight = new Vector3d();
	private Vector3d examine_startHeadFront = new Vector3d();
	private double examine_deltaHeading;
	private double examine_headingChange;

	private AxisAngle4d examine_deltaPitchAxisAngle = new AxisAngle4d();
	private Transform3D examine_deltaPitchTransform = new Transform3D();
	private AxisAngle4d examine_headingAxisAngle = new AxisAngle4d();
	private Transform3D examine_headingTransform = new Transform3D();
	private Transform3D examine_j3dTargetTransform = new Transform3D();

	/**
	 * Allocates the head-up and radial helpers, then sets the touch masks for the requested
	 * primary mode.
	 */
	public GlobeNavigation(Navigator navigator, int navigationMode) {
		super(navigator);
		headUp = new Vector3d();
		j3dPositionNormal = new Vector3d();
		setPrimaryNavigationMode(navigationMode);
	}

	public int getPrimaryNavigationMode() {
		return primaryNavigationMode;
	}

	/**
	 * The chosen mode gets the primary finger and the others get mask 2 or the second finger; ZOOM
	 * as primary moves pan to the second finger. Any other value is stored but keeps the previous
	 * masks.
	 */
	public void setPrimaryNavigationMode(int primaryNavigationMode) {
		this.primaryNavigationMode = primaryNavigationMode;
		if (primaryNavigationMode == PAN) {
			panTouchMask = PRIMARY_TOUCH_DOWN_MASK;
			examineTouchMask = 2;
			zoomTouchMask = SECONDARY_DOWN_MASK;
		} else if (primaryNavigationMode == EXAMINE) {
			panTouchMask = 2;
			examineTouchMask = PRIMARY_TOUCH_DOWN_MASK;
			zoomTouchMask = SECONDARY_DOWN_MASK;
		} else if (primaryNavigationMode == ZOOM) {
			panTouchMask = SECONDARY_DOWN_MASK;
			examineTouchMask = 2;
			zoomTouchMask = PRIMARY_TOUCH_DOWN_MASK;
		}
	}

	/**
	 * Normalizes and publishes the current j3dTransform; every mode calls it after writing a new
	 * transform.
	 */
	protected void integrateTransforms() {
		synchronized (this) {
			// Reads the translation and its distance from the earth center before any clamping.
			j3dTransform.get(j3dPosition);
			double eyePosVecHeightCentric = j3dPosition.length();
			headRight.set(1, 0, 0);
			j3dTransform.transform(headRight);
			// roll angle between head right and the axis connecting the viewpoint and the earth center
			double rollAngle = headRight.angle(j3dPosition) - Math.PI / 2;

			headFront.set(0, 0, -1);
			j3dTransform.transform(headFront);
			// Pitch is 0 for a horizontal view and π/2 when looking straight down, where headFront
			// is antiparallel to the position.
			double pitchAngle = headFront.angle(j3dPosition) - Math.PI / 2;

			// Roll is removed fully when the view is horizontal and not at all when looking
			// straight down; at pitch π/4 half the roll is undone per call.
			double rollCorrectionAngle = -rollAngle * (1 - pitchAngle / (Math.PI / 2));

			rollCorrectionAxisAngle.setAngle(rollCorrectionAngle);
			rollCorretionTransform.set(rollCorrectionAxisAngle);
			// Post-multiplied, so the correction turns the view about its own −Z viewing axis.
			j3dTransform.mul(rollCorretionTransform);
			j3dPositionNormal.set(j3dPosition);
			j3dPositionNormal.normalize();
			feetToEye.set(j3dPositionNormal);
			// Eye sits 1.8 units above the feet along the radial direction.
			final double VIEWFINDER_TO_HEAD_HEIGHT = 1.8;
			feetToEye.scale(VIEWFINDER_TO_HEAD_HEIGHT);

			headRight.set(1, 0, 0);
			j3dTransform.transform(headRight);

			headUp.set(0, 1, 0);
			j3dStartTransform.transform(headUp);
			// The eye is held between MAX_HEIGHT above the radius and 1.7 m above it (6378138.7 −
			// 6378137). Scaling along the radial line changes only height, keeping latitude and
			// longitude.
			double maxHeightCentric = erdRadius + MAX_HEIGHT;
			double minHeightCentric = 6378138.7;
			if (eyePosVecHeightCentric > maxHeightCentric) {
				j3dPosition.scale(maxHeightCentric / eyePosVecHeightCentric);
				j3dTransform.setTranslation(j3dPosition);
				elevationUnderViewpoint = 0;
			} else if (eyePosVecHeightCentric < minHeightCentric) {
				j3dPosition.scale(minHeightCentric / eyePosVecHeightCentric);
				j3dTransform.setTranslation(j3dPosition);
				elevationUnderViewpoint = 0;
			}

		/*
		 * Compute the (moved) viewing transform and install it in the
		 * ViewPlatformTransformGroup.
		 */
			Navigator.currentJ3DTransform = j3dTransform;
			// Installs the possibly clamped transform in the scene graph and in the navigator's
			// view.
			navigator.viewPlatformTG.setTransform(j3dTransform);
			navigator.updateJ3DViewTransform(j3dTransform);

			// Re-read after clamping so the published height matches the installed view.
			j3dTransform.get(j3dPosition);
			// Latitude is 90° minus the angle from +Y: a position on +Y gives π/2, one in the x-z
			// plane gives 0.
			double lat = -NORTH.angle(j3dPosition) + Math.PI * 0.5;

			// compute longitude
			// compute j3dPosition projection onto (Y) x-z plane, into helper var yAxisToJ3dPosition
			yAxisToJ3dPosition.x = j3dPosition.x;
			// Projection onto the equatorial x-z plane, so only the east-west direction remains
			// for longitude.
			yAxisToJ3dPosition.y = 0;
			yAxisToJ3dPosition.z = j3dPosition.z;

			yAxisToJ3dPosition.normalize();
			// The angle from +Z gives magnitude; the angle from +X picks the sign. A position on
			// +X yields alpha π/2, beta 0, lon +π/2; on −X beta is π, so lon = −π/2.
			double alpha = FRONT.angle(yAxisToJ3dPosition);
			double beta = RIGHT.angle(yAxisToJ3dPosition);
			double lon = alpha;
			if (beta > Math.PI / 2)
				lon = -alpha;

			// Published in radians as x = lon, y = lat, and z = height above erdRadius.
			Navigator.currentWGS84Position.x = lon;
			Navigator.currentWGS84Position.y = lat;
			Navigator.currentWGS84Position.z = j3dPosition.length() - erdRadius;
		}
	}

	/**
	 * Roll axis is local −Z, the view direction; its angle is set on each integrateTransforms
	 * call.
	 */
	private AxisAngle4d rollCorrectionAxisAngle = new AxisAngle4d(new Vector3d(0, 0, -1), 0);
	private Transform3D rollCorretionTransform = new Transform3D();

	/**
	 * Expresses the view in a Mercator-style CRS: rotation moved into a local tangent frame,
	 * translation replaced by (x, H, −y).
	 */
	public Transform3D computeCRSTransform() {
		// Uses j3dPosition from the last integrateTransforms, so the result reflects the most
		// recently installed view.
		synchronized (this) {
			// compute latitude
			double lat = -NORTH.angle(j3dPosition) + Math.PI * 0.5;

			// compute longitude
			// compute j3dPosition projection onto (Y) x-z plane, into helper var yAxisToJ3dPosition
			Vector3d yAxisToJ3dPosition = new Vector3d();
			yAxisToJ3dPosition.x = j3dPosition.x;
			yAxisToJ3dPosition.y = 0;
			yAxisToJ3dPosition.z = j3dPosition.z;

			yAxisToJ3dPosition.normalize();
			double alpha = FRONT.angle(yAxisToJ3dPosition);
			double beta = RIGHT.angle(yAxisToJ3dPosition);
			double lon = alpha;
			if (beta > Math.PI / 2)
				lon = -alpha;

			AxisAngle4d lonAxisAngle = new AxisAngle4d();
			AxisAngle4d latAxisAngle = new AxisAngle4d();

			Transform3D latTransform = new Transform3D(), lonTransform = new Transform3D();

			Vector3d tempH = new Vector3d();
			// Rotating by −lon about Y and then by lat − π/2 about X carries the eye onto the +Y
			// axis; lonTransform is applied first because crs = lat · lon · j3d.
			lonAxisAngle.set(NORTH, -lon);
			lonTransform.set(lonAxisAngle);
			latAxisAngle.set(RIGHT, lat - Math.PI / 2);
			latTransform.set(latAxisAngle);

			Transform3D crsTransform = new Transform3D();
			crsTransform.mul(latTransform);
			crsTransform.mul(lonTransform);
			crsTransform.mul(j3dTransform);

			crsTransform.get(tempH);

			// After that rotation the eye lies on +Y, so its y is radius plus height and H is the
			// height above erdRadius.
			double H = tempH.y - erdRadius;

			// simple transform of lat/lon into Mercator coordinates:
			//   (x,y) = r*(lon, ln(tan(pi/4+lat/2)))
			// crs->j3d:  (x, y, H) -> (x, H, -y)

			double crs_x = lon * erdRadius;
			// Mercator y: at the equator tan(π/4) = 1 gives 0; at 45° ln(tan 67.5°) ≈ 0.881,
			// giving about 5.62e6.
			double crs_y = Math.log(Math.tan((Math.PI / 2 + lat) / 2)) * erdRadius;

			Vector3d crsPosition = new Vector3d();
			crsPosition.x = crs_x;
			crsPosition.y = H;
			crsPosition.z = -crs_y;
			// set the translation component
			crsTransform.setTranslation(crsPosition);
			return crsTransform;

		}
	}

	/**
	 * Maps local +Z through the CRS rotation; Transform3D.transform on a Vector3d ignores
	 * translation.
	 */
	public Vector3d getCRSViewingDirection() {
		// transform the z axis into CRS space
		Transform3D crsTransform = computeCRSTransform();
		Vector3d viewingDirection = new Vector3d(0, 0, 1);
		crsTransform.transform(viewingDirection);
		return viewingDirection;
	}

	/**
	 * Setting NONE makes update() skip all motion until the next gesture; movementStopped is not
	 * called here.
	 */
	public void stopAnimation() {
		currentNavigationMode = NONE;
	}

	/**
	 * Converts pointer events into viewport coordinates and one virtual touch point for
	 * onTouchDown and onTouchMove. Always reports the event as consumed.
	 */
	public boolean onTouchEvent(MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		int pointerCount = motionEvent.getPointerCount();

		// Top of the viewport on screen: with display height 1920, viewport bottom 0 and height
		// 1800, top is 120, so screen y 500 becomes viewport y 380.
		float viewportScreenTop = navigator.getDisplayHeight() - navigator.getViewportBottom() - navigator.getViewportHeight();
		float viewportScreenLeft = navigator.getViewportLeft();
		switch (action & MotionEvent.ACTION_MASK) {
			// First finger: its id is stored after onTouchDown so later moves can find it by id.
			case MotionEvent.ACTION_DOWN: {
				primaryPointerX = motionEvent.getX();
				primaryPointerY = motionEvent.getY();
				primaryPointerX -= viewportScreenLeft;
				primaryPointerY -= viewportScreenTop;
				onTouchDown(PRIMARY_TOUCH_DOWN_MASK, primaryPointerX, primaryPointerY);
				primaryPointerId = motionEvent.getPointerId(0);
				break;
			}
			// Last finger up: onTouchUp turns the gesture into its coasting form and both ids are
			// cleared.
			case MotionEvent.ACTION_UP: {
				onTouchUp();
				primaryPointerId = INVALID_POINTER_ID;
				secondaryPointerId = INVALID_POINTER_ID;
				break;
			}
			// Either tracked finger lifting ends the gesture through onTouchUp. If the primary
			// lifts, the other of the two indices is promoted; no new onTouchDown is issued for
			// the finger that stays down.
			case MotionEvent.ACTION_POINTER_UP: {
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = motionEvent.getPointerId(pointerIndex);
				if (pointerId == primaryPointerId) {
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					primaryPointerId = motionEvent.getPointerId(newPointerIndex);
					onTouchUp();
				}
				else if (pointerId == secondaryPointerId) {
					onTouchUp();
				}
				break;
			}
			// A second finger restarts the gesture at the midpoint between the fingers, with
			// spread and orientation saved as the reference for ACTION_MOVE.
			case MotionEvent.ACTION_POINTER_DOWN: {
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				secondaryPointerId = motionEvent.getPointerId(pointerIndex);
				float secondaryPointerX = motionEvent.getX(pointerIndex);
				float secondaryPointerY = motionEvent.getY(pointerIndex);

				secondaryPointerX -= viewportScreenLeft;
				secondaryPointerY -= viewportScreenTop;

				pivotX = (primaryPointerX + secondaryPointerX) / 2;
				pivotY = (primaryPointerY + secondaryPointerY) / 2;

				Vector2f v1 = new Vector2f(primaryPointerX, primaryPointerY);
				Vector2f v0 = new Vector2f(secondaryPointerX, secondaryPointerY);
				initialRotateAxis.sub(v0, v1);
				initialZoomDistance = initialRotateAxis.length();

				// get the axis corresponding to a image-plane turn
				Vector3f v13 = new Vector3f(primaryPointerX, primaryPointerY, 0);
				Vector3f v03 = new Vector3f(secondaryPointerX, secondaryPointerY, 0);
				Vector3f initialRotateAxis3d = new Vector3f();
				initialRotateAxis3d.sub(v03,v13);//from primary to secondary
				Vector3f initialRotateRight3d = new Vector3f();
				// (0,0,1) × (ax, ay, 0) = (−ay, ax, 0): an axis of (1, 0) gives right (0, 1).
				initialRotateRight3d.cross(new Vector3f(0,0,1),initialRotateAxis3d);
				initialRotateRight=new Vector2f(initialRotateRight3d.x,initialRotateRight3d.y);
				// onTouchUp clears every role flag first, so only the second-finger role is down
				// when the gesture restarts at the pivot.
				onTouchUp();
				onTouchDown(SECONDARY_DOWN_MASK, pivotX, pivotY);

				break;
			}
			// One finger passes its position straight on; two fingers are folded into a single
			// virtual point whose offset from the pivot encodes spread and twist.
			case MotionEvent.ACTION_MOVE: {
				final int pointerIndex = motionEvent.findPointerIndex(primaryPointerId);
				if (pointerIndex != -1) {
					primaryPointerX = motionEvent.getX(pointerIndex);
					primaryPointerY = motionEvent.getY(pointerIndex);
					primaryPointerX -= viewportScreenLeft;
					primaryPointerY -= viewportScreenTop;

					if (secondaryPointerId != INVALID_POINTER_ID && pointerCount == 2) {
						final int seondaryPointerIndex = motionEvent.findPointerIndex(secondaryPointerId);
						if (seondaryPointerIndex != -1) {
							float secondaryPointerX = motionEvent.getX(seondaryPointerIndex);
							float secondaryPointerY = motionEvent.getY(seondaryPointerIndex);
							secondaryPointerX -= viewportScreenLeft;
							secondaryPointerY -= viewportScreenTop;
							Vector2f v0 = new Vector2f(secondaryPointerX, secondaryPointerY);
							Vector2f v1 = new Vector2f(primaryPointerX, primaryPointerY);
							Vector2f rotateAxis = new Vector2f();
							rotateAxis.sub(v0, v1);//from primary to secondary
							float zoomDistance = rotateAxis.length();
							// Spread change becomes a vertical offset: fingers 100 px further
							// apart put y 100 px below the pivot, which zoom reads as a factor of
							// 1 − 100·0.0001 = 0.99 per frame.
							float zoomFact = zoomDistance - initialZoomDistance;
							final float zoomFactor = 1.0f;
							float y = pivotY + zoomFactor * zoomFact;
							// Vector2f.angle is unsigned (0 to π); beyond π/2 from
							// initialRotateRight the twist went the other way, so it is negated.
							float alpha = initialRotateAxis.angle(rotateAxis);
							float beta = initialRotateRight.angle(rotateAxis);
							float headingDiff = alpha;
							if (beta > Math.PI / 2)
								headingDiff = -alpha;
							final float headingFactor = 200.0f;
							// Twist becomes a horizontal offset: 0.1 rad gives x 20 px left of the
							// pivot, which zoom turns into a heading step of 0.002 rad per frame.
							float x = pivotX - headingFactor * headingDiff;
							onTouchMove(x, y);
						}
						// Leaves the case so the single-finger move below is skipped while two
						// fingers are tracked.
						break;
					}
					onTouchMove(primaryPointerX, primaryPointerY);
				}
				break;
			}
			// the current gesture has been aborted
			case MotionEvent.ACTION_CANCEL: {
				// Cancel forgets both fingers but leaves the navigation mode and touch flags as
				// they were.
				primaryPointerId = INVALID_POINTER_ID;
				secondaryPointerId = INVALID_POINTER_ID;
				break;
			}
		}
		return true;
	}

	/**
	 * Zooms toward the tapped point on ACTION_DOWN; any non-null event returns true, a null event
	 * returns false.
	 */
	public boolean onDoubleTap(MotionEvent motionEvent) {
		Navigator.renderer.refresh();
		float viewportScreenTop = navigator.getDisplayHeight() - navigator.getViewportBottom() - navigator.getViewportHeight();
		float viewportScreenLeft = navigator.getViewportLeft();
		if (motionEvent != null) {
			float x = motionEvent.getX();
			float y = motionEvent.getY();
			x -= viewportScreenLeft;
			y -= viewportScreenTop;
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				if (currentNavigationMode == CONTINUE_PAN && !panMouseDown) {
					currentNavigationMode = NONE;
				}
				// Starts a coasting zoom toward the tapped point; a coasting pan without a finger
				// down is stopped first.
				zoomIn(x, y, DOUBLE_TAP_ZOOM_FACTOR);
			}
			return true;
		}
		return false;
	}

	/**
	 * Adjusts the globe navigation like if the user scrolled the mouse wheel and in this way initiated a zoom in operation.
	 *
	 * @return true if the navigation can handle the call
	 *         false otherwise
	 */
	public boolean zoomIn() {
		// Zooms toward the viewport center with the same factor as a double tap.
		float x = navigator.getViewportWidth() / 2.0f;
		float y = navigator.getViewportHeight() / 2.0f;

		if (currentNavigationMode == CONTINUE_PAN && !panMouseDown) {
			currentNavigationMode = NONE;
		}
		zoomIn(x, y, DOUBLE_TAP_ZOOM_FACTOR);
		return true;
	}

	/**
	 * Adjusts the globe navigation like if the user scrolled the mouse wheel and in this way initiated a zoom out operation.
	 *
	 * @return true if the navigation can handle the call
	 *         false otherwise
	 */
	public boolean zoomOut() {
		float x = navigator.getViewportWidth() / 2.0f;
		float y = navigator.getViewportHeight() / 2.0f;

		if (currentNavigationMode == CONTINUE_PAN && !panMouseDown) {
			currentNavigationMode = NONE;
		}
		// 2 − 0.9 = 1.1 moves the eye away from the center pick point instead of toward it.
		zoomIn(x, y, 2 - DOUBLE_TAP_ZOOM_FACTOR);
		return true;
	}

	/**
	 * Called when the primary touch or the secondary touch goes down
	 *
	 * @param mods - indicates which touch is down.
	 */
	@Override
	public void onTouchDown(int mods, float viewportX, float viewportY) {
		// Stops any navigator animation, then records the press point and accumulates role flags;
		// flags stay set across downs until onTouchUp.
		synchronized (navigationLock) {
			navigator.interruptAnimation();
			pressedx = viewportX;
			pressedy = viewportY;
			currentx = pressedx;
			currenty = pressedy;
			// A role is marked down when its mask shares a bit with mods.
			if ((panTouchMask & mods) != 0) {
				panMouseDown = true;
			}
			if ((examineTouchMask & mods) != 0) {
				examineMouseDown = true;
			}
			if ((zoomTouchMask & mods) != 0) {
				zoomMouseDown = true;
			}

			// Mode priority: pan plus zoom, or examine, gives EXAMINE; otherwise pan, then zoom.
			if (!panMouseDown && !zoomMouseDown && !examineMouseDown) {
				currentNavigationMode = NONE;
			}
			else {
				if ((panMouseDown && zoomMouseDown) || examineMouseDown) {
					currentNavigationMode = EXAMINE;
				}
				else if (panMouseDown) {
					currentNavigationMode = PAN;
				}
				else if (zoomMouseDown) {
					currentNavigationMode = ZOOM;
				}
				// get start pick points by pressed x/y
				j3dStartPickPoint = j3dScreenPick(pressedx, pressedy);
				if (j3dStartPickPoint != null) {
					// Snapshot of the view at press time; every later frame rebuilds the view from
					// it, so rounding does not accumulate across frames.
					j3dStartTransform.set(j3dTransform);
					j3dStartTransform.get(j3dStartPosition);
					j3dStartPickPointVector.set(j3dStartPickPoint);
					if (currentNavigationMode == PAN) {
						// The same ray basis as j3dScreenPick, frozen at touch-down.
						pan_viewportWidth = navigator.getViewportWidth();
						pan_viewportHeight = navigator.getViewportHeight();
						double viewportRatio = pan_viewportWidth / pan_viewportHeight;
						double fieldOfViewH = navigator.getFieldOfViewH();
						pan_startHeadRight.set(headRight);
						pan_startHeadFront.set(headFront);
						pan_angle = 0f;
						final double fScale = 1.0 / (fieldOfViewH / 2);
						pan_startHeadFront.scale(fScale);
						pan_startHeadUp.set(0, 1, 0);
						j3dStartTransform.transform(pan_startHeadUp);
						pan_startHeadUp.scale(1.0 / viewportRatio);
						pan_axisValid = false;
						pan_j3dStartPickRadius = j3dStartPickPointVector.length();
						// Example: eye at distance 6.4e6 and pick radius 6.378137e6 give C =
						// 6.4e6² − 6.378137e6².
						pan_C = j3dStartPosition.dot(j3dStartPosition) - pan_j3dStartPickRadius * pan_j3dStartPickRadius;
					}
					else if (currentNavigationMode == ZOOM) {
						// Zoom centers on the pick point and turns heading about its radial
						// direction.
						zoom_j3dStartPickPointTransform.setTranslation(j3dStartPickPointVector);
						zoom_j3dStartPickpointNormal.set(j3dStartPickPoint);
						zoom_j3dStartPickpointNormal.normalize();
					}
					else if (currentNavigationMode == EXAMINE) {
						// Translations to and from the pick point bracket the examine rotations so
						// the orbit pivots on that point.
						examine_j3dStartPickPointTransform.setTranslation(j3dStartPickPointVector);
						examine_j3dReverseStartPickPointVector.set(j3dStartPickPoint);
						examine_j3dReverseStartPickPointVector.negate();
						examine_j3dReverseStartPickPointTransform.setTranslation(examine_j3dReverseStartPickPointVector);

						examine_j3dStartPickPointToStartPosition.sub(j3dStartPosition, j3dStartPickPoint);
						examine_j3dStartPositionVector.set(j3dStartPosition);
						examine_startHeadRight.set(headRight);
						examine_startHeadFront.set(headFront);
						// Camera pitch: looking straight down gives −(π − π/2) = −π/2, horizontal
						// gives 0.
						examine_startPitch = -(examine_j3dStartPositionVector.angle(examine_startHeadFront) - Math.PI / 2);
						// Eye elevation above the pick point's horizon: π/2 when the eye is
						// directly overhead, 0 when it lies on that horizon.
						examine_startPickPitch = -(j3dStartPickPointVector.angle(examine_j3dStartPickPointToStartPosition) - Math.PI / 2);
						// Axes are fixed here with angle 0; doExamine only changes the angles
						// afterwards.
						examine_deltaPitchAxisAngle.set(examine_startHeadRight, 0);

						examine_headingAxisAngle.set(j3dStartPickPointVector, 0);

						examine_deltaHeading = 0;
						examine_deltaPickPitch = 0;
					}
				}

			}
		}
	}


	/**
	 * Pick a point through a screen pixel onto the globe
	 *
	 * @param viewportX x coordinate within the viewport
	 * @param viewportY y coordinate within the viewport
	 * @return a 3d point in j3d coordinates, or null if the ray does not hit the globe
	 */
	public Point3d j3dScreenPick(float viewportX, float viewportY) {
		// Casts a ray from the eye through a viewport pixel and returns its nearest hit in front
		// of the eye on the sphere of radius erdRadius.
		Point3d result = null;

		Vector3d j3dPickVector = new Vector3d();

		double viewportWidth = navigator.getViewportWidth();
		double viewportHeight = navigator.getViewportHeight();
		// Maps the viewport to [−1, 1] with y flipped: in a 1000 px wide viewport x 750 gives 0.5.
		double screenX = (viewportX / viewportWidth - 0.5) * 2.0;
		double screenY = (-viewportY / viewportHeight + 0.5) * 2.0;
		float viewportRatio = (float) viewportWidth / (float) viewportHeight;
		float fieldOfViewH = navigator.getFieldOfViewH();

		Vector3d pickHeadRight = new Vector3d(1, 0, 0);
		j3dTransform.transform(pickHeadRight);
		Vector3d pickHeadFront = new Vector3d(0, 0, -1);
		j3dTransform.transform(pickHeadFront);
		// Dividing front by half the horizontal field of view and up by the aspect ratio fixes the
		// ray's spread across the viewport.
		final double fScale = 1.0 / (fieldOfViewH / 2);
		pickHeadFront.scale(fScale);
		Vector3d pickHeadUp = new Vector3d(0, 1, 0);
		j3dTransform.transform(pickHeadUp);
		pickHeadUp.scale(1.0 / viewportRatio);

		// j3dPickVector = pickHeadFront + pickHeadRight * screenX + pickHeadUp * screenY
		j3dPickVector.x = pickHeadFront.x + pickHeadRight.x * screenX + pickHeadUp.x * screenY;
		j3dPickVector.y = pickHeadFront.y + pickHeadRight.y * screenX + pickHeadUp.y * screenY;
		j3dPickVector.z = pickHeadFront.z + pickHeadRight.z * screenX + pickHeadUp.z * screenY;

		Point3d rayOrg = new Point3d();
		// The origin is the last integrated eye position, while the axes come from the current
		// j3dTransform.
		rayOrg.set(j3dPosition);

		// Ray–sphere test: points O + t·d on the globe satisfy A·t² + B·t + C = 0 with A = d·d, B
		// = 2·d·O and C = O·O − R². A discriminant of zero or less means the ray misses or only
		// grazes the globe, and null is returned, as it is when both roots lie behind the eye.
		double A = j3dPickVector.dot(j3dPickVector);
		double B = 2.0 * j3dPickVector.dot(j3dPosition);
		double C = j3dPosition.dot(j3dPosition) - erdRadius * erdRadius;

		double t = Double.POSITIVE_INFINITY;
		double discr = B * B - 4.0 * A * C;
		if (discr > 0.0) {
			double sqrt = Math.sqrt(discr);
			double t1 = (-B + sqrt) / (2.0 * A);
			double t2 = (-B - sqrt) / (2.0 * A);

			// t == t is false only for NaN; the smallest positive root is the first hit in front
			// of the eye.
			if (t1 == t1) // Not NaN?
				if (t1 > 0) t = Math.min(t, t1);
			if (t2 == t2) // Not NaN?
				if (t2 > 0) t = Math.min(t, t2);
			if (t < Double.POSITIVE_INFINITY) {
				j3dPickVector.scale(t);

				// the pick point is the ray origin plus the scaled pick vector
				result = new Point3d(rayOrg);
				result.add(j3dPickVector);
			}
		}
		return result;
	}


	/**
	 * Called when a touch is moved during drag
	 */
	@Override
	public void onTouchMove(float touchX, float touchY) {
		// Only stores the position and requests a frame; update() turns it into motion.
		currentx = touchX;
		currenty = touchY;
		Navigator.renderer.refresh();
	}

	/**
	 * Called when a touch is released
	 */
	@Override
	public void onTouchUp() {
		// Because all flags are cleared first, any active PAN, ZOOM or EXAMINE switches to its
		// CONTINUE_ form.
		synchronized (navigationLock) {
			panMouseDown = false;
			examineMouseDown = false;
			zoomMouseDown = false;
			if (currentNavigationMode == PAN) {
				if (!panMouseDown) {
					// Makes continuePan rebuild its axis from the last two target points and
					// rebase onto the current view.
					pan_axisValid = false;
					currentNavigationMode = CONTINUE_PAN;
				}
			}

			if (currentNavigationMode == ZOOM) {
				if (!zoomMouseDown) {
					currentNavigationMode = CONTINUE_ZOOM;
				}
			}

			if (currentNavigationMode == EXAMINE) {
				if ((!panMouseDown || !zoomMouseDown) && !examineMouseDown)
					currentNavigationMode = CONTINUE_EXAMINE;
			}
		}
		Navigator.renderer.refresh();
	}


	/**
	 * Advances the current navigation interaction or animation and keeps the
	 * view transform up to date.
	 *
	 * @return true if a navigation mode is active
	 */
	public boolean update() {
		// Called once per frame; returns true whenever a mode ran, even if the view did not
		// change.
		boolean viewpointChanged = false;
		synchronized (navigationLock) {
			try {
				if (currentNavigationMode != NONE) {
					if (currentNavigationMode == EXAMINE) {
						examine();
					}
					else if (currentNavigationMode == PAN) {
						pan();
					}
					else if (currentNavigationMode == ZOOM) {
						// Zoom uses the offset from the press point as a rate, so holding a finger
						// still keeps zooming at a constant speed.
						float deltax = currentx - pressedx;
						float deltay = currenty - pressedy;
						zoom(deltax, deltay);
					}
					else if (currentNavigationMode == CONTINUE_PAN) {
						continuePan();
					}
					else if (currentNavigationMode == CONTINUE_ZOOM) {
						continueZoom();
					}
					else if (currentNavigationMode == CONTINUE_EXAMINE) {
						continueExamine();
					}
					viewpointChanged = true;
				}
			}
			catch (Exception e) {
				// A failing step is logged and the mode is left unchanged, so the next frame runs
				// it again.
				e.printStackTrace();
			}
		}
		return viewpointChanged;
	}


	public void pan() {
		if (j3dStartPickPoint != null) {
			// Casts a ray through the current finger position using the start view's basis and
			// origin.
			double screenX = (currentx / pan_viewportWidth - 0.5) * 2.0;
			double screenY = (-currenty / pan_viewportHeight + 0.5) * 2.0;

			pan_j3dPreviousTargetPickPointVector.set(pan_j3dTargetPickPointVector);

			// pan_j3dPickVector = pan_startHeadFront + pan_startHeadRight * screenX + pan_startHeadUp * screenY
			pan_j3dPickVector.x = pan_startHeadFront.x + pan_startHeadRight.x * screenX + pan_startHeadUp.x * screenY;
			pan_j3dPickVector.y = pan_startHeadFront.y + pan_startHeadRight.y * screenX + pan_startHeadUp.y * screenY;
			pan_j3dPickVector.z = pan_startHeadFront.z + pan_startHeadRight.z * screenX + pan_startHeadUp.z * screenY;

			// Ray–sphere quadratic against the start pick radius, with the fixed pan_C as constant
			// term.
			double A = pan_j3dPickVector.dot(pan_j3dPickVector);
			double B = 2.0 * pan_j3dPickVector.dot(j3dStartPosition);
			double t = Double.POSITIVE_INFINITY;
			double discr = B * B - 4.0 * A * pan_C;
			if (discr > 0.0) {
				double sqrt = Math.sqrt(discr);
				double t1 = (-B + sqrt) / (2.0 * A);
				double t2 = (-B - sqrt) / (2.0 * A);
				if (t1 == t1) { // Not NaN?
					if (t1 > 0) t = Math.min(t, t1);
				}
				if (t2 == t2) { // Not NaN?
					if (t2 > 0) t = Math.min(t, t2);
				}
			}
			// A miss, such as a finger dragged off the globe, switches to coasting with the speed
			// of the last frame.
			if (t < Double.POSITIVE_INFINITY) {
				pan_j3dPickVector.scale(t);
				pan_j3dTargetPickPointVector.add(j3dStartPosition, pan_j3dPickVector);
				pan_previousAngle = pan_angle;
				// Turning by the angle between the start and target points, about their cross
				// product, keeps the grabbed point under the finger.
				pan_angle = j3dStartPickPointVector.angle(pan_j3dTargetPickPointVector);
				if (pan_angle > 0f) {
					// Change in angle since the previous frame; continuePan uses it as the
					// coasting speed.
					pan_rotationSpeed = pan_angle - pan_previousAngle;
					pan_axis.cross(j3dStartPickPointVector, pan_j3dTargetPickPointVector);
					pan_axisAngle.set(pan_axis, -pan_angle);
					pan_j3dTargetTransform.set(pan_axisAngle);
					// Pre-multiplied, so the rotation is about the earth center in world space,
					// moving the eye position and orientation together.
					pan_j3dTargetTransform.mul(j3dStartTransform);
					j3dTransform.set(pan_j3dTargetTransform);
					integrateTransforms();
					pan_axisValid = true;
				}
			}
			else {
				continuePan();
				currentNavigationMode = CONTINUE_PAN;
			}
		}
	}

	public void continuePan() {
		if (j3dStartPickPoint != null) {
			// After release the start transform is rebased on the current view and the axis comes
			// from the last two target points, so coasting continues the last frame's motion.
			if (!pan_axisValid) {
				j3dStartTransform.set(j3dTransform);
				pan_angle = 0.0;
				pan_axis.cross(pan_j3dPreviousTargetPickPointVector, pan_j3dTargetPickPointVector);
				pan_axisAngle.set(pan_axis, -pan_angle);
				pan_axisValid = true;
			}
			pan_previousAngle = pan_angle;
			// The angle grows by the speed, then the speed shrinks by 0.85, so the total extra
			// turn is speed/(1 − 0.85): about 6.7 × 0.003 ≈ 0.02 rad for a last-frame speed of
			// 0.003.
			pan_angle += pan_rotationSpeed;
			pan_rotationSpeed = pan_rotationSpeed * PAN_INERTIA;
			pan_axisAngle.setAngle(-pan_angle);
			pan_j3dTargetTransform.set(pan_axisAngle);
			pan_j3dTargetTransform.mul(j3dStartTransform);
			j3dTransform.set(pan_j3dTargetTransform);
			integrateTransforms();
			// The speed is signed, so coasting ends as soon as it is below the threshold.
			if (pan_rotationSpeed < PAN_MIN_SPEED) {
				currentNavigationMode = NONE;
				navigator.movementStopped();
			}
		}
	}

	public void zoom(float mov_x, float mov_y) {
		// Scale 0.0001 per pixel: mov_y 100 gives factor 0.99, repeated each frame, so 60 frames
		// shrink the distance to 0.99^60 ≈ 0.55; mov_x 50 gives a heading step of −0.005 rad.
		zoom_factor = 1.0 - mov_y * 0.0001;
		zoom_deltaHeading = -mov_x * 0.0001;
		doZoom(zoom_factor, zoom_deltaHeading);
	}

	public void continueZoom() {
		// Decay is applied before the step, so a double tap's 0.9 is first used as 0.91. With
		// |diff| 0.1 × 0.9^n below 0.001, coasting lasts about 44 frames.
		double zoom_diff = zoom_factor - 1.0;
		zoom_diff = zoom_diff * ZOOM_INERTIA;
		zoom_factor = 1.0 + zoom_diff;
		zoom_deltaHeading = zoom_deltaHeading * ZOOM_INERTIA;
		doZoom(zoom_factor, zoom_deltaHeading);
		if (Math.abs(zoom_diff) < ZOOM_MIN_ZOOM_DIFF && Math.abs(zoom_deltaHeading) < ZOOM_MIN_HEADING_DIFF) {
			currentNavigationMode = NONE;
			navigator.movementStopped();
		}
	}

	/**
	 * Sets up a coasting zoom without a drag; if the point misses the globe no pick is stored, so
	 * doZoom does nothing until the factor decays and the mode returns to NONE.
	 */
	public void zoomIn(float mouseX, float mouseY, double zoomFactor) {
		synchronized (navigationLock) {
			navigator.interruptAnimation();
			zoom_factor = zoomFactor;
			zoom_deltaHeading = 0.0;
			pressedx = mouseX;
			pressedy = mouseY;
			currentx = pressedx;
			currenty = pressedy;
			currentNavigationMode = CONTINUE_ZOOM;

			// get start pick points by pressed x/y
			j3dStartPickPoint = j3dScreenPick(pressedx, pressedy);

			// Same start state as a ZOOM touch-down, so continueZoom can drive it.
			if (j3dStartPickPoint != null) {
				j3dStartTransform.set(j3dTransform);
				j3dStartTransform.get(j3dStartPosition);
				j3dStartPickPointVector.set(j3dStartPickPoint);
				zoom_j3dStartPickPointTransform.setTranslation(j3dStartPickPointVector);
				zoom_j3dStartPickpointNormal.set(j3dStartPickPoint);
				zoom_j3dStartPickpointNormal.normalize();
			}
		}
		Navigator.renderer.refresh();
	}

	public void doZoom(double zoom_factor, double zoom_deltaHeading) {
		if (j3dStartPickPoint != null) {
			//  zoom_j3dTargetPosition = j3dStartPickPoint + headingRotation * (zoom_factor * (zoom_j3dPosition - j3dStartPickPoint))
			j3dTransform.get(zoom_j3dPosition);
			// Offset from the pick point to the eye, rescaled by the factor and held at least 0.01
			// from the pick point.
			zoom_j3dStartPickPointToPosition.sub(zoom_j3dPosition, j3dStartPickPoint);
			double distance = zoom_j3dStartPickPointToPosition.length();
			zoom_j3dStartPickPointToPosition.normalize();
			distance = distance * zoom_factor;
			if (distance < 0.01) {
				distance = 0.01;
			}
			zoom_j3dStartPickPointToPosition.scale(distance);

			// The heading turn is about the pick point's radial direction, so the eye circles
			// around that point.
			zoom_headingAxisAngle.set(zoom_j3dStartPickpointNormal, zoom_deltaHeading);
			zoom_headingTransform.set(zoom_headingAxisAngle);

			zoom_j3dStartPickPointToPositionTransform.setTranslation(zoom_j3dStartPickPointToPosition);
			// pick + R(heading) · scaled offset gives the new eye position.
			zoom_tempTransform.set(zoom_j3dStartPickPointTransform);
			zoom_tempTransform.mul(zoom_headingTransform);
			zoom_tempTransform.mul(zoom_j3dStartPickPointToPositionTransform);
			zoom_tempTransform.get(zoom_j3dTargetPosition);

			// Rotating from the old to the new position about the earth center keeps the view's
			// attitude relative to the globe.
			zoom_panAxis.cross(zoom_j3dPosition, zoom_j3dTargetPosition);
			double panAngle = zoom_j3dPosition.angle(zoom_j3dTargetPosition);
			zoom_panAxisAngle.set(zoom_panAxis, panAngle);
			zoom_panTransform.set(zoom_panAxisAngle);
			zoom_rotationAxisAngle.set(zoom_j3dTargetPosition, zoom_deltaHeading);
			zoom_rotationTransform.set(zoom_rotationAxisAngle);

			// Both rotations are pre-multiplied onto the current view; the translation is then
			// overwritten with the computed target.
			zoom_j3dTargetTransform.setIdentity();
			zoom_j3dTargetTransform.mul(zoom_panTransform);
			zoom_j3dTargetTransform.mul(zoom_rotationTransform);
			zoom_j3dTargetTransform.mul(j3dTransform);
			zoom_j3dTargetTransform.setTranslation(zoom_j3dTargetPosition);

			j3dTransform.set(zoom_j3dTargetTransform);
			integrateTransforms();
		}
	}


	public void examine() {
		if (j3dStartPickPoint != null) {
			// Drag offsets are absolute: 100 px upward (mov_y −100) gives a pick-pitch offset of
			// +0.2 rad; 100 px right gives heading +0.2 rad.
			double mov_x = currentx - pressedx;
			double mov_y = currenty - pressedy;

			double deltaPickPitch = -mov_y * 0.002;
			double deltaHeading = mov_x * 0.002;
			doExamine(deltaPickPitch, deltaHeading);
		}
		return;
	}

	public void continueExamine() {
		// Extrapolates the last per-frame changes at 0.85; doExamine stores the resulting changes,
		// so the decay compounds each frame.
		double headingChange = examine_headingChange * EXAMINE_INERTIA;
		double pickPitchChange = examine_pickPitchChange * EXAMINE_INERTIA;

		double deltaHeading = examine_deltaHeading + headingChange;
		double deltaPickPitch = examine_deltaPickPitch + pickPitchChange;

		doExamine(deltaPickPitch, deltaHeading);
		if (Math.abs(pickPitchChange) < EXAMINE_MIN_PITCH_DIFF && Math.abs(headingChange) < EXAMINE_MIN_HEADING_DIFF) {
			currentNavigationMode = NONE;
			navigator.movementStopped();
		}
	}

	public void doExamine(double deltaPickPitch, double deltaHeading) {
		if (j3dStartPickPoint != null) {
			examine_previousDeltaPickPitch = examine_deltaPickPitch;
			examine_deltaPickPitch = deltaPickPitch;
			// The camera pitch goes down as the eye rises above the pick point.
			double targetPitch = examine_startPitch - examine_deltaPickPitch;
			double targetPickPitch = examine_startPickPitch + examine_deltaPickPitch;
			// If the camera would look beyond straight down, the elevation is pulled back by the
			// overshoot: start pitch −0.5 with offset 1.2 gives −1.7, past −π/2 by about 0.13.
			if (targetPitch < -Math.PI / 2.0) {
				double diff = -Math.PI / 2.0 - targetPitch;
				targetPickPitch -= diff;
				examine_deltaPickPitch = targetPickPitch - examine_startPickPitch;
			}
			// The eye stays between the pick point's horizon (0) and directly overhead (π/2).
			if (targetPickPitch > Math.PI / 2.0) {
				targetPickPitch = Math.PI / 2.0;
				examine_deltaPickPitch = targetPickPitch - examine_startPickPitch;
			}
			if (targetPickPitch < 0.0) {
				targetPickPitch = 0.0;
				examine_deltaPickPitch = targetPickPitch - examine_startPickPitch;
			}
			// Each call moves at most 0.1 rad: a jump from 0 to 0.35 is spread over frames as 0.1,
			// 0.2, 0.3, 0.35.
			examine_pickPitchChange = examine_deltaPickPitch - examine_previousDeltaPickPitch;
			if (examine_pickPitchChange > 0.1) {
				examine_pickPitchChange = 0.1;
				examine_deltaPickPitch = examine_previousDeltaPickPitch + examine_pickPitchChange;
				targetPickPitch = examine_startPickPitch + examine_deltaPickPitch;
			}
			if (examine_pickPitchChange < -0.1) {
				examine_pickPitchChange = -0.1;
				examine_deltaPickPitch = examine_previousDeltaPickPitch + examine_pickPitchChange;
				targetPickPitch = examine_startPickPitch + examine_deltaPickPitch;
			}
			// Pitch turns about the start head-right axis and heading about the pick point's
			// radial direction, both in world space.
			examine_deltaPitchAxisAngle.setAngle(-examine_deltaPickPitch);
			examine_deltaPitchTransform.set(examine_deltaPitchAxisAngle);

			examine_previousDeltaHeading = examine_deltaHeading;
			examine_deltaHeading = deltaHeading;
			examine_headingChange = examine_deltaHeading - examine_previousDeltaHeading;
			if (examine_headingChange > 0.1) {
				examine_headingChange = 0.1;
				examine_deltaHeading = examine_previousDeltaHeading + examine_headingChange;
			}
			if (examine_headingChange < -0.1) {
				examine_headingChange = -0.1;
				examine_deltaHeading = examine_previousDeltaHeading + examine_headingChange;
			}
			examine_headingAxisAngle.setAngle(-examine_deltaHeading);
			examine_headingTransform.set(examine_headingAxisAngle);

			// T(pick) · R(heading) · R(pitch) · T(−pick) · start orbits the start view about the
			// pick point.
			examine_j3dTargetTransform.setIdentity();
			examine_j3dTargetTransform.mul(examine_j3dStartPickPointTransform);
			examine_j3dTargetTransform.mul(examine_headingTransform);
			examine_j3dTargetTransform.mul(examine_deltaPitchTransform);
			examine_j3dTargetTransform.mul(examine_j3dReverseStartPickPointTransform);
			examine_j3dTargetTransform.mul(j3dStartTransform);
			j3dTransform.set(examine_j3dTargetTransform);
			integrateTransforms();
		}
	}

	@Override
	public double getElevationUnderViewpoint() {
		// Always 0 here, since integrateTransforms only ever writes 0.
		return elevationUnderViewpoint;
	}

	/**
	 * Re-applies the current transform so clamping and published position are updated.
	 */
	public void refresh() {
		integrateTransforms();
	}

	// sets view to crs pos and angles
	private AxisAngle4d tXRot_AxisAngle4d = new AxisAngle4d(1, 0, 0, 0);
	/**
	 * Reused temporaries for the single-vector setCRSTransform3D, rotating about X and Y.
	 */
	private AxisAngle4d tYRot_AxisAngle4d = new AxisAngle4d(0, 1, 0, 0);
	private Transform3D tYRot = new Transform3D();
	private Transform3D tXRot = new Transform3D();

	/**
	 * Positions the view from CRS coordinates (x, H, −y) with a Y then X rotation. Negative height
	 * is raised to 0 in the caller's vector.
	 */
	public void setCRSTransform3D(Vector3d crsPosition, double xAngle, double yAngle) {
		try {
			if (crsPosition.y < 0) {
				crsPosition.y = 0;
			}
			tXRot_AxisAngle4d.angle = xAngle;
			tXRot.set(tXRot_AxisAngle4d);
			tYRot_AxisAngle4d.angle = yAngle;
			tYRot.set(tYRot_AxisAngle4d);

			// ±2.0037508342789244E7 equals π·erdRadius; x wraps by 2π·erdRadius, so 2.1e7 becomes
			// about −1.91e7. z, the negated Mercator y, is clamped to the same range.
			if (crsPosition.x < -2.0037508342789244E7)
				crsPosition.x = 4.007501668557849E7 + crsPosition.x;
			if (crsPosition.x > 2.0037508342789244E7)
				crsPosition.x = -4.007501668557849E7 + crsPosition.x;
			if (crsPosition.z < -2.0037508342789244E7) crsPosition.z = -2.0037508342789244E7;
			if (crsPosition.z > 2.0037508342789244E7) crsPosition.z = 2.0037508342789244E7;

			// crs position (x, H, -y) -> platform vector (x, y, H)
			Point3d crs_platformVect = new Point3d(crsPosition.x, -crsPosition.z, crsPosition.y);
			CoordinateTransformService.getLatLon(crs_platformVect, Navigator.currentWGS84Position);
			// Latitude, longitude and height are passed as y, x, z; the rotations are
			// post-multiplied, so they turn the view in the new transform's local frame.
			j3dTransform = CoordinateTransformService.getLatLonTransform(Navigator.currentWGS84Position.y, Navigator.currentWGS84Position.x, Navigator.currentWGS84Position.z);
			j3dTransform.mul(tYRot);
			j3dTransform.mul(tXRot);
			integrateTransforms();
		}
		catch (Exception e) {
			System.out.println("GlobeBehavior.setTransform3D caught javax.media.ding3d.BadTransformException: xAngle=" + xAngle + " yAngle=" + yAngle);
		}
	}

	//sets view to crs pos and angles
	public void setCRSTransform3D(Transform3D trans) {
		// Recovers a Y rotation and an X tilt from the matrix and reuses the same CRS placement.
		// Identity gives lon 0, yAngle 2π (a full turn) and xAngle 0.
		Vector3d crsPosition = new Vector3d();
		trans.get(crsPosition);
		Matrix3d matrix = new Matrix3d();
		trans.get(matrix);
		// Only the sign of m00 is used: a negative m00 moves lon to the other asin branch, π −
		// lon, and negatives are shifted into [0, 2π).
		double m00Angle = Math.asin(matrix.m00);
		double lon = Math.asin(matrix.m20);
		if (m00Angle < 0.0d) {
			lon = Math.PI - lon;
		}
		if (lon < 0.0d) {
			lon += 2.0d * Math.PI;
		}
		// Clamping keeps asin's argument in range; a NaN angle still returns without changing the
		// view.
		if (matrix.m12 > 1.0d) {
			matrix.m12 = 1.0d;
		}
		if (matrix.m12 < -1.0d) {
			matrix.m12 = -1.0d;
		}
		double xAngle = Math.asin(matrix.m12);
		if (xAngle != xAngle) {
			return;
		}
		xAngle = -xAngle;
		// The Y rotation is the negated angle taken modulo 2π.
		double yAngle = Math.PI * 2d - lon;

		try {
			if (crsPosition.y < 0) {
				crsPosition.y = 0;
			}
			// Local rotation objects here, not the shared fields of the other overload.
			AxisAngle4d tXRot_AxisAngle4d = new AxisAngle4d(1, 0, 0, 0);
			AxisAngle4d tYRot_AxisAngle4d = new AxisAngle4d(0, 1, 0, 0);
			Transform3D tYRot = new Transform3D();
			Transform3D tXRot = new Transform3D();
			tXRot_AxisAngle4d.angle = xAngle;
			tXRot.set(tXRot_AxisAngle4d);
			tYRot_AxisAngle4d.angle = yAngle;
			tYRot.set(tYRot_AxisAngle4d);

			// Same wrap and clamp as the vector overload.
			if (crsPosition.x < -2.0037508342789244E7)
				crsPosition.x = 4.007501668557849E7 + crsPosition.x;
			if (crsPosition.x > 2.0037508342789244E7)
				crsPosition.x = -4.007501668557849E7 + crsPosition.x;
			if (crsPosition.z < -2.0037508342789244E7) crsPosition.z = -2.0037508342789244E7;
			if (crsPosition.z > 2.0037508342789244E7) crsPosition.z = 2.0037508342789244E7;

			// crs position (x, H, -y) -> platform vector (x, y, H)
			Point3d crs_platformVect = new Point3d(crsPosition.x, -crsPosition.z, crsPosition.y);
			CoordinateTransformService.getLatLon(crs_platformVect, Navigator.currentWGS84Position);
			j3dTransform = CoordinateTransformService.getLatLonTransform(Navigator.currentWGS84Position.y, Navigator.currentWGS84Position.x, Navigator.currentWGS84Position.z);
			j3dTransform.mul(tYRot);
			j3dTransform.mul(tXRot);
			Log.i(TAG,"setCRSTransform3D j3dTransform\n" + j3dTransform);
			integrateTransforms();
		}
		catch (Exception e) {
			System.out.println("GlobeBehavior.setTransform3D caught javax.media.ding3d.BadTransformException: xAngle=" + xAngle + " yAngle=" + yAngle);
		}

	}

	/**
	 * Copies the given transform and integrates it, so altitude limits and published position
	 * apply; exceptions are printed and ignored.
	 */
	public void setJ3DTransform3D(Transform3D trans) {
		try {
			j3dTransform.set(trans);
			integrateTransforms();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets callers see whether a gesture or coasting animation is active.
	 */
	public int getCurrentNavigationMode() {
		return currentNavigationMode;
	}
}
