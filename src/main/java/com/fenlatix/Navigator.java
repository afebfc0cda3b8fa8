/*
 * Runs the main map activity: it builds the user interface, starts the rendering and tile threads,
 * and moves a camera over a globe. Touches, buttons, GPS fixes and address searches all end in
 * camera animations. These animations run on ViewPointAnimationThread, which feeds interpolated
 * positions into GlobeNavigation. When an animation finishes, movementStopped decides whether to
 * fetch points of interest for the new view, and UpdatePOIsThread downloads them. RouteThread
 * requests a route from the GPS fix to a chosen point, draws it as a line and requests it again if
 * the fix leaves it. Camera state lives in the static currentJ3DTransform, and view settings are
 * saved to and restored from shared preferences.
 */
package com.fenlatix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlatix.bgutils.Google2Cart;
import com.fenlatix.lang.Dictionary;
import com.fenlatix.services.geocode.GeoCoder;
import com.fenlatix.services.geocode.GeocodedAddress;
import com.fenlatix.services.geocode.SearchAddressRequest;
import com.fenlatix.services.w3ds.BaseLayer;
import com.fenlatix.services.w3ds.FeatureTypeProperties;
import com.fenlatix.services.w3ds.WGS84BoundingBox;
import com.fenlatix.services.w3ds.XAPIBuildingLayer;
import com.fenlatix.services.w3ds.XapiPOIDataLoader;
import com.fenlatix.services.w3ds.osm.OSMTag;
import com.fenlatix.tools.VectorToolkit;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.media.ding3d.BoundingSphere;
import javax.media.ding3d.BranchGroup;
import javax.media.ding3d.Ding3dClock;
import javax.media.ding3d.GeometryArray;
import javax.media.ding3d.GouraudShaderAppearance;
import javax.media.ding3d.LineArray;
import javax.media.ding3d.Material;
import javax.media.ding3d.Shape3D;
import javax.media.ding3d.Transform3D;
import javax.media.ding3d.TransformGroup;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix3d;
import javax.media.ding3d.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Moves camera in the scene. Sets Cache and GlobeNavigation instances.
 *
 */
public class Navigator extends Activity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, SurfaceHolder.Callback {

    /**
     * Detail multipliers for buildings and objects, picked on the settings seek bar. Each step is
     * 1.5 times the previous one: 0.4444 × 1.5 ≈ 0.6666, × 1.5 ≈ 1.0, × 1.5 = 1.5, × 1.5 = 2.25.
     * movementStopped also multiplies the height limit for POI searches by the chosen value.
     */
    public static final float LOD_SCALE_FEW = 0.6666f;
    public static final float LOD_SCALE_VERY_FEW = 0.4444f;
    public static final float LOD_SCALE_MODERATE = 1.0f;
    public static final float LOD_SCALE_MANY = 1.5f;
    public static final float LOD_SCALE_LOTS_OF = 2.25f;

    /**
     * Persisted in preferences and set from radio buttons in the settings dialog. RouteThread
     * turns routeMode into the routeType parameter of its request, and showAbout picks its
     * provider label from mapProvider.
     */
    public static final int MAP_PROVIDER_MAPSURFER = 1;
    public static final int MAP_PROVIDER_MAPNIK = 2;
    public static final int ROUTE_MODE_CAR = 0;
    public static final int ROUTE_MODE_BICYCLE = 1;
    public static final int ROUTE_MODE_PEDESTRIAN = 2;

    /**
     * onCreate sets screenOrientation once it has locked the activity to the orientation the
     * display has at that moment. Because the field is static, a later recreation in the same
     * process does not request the orientation again.
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 2;
    public static final int SCREEN_ORIENTATION_UNKNOWN = 3;

    /**
     * Milliseconds, used as both the connect timeout and the read timeout of the logo download and
     * the route request, so each request can block a background thread for up to 60 s per phase.
     */
    public static final int TIME_OUT = 60000;
    public static final String USER_AGENT = "osg-explorer";

    /**
     * Passed to setDebugFlags on the GL surface. A value of 0 turns on no GL debug wrapping or
     * logging.
     */
    private static final int gLDebugFlags = 0;

	private static String TAG = "Navigator";
    /**
     * Name of the private shared-preferences file. loadState reads it and saveState writes it,
     * with the same keys on both sides.
     */
    protected static final String PREFS_NAME = "XnaviConfig";
    /**
     * Filled from the default locale in onCreate. showPOIInfoBox uses it to prefer a "name:<code>"
     * tag over every other name tag.
     */
    public static String languageCode;

    /**
     * These objects are static and shared by the whole process. The constructor replaces cache and
     * navigation, and onCreate replaces renderer, so the newest activity instance owns them.
     */
    public static Renderer renderer;
	/**
	 * Set in the constructor. Dialogs built off the UI thread and the toast helper use it as their
	 * context.
	 */
	public static Navigator impl=null;
    public static GlobeNavigation navigation;
    public static GeoCoder geocoder;
    public static Cache cache;

    /**
     * Read by initLayers, so a change made in the settings dialog only affects which layers exist
     * after the next init. The settings listeners keep trees switched on only while buildings are
     * on.
     */
    public static boolean displayBuildings = true;
    public static boolean displayTrees = true;
    public static boolean adFreePurchased = false;

    /**
     * Camera distance used by SearchAddressTask when the geocoded result reports no positive size.
     */
    public static double LOOK_TO_DISTANCE = 300;
    public static String activityService = Context.ACTIVITY_SERVICE;

    /**
     * Set only once per process, when the first Navigator is constructed, because the field is
     * static and only written while it is still 0.
     */
    public static long systemStartTime = 0;
    /**
     * 10 × 1024 × 1024 = 10,485,760. getMemoryCacheSize exposes it and nothing here changes it.
     */
    private static long memoryCacheSize = 10*1024*1024;

    /**
     * Default start view in CRS terms, as (x, northing, height). jumpToCRSStartPosition reorders
     * it to (x, height, -northing), which is the layout the navigation transforms use.
     */
    public static Vector3d cRSStartPosition = new Vector3d(12575000.0, 3360000.0, 15000000.0);
    public static double cRSStartXAngle = -Math.PI / 2.0;
    public static double cRSStartYAngle = 0;

    /**
     * Sphere radius in metres. It serves as the Mercator scale in gotoCurrentLocation, and height
     * above sea level is taken as the distance from the origin minus this value.
     */
    public static double earthRadius = 6378137; // meters
    public static float astronomicalUnit = 1.4959786e11f; // meters
    
	/**
	 * Camera transform in earth-centred coordinates, shared statically. loadState fills it from
	 * preferences, init sanity-checks it, and saveState writes it back. The clip-plane,
	 * marker-scale and POI code all read its translation.
	 */
	public static Transform3D currentJ3DTransform = new Transform3D();
    public static Point3d currentWGS84Position = new Point3d();

	public static boolean verbose = false;
	public static int screenOrientation = SCREEN_ORIENTATION_UNKNOWN;
	public static int mapProvider = Navigator.MAP_PROVIDER_MAPNIK;
	public static int routeMode = Navigator.ROUTE_MODE_PEDESTRIAN;
	public static float objectsLodScale = LOD_SCALE_MODERATE;
    /**
     * Only one CheckActiveTilesThread is ever started per process. init checks and sets the
     * started flag while holding checkActiveTilesThreadLock, so a second init reuses the running
     * thread.
     */
    private static CheckActiveTilesThread checkActiveTilesThread = null;
    private static boolean checkActiveTilesThreadStarted=false;
	private static Object checkActiveTilesThreadLock=new Object();

	public NaviSurfaceView naviSurfaceView;
	
    /**
     * Created paused in init and started in onSurfaceCreated. They run only after resumeThreads
     * sets them running, and pauseThreads halts them again.
     */
    protected LODManager baseLodManager;
    protected LODManager buildingsLodManager;

    /**
     * Kept so that init, which runs later when the GL surface is created, can restore the camera
     * from the bundle if no usable static transform exists.
     */
    private Bundle savedInstanceState;

	/**
	 * Refreshed in onCreate and again in onSurfaceChanged. getLodScale derives the detail level
	 * from them, so they must be set before init builds the layers.
	 */
	static private int displayHeight;
	static private int displayWidth;
    static private float density;
    static private int densityDpi;

	/**
	 * Root tile of the base layer, kept so debugScene can dump the tile tree.
	 */
	Tile baseTile;
    
    private EditText searchBox;
    ImageButton locateButton;
    ImageButton navigationModeButton;
    ImageButton attributionButton;
    CheckBox settings_objects_display_buildings;
    CheckBox settings_objects_display_trees;

	/**
	 * true until the first saveState writes false. On the first launch it makes onCreate slide the
	 * drawer open.
	 */
	private static boolean firstTimeLoaded;

    private GestureDetector gestureDetector;
    
    /**
     * Only one viewpoint animation exists at a time. Every method that starts one first stops and
     * kills the previous thread, then stores the new interpolator and thread here.
     */
    private myKBRotPosScaleSplinePathInterpolator viewpointAnimationInterpolator;
    private ViewPointAnimationThread viewpointAnimationThread;

    /**
     * Created lazily on the UI thread and then reused, so a new message replaces the text of the
     * toast already showing instead of stacking toasts.
     */
    private Toast toast;

    private final double HALF_PI = Math.PI/2.0;
 
    //osm data
    private ArrayList<PoiFilter> poiFilters = new ArrayList<PoiFilter>();
    /**
     * null means no POI category is selected. UpdatePOIsThread reads this once when it starts, so
     * switching filters mid-download still lets the older download finish and hand its results to
     * the renderer.
     */
    private PoiFilter currentPoiFilter = null;

    /**
     * State of the last POI search: the camera position (in earth-centred coordinates) and the
     * radius it used, and whether the camera was low enough for POIs. movementStopped compares
     * against these to decide whether to search again.
     */
    private Point3d lastPOISearchPoint = new Point3d();
    private double lastPOISearchRadius = 0;
    private boolean lastPOISearchInRange = false;

    /**
     * Height in metres above which no POIs are shown. It is scaled by objectsLodScale, so with
     * LOD_SCALE_LOTS_OF the limit becomes 1500 × 2.25 = 3375 m.
     */
    private double POI_MAX_HEIGHT = 1500;
    /**
     * Set from the POI dialog's route button. RouteThread copies it once at start and treats its x
     * and y as latitude and longitude in radians.
     */
    private Point2d routeTarget = null;

    /**
     * Indicates if OpenGL Surface has been destroyed.
     */
    private boolean surfaceDestroyed;

    public static boolean isFirstTimeLoaded() {
        return firstTimeLoaded;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    static public float getDensity() {
        return density;
    }
    
    static public int getDensityDpi() {
        return densityDpi;
    }

    /**
     * The view platform TransformGroup. Contains the transformation applied to
     * the platform of the view hierarchy.
     */
    public TransformGroup viewPlatformTG = new TransformGroup();

    /**
     * true from onCreate until init completes. While it is true, onResume does not call
     * resumeThreads, because onSurfaceCreated does that after init.
     */
    private boolean activityLaunching;

    /**
     * When true, every new GPS fix moves the camera to the fix. Any touch, zoom or align-north
     * clears it through stopLocationFollowMode.
     */
    private boolean followLocation = false;

    /**
     * x holds latitude and y holds longitude, both in radians. z is unused. A value of 0 in either
     * x or y means no fix yet.
     */
    private Point3d gpsPosition = new Point3d();
    /**
     * Bearing in radians, kept in (-π, π] by the locate button handler. Accuracy is stored but
     * only recorded here.
     */
    private double gpsBearing;//radian
    private double gpsAccuracy;//meter

    /**
     * Rotation about the Y axis. updateMarkerPosition overwrites its angle with -gpsBearing on
     * every update.
     */
    AxisAngle4d marker_bearAA = new AxisAngle4d(0.0f, 1.0f, 0.0f, -gpsBearing);
    Transform3D marker_bearTransform = new Transform3D();
    Transform3D markerTransform3D = new Transform3D();

    /**
     * Written by detectOpenGLES20 during onCreate.
     */
    private boolean openGLES20Support;
    /**
     * A sphere of maximal radius used as scheduling bounds, so every interpolator created here is
     * active wherever the viewpoint is.
     */
    private BoundingSphere infiniteBounds = new BoundingSphere(new Point3d(), Double.MAX_VALUE);
    /**
     * Reused by updateJ3DViewTransform so a new matrix is not allocated each frame.
     */
    private Matrix4d viewMatrix = new Matrix4d();

    /**
     * At most one route thread runs. startRouteThread interrupts any existing one before storing a
     * new one.
     */
    private RouteThread routeThread = null;

    /**
     * Filled by the background download in startRouteThread. It stays null if that download fails,
     * and the next startRouteThread then tries again.
     */
    private Bitmap mapQuestLogo = null;//lazy loaded in a background thread
    private BranchGroup routeBranchGroup = null;
    /**
     * Guards routeBranchGroup and its insertion into or removal from the scene. RouteThread and
     * clearRoute both change them, so both take this lock.
     */
    private Object routeLock = new Object();

    /**
     * Created at the end of onCreate. onStart, onStop, onActivityResult and
     * onRequestPermissionsResult all forward to it, so it must exist before any of them runs.
     */
    LocationTracker gpsTracker;

    /**
     * Runs before onCreate. It publishes this instance as impl and creates a fresh Cache and
     * GlobeNavigation, replacing any left in the static fields by an earlier instance.
     */
    public Navigator() {
        Log.i(TAG, "constructor");
        impl = this;
        if(systemStartTime==0)
            systemStartTime = Ding3dClock.currentTimeMillis();

        cache = new Cache(this);
        navigation = new GlobeNavigation(this, Navigator.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate " + this);

        // Cleared at the end of init. Until then onResume leaves thread resumption to
        // onSurfaceCreated.
        activityLaunching = true;

        //set language
        languageCode = Locale.getDefault().getLanguage();
        // Set before any UI text is built, so Dictionary lookups in dialogs use the device
        // language.
        Dictionary.setLanguageCode(languageCode);

        //check orientation and how it was set before
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Locks the activity to whatever shape the display has now; a square display counts as
        // portrait. The static screenOrientation guard avoids requesting the same orientation
        // again on a recreation, which could otherwise restart the activity.
        boolean bIsVisualPortrait = displaymetrics.heightPixels >= displaymetrics.widthPixels;
        if(bIsVisualPortrait) {
            if (Navigator.screenOrientation != Navigator.SCREEN_ORIENTATION_PORTRAIT) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Navigator.screenOrientation = Navigator.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else
        {
            if (Navigator.screenOrientation != Navigator.SCREEN_ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Navigator.screenOrientation = Navigator.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        // Stored for init, which reads it only if the static transform is unusable or still the
        // identity.
        this.savedInstanceState = savedInstanceState;

        // Must be set before init runs getLodScale, which divides by densityDpi.
        displayHeight = displaymetrics.heightPixels;
        displayWidth = displaymetrics.widthPixels;        
        density = displaymetrics.density;
        densityDpi = displaymetrics.densityDpi;

        // The content view must be inflated before any findViewById below, or they would return
        // null.
        setContentView(R.layout.activity_navigator);

        //create UI elements and assign to surfaceView
        if (detectOpenGLES20())
        {
            // Request an OpenGL ES 2.0 compatible context.
            this.naviSurfaceView = (NaviSurfaceView)findViewById(R.id.naviSurfaceView);
            // Requests an ES 2 context, creates the renderer and hands it to the view. setRenderer
            // must follow setEGLContextClientVersion and setDebugFlags, because GLSurfaceView
            // accepts those settings only before a renderer is set.
            this.naviSurfaceView.setEGLContextClientVersion(2);
            this.naviSurfaceView.setDebugFlags(gLDebugFlags);
            this.initRenderer();
            this.naviSurfaceView.setRenderer(renderer);
        } else {
            Log.e(TAG, "OpenGL ES 2.0 not supported by this device");

            // Request an OpenGL ES 2.0 compatible context anyway, with an explicit config
            this.naviSurfaceView = (NaviSurfaceView)findViewById(R.id.naviSurfaceView);
            // Takes the same path even when the device reports no ES 2.0 support, adding an
            // explicit configuration of 8-bit RGBA with a 16-bit depth buffer and no stencil.
            this.naviSurfaceView.setEGLContextClientVersion(2);
            this.naviSurfaceView.setDebugFlags(gLDebugFlags);
            int depth = 16;
            this.naviSurfaceView.setEGLConfigChooser(8, 8, 8, 8, depth, 0);
            this.initRenderer();
            this.naviSurfaceView.setRenderer(renderer);
        }
		
        // Frames are drawn only when a redraw is requested, so every change to the scene or camera
        // must trigger a refresh to become visible.
        naviSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        ImageButton searchButton = (ImageButton)this.findViewById(R.id.searchButton);
        searchButton.setBackgroundColor(Color.TRANSPARENT);
        searchButton.setOnClickListener(new View.OnClickListener() {    
            public void onClick(View v) {
                // The search text selects one of three paths. "debug" dumps thread and tile state,
                // and "toggle" flips follow mode and changes icons. Any other text starts a
                // background geocoding search and hides the keyboard.
                Editable text = searchBox.getText(); // obtain Editable
                //Enter DEBUG mode
                if(new String("" + text).equals("debug"))
                {
                    debugScene();
                }
                else
                if(new String("" + text).equals("toggle"))
                {
                    if(followLocation)
                    {
                        locateButton.setImageResource(R.drawable.gps348);
                        followLocation = false;
                    }else
                    {
                        locateButton.setImageResource(R.drawable.gps348green);
                        followLocation = true;
                    }
                    double r = Math.random();
                    if(r>0.5)
                        navigationModeButton.setImageResource(R.drawable.eye348);
                    else
                    if(navigation.getPrimaryNavigationMode()== GlobeNavigation.EXAMINE)
                        navigationModeButton.setImageResource(R.drawable.pan348);

                }
                else
                {
                    // The request is given the text field itself rather than a copy of its text,
                    // so the geocoder reads the field when the task runs.
                    final SearchAddressRequest request = new SearchAddressRequest();
                    request.setAdressTextField(searchBox);

                    //SEARCH ADDRESS
                    searchAddress(request);

                    // Hides the soft keyboard so it does not cover the map while the camera flies
                    // to the result.
                    final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                }
            }
        });

        ImageButton menuButton = (ImageButton)this.findViewById(R.id.menuButton);
        menuButton.setBackgroundColor(Color.TRANSPARENT);
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showMenu();
            }
        });

        ImageButton alignNorthButton = (ImageButton)this.findViewById(R.id.alignNorthButton);
        alignNorthButton.setBackgroundColor(Color.TRANSPARENT);
        alignNorthButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alignNorth();
            }
        });

        locateButton = (ImageButton)this.findViewById(R.id.locateButton);
        locateButton.setBackgroundColor(Color.TRANSPARENT);
        locateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips follow mode first, then reads the last known fix. It converts the fix to
                // radians and updates the marker. Finally it either flies to the fix (follow on)
                // or stops any running animation (follow off).
                toggleLocationFollowMode();

                //get GPS location
                Location location = gpsTracker.getLastLocation();
                if(location!=null)
                {
                    //set location and bearing
                    double radLatitude = (location.getLatitude()/180.0)*Math.PI;
                    double radLongitude = (location.getLongitude()/180.0)*Math.PI;
                    double radBearing = (location.getBearing()/180.0)*Math.PI;
                    double accuracy_meter = location.getAccuracy();

                    if(radBearing>Math.PI)
                        radBearing = radBearing - 2*Math.PI;

                    setCurrentLocation(radLatitude, radLongitude, radBearing, accuracy_meter);
                }
                //update marker position
                updateMarkerPosition();


                //goto current location
                if(followLocation)
                {
                    gotoCurrentLocation(followLocation);
                }else
                {
                    // interrupt current movement and animation
                    interruptAnimation();
                }
            }
        });

        searchBox = (EditText)this.findViewById(R.id.searchBox);
        searchBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME "send" action starts a search. Other editor actions return false so
                // the system handles them.
                if(actionId== EditorInfo.IME_ACTION_SEND) {
                    Editable text = searchBox.getText(); // obtain Editable
                    Log.i(TAG, "search for " + text);
                    final SearchAddressRequest request = new SearchAddressRequest();
                    request.setAdressTextField(searchBox);

                    //SEARCH ADDRESS
                    searchAddress(request);
                    final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        ImageButton plusButton = (ImageButton)this.findViewById(R.id.plusButton);
        plusButton.setBackgroundColor(Color.TRANSPARENT);
        // The listener runs for every touch event on the button, not only a completed click. A
        // press and release therefore zooms at least twice, and each move event while held zooms
        // again.
        plusButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				zoomIn();
                return true;
			}
		});
        ImageButton minusButton = (ImageButton)this.findViewById(R.id.minusButton);
        minusButton.setBackgroundColor(Color.TRANSPARENT);
        minusButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
                zoomOut();
                return true;
			}
		});

        navigationModeButton = (ImageButton)this.findViewById(R.id.navigationModeButton);
        navigationModeButton.setBackgroundColor(Color.TRANSPARENT);
        navigationModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleNavigationMode();
            }
        });

        attributionButton = (ImageButton)this.findViewById(R.id.osmButton);
        attributionButton.setBackgroundColor(Color.TRANSPARENT);

        //load poi buttons
        loadPoiButtons();

        //assign gesture listener
        gestureDetector = new GestureDetector(this);
        gestureDetector.setOnDoubleTapListener(this);

        //load state
        loadState();

        // firstTimeLoaded is true only before the first saveState, so the drawer slides open by
        // itself only on the first launch.
        if(firstTimeLoaded)
        {
            //slide drawer in
            ImageButton handleButton = (ImageButton)findViewById(R.id.handle);
            handleButton.performClick();
        }

        //start GPS tracking
        this.gpsTracker = new LocationTracker(this);

    }

    /**
     * Defines the POI categories and then turns each one into a square text button in
     * poiButtonsLayout. Each filter gets a label, an inactive and an active background image, a
     * tag key, a geometry selector, and a "|"-separated list of tag values. UpdatePOIsThread
     * passes the geometry, category and regexFilter of the selected filter on to
     * XapiPOIDataLoader.
     */
    private void loadPoiButtons() {
        Resources res = getResources();
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_FOOD",
                res.getString(R.string.poi_food),
                R.raw.menufood80,
                R.raw.menufood80active,
                "amenity",
                "*",
                "restaurant|fast_food|ice_cream|food_court|cafeteria"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_DRINK",
                res.getString(R.string.poi_drink),
                R.raw.menudrink80,
                R.raw.menudrink80active,
                "amenity",
                "*",
                "bar|pub|biergarten"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_CAFE",
                res.getString(R.string.poi_coffee),
                R.raw.menucoffee80,
                R.raw.menucoffee80active,
                "amenity",
                "*",
                "cafe"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "TOURISM_ACCOMODATION",
                res.getString(R.string.poi_accom),
                R.raw.menuaccomodations80,
                R.raw.menuaccomodations80active,
                "tourism",
                "*",
                "hotel|motel|camp_site|guest_house|chalet|hostel|caravan_site|alpine_hut|bed_and_breakfast"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_PARKING",
                res.getString(R.string.poi_parking),
                R.raw.menuparking80,
                R.raw.menuparking80active,
                "amenity",
                "*",
                "parking|parking_space|parking_entrance|parking;fuel|motorcycle_parking"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_FUEL",
                res.getString(R.string.poi_fuel),
                R.raw.menugas80,
                R.raw.menugas80active,
                "amenity",
                "*",
                "fuel|charging_station"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_TAXI",
                res.getString(R.string.poi_taxi),
                R.raw.menutaxi80,
                R.raw.menutaxi80active,
                "amenity",
                "*",
                "taxi"
            )
        );
        // The bus-stop and railway filters pass "node" where most other filters pass "*",
        // narrowing the geometry requested for those categories.
        this.poiFilters.add(
            new PoiFilter(
                "HIGHWAY_BUS",
                res.getString(R.string.poi_bus),
                R.raw.menubus80,
                R.raw.menubus80active,
                "highway",
                "node",
                "bus_stop"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "RAILWAY",
                res.getString(R.string.poi_train),
                R.raw.menutrain80,
                R.raw.menutrain80active,
                "railway",
                "node",
                "station|tram_stop"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_MONEY",
                res.getString(R.string.poi_money),
                R.raw.menuatm80,
                R.raw.menuatm80active,
                "amenity",
                "*",
                "bank|atm|bureau_de_change|customs"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_POST",
                res.getString(R.string.poi_post),
                R.raw.menupost80,
                R.raw.menupost80active,
                "amenity",
                "*",
                "post_box|post_office"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_PUBLIC",
                res.getString(R.string.poi_public),
                R.raw.menupublic80,
                R.raw.menupublic80active,
                "amenity",
                "*",
                "public_building|fire_station|police|townhall|library|social_facility|" +
                        "community_centre|courthouse|embassy|conference_centre|playground|" +
                        "prison|swimming_pool|marketplace|bbq|market|waste_disposal|fireplace"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "TOURISM_INFORMATION",
                res.getString(R.string.poi_info),
                R.raw.menuinfo80,
                R.raw.menuinfo80active,
                "tourism",
                "*",
                "information"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "TOURISM_MUSEUM",
                res.getString(R.string.poi_museum),
                R.raw.menumuseum80,
                R.raw.menumuseum80active,
                "tourism",
                "*",
                "museum"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_ENTERTAINMENT",
                res.getString(R.string.poi_entert),
                R.raw.menucinema80,
                R.raw.menucinema80active,
                "amenity",
                "*",
                "cinema|arts_centre|nightclub|club|stripclub|brothel|casino|theatre|" +
                        "ticket_office|gallery|artwork"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_SCHOOL",
                res.getString(R.string.poi_school),
                R.raw.menuschool80,
                R.raw.menuschool80active,
                "amenity",
                "*",
                "school|kindergarten|university|college|music_school"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_PHARMACY",
                res.getString(R.string.poi_pharmacy),
                R.raw.menupharmacy80,
                R.raw.menupharmacy80active,
                "amenity",
                "*",
                "pharmacy"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_HOSPITAL",
                res.getString(R.string.poi_hospital),
                R.raw.menuhealthcare80,
                R.raw.menuhealthcare80active,
                "amenity",
                "*",
                "hospital|first_aid|healthcare|red_cross|emergency_phone"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_DOCTOR",
                res.getString(R.string.poi_doctor),
                R.raw.menudoctors80,
                R.raw.menudoctors80active,
                "amenity",
                "*",
                "doctors|dentist|nursing_home|veterinary|clinic|healthcare|medical|medical_centre"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_TOILET",
                res.getString(R.string.poi_toilet),
                R.raw.menutoilets80,
                R.raw.menutoilets80active,
                "amenity",
                "*",
                "toilets"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_RELIGION",
                res.getString(R.string.poi_religion),
                R.raw.menureligion80,
                R.raw.menureligion80active,
                "amenity",
                "*",
                "place_of_worship|grave_yard|cemetery|chapel"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "AMENITY_SPORT",
                res.getString(R.string.poi_sport),
                R.raw.menusport80,
                R.raw.menusport80active,
                "amenity",
                "*",
                "hunting_stand|gym|fitness_center|ski_school|training|sport|ski_rental|dive_center"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "SHOP_GROCERY",
                res.getString(R.string.poi_grocery),
                R.raw.menusupermarket80,
                R.raw.menusupermarket80active,
                "shop",
                "*",
                "supermarket|convenience"
            )
        );
        this.poiFilters.add(
            new PoiFilter(
                "SHOP_BAKERY",
                res.getString(R.string.poi_bakery),
                R.raw.menubakery80,
                R.raw.menubakery80active,
                "shop",
                "*",
                "bakery"
            )
        );
        
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
		
		try {
            LinearLayout poiButtonsLayout = (LinearLayout) this.findViewById(R.id.poiButtonsLayout);
            // Buttons are added in list order, so the order of the add calls above is the order
            // the buttons appear in the layout.
            for (int i = 0; i < this.poiFilters.size(); i++) {

                final PoiFilter poiFilter = this.poiFilters.get(i);
                // 53 density-independent pixels. On a density-2.0 screen this is 53 × 2 + 0.5 =
                // 106.5, truncated to 106 pixels square.
                int wh = this.getPixels(53);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(wh, wh);

                TextView t = new TextView(this);

                t.setText(poiFilter.label);

                t.setLayoutParams(params);
                t.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                t.setPadding(0, 4, 0, 2);
                t.setTextSize(10f);
                t.setTextColor(Color.WHITE);
                // Every button starts in its inactive image. togglePoiFilter later swaps
                // backgrounds through the stored textView.
                t.setBackgroundResource(poiFilter.inactiveImageResource);
                poiButtonsLayout.addView(t);

                t.setOnClickListener(new View.OnClickListener() {
                    // The filter is copied into a field of the listener so each button toggles its
                    // own filter.
                    final PoiFilter pf = poiFilter;

                    @Override
                    public void onClick(View v) {
                        togglePoiFilter(pf);
                    }
                });
                // Stored on the filter so enablePoiButton and disableCurrentPoiButton can change
                // this button's background later. It stays null for a filter whose button was
                // never created.
                poiFilter.textView = t;
            }
        }
		catch(NoSuchFieldError e)
		{
			// A missing generated resource field ends button creation at that point. Filters
			// already added keep their buttons, and later ones keep a null textView.
			Log.w(TAG, e);
		}

    }

    /**
     * Converts dp to pixels with rounding: for example 10 dp at density 1.5 gives 10 × 1.5 + 0.5 =
     * 15.5, truncated to 15.
     */
    private int getPixels(int dipValue) {
        float density = getResources().getDisplayMetrics().density;
        int px = (int) (dipValue * density + 0.5f);
        return px;
    }

    /**
     * Selecting a new category deactivates the old button, highlights the new one and fetches POIs
     * for the current view at once. Tapping the already selected category deselects it and clears
     * the POIs.
     */
    protected void togglePoiFilter(PoiFilter poiFilter) {
        if (this.currentPoiFilter != poiFilter) {
            disableCurrentPoiButton();
            enablePoiButton(poiFilter);
            this.currentPoiFilter = poiFilter;
            doUpdatePOIs();
           } else {
            disableCurrentPoiButton();
            this.currentPoiFilter = null;
               // Passing null clears the displayed POIs. UpdatePOIsThread also passes null when no
               // filter is set.
               renderer.updatePOIsOffline(null);
        }
    }

    /**
     * Only resets the background; the caller is responsible for changing currentPoiFilter.
     */
    private void disableCurrentPoiButton() {
        if (currentPoiFilter != null)
            this.currentPoiFilter.textView.setBackgroundResource(this.currentPoiFilter.inactiveImageResource);
    }

    /**
     * Ignores filters whose button was never created, such as after the NoSuchFieldError path in
     * loadPoiButtons.
     */
    private void enablePoiButton(PoiFilter poiFilter) {
        if (poiFilter == null)
            return;
        if (poiFilter.textView == null)
            return;
        poiFilter.textView.setBackgroundResource(poiFilter.activeImageResource);
    }

    /**
     * Keeps the current pitch but swivels heading and bank to 0. Pitch is the angle between the
     * view direction and the vector from the earth centre to the camera, minus π/2. Looking
     * straight down, that angle is π, so pitch is π/2 and targetPitch is −π/2, the same pitch
     * moveToCRSPosition uses for a top-down view.
     */
    protected void alignNorth() {
        this.stopLocationFollowMode();

        Vector3d headFront = new Vector3d(0, 0, -1);
        currentJ3DTransform.transform(headFront);
        Vector3d j3dPosition = new Vector3d();
        currentJ3DTransform.get(j3dPosition);
        double pitchAngle = headFront.angle(j3dPosition) - Math.PI / 2.0;
        double targetPitch = -pitchAngle;
        swivel(targetPitch, 0, 0);
    }

    /**
     * Switches only between PAN and EXAMINE and updates the button icon to match. Any other mode
     * is left unchanged.
     */
    protected void toggleNavigationMode() {
        if(navigation.getPrimaryNavigationMode() == GlobeNavigation.PAN)
        {
            navigationModeButton.setImageResource(R.drawable.eye348);
            navigation.setPrimaryNavigationMode(GlobeNavigation.EXAMINE);
        } else {
            if (navigation.getPrimaryNavigationMode() == GlobeNavigation.EXAMINE) {
                navigationModeButton.setImageResource(R.drawable.pan348);
                navigation.setPrimaryNavigationMode(GlobeNavigation.PAN);
            }
        }
    }

    /**
     * Shares the follow flag with the search box's "toggle" command and with
     * stopLocationFollowMode, which all keep the icon in step with the flag.
     */
    protected void toggleLocationFollowMode() {
        if(followLocation)
        {
            locateButton.setImageResource(R.drawable.gps348);
            followLocation = false;
        }else
        {
            locateButton.setImageResource(R.drawable.gps348green);
            followLocation = true;
        }
    }

    protected void stopLocationFollowMode() {
        locateButton.setImageResource(R.drawable.gps348);
        followLocation = false;
    }


    public Point3d getGpsPosition() {
        return gpsPosition;
    }

    /**
     * Latitude, longitude and bearing are expected in radians. The marker moves on every call. In
     * follow mode the camera also pans to the fix, but not while another animation runs, so a fix
     * does not cut off a fly-to in progress.
     */
    public void setCurrentLocation(double radLatitude, double radLongitude, double radBearing, double accuracy_meter) {
        this.gpsPosition.x = radLatitude;
        this.gpsPosition.y = radLongitude;
        this.gpsBearing = radBearing;
        this.gpsAccuracy = accuracy_meter;

        this.updateMarkerPosition();

        if(followLocation && !isViewpointAnimationRunning())
        {
            this.gotoCurrentLocation(false);
        }


    }
    
    /**
     * Places the GPS marker on the ground at the stored fix and turns it about the local vertical
     * by the bearing. The full transform is replaced each time, so the scale set by
     * updateMarkerScale is lost until the next preRender reapplies it.
     */
    public void updateMarkerPosition()
    {
        double radLatitude = gpsPosition.x;
        double radLongitude = gpsPosition.y;
        double radAltitude = 0;

        //rotate marker to bearing
        marker_bearAA.setAngle(-gpsBearing);
        marker_bearTransform.set(marker_bearAA);

        Transform3D latLonTransform = CoordinateTransformService.getLatLonTransform(radLatitude, radLongitude, radAltitude);
        // Multiplying on the right applies the bearing rotation in the marker's local frame before
        // the lat/lon placement.
        latLonTransform.mul(marker_bearTransform);
        
        TransformGroup markerTransformGroup = renderer.getMarkerTransformGroup();
        // The renderer may not have created the marker group yet; in that case the marker is
        // simply not placed.
        if (markerTransformGroup != null) {
            markerTransformGroup.setTransform(latLonTransform);
        }

    }

    /**
     * Keeps the marker a similar size on screen by scaling it in proportion to its distance from
     * the camera. A camera 1000 m away gives a scale of 0.075 × 1000 = 75. Called from preRender
     * every frame.
     */
    public void updateMarkerScale()
    {

        double radLatitude = gpsPosition.x;
        double radLongitude = gpsPosition.y;
        Google2Cart g2c = new Google2Cart();

        //scale marker depending on distance to the current view position
        double radAltitude = 0;
        TransformGroup markerTransformGroup = renderer.getMarkerTransformGroup();
        Vector3d markerCart = g2c.getCartPoint(radLatitude, radLongitude, radAltitude);
        Vector3d currentJ3DPosition = new Vector3d();
        currentJ3DTransform.get(currentJ3DPosition);

        Vector3d vec = new Vector3d();
        vec.sub(markerCart, currentJ3DPosition);
        double distanceToMarker = vec.length();

        // Reads back the transform set by updateMarkerPosition and replaces only its scale,
        // leaving position and rotation in place.
        markerTransformGroup.getTransform(markerTransform3D);
        double scale = 0.075*distanceToMarker;
        markerTransform3D.setScale(scale);

        markerTransformGroup.setTransform(markerTransform3D);

    }

    /**
     * Converts the fix to Mercator CRS coordinates and moves the camera 200 units above that
     * point. x = longitude × R and northing = ln(tan((π/2 + lat)/2)) × R. At the equator tan(π/4)
     * = 1, so northing is 0. Northing is stored negated as z, because CRS z grows southwards here.
     * A fix with latitude or longitude exactly 0 counts as unavailable and shows a toast instead.
     */
    protected void gotoCurrentLocation(boolean curve)
    {
        // get GPS position as WGS84 coordinates
        if(gpsPosition.x != 0 && gpsPosition.y != 0) {
            double radLatitude = gpsPosition.x;
            double radLongitude = gpsPosition.y;
            double crs_x = radLongitude * earthRadius;
            double crs_y = Math.log(Math.tan((HALF_PI + radLatitude) / 2.0)) * earthRadius;
            Point3d targetCRSPosition = new Point3d(crs_x, 200, -crs_y);
            this.moveToCRSPosition(targetCRSPosition, curve);
        }else
        {
            Log.i(TAG, "can't get location");

            this.showToastOnUiThread("Unable to retrieve current location");

        }
    }
    
    /**
     * Turns the camera on the spot to the given pitch, heading and bank over 400 ms. It builds a
     * two-keyframe spline with the same position at both ends and runs it in swivel mode, which
     * keeps the animation from ending early for lack of movement. It returns without animating if
     * the navigation has no CRS transform.
     */
    public void swivel(double targetPitch, double targetHeading, double targetBank) {
        this.interruptAnimation();

        //current position and orientation
        Transform3D currentCRSTransform = this.navigation.computeCRSTransform();
        if(currentCRSTransform==null)return;

        Vector3d currentCRSPosition = new Vector3d();
        currentCRSTransform.get(currentCRSPosition);
        Matrix3d currentCRSMatrix = new Matrix3d();
        currentCRSTransform.get(currentCRSMatrix);
        Vector3d eulerAngles = VectorToolkit.rotationMatrixToEuler(currentCRSMatrix);

        //calculate current pitch
        Vector3d headFront = new Vector3d(0, 0, -1);
        currentJ3DTransform.transform(headFront);
        Vector3d j3dPosition = new Vector3d();
        currentJ3DTransform.get(j3dPosition);
        // Pitch comes from the same angle test as alignNorth, not from the Euler angles, so both
        // methods agree on what the current pitch is.
        double pitchAngle = headFront.angle(j3dPosition) - Math.PI / 2.0;

        double startPitch = -pitchAngle;
        double startBank = eulerAngles.z;
        double startHeading = getHeading(currentCRSTransform);
        int animationDuration = 400;

        int interpolatorMode = 0;

        Point3d s = new Point3d(1, 1, 1);
        myKBKeyFrame[] parabolicSplineKeyFrames = new myKBKeyFrame[2];
        parabolicSplineKeyFrames[0] = new myKBKeyFrame(0.0, interpolatorMode, new Point3d(currentCRSPosition), startHeading, startPitch, startBank, s, 0.00, 0.00, 0.00);
        // Both keyframes share the start position, so only the orientation is interpolated.
        parabolicSplineKeyFrames[1] = new myKBKeyFrame(1.0, interpolatorMode, new Point3d(currentCRSPosition), targetHeading, targetPitch, targetBank, s, 0.00, 0.00, 0.00);
        Transform3D yAxis = new Transform3D();
        viewpointAnimationInterpolator = new myKBRotPosScaleSplinePathInterpolator(null, null, yAxis, parabolicSplineKeyFrames);
        viewpointAnimationInterpolator.setSchedulingBounds(this.infiniteBounds);

        // interrupt current movement and animation
        if (viewpointAnimationThread != null) {
            viewpointAnimationThread.setRunning(false);
            viewpointAnimationThread.setKilled(true);
        }
        // swivel = true keeps the animation thread from stopping when the position does not
        // change, which it never does here.
        viewpointAnimationThread = new ViewPointAnimationThread(viewpointAnimationInterpolator, animationDuration, true);
        viewpointAnimationThread.setRunning(true);
        viewpointAnimationThread.start();
    }

    /**
     * Heading comes from two matrix entries. For a pure rotation θ about Y, m00 = cos θ and m20 =
     * −sin θ. The result is asin(m20), mirrored to π − asin(m20) when m00 < 0, then wrapped into
     * [−π, π]. Identity gives 0. θ = π/2 gives asin(−1) = −π/2. θ = π gives m00 = −1, so the
     * result is π − asin(0) = π.
     */
    public double getHeading(Transform3D currentCRSTransform) {
        Matrix4d currentCRSTransformMatrix = new Matrix4d();
        currentCRSTransform.get(currentCRSTransformMatrix);
        double m00 = Math.asin(currentCRSTransformMatrix.m00);
        double m20 = Math.asin(currentCRSTransformMatrix.m20);
        double heading = m20;
        // asin keeps the sign of its argument, so testing asin(m00) < 0 is the same as testing m00
        // < 0, the case where asin(m20) alone cannot tell the two possible headings apart.
        if (m00 < 0) {
            heading = Math.PI - heading;
        }

        //normalize heading to [-PI, PI]
        boolean done = false;
        // Adds or subtracts 2π until the value lies in [−π, π]. Each pass moves it by one full
        // turn, so the loop ends for any finite input.
        while (!done) {
            if (heading > Math.PI) {
                heading -= 2 * Math.PI;
            } else if (heading < -Math.PI) {
                heading += 2 * Math.PI;
            } else {
                done = true;
            }
        }
        return heading;
    }


	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the camera as the 16 doubles of its 4×4 matrix under "j3dTransform". init restores
		// from this only when the static transform is still the identity.
		super.onSaveInstanceState(outState);
		Log.i( TAG, "onSaveInstanceState ");
		Transform3D trans = new Transform3D();
		navigation.getJ3DTransform3D(trans);
		double[] matrixData = new double[16];
		trans.get(matrixData);
		outState.putDoubleArray("j3dTransform", matrixData);
	}
    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState) {
    	super.onRestoreInstanceState(inState);
    	Log.i( TAG, "onRestoreInstanceState ");
    	// Replaces the bundle kept from onCreate, so init sees the most recent saved state.
    	this.savedInstanceState = inState;
		Log.i( TAG, "savedInstanceState " + savedInstanceState);
    }
 
	public static long getMemoryCacheSize() {
		return memoryCacheSize;
	}


	private void initRenderer() {
		Log.i(TAG, "initRenderer ");
        renderer = new Renderer(this);
	}

	/**
	 * Called if OpenGL Surface is created
	 */
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // Invoked when the GL surface exists. init builds layers and restores the camera. The LOD
        // managers are then started, but they were created paused and do no work until
        // resumeThreads sets them running.
        Log.i(TAG, "onSurfaceCreated");
        this.init();
		baseLodManager.start();
		buildingsLodManager.start();
		resumeThreads();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(TAG, "surfaceChanged");
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
        // Threads are paused and the flag is set before kill, which ends the whole process.
        pauseThreads();
        this.surfaceDestroyed = true;
        
        kill();
	}

	/**
	 * Deletes all GLES20 objects.
	 */
	private void deleteAllGLObjects() {
		Log.i(TAG, "DELETE OBJECTS");
		cache.deleteObjects();
		
		TransformGroup markerTransformGroup = renderer.getMarkerTransformGroup();
		markerTransformGroup.deleteObject();
	}

	public void onSurfaceChanged(GL10 glUnused, int width, int height) {
				
		//get display dimensions
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	// Re-reads display metrics because a surface change can follow a rotation or resize. The
    	// GL width and height passed in are not used.
    	this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		displayHeight = displaymetrics.heightPixels;
		displayWidth = displaymetrics.widthPixels;
        density = displaymetrics.density;
        densityDpi = displaymetrics.densityDpi;
        Log.d(TAG, "onSurfaceChanged density: " + density + "    densityDpi: " + densityDpi);
	}

	public void back()
	{
		// Calls the superclass directly so the exit dialog from onBackPressed is bypassed.
		super.onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// The back key never leaves at once; it asks for confirmation first.
		askExitApp();
	}

	protected void askExitApp()
	{
		Resources res = getResources();
    	new AlertDialog.Builder(this)
    	    .setIcon(android.R.drawable.ic_dialog_alert)
    	    .setTitle(res.getString(R.string.close))
    	    .setMessage(res.getString(R.string.do_you_want_to_exit_this_app))
    	    .setPositiveButton(res.getString(R.string.button_yes), new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int which) { 
    	        	// State is saved before leaving, so the current view and settings survive the
    	        	// next launch.
    	        	saveState();
    	        	back();
    	        }
    	    })
    	    .setNegativeButton(res.getString(R.string.button_no), null)
    	    .show();
	}
	 
	protected void kill() {
		Log.i(TAG, "kill");
        // Terminates the process outright. Static fields, threads and GL state all end with it,
        // and onDestroy is not called.
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void init() {
		Log.i(TAG, "init");
		
		try
		{
			// Only logs device details; the try ensures a failure here cannot stop init.
			Log.i(TAG, "init android.os.Build.VERSION.SDK " + Build.VERSION.SDK);
			Log.i(TAG, "init android.os.Build.DEVICE " + Build.DEVICE);
			Log.i(TAG, "init android.os.Build.PRODUCT " + Build.PRODUCT);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// A new geocoder and new LOD managers are created on every init. They replace any left
		// from a previous surface in the static geocoder field and the instance fields.
		geocoder = new GeoCoder();
		baseLodManager = new LODManager(4);
		baseLodManager.setName("baseLodManager");
		// Created paused so they do no work before onSurfaceCreated starts them and resumeThreads
		// sets them running.
		baseLodManager.setRunning(false);	
		
		buildingsLodManager = new LODManager(1);
		buildingsLodManager.setName("buildingsLodManager");
		buildingsLodManager.setRunning(false);
		
		// The check and the set happen under the same lock, so two inits racing can start at most
		// one thread. The thread also starts paused.
		synchronized (checkActiveTilesThreadLock) {
			if (!checkActiveTilesThreadStarted) {
				checkActiveTilesThread = new CheckActiveTilesThread();
				checkActiveTilesThread.setName("CheckActiveTilesThread");
				checkActiveTilesThread.setRunning(false);
				checkActiveTilesThread.start();
			}
			checkActiveTilesThreadStarted = true;
		}

		// Layers must exist before the camera is placed, since setting the transform can trigger
		// tile checks against them.
		initLayers();

        Transform3D identityTransform = new Transform3D();
        identityTransform.setIdentity();

        Log.i(TAG, "init currentJ3DTransform \n" + currentJ3DTransform);
        Log.i(TAG, "init savedInstanceState " + savedInstanceState);

        // A determinant that is not equal to itself is NaN, which means the restored matrix is
        // corrupt. The camera is then reset to 10 earth radii out along z.
        double determinant = currentJ3DTransform.determinant();

        if(determinant!=determinant)//checks for NaN result
        {
            currentJ3DTransform = new Transform3D();
            currentJ3DTransform.setIdentity();
            currentJ3DTransform.set(new Vector3d(0, 0, earthRadius*10));
        }
		// Camera source, in order of preference: a non-identity static transform (from preferences
		// or still alive in the process), then the saved instance bundle, and last the default
		// start view.
		if (currentJ3DTransform != null && !currentJ3DTransform.equals(identityTransform))
        {
            navigation.setJ3DTransform3D(currentJ3DTransform);
		}
        else
        if(savedInstanceState!=null)
        {
			// A bundle without "j3dTransform" gives a null array here, which then goes straight
			// into trans.set.
			double[] matrixData = savedInstanceState.getDoubleArray("j3dTransform");
			Log.i( TAG, "matrixData " + matrixData);
			Transform3D trans = new Transform3D();
			trans.set(matrixData);
			navigation.setJ3DTransform3D(trans);

		}else
        {
            //jump to default start position
            jumpToCRSStartPosition();
        }

        // Runs the POI range check once for the restored position, so POIs appear without the user
        // moving first.
        movementStopped();

		activityLaunching = false;
	}

	/**
	 * Stops the tile checker and both LOD managers for good and clears their static state. Each
	 * step is in its own try so one failure does not keep the others running.
	 */
	public void stopThreads() {
		Log.i(TAG, "stopThreads");	
		
		try
		{
			if(checkActiveTilesThread!=null){
				checkActiveTilesThread.setKilled(true);
				checkActiveTilesThread.interrupt();
				CheckActiveTilesThread.clearStaticFields();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if(baseLodManager!=null)
			{
				this.baseLodManager.setKilled(true);
				this.baseLodManager.interrupt();
				LODManager.clearStaticFields();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if(buildingsLodManager!=null)
			{
				this.buildingsLodManager.setKilled(true);
				this.buildingsLodManager.interrupt();
				LODManager.clearStaticFields();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Log.i(TAG, "stopThreads end");		
		
	}
	
	/**
	 * Pauses rendering, tile checks and LOD work. For the LOD managers it also interrupts their
	 * download threads, so no network work continues while the activity is paused. Each object is
	 * null-checked because pausing can happen before init created them.
	 */
	public void pauseThreads() {
		Log.i(TAG, "pauseThreads");
		
		if(renderer!=null){
		renderer.setRunning(false);
		}
		
		if(checkActiveTilesThread!=null){
			checkActiveTilesThread.setRunning(false);
		}
		
		if(baseLodManager!=null)
		{
			this.baseLodManager.setRunning(false);
			this.baseLodManager.interrupDecreaseDownLoadDataThread();
			this.baseLodManager.interrupIncreaseDownLoadDataThreads();			
		}
		
		if(buildingsLodManager!=null)
		{
			this.buildingsLodManager.setRunning(false);	
			this.buildingsLodManager.interrupDecreaseDownLoadDataThread();
			this.buildingsLodManager.interrupIncreaseDownLoadDataThreads();			
		}
		Log.i(TAG, "pauseThreads end");	
		
	}
	
	/**
	 * Undoes pauseThreads by setting each object running again, but it does not restart download
	 * threads. It is safe to call before init, since each object is null-checked.
	 */
	public void resumeThreads() {
		Log.i(TAG, "resumeThreads");
        Log.i(TAG, "resumeThreads renderer " + renderer);
		if(renderer!=null){
			renderer.setRunning(true);
		}
        Log.i(TAG, "resumeThreads checkActiveTilesThread " + checkActiveTilesThread);
		if(checkActiveTilesThread!=null){
			checkActiveTilesThread.setRunning(true);
		}
        Log.i(TAG, "resumeThreads baseLodThread " + baseLodManager);
		if(baseLodManager!=null)
			this.baseLodManager.setRunning(true);	
        Log.i(TAG, "resumeThreads buildingsLodThread " + buildingsLodManager);
		if(buildingsLodManager!=null)
			this.buildingsLodManager.setRunning(true);	
		Log.i(TAG, "resumeThreads end");
	}
	
	/**
	 * Only drops the static cache reference; the other statics stay set.
	 */
	public static void clearStaticFields()
	{
		Log.i(TAG, "clearStaticFields");
		cache = null;
	}
	
	/**
	 * The buildings layer is added only if displayBuildings was on when init ran.
	 */
	private void initLayers() {
		Log.i(TAG, "initLayers");

        addBaseLayer();
        if(Navigator.displayBuildings)
            addBuildingLayer();

	}

	/**
	 * Builds the ground layer as a single root tile covering the whole world. That tile is added
	 * to the scene in its own BranchGroup and registered with CheckActiveTilesThread, which
	 * refines it as the camera moves.
	 */
	private void addBaseLayer() {		
		Log.i(TAG, "addBaseLayer");
		BranchGroup bg = new BranchGroup();
		bg.setName("BaseLayer");
		
		Point2d baseTileCenter = new Point2d(0,0);

		// Equals 2π × earthRadius (2π × 6378137 ≈ 40075016.69 m), so the root tile spans the full
		// Mercator width.
		double baseTileSize = 40075016.68557849;
		// The root tile sits at W3DS level −2 and at OSM zoom 0, tile (0, 0).
		int w3ds_basetile_level= -2;

		//create new BaseLayer layer
		BaseLayer baseLayer = new BaseLayer();
		baseLayer.setIdentifier("Base");
		// Tiles split down to 76 units and are at most a quarter of the root size, 40075016.69 / 4
		// ≈ 10018754 units.
		baseLayer.setSplitTilesOnHighestLOD(true);
		double tileMinSize = 76;
		baseLayer.setTileMinSize(tileMinSize);
		baseLayer.setTileMaxSize(baseTileSize/4.0);
		double refLOD = 0.03;
        // Detail scales with screen size. A screen 1.1245 times the reference size gets 0.03 ×
        // 1.1245 ≈ 0.0337.
        double refScale = getLodScale();
		double lod = refLOD*refScale;
		baseLayer.setDetailLevel(lod);
		baseLayer.setLodManager(baseLodManager);
		FeatureTypeProperties featureTypeProperties = new FeatureTypeProperties();
		featureTypeProperties.setGeometryType(FeatureTypeProperties.GEOMETRYTYPE_SURFACE);
		baseLayer.setFeatureTypeProperties(featureTypeProperties);
		
		//create baseTile
		baseTile = new Tile(new Point3d(baseTileCenter.x,baseTileCenter.y,0), baseTileSize, baseLayer);
		baseTile.setW3DS_TileLevel(w3ds_basetile_level);
		baseTile.setW3DS_TileCol(0);
		baseTile.setW3DS_TileRow(0);
		baseTile.setOsmZoomLevel(0);
		baseTile.setOsmX(0);
		baseTile.setOsmY(0);
		bg.addChild(baseTile);
		
		renderer.getScene().addChild(bg);
	
		// Registration is what makes CheckActiveTilesThread start refining this tile.
		CheckActiveTilesThread.addActiveTile(baseTile);
	}

    /**
     * Averages the display's width and height in inches and divides by a fixed reference size. A
     * 1080×1920 display at 480 dpi is (2.25 + 4.0) / 2 = 3.125 inches, and 3.125 / 2.779 ≈ 1.12,
     * so larger screens get more detail. densityDpi must already be set, or the division gives
     * infinity or NaN.
     */
    public float getLodScale() {
        double refSizeInch = 2.779166666666667;
        double displayWidthInch = ((double)displayWidth)/((double)densityDpi);
        double displayHeightInch = ((double)displayHeight)/((double)densityDpi);
        double displayQuareInch = (displayWidthInch+displayHeightInch)/2.0;
        double lodScale = displayQuareInch/refSizeInch;
        return (float)lodScale;

    }

    /**
     * Builds the building layer on the same world-sized root tile as the base layer, but its tiles
     * have one fixed size, and its detail level also includes the user's object scale.
     */
    private void addBuildingLayer() {
        Log.i(TAG, "addBuildingLayer");
        BranchGroup bg = new BranchGroup();
        bg.setName("BuildingLayer");

        Point2d baseTileCenter = new Point2d(0,0);
        double baseTileSize = 40075016.68557849;
        int w3ds_basetile_level= -2;

        //create new layer
        XAPIBuildingLayer zappyBuildingLayer = new XAPIBuildingLayer(this);
        zappyBuildingLayer.setIdentifier("buildings");
        zappyBuildingLayer.setSplitTilesOnHighestLOD(true);

        // Equals the root tile size divided by 2^16 (40075016.69 / 65536 ≈ 611.50 units).
        double tileSize = 611.49622628141;
        zappyBuildingLayer.setTileMinSize(tileSize);

        // Minimum and maximum tile size are equal, so building tiles are always exactly that size.
        double tileMaxSize = tileSize;
        zappyBuildingLayer.setTileMaxSize(tileMaxSize);//for now set maxtilesize to tilesize
        double refLOD = 0.03;

        double refScale = getLodScale();
        double lod = refLOD*refScale;
        // The user's object scale is applied on top of the screen scale. For example 0.0337 × 2.25
        // ≈ 0.0759 with LOD_SCALE_LOTS_OF.
        lod = lod*objectsLodScale;
        zappyBuildingLayer.setDetailLevel(lod);
        zappyBuildingLayer.setLodManager(buildingsLodManager);
        FeatureTypeProperties featureTypeProperties = new FeatureTypeProperties();
        featureTypeProperties.setGeometryType(FeatureTypeProperties.GEOMETRYTYPE_SOLIDS);
        featureTypeProperties.setPhase(FeatureTypeProperties.PHASE_SOLID);
        featureTypeProperties.setTangible(false);
        zappyBuildingLayer.setFeatureTypeProperties(featureTypeProperties);

        //create baseTile
        Tile baseTile = new Tile(new Point3d(baseTileCenter.x,baseTileCenter.y,0), baseTileSize, zappyBuildingLayer);
        baseTile.setW3DS_TileLevel(w3ds_basetile_level);
        baseTile.setW3DS_TileCol(0);
        baseTile.setW3DS_TileRow(0);
        baseTile.setOsmZoomLevel(0);
        baseTile.setOsmX(0);
        baseTile.setOsmY(0);
        //add basic tile
        bg.addChild(baseTile);

        renderer.getScene().addChild(bg);

        // Like the base tile, this root tile is refined only once CheckActiveTilesThread knows
        // about it.
        CheckActiveTilesThread.addActiveTile(baseTile);

    }

    /**
     * The view matrix is the inverse of the camera transform. After handing it to the renderer,
     * the method requests a redraw (needed in when-dirty render mode) and lets the tile checker
     * re-evaluate tiles for the new view.
     */
    public void updateJ3DViewTransform(Transform3D j3dTransform)
    {
        j3dTransform.get(viewMatrix);
        viewMatrix.invert();
        renderer.setViewMatrix(viewMatrix);
        renderer.refresh();

        CheckActiveTilesThread.update();
    }

    /**
     * Sets the near and far clip distances from the camera height, so depth precision follows the
     * altitude.
     */
    public void adjustClipPlanes() {

        //calculate nearClipPlane and farClipPlane

        //viewpoint ecef position
        Vector3f j3d_pos3f = new Vector3f();
        currentJ3DTransform.get(j3d_pos3f);
        float distanceToEarthCenter =  j3d_pos3f.length();

        float elevationUnderViewpoint = (float)navigation.getElevationUnderViewpoint();
        // Height above sea level treats the earth as a sphere of earthRadius. Height above ground
        // also subtracts the terrain elevation below the camera.
        float heightAboveSealevel = distanceToEarthCenter - (float)earthRadius;
        float heightAboveGround = heightAboveSealevel - elevationUnderViewpoint;

        //back clipping at the horizon distance
        float atmosphereVisibilityFromGround = 0.0f;//no atmosphere rendering
        // Far plane at the horizon distance sqrt(h × (2R + h)). At h = 1000 m that is sqrt(1000 ×
        // 12757274) ≈ 112,948 m.
        float backClipDistance = (float)(Math.sqrt(heightAboveSealevel*(2.0*earthRadius+heightAboveSealevel))+atmosphereVisibilityFromGround);

        float minFrontClipDistance = 0.5f;

        //front clipping
        float frontClipDistance = 0;
            // Near plane at 5 % of the height above ground, scaled by 0.8, and never below 0.5. At
            // 1000 m it becomes 50 × 0.8 = 40. At 5 m, 0.25 is raised to 0.5 without the 0.8
            // factor.
            frontClipDistance = heightAboveGround * 0.05f;

        if(frontClipDistance<minFrontClipDistance)
            frontClipDistance = minFrontClipDistance;
        else
            frontClipDistance = (float)(frontClipDistance*0.8);

		renderer.setClipDistances(frontClipDistance, backClipDistance);
    }

    public boolean isOpenGLES20Support() {
        return openGLES20Support;
    }

    /**
     * Called when camera movement ends, including at the end of every viewpoint animation. It
     * searches for POIs again when the camera has moved more than 30 % of the last search radius,
     * or has just dropped below the height limit. Above the limit it clears the POIs once.
     */
    public void movementStopped() {
        //if viewpoint has moved far enough from POI search position (lastPOISearchPoint), trigger POI update

        //get central point and range
        Transform3D currentCRSTransform = this.navigation.computeCRSTransform();
        Vector3d crsPosition = new Vector3d();
        currentCRSTransform.get(crsPosition);

        Vector3d j3dPosition = new Vector3d();
        currentJ3DTransform.get(j3dPosition);

        //get distance to last stop point
        Vector3d distanceToLastStopPointVector = new Vector3d();
        distanceToLastStopPointVector.sub(j3dPosition, this.lastPOISearchPoint);
        double distanceToLastStopPoint = distanceToLastStopPointVector.length();

        // Height is the distance from the earth centre minus earthRadius, the same rule the clip
        // planes use.
        double height = j3dPosition.length() - earthRadius;

        // With LOD_SCALE_MODERATE the camera must be below 1500 m. With LOD_SCALE_FEW the limit is
        // 1500 × 0.6666 ≈ 1000 m.
        boolean inRange = height< POI_MAX_HEIGHT*objectsLodScale;
        //trigger POI search if distance since last search exceeds 30% of last search radius or
        // if the viewpoint has come into range and this had not been the case in the last position

        if(distanceToLastStopPoint> this.lastPOISearchRadius*0.3
                ||
                inRange && !this.lastPOISearchInRange
                ) {

            if(inRange) {
                // The search radius equals the height but is at least 500 m. With a 500 m radius,
                // moving more than 150 m triggers the next search.
                double radius = height;
                if(radius<500)
                    radius = 500;
                this.lastPOISearchRadius = radius;
                this.lastPOISearchPoint.set(j3dPosition);

                //get bounding box
                Point3d crsLowerCorner = new Point3d(crsPosition.x-radius, -crsPosition.z-radius, 0);
                Point3d crsUpperCorner = new Point3d(crsPosition.x+radius, -crsPosition.z+radius, 0);
                Point3d lowerCorner = CoordinateTransformService.getLatLon(crsLowerCorner);
                Point3d upperCorner = CoordinateTransformService.getLatLon(crsUpperCorner);

                WGS84BoundingBox bbox = new WGS84BoundingBox();
                bbox.setLowerCorner(lowerCorner);
                bbox.setUpperCorner(upperCorner);

                // Each search runs on its own new thread. Several can be in flight, and whichever
                // finishes last sets the POIs shown.
                UpdatePOIsThread updatePOIsThread = new UpdatePOIsThread();
                updatePOIsThread.setWGS84BoundingBox(bbox);
                updatePOIsThread.start();
            }else
            {
                //no POIs in view; clear POIs
                POI[] pois = new POI[0];
                renderer.updatePOIsOffline(pois);
            }
        }

        // Recorded on every call, so the check above only fires again when the camera crosses back
        // into range.
        this.lastPOISearchInRange = inRange;

    }

    /**
     * Same search as movementStopped but without the distance test, so a newly selected category
     * loads at once wherever the camera is.
     */
    private void doUpdatePOIs() {
        //get central point and range
        Transform3D currentCRSTransform = this.navigation.computeCRSTransform();
        Vector3d crsPosition = new Vector3d();
        currentCRSTransform.get(crsPosition);

        Vector3d j3dPosition = new Vector3d();
        currentJ3DTransform.get(j3dPosition);

        double height = j3dPosition.length() - earthRadius;

        boolean inRange = height< POI_MAX_HEIGHT*objectsLodScale;

        if(inRange) {
            double radius = height;
            if(radius<500)
                radius = 500;
            this.lastPOISearchRadius = radius;
            this.lastPOISearchPoint.set(j3dPosition);

            //get bounding box
            Point3d crsLowerCorner = new Point3d(crsPosition.x-radius, -crsPosition.z-radius, 0);
            Point3d crsUpperCorner = new Point3d(crsPosition.x+radius, -crsPosition.z+radius, 0);
            Point3d lowerCorner = CoordinateTransformService.getLatLon(crsLowerCorner);
            Point3d upperCorner = CoordinateTransformService.getLatLon(crsUpperCorner);

            WGS84BoundingBox bbox = new WGS84BoundingBox();
            bbox.setLowerCorner(lowerCorner);
            bbox.setUpperCorner(upperCorner);

            UpdatePOIsThread updatePOIsThread = new UpdatePOIsThread();
            updatePOIsThread.setWGS84BoundingBox(bbox);
            updatePOIsThread.start();
        }else
        {
            //no POIs in view; clear POIs
            POI[] pois = new POI[0];
            renderer.updatePOIsOffline(pois);
        }

        this.lastPOISearchInRange = inRange;


    }

	/**
	 * Runs before a frame is drawn. The order matters: navigation first updates the camera, then
	 * the clip planes and the marker scale are computed from the new position.
	 */
	public void preRender() {
		navigation.update();
		adjustClipPlanes();
		updateMarkerScale();
	}

    private boolean detectOpenGLES20() {
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is OpenGL ES
        // 2.0.
        this.openGLES20Support = (info.reqGlEsVersion >= 0x20000);

        return this.openGLES20Support;
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// The GL surface pauses first, then the worker threads, and then the view and settings are
		// saved, so a process killed in the background keeps its state.
		super.onPause();
		Log.i(TAG,"onPause");
		if (this.naviSurfaceView != null){
			this.naviSurfaceView.onPause();
		}
		pauseThreads();
		saveState();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG,"onResume");
        if (this.naviSurfaceView != null){
			this.naviSurfaceView.onResume();
		}
        // If the surface was destroyed while away, the renderer rebuilds its GL state before
        // drawing resumes.
        if (this.surfaceDestroyed)
        {
            Log.i(TAG,"onResume surfaceDestroyed. HEY; WE NEED TO RECOVER OPENGL CONTEXT");
            //recover OpenGLES context
            renderer.resetRenderState();
            surfaceDestroyed = false;
        }

		// On the first resume after onCreate, init has not run yet, so thread resumption waits for
		// onSurfaceCreated.
		if(!activityLaunching)
			resumeThreads();
	}

	/**
	 * Restores the camera matrix and all persisted settings from preferences. The camera goes into
	 * the static currentJ3DTransform, where init picks it up later.
	 */
	protected void loadState() {
        Log.i(TAG, "loadState");
        SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		//get Viewtransform from previous session
        try {
            // The default string is the identity matrix. On a first launch init sees an identity
            // transform and falls back to the saved bundle or the default start view.
            String j3DTransformMatrixDataString = settings.getString("j3DTransformMatrixDataString", "1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1");
            Log.i(TAG, "loadState j3DTransformMatrixDataString " + j3DTransformMatrixDataString);
            StringTokenizer tok = new StringTokenizer(j3DTransformMatrixDataString, " ");
            int size = tok.countTokens();
            // Anything other than 16 tokens leaves the current transform unchanged. A token that
            // does not parse is caught and logged, and the transform is then also left unchanged.
            if (size == 16) {
                double[] j3DTransformMatrixData = new double[16];
                for (int i = 0; i < 16; i++) {
                    j3DTransformMatrixData[i] = Double.parseDouble(tok.nextToken());
                }
                currentJ3DTransform.set(j3DTransformMatrixData);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Restores the navigation mode and sets the button icon to match; a mode other than PAN or
        // EXAMINE leaves the icon as it is.
        int primaryNavigationMode = settings.getInt("primaryNavigationMode", GlobeNavigation.PAN);
        navigation.setPrimaryNavigationMode(primaryNavigationMode);
        if(primaryNavigationMode == GlobeNavigation.PAN)
            navigationModeButton.setImageResource(R.drawable.pan348);
        else
        if (primaryNavigationMode == GlobeNavigation.EXAMINE)
            navigationModeButton.setImageResource(R.drawable.eye348);

        // These assignments go through "this" but target static fields, so they take effect for
        // the whole process.
        this.firstTimeLoaded = settings.getBoolean("firstTimeLoaded", true);
        this.mapProvider = settings.getInt("mapProvider", Navigator.MAP_PROVIDER_MAPNIK);
        this.routeMode = settings.getInt("routeMode", Navigator.ROUTE_MODE_PEDESTRIAN);
        this.objectsLodScale = settings.getFloat("objectsLodScale", Navigator.LOD_SCALE_MODERATE);
        this.displayBuildings = settings.getBoolean("displayBuildings", true);
        this.displayTrees = settings.getBoolean("displayTrees", true);
        this.adFreePurchased = settings.getBoolean("adFreePurchased", false);

	}


	/**
	 * Starts an address search in the background.
	 * @param request
	 */
	public void searchAddress(SearchAddressRequest request)
	{
		// The geocoding runs in the task's background method, and the result is shown on the UI
		// thread in onPostExecute.
		SearchAddressTask searchAddressTask = new SearchAddressTask(request);
		searchAddressTask.execute(); 
	}
	
	/**
	 * Saves App State
	 */
	protected void saveState() {

        // Writes the same keys loadState reads. firstTimeLoaded is always stored as false, so the
        // first-launch drawer behaviour happens only once.
        SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        //store current Viewtransform
        double[] j3DTransformMatrixData = new double[16];
        this.currentJ3DTransform.get(j3DTransformMatrixData);

        // The 16 matrix values are joined with single spaces, which is the format loadState's
        // tokenizer expects.
        String j3DTransformMatrixDataString = "";
        for(int i=0; i<16; i++)
        {
            if( i>0) {
                j3DTransformMatrixDataString +=  " ";
            }
            j3DTransformMatrixDataString += j3DTransformMatrixData[i];
        }
        editor.putString("j3DTransformMatrixDataString", j3DTransformMatrixDataString);
        int primaryNavigationMode = navigation.getPrimaryNavigationMode();
        editor.putInt("primaryNavigationMode", primaryNavigationMode);
        editor.putBoolean("firstTimeLoaded", false);
        editor.putInt("mapProvider", mapProvider);
        editor.putInt("routeMode", routeMode);
        editor.putFloat("objectsLodScale", objectsLodScale);
        editor.putBoolean("displayBuildings", displayBuildings);
        editor.putBoolean("displayTrees", displayTrees);
        editor.putBoolean("adFreePurchased",adFreePurchased);
        // commit writes synchronously, so the state is on disk before back() or a process kill can
        // follow.
        editor.commit();
	}

	/**
	 * Places the camera at the configured start position and orientation in CRS coordinates.
	 */
	public void jumpToCRSStartPosition()  {
		Log.i(TAG, "jumpToCRSStartPosition");
		Transform3D startTransform = new Transform3D();
        Transform3D tXRot = new Transform3D();
        Transform3D tYRot = new Transform3D();

        AxisAngle4d tXRot_AxisAngle4d = new AxisAngle4d(1, 0, 0, 0);
        AxisAngle4d tYRot_AxisAngle4d = new AxisAngle4d(0, 1, 0, 0);

        // Reorders (x, northing, height) into (x, height, −northing), matching the CRS layout used
        // by gotoCurrentLocation.
        startTransform.set(new Vector3d(cRSStartPosition.x, cRSStartPosition.z, -cRSStartPosition.y));
        tXRot_AxisAngle4d.angle = cRSStartXAngle;
        tXRot.set(tXRot_AxisAngle4d);
        tYRot_AxisAngle4d.angle = cRSStartYAngle;
        tYRot.set(tYRot_AxisAngle4d);

        // Right-multiplying applies the X rotation first and then the Y rotation, both in the
        // camera's local frame after the translation.
        startTransform.mul(tYRot);
        startTransform.mul(tXRot);

        navigation.setCRSTransform3D(startTransform);
	}

	/**
	 * Zooming by button counts as user navigation, so it ends follow mode first, just as touches
	 * do.
	 */
	private void zoomOut() {
        this.stopLocationFollowMode();

        navigation.zoomOut();
	}

	private void zoomIn() {
        this.stopLocationFollowMode();

        navigation.zoomIn();
	}

	public GlobeNavigation getNavigation() { 
		return navigation;
	}

	public int getViewportWidth() {
		return renderer.getViewportWidth();
	}
	
	public int getViewportHeight() {
		return renderer.getViewportHeight();
	}
	
	public int getViewportBottom() {
		return renderer.getViewportBottom();
	}

	public int getViewportLeft() {
		return renderer.getViewportLeft();
	}


    /**
     * An animation counts as running only while both the interpolator and the thread exist and the
     * thread's running flag is set.
     */
    public boolean isViewpointAnimationRunning() {
        boolean result = false;
        if( this.viewpointAnimationInterpolator!= null && this.viewpointAnimationThread!= null)
        {
            result = this.viewpointAnimationThread.isRunning();
        }
        return result;

    }

    /**
     * Flies along a curve or pans, depending on curve
     *
     * @param targetCRSPosition
     */
    public void moveToCRSPosition(Point3d targetCRSPosition, boolean curve)
    {
        // Every programmatic move ends looking straight down (pitch −π/2) with heading and bank 0.
        double targetPitch = -HALF_PI;
        double targetBank = 0;
        double targetHeading = 0;

        if(curve) {
            this.flyToCRSPosition( targetCRSPosition,  targetPitch,  targetBank,  targetHeading, curve);
        }else
        {
            this.panToCRSPosition( targetCRSPosition,  targetPitch,  targetBank,  targetHeading, curve);
        }

    }

    /**
     * Flies along a parabola from the current camera position to the target. The path is resampled
     * into 1000 keyframes so the speed follows a capped-acceleration profile, and the result is
     * played on a new animation thread. It returns without moving if there is no current CRS
     * transform.
     */
    public void flyToCRSPosition(Point3d targetCRSPosition, double targetPitch, double targetBank, double targetHeading, boolean curve) {
        this.interruptAnimation();
        //current position and orientation
        Transform3D currentCRSTransform = this.navigation.computeCRSTransform();
        Vector3d startCRSPosition = new Vector3d();

        // The null check comes after allocating startCRSPosition but before any use, so a missing
        // transform returns without side effects beyond interruptAnimation.
        if(currentCRSTransform==null)return;
        currentCRSTransform.get(startCRSPosition);
        Matrix3d currentCRSMatrix = new Matrix3d();
        currentCRSTransform.get(currentCRSMatrix);
        Vector3d eulerAngles = VectorToolkit.rotationMatrixToEuler(currentCRSMatrix);
        double startPitch = eulerAngles.x;

        //compensation for pitch angle transition at Pi
        if(startPitch>HALF_PI)
            startPitch = startPitch - Math.PI;

        double startBank = eulerAngles.z;
        double startHeading = getHeading(currentCRSTransform);

        //build parabolic flight path
        Vector3d vec = new Vector3d(targetCRSPosition.x-startCRSPosition.x, targetCRSPosition.y-startCRSPosition.y, targetCRSPosition.z-startCRSPosition.z);

        // Only the ground distance counts for the arc height, so a mostly vertical move gets a low
        // apex.
        vec.y = 0;
        double crsLengthOnGround = vec.length();

        // The apex is the highest of 30 % of the ground distance, the mean of start and end
        // heights, and the end height. A 10 km hop between two points at 200 m gives max(3000,
        // 200, 200) = 3000.
        double middleHeight = (targetCRSPosition.y+startCRSPosition.y)/2.0;

        double apexHeight = 0.3*crsLengthOnGround;

        if(apexHeight<middleHeight)
            apexHeight = middleHeight;

        if(apexHeight<targetCRSPosition.y)
            apexHeight = targetCRSPosition.y;

        //create 3 points to build a parabola
        Point3d apexPoint = new Point3d((startCRSPosition.x+targetCRSPosition.x)/2.0, apexHeight, (startCRSPosition.z+targetCRSPosition.z)/2.0);
        Point3d[] parabolicKeyFramesPosition = {new Point3d(startCRSPosition), new Point3d(apexPoint), new Point3d(targetCRSPosition)};

        //get CRS distance over parabolicKeyFramesPosition
        double pathLength = 0;
        Point3d p1;
        Point3d p2;
        for (int i=1; i<3; i++)
        {
            p1 = parabolicKeyFramesPosition[i-1];
            p2 = parabolicKeyFramesPosition[i];

            // get vector between view points
            vec = new Vector3d(p2.x-p1.x, p2.y-p1.y, p2.z-p1.z);
            double path_segment_length = vec.length();
            pathLength += path_segment_length;
        }


        //create (key) interpolator
        double FACTOR1 = 5.0;

        // Duration grows with the logarithm of distance: 5 × ln(100000) ≈ 57.6 s for a 100 km
        // path, in seconds before the ×1000. Paths under 1 unit give a negative logarithm and get
        // 1 s instead. The animation thread may still end sooner once the camera stops moving.
        double animationDurationDouble = FACTOR1*Math.log(pathLength);
        if(animationDurationDouble<0) animationDurationDouble = 1;
        int animationDuration = (int)(1000.0 * animationDurationDouble);
        int interpolatorMode = 0;


        Point3d s = new Point3d(1, 1, 1);
        myKBKeyFrame[] parabolicSplineKeyFrames = new myKBKeyFrame[3];
        parabolicSplineKeyFrames[0] = new myKBKeyFrame(0.0, interpolatorMode, parabolicKeyFramesPosition[0], startHeading, startPitch, startBank, s, 0.00, 0.00, 0.00);
        // The middle keyframe averages start and target angles, so orientation changes gradually
        // across the arc.
        parabolicSplineKeyFrames[1] = new myKBKeyFrame(0.5, interpolatorMode, parabolicKeyFramesPosition[1], (startHeading+targetHeading)/2.0, (startPitch+targetPitch)/2.0, (startBank+targetBank)/2.0, s, 0.00, 0.00, 0.00);
        parabolicSplineKeyFrames[2] = new myKBKeyFrame(1.0, interpolatorMode, parabolicKeyFramesPosition[2], targetHeading, targetPitch, targetBank, s, 0.00, 0.00, 0.00);
        Transform3D yAxis = new Transform3D();


        myKBRotPosScaleSplinePathInterpolator parabolicInterpolator = new myKBRotPosScaleSplinePathInterpolator(null, null, yAxis, parabolicSplineKeyFrames);

        //resample the parabolic path with limited acceleration
        int numKeyFrames = 1000;

        // Acceleration limit in CRS units per second squared. It rises with apex height above
        // 5,000,000. For example an apex of 6,000,000 gives 1,000,000 + 100 × 1,000,000 =
        // 101,000,000.
        final double MAX_ACCELERATION = 1000000 + 100 * Math.max(0, apexHeight - 5000000);
        myKBKeyFrame[] keyFrames = new myKBKeyFrame[numKeyFrames];

        double previousFetchAlphaValue = 0;
        double previousSpeed = 0;
        double deltaSpeed = 0;
        double totalTravel = 0;
        double distance=0;

        // Each step lets the speed approach 80 % of the remaining distance per second, limited by
        // MAX_ACCELERATION. That gives a capped start, then an exponential slowdown as the target
        // nears. Knots stay evenly spaced at i/1000, so the uneven distances per step produce the
        // speed profile.
        for (int i = 1; i < numKeyFrames - 1; i++) {

            double alpha = (double) i / (double) numKeyFrames;
            double duration = animationDurationDouble / numKeyFrames;

            // Distances over 5,000,000 speed the approach further. 10,000,000 remaining gives a
            // factor of 1 + 1e−8 × 5,000,000 = 1.05.
            double distanceToTarget = (1 - previousFetchAlphaValue) * pathLength;
            double maxApproachSpeed = distanceToTarget*0.8;
            double outerSpaceDistance = Math.max(0, distanceToTarget - 5000000);
            maxApproachSpeed = maxApproachSpeed * (1 + 0.00000001 * outerSpaceDistance);

            double speed = maxApproachSpeed;
            distance = speed * duration;

            // Acceleration is measured against the speed chosen in the previous step; the very
            // first step measures from 0.
            double acceleration = (speed - previousSpeed) / duration;

            // When the wanted speed would exceed the acceleration limit, the speed grows only by
            // MAX_ACCELERATION × step duration, and the distance is recomputed from it.
            if (acceleration > MAX_ACCELERATION) {
                //adjust distance to get acceleration right
                acceleration = MAX_ACCELERATION;
                deltaSpeed = acceleration * duration;
                speed = previousSpeed + deltaSpeed;
                distance = speed * duration;
            }

            // Converts the distance travelled into a fraction of the path, clamped at 1 so the
            // parabola is never sampled past its end.
            double smoothedAlpha = (totalTravel + distance) / pathLength;
            if (smoothedAlpha > 1.0)
                smoothedAlpha = 1.0;

            //get value for alpha
            Vector3d angles = new Vector3d();
            Vector3d position = new Vector3d();
            // Samples the original three-keyframe parabola at the smoothed fraction, taking both
            // position and angles from it.
            parabolicInterpolator.getValues(smoothedAlpha, position, angles);

            if (alpha < 0.0)
                alpha = 0.0;

            if (alpha > 1.0)
                alpha = 1.0;

            keyFrames[i] = new myKBKeyFrame(alpha, interpolatorMode, new Point3d(position), angles.x, angles.y, angles.z, s, 0.0, 0.0, 0.0);
            totalTravel += distance;
            previousFetchAlphaValue = smoothedAlpha;
            previousSpeed = speed;
        }

        // Slot 0 reuses the exact start keyframe, so the animation begins exactly where the camera
        // is.
        keyFrames[0] = parabolicSplineKeyFrames[0];
        // The last slot copies the second-to-last keyframe and gives it knot 1.0, so the spline
        // spans the full 0–1 range without adding a final jump.
        keyFrames[numKeyFrames - 1] = new myKBKeyFrame(keyFrames[numKeyFrames - 2]);
        keyFrames[numKeyFrames - 1].knot = 1.0;
        viewpointAnimationInterpolator = new myKBRotPosScaleSplinePathInterpolator(null, null, yAxis, keyFrames);


        viewpointAnimationInterpolator.setSchedulingBounds(this.infiniteBounds);

        //INTERRUPT ANY ONGOING ANIMATION
        interruptAnimation();

        if(viewpointAnimationThread!=null)
        {
            viewpointAnimationThread.setRunning(false);
            viewpointAnimationThread.setKilled(true);
        }
        // swivel = false, so the thread also stops as soon as the camera moves less than 0.1 units
        // between frames, often well before the nominal duration.
        viewpointAnimationThread = new ViewPointAnimationThread(viewpointAnimationInterpolator, animationDuration, false);

        viewpointAnimationThread.setRunning(true);
        viewpointAnimationThread.start();
    }

    /**
     * Moves in a straight line from the current camera pose to the target over 900 ms, with no arc
     * or speed resampling. Unlike flyToCRSPosition, it reads the CRS transform without a null
     * check.
     */
    public void panToCRSPosition(Point3d targetCRSPosition, double targetPitch, double targetBank, double targetHeading, boolean curve) {
        this.interruptAnimation();

        //current position and orientation
        Transform3D currentCRSTransform = this.navigation.computeCRSTransform();
        Vector3d startCRSPosition = new Vector3d();

        currentCRSTransform.get(startCRSPosition);
        Matrix3d currentCRSMatrix = new Matrix3d();
        currentCRSTransform.get(currentCRSMatrix);
        Vector3d eulerAngles = VectorToolkit.rotationMatrixToEuler(currentCRSMatrix);
        double startPitch = eulerAngles.x;
        //compensation for pitch angle transition at Pi
        if(startPitch>HALF_PI)
            startPitch = startPitch - Math.PI;

        double startBank = eulerAngles.z;
        double startHeading = getHeading(currentCRSTransform);

        // Two keyframes only, so position and angles are interpolated directly from start to end.
        Point3d[] parabolicKeyFramesPosition = {new Point3d(startCRSPosition), new Point3d(targetCRSPosition)};

        //create (key) interpolator
        int animationDuration = 900;

        int interpolatorMode = 0;

        Point3d s = new Point3d(1, 1, 1);
        myKBKeyFrame[] parabolicSplineKeyFrames = new myKBKeyFrame[2];
        parabolicSplineKeyFrames[0] = new myKBKeyFrame(0.0, interpolatorMode, parabolicKeyFramesPosition[0], startHeading, startPitch, startBank, s, 0.00, 0.00, 0.00);
        parabolicSplineKeyFrames[1] = new myKBKeyFrame(1.0, interpolatorMode, parabolicKeyFramesPosition[1], targetHeading, targetPitch, targetBank, s, 0.00, 0.00, 0.00);
        Transform3D yAxis = new Transform3D();
        viewpointAnimationInterpolator = new myKBRotPosScaleSplinePathInterpolator(null, null, yAxis, parabolicSplineKeyFrames);

        viewpointAnimationInterpolator.setSchedulingBounds(this.infiniteBounds);

        // interrupt current movement and animation
        this.interruptAnimation();
        if(viewpointAnimationThread!=null)
        {
            viewpointAnimationThread.setRunning(false);
            viewpointAnimationThread.setKilled(true);
        }
        viewpointAnimationThread = new ViewPointAnimationThread(viewpointAnimationInterpolator, animationDuration, false);
        viewpointAnimationThread.setRunning(true);
        viewpointAnimationThread.start();
    }

    /**
     * Stops every kind of running camera motion: it disables the interpolator, stops and kills the
     * animation thread (waking it so it exits), and ends GlobeNavigation's own animation.
     */
    public void interruptAnimation() {
        // interrupt current movement and animation
        if(viewpointAnimationInterpolator != null)
            viewpointAnimationInterpolator.setEnable(false);

        if(viewpointAnimationThread!=null)
        {
            viewpointAnimationThread.setRunning(false);
            viewpointAnimationThread.setKilled(true);
        }
        // interrupt navigation animation
        navigation.stopAnimation();

    }

    public float getFieldOfViewV()
    {
        return this.renderer.getFieldOfViewV();
    }

    public float getFieldOfViewH()
    {
        return this.renderer.getFieldOfViewH();
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the activity ends follow mode, so manual navigation is never overridden by
        // the next GPS fix.
        this.stopLocationFollowMode();

        boolean result = false;
        if(navigation!=null) {

            // The gesture detector sees each event first. Only events it does not consume go to
            // GlobeNavigation, so a consumed double tap is not also treated as a drag.
            boolean gesture = gestureDetector.onTouchEvent(event);
            if(gesture)
            {
                result = true;
            }else
            {
                result = navigation.onTouchEvent(event);
            }
        }
        return result;
    }

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Forwards the result to the location tracker before the superclass runs.
		gpsTracker.onActivityResult( requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Plays one spline animation by stepping a progress value about every 16 ms and setting the
	 * camera from the interpolated position and angles. It finishes when progress reaches 1, when
	 * a non-swivel animation stops moving, or when it is killed. On the way out it always calls
	 * movementStopped.
	 */
	private class ViewPointAnimationThread extends Thread {
		private final double pathAnimation_FPS = 60;

		/**
		 * volatile so that flags written by the UI thread (setRunning, setKilled) are seen by the
		 * loop without locking.
		 */
		private volatile boolean running = false;
		private volatile boolean killed = false;
		/**
		 * In swivel mode the position never changes, so the stop-on-no-movement check is skipped.
		 */
		private boolean swivel = false;
		
		private myKBRotPosScaleSplinePathInterpolator splineInterpolator;
		private int animationDuration;

		public ViewPointAnimationThread(myKBRotPosScaleSplinePathInterpolator splineInterpolator, int animationDuration, boolean swivel) 
		{
			this.splineInterpolator = splineInterpolator;
			this.animationDuration = animationDuration;
			this.swivel = swivel;
		}
		
		
		/**
		 * Both setters wake the thread so a change takes effect at once instead of after the 300
		 * ms wait.
		 */
		public void setKilled(boolean killed) {
            this.killed = killed;
            wakeUp();
        }	    
		public boolean isRunning() {
	        return running;
	    }
		public void setRunning(boolean running) {
            this.running = running;
		    wakeUp();
		}
		
		
		/**
		 * Waits at most 300 ms, so even without a wakeUp the outer loop re-checks its flags
		 * regularly.
		 */
		synchronized void goToSleep() {
			try {
				wait(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		synchronized void wakeUp() {
		    notifyAll();
		}
		
		
	    /**
	     * The outer loop idles while the animation is not running. The inner loop advances the
	     * animation and ends either by clearing running or when pathProgress reaches 1. Because
	     * movementStopped runs after the outer loop, it also runs when the animation was
	     * interrupted.
	     */
	    public void run() {
	    	
	    	double pathProgress = 0.0;
	    	long sleep_time = 16;//16 ms per frame
	    	// Progress per frame is 16 ms divided by the duration. A 400 ms swivel advances 0.04
	    	// per frame and finishes in 25 frames, and a 900 ms pan needs about 57.
	    	double pathIncrement = (1.0/animationDuration)*sleep_time;
	    	
	    	Vector3d prev_iPos = new Vector3d();
	    	Vector3d iPos = new Vector3d();
	    	Vector3d iAngles = new Vector3d();
	    	
	    	Vector3d distanceDeltaVector = new Vector3d();
	    	
	        while(!killed) {
	            while(running) {
                    pathProgress += pathIncrement;
	            	splineInterpolator.getValues(pathProgress, iPos, iAngles);
	            	// Passes the angles in the order (y, −x); this order and the negation of x
	            	// must stay in step with how the keyframe angles were built.
	            	navigation.setCRSTransform3D(iPos, iAngles.y, -iAngles.x);
                    if(!swivel) {
                        //if position no longer changes, exit animation loop
                        distanceDeltaVector.sub(prev_iPos, iPos);
                        if (distanceDeltaVector.length() < 0.1) {
                            running = false;
                            killed = true;
                        }
                    }

	            	prev_iPos.set(iPos);
	            	
	            	//sleep before fetching next position
	            	try {
						// Sleep is not locked to the display, so frame pacing is approximate; an
						// interruption just moves on to the next frame.
						sleep(sleep_time);
					} catch (InterruptedException e1) {
					}
					
					// Checked after the frame is applied, so the pose at or just past progress 1
					// is always set before the loop stops.
					if(pathProgress>=1.0)
					{
						running = false;
						killed = true;
					}
	            }
	            // Reached whenever running is false. It waits up to 300 ms or until a setter wakes
	            // it, and then re-checks killed.
	            goToSleep();
	        }
            // Runs on this animation thread, not the UI thread, so the POI check may start a
            // search directly from here.
            movementStopped();

	    }

	}


    /**
     * Returning false from these callbacks leaves the event unconsumed, so onTouchEvent passes it
     * on to GlobeNavigation.
     */
    @Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

    /**
     * Confirms before handing the URL to whatever app handles ACTION_VIEW. A failure to start one,
     * such as when no browser exists, is caught and only logged.
     */
    protected AlertDialog.Builder showOpenLinkDialog(String url) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	Resources res = getResources();
        alertDialog.setTitle(res.getString(R.string.open_link));
        String message = "" + url;
        alertDialog.setMessage(message);
        final String finalUrl = new String(url);
        alertDialog.setPositiveButton(res.getString(R.string.button_okay), new DialogInterface.OnClickListener() {          
            public void onClick(DialogInterface dialog, int which) {
            	try   
                {   
	                Intent intent =  new Intent(Intent.ACTION_VIEW).setData(Uri.parse(finalUrl));
	                startActivity(intent);
                }   
                catch(Exception e)   
                {   
	           	 	e.printStackTrace();
                }
            }
        });
        alertDialog.setNegativeButton(res.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {          
            public void onClick(DialogInterface dialog, int which) { 
            	dialog.cancel();
            }
        });
        alertDialog.show();	
        return alertDialog;
	}

    protected AlertDialog.Builder showCallPhoneDialog(String phone) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	Resources res = getResources();	       
        alertDialog.setTitle(res.getString(R.string.call_number));
        String message = "" + phone;
        alertDialog.setMessage(message);
        // Removes every character except digits, '+' and '|' (a '|' inside brackets is a literal).
        // "+49 (0) 30-1234" becomes "tel:+490301234".
        final String finalUrl = "tel:"+phone.replaceAll("[^0-9|\\+]", "");
        Log.i(TAG, finalUrl);
        alertDialog.setPositiveButton(res.getString(R.string.button_okay), new DialogInterface.OnClickListener() {          
            public void onClick(DialogInterface dialog, int which) {
            	try   
                {   
	                // ACTION_DIAL only opens the dialer with the number filled in; the user still
	                // places the call.
	                Intent intent =  new Intent(Intent.ACTION_DIAL).setData(Uri.parse(finalUrl));
	                startActivity(intent);
                }   
                catch(Exception e)   
                {   
	           	 	e.printStackTrace();
                }
            }
        });
        alertDialog.setNegativeButton(res.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {          
            public void onClick(DialogInterface dialog, int which) { 
            	dialog.cancel();
            }
        });
        alertDialog.show();	
        return alertDialog;
	}

    protected AlertDialog.Builder showEmailDialog(String email) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	Resources res = getResources();	       
        alertDialog.setTitle(res.getString(R.string.send_email));
        String message = "" + email;
        alertDialog.setMessage(message);
        final String finalEmail= "" + email;
        alertDialog.setPositiveButton(res.getString(R.string.button_okay), new DialogInterface.OnClickListener() {          
            public void onClick(DialogInterface dialog, int which) {
            	    try
            	    {
            	        // A "mailto" URI with ACTION_SENDTO limits the chooser to email apps.
            	        // Subject and body are filled with fixed placeholder words.
            	        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", finalEmail, null));
            	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
            	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Body");
            	        startActivity(Intent.createChooser(emailIntent, "Send email..."));
            	    }
	                catch(Exception e)
	                {
		           	 	e.printStackTrace();
	                }
            }
        });
        alertDialog.setNegativeButton(res.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {          
            public void onClick(DialogInterface dialog, int which) { 
            	dialog.cancel();
            }
        });
        alertDialog.show();	
        return alertDialog;
	}

    /**
     * Builds, fills and shows UI of POI details.
     * @param poi
     * @return
     */
    protected AlertDialog.Builder showPOIInfoBox(final POI poi)
    {
    	// Builds a dialog from the POI's OSM tags. It picks a title, a category, address parts,
    	// contact links and a list of remaining tags, then makes phone, email and web values
    	// tappable. A route button is added when the POI is within 150 km of the GPS fix. Any
    	// exception is logged and the builder is still returned.
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    	try
    	{
            this.poiInfoBoxOpened();

            Resources res = getResources();

            String title = null;
            String category = null;
            String addrHousenumber = null;
            String addrHousename = null;
            String addrPostcode = null;
            String addrStreet = null;
            String addrCity = null;
            String addrSuburb = null;
            String addrCountry = null;
            String website = null;
            int webStartIndex = -1;
            int webEndIndex = -1;
            String phone = null;
            int phoneStartIndex = -1;
            int phoneEndIndex = -1;
            String email = null;
            int emailStartIndex = -1;
            int emailEndIndex = -1;
            String facebook = null;
            int facebookStartIndex = -1;
            int facebookEndIndex = -1;
            String googlePlus = null;
            int googlePlusStartIndex = -1;
            int googlePlusEndIndex = -1;

            double poiLon = poi.getLon();
            double poiLat = poi.getLat();

            String tagDescription = "";
            ArrayList<OSMTag> tags = poi.getTags();
            if(tags!=null)
            for (int i=0; i<tags.size();i++) {
                OSMTag tag = tags.get(i);
                // "name:<language>" always wins and overwrites any earlier title. Other names fill
                // the title only if it is still empty, so among them the first one in tag order
                // wins. With language "de" and tags [name:fr=A, name=B], the title is A, since
                // name:fr comes first and matches the name: prefix.
                if (tag.k.equals("name:" + this.languageCode))//try to find name in language
                {
                    title = tag.v;
                } else {
                    if (tag.k.equals("name"))//try to set name, if not set yet
                    {
                        if (title == null)
                            title = tag.v;
                    } else
                        if (tag.k.equals("int_name"))//try to set int_name, if not set yet
                        {
                            if (title == null)
                                title = tag.v;
                        } else
                            if (tag.k.equals("official_name"))//try to set official_name, if not set yet
                            {
                                if (title == null)
                                    title = tag.v;
                            } else
                                if (tag.k.startsWith("name:"))//try to set any other language name, if still not set yet
                                {
                                    if (title == null)
                                        title = tag.v;
                                } else
                                    if (tag.k.equals("amenity") || tag.k.equals("highway") || tag.k.equals("tourism") || tag.k.equals("railway") || tag.k.equals("shop")) {
                                        category = tag.v;
                                    } else
                                    if (tag.k.equals("addr:city")) {
                                        addrCity = tag.v;
                                    } else
                                    if (tag.k.equals("addr:state")) {
                                        String addrState = tag.v;
                                    } else
                                    if (tag.k.equals("addr:suburb")) {
                                        addrSuburb = tag.v;
                                    } else
                                    if (tag.k.equals("addr:country")) {
                                        addrCountry = tag.v;
                                    } else
                                    if (tag.k.equals("addr:housenumber")) {
                                        addrHousenumber = tag.v;
                                    } else
                                    if (tag.k.equals("addr:housename")) {
                                        addrHousename = tag.v;
                                    } else
                                    if (tag.k.equals("addr:postcode") || tag.k.equals("postal_code")) {
                                        addrPostcode = tag.v;
                                    } else
                                    if (tag.k.equals("addr:street")) {
                                        addrStreet = tag.v;
                                    } else
                                    if (tag.k.equals("phone") || tag.k.equals("contact:phone")) {
                                        phone = tag.v;
                                    } else
                                    if (tag.k.equals("fax") || tag.k.equals("contact:fax")) {
                                        String fax = tag.v;
                                    } else
                                    if (tag.k.equals("email") || tag.k.equals("contact:email")) {
                                        email = tag.v;
                                    } else
                                    if (tag.k.equals("website") || tag.k.equals("contact:website")) {
                                        website = tag.v;
                                        if (!website.startsWith("http://") && !website.startsWith("https://"))
                                            website = "http://" + website;
                                    } else
                                    if (tag.k.equals("facebook") || tag.k.equals("contact:facebook")) {
                                        facebook = tag.v;
                                        if (!facebook.startsWith("http://") && !facebook.startsWith("https://"))
                                            facebook = "https://" + facebook;
                                    } else
                                    if (tag.k.equals("google_plus") || tag.k.equals("contact:google_plus")) {
                                        googlePlus = tag.v;
                                        if (!googlePlus.startsWith("http://") && !googlePlus.startsWith("https://"))
                                            googlePlus = "https://" + googlePlus;
                                    } else
                                    if (tag.k.equals("building:levels") || tag.k.equals("levels") || tag.k.equals("colour") || tag.k.equals("roof_material") || tag.k.equals("layer") || tag.k.equals("building:colour") || tag.k.equals("roof:shape")) {
                                        //ignore tags
                                    } else {
                                        // Every tag not matched above is listed as "key: value",
                                        // with both translated through Dictionary and one tag per
                                        // line.
                                        if (tagDescription.length() > 0)
                                            tagDescription += "\n";
                                        tagDescription += Dictionary.get(tag.k) + ": " + Dictionary.get(tag.v);
                                    }
                }
            }

            // If no name tag exists, the translated category is tried, and the last fallback is
            // the fixed title "POI".
            if (title == null) {
                title = Dictionary.get(category);
            }

            if (title == null) {
                title = "POI";
            }

            //BUILD DIALOG

            //title
            alertDialog.setTitle(title);

            //BUILD ADDRESS from tags
            String address = "\n";
            // Address lines are built as house name and street with number on the first line, then
            // postcode, suburb, city and country on the next; missing parts are skipped.
            if (addrHousename != null) {
                address = address + addrHousename + ", ";
            }
            if (addrStreet != null) {
                address += addrStreet + " ";
            }
            if (addrHousenumber != null) {
                address += addrHousenumber + " ";
            }
            if (addrStreet != null || addrHousenumber != null) {
                address = address + "\n";
            }
            if (addrPostcode != null) {
                address += addrPostcode + " ";
            }
            if (addrSuburb != null) {
                address += addrSuburb + " ";
            }
            if (addrCity != null) {
                address += addrCity + " ";
            }
            if (addrCountry != null) {
                address += addrCountry + " ";
            }

            //message (description, address, contact)
            String message = "" + Dictionary.get(category);
            // The message is the category, the tag list, the address, then each contact line. The
            // description and address parts are added only when non-empty, and each contact only
            // when its tag was found.
            if (tagDescription.length() > 0) {
                message += "\n" + tagDescription;
            }
            if (address.length() > 0) {
                message += "\n" + address;
            }
            if (phone != null) {
                message += "\n" + res.getString(R.string.phone) + ": ";
                // Start and end indices are taken after the label and around the value only, so
                // just the value is clickable. For message "Cafe\nPhone: 123", the span covers
                // "123".
                phoneStartIndex = message.length();
                message += phone;
                phoneEndIndex = message.length();
            }
            if (email != null) {
                message += "\n" + res.getString(R.string.email) + ": ";
                emailStartIndex = message.length();
                message += email;
                emailEndIndex = message.length();
            }
            if (website != null) {
                message += "\n" + res.getString(R.string.web) + ": ";
                webStartIndex = message.length();
                message += website;
                webEndIndex = message.length();
            }
            if (facebook != null) {
                message += "\n" + res.getString(R.string.facebook) + ": ";
                facebookStartIndex = message.length();
                message += facebook;
                facebookEndIndex = message.length();
            }
            if (googlePlus != null) {
                message += "\n" + res.getString(R.string.google_plus) + ": ";
                googlePlusStartIndex = message.length();
                message += googlePlus;
                googlePlusEndIndex = message.length();
            }
            // Each contact whose indices were recorded gets a clickable span that opens the
            // matching confirm dialog. Web-style links are drawn underlined in dark blue, the
            // phone in green without underline.
            SpannableString ss = new SpannableString(message);
            if (webStartIndex != -1 & website != null && webEndIndex != -1) {
                final String finalWebsite = "" + website;
                ClickableSpan websiteClickableSpan = new ClickableSpan() {
                    public void onClick(View textView) {
                        if (finalWebsite != null) {
                            showOpenLinkDialog(finalWebsite);
                        }

                    }

                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ds.setColor(Color.parseColor("#FF000099"));
                    }
                };

                ss.setSpan(websiteClickableSpan, webStartIndex, webEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(facebookStartIndex!=-1&facebook!=null&&facebookEndIndex!=-1)
            {
                final String finalFacebook = ""+facebook;
                ClickableSpan facebookClickableSpan = new ClickableSpan(){
                    public void onClick(View textView) {
                        if(finalFacebook!=null)
                        {
                            showOpenLinkDialog(finalFacebook);
                        }

                    }
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ds.setColor(Color.parseColor("#FF000099"));
                    }
                };

                ss.setSpan(facebookClickableSpan, facebookStartIndex, facebookEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(googlePlusStartIndex!=-1&googlePlus!=null&&googlePlusEndIndex!=-1)
            {
                final String finalgooglePlus= ""+googlePlus;
                ClickableSpan googlePlusClickableSpan = new ClickableSpan(){
                    public void onClick(View textView) {
                        if(finalgooglePlus!=null)
                        {
                            showOpenLinkDialog(finalgooglePlus);
                        }

                    }
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(true);
                        ds.setColor(Color.parseColor("#FF000099"));
                    }
                };

                ss.setSpan(googlePlusClickableSpan, googlePlusStartIndex, googlePlusEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if(phoneStartIndex!=-1&phone!=null&&phoneEndIndex!=-1)
            {
                final String finalPhone = ""+phone;
                ClickableSpan phoneClickableSpan = new ClickableSpan(){
                    public void onClick(View textView) {
                        if(finalPhone!=null)
                        {
                            showCallPhoneDialog(finalPhone);
                        }

                    }
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#FF009900"));
                    }
                };

                ss.setSpan(phoneClickableSpan, phoneStartIndex, phoneEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            if(emailStartIndex!=-1&email!=null&&emailEndIndex!=-1)
            {
                final String finalEmail = ""+email;
                ClickableSpan emailClickableSpan = new ClickableSpan(){
                    public void onClick(View textView) {
                        if(finalEmail!=null)
                        {
                            showEmailDialog(finalEmail);
                        }

                    }
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#FF000099"));
                    }
                };

                ss.setSpan(emailClickableSpan, emailStartIndex, emailEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.poi_info, null);

            textView.setText(ss);
            // LinkMovementMethod is what makes the spans react to taps, and the transparent
            // highlight avoids a coloured flash on the tapped text.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);

            alertDialog.setView(textView);

            alertDialog.setPositiveButton(res.getString(R.string.button_close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog) {
                }
            });

        //conditionally insert route button into buttonmenu
        Google2Cart g2c = new Google2Cart();
        // The POI's latitude and longitude and the GPS fix go through the same conversion to
        // earth-centred coordinates, and their straight-line distance decides whether routing is
        // offered.
        Vector3d cartPoi = g2c.getCartPoint(poiLat, poiLon, 0);
        Vector3d cartGps = g2c.getCartPoint(this.gpsPosition.x, this.gpsPosition.y, 0);
        Vector3d distVector = new Vector3d(cartPoi);distVector.sub(cartGps);

        //offer routing only if the POI is close enough to the GPS position
        if(distVector.length()<1000*150) {
            // Routing replaces any current route: the running route thread is stopped, the new
            // target stored, and a new thread started.
            alertDialog.setNegativeButton(res.getString(R.string.button_route), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    //route to poi
                    stopRouteThread();
                    routeTarget = new Point2d(poiLat, poiLon);
                    startRouteThread();
                }
            });
        }

        alertDialog.show();
    	}catch(Exception e1)
	    {
	    	e1.printStackTrace();
	    }
    	// Returns the builder, not the dialog shown; further changes to it do not affect the
    	// dialog already on screen.
    	return alertDialog;
	}

    /**
     * Empty hooks that run when a POI box or the settings dialog opens, for subclasses to
     * override.
     */
    protected void poiInfoBoxOpened() {

    }

    protected void settingDialogOpened() {

    }

    /**
 * Stop RouteThread
 */
    protected void stopRouteThread()
{
    // Interrupts and forgets the route thread. The thread notices the interrupt while sleeping
    // between checks, or just before it takes routeLock, and then returns.
    if(this.routeThread!=null)
    {
        try {
            this.routeThread.interrupt();
        }catch (Exception e)
        {
        }
        routeThread = null;
    }
}

    /**
     * Start RouteThread
     */
    protected void startRouteThread()
    {
        // Fetches the logo once in the background, switches the attribution icon to the routing
        // variant, and replaces any running route thread with a new one.
        if(this.mapQuestLogo==null)
        {
            //fetch logo image from server
            new Thread(new Runnable() {
                public void run() {
                    final String getRequest =  "http://developer.mapquest.com/content/osm/mq_logo.png";
                    InputStream is = null;
                    try
                    {
                        URL url = new URL(getRequest);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setReadTimeout(Navigator.TIME_OUT);
                        connection.setConnectTimeout(Navigator.TIME_OUT);
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("User-Agent", Navigator.USER_AGENT);
                        connection.setDoInput(true);
                        // Starts the query
                        connection.connect();
                        int response = connection.getResponseCode();
                        if (response != HttpURLConnection.HTTP_OK)
                            throw new IOException("HTTP error code: " + response);
                        // get server response
                        is = connection.getInputStream();
                        mapQuestLogo = BitmapFactory.decodeStream(is);
                        return;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(is!=null)
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                    }
                }
            }).start();
        }
        if(this.attributionButton!=null)
        {
            // Switched before the route exists; clearRoute switches it back.
            this.attributionButton.setImageResource(R.drawable.osm_mq348);
        }
        if(this.routeThread!=null)
        {
            stopRouteThread();
        }
        this.routeThread = new RouteThread();
        try {
            this.routeThread.start();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears the current route.
     */
    protected void clearRoute()
{
    // Stops the route thread before taking routeLock. An interrupted thread that is about to draw
    // then sees the interrupt inside the lock and does not add its route back.
    stopRouteThread();
    synchronized (routeLock)
    {
        if(routeBranchGroup!=null)
        {
            // The group is detached from the scene and emptied but kept, so RouteThread can reuse
            // it. routeTarget is cleared only when a route group existed.
            renderer.getScene().removeChild(routeBranchGroup);
            routeBranchGroup.removeAllChildren();
            this.routeTarget = null;
        }
        renderer.refresh();
        if(this.attributionButton!=null)
        {
            this.attributionButton.setImageResource(R.drawable.osm3489);
        }
    }

}

    @Override
	public void onLongPress(MotionEvent arg0) {
		Log.i(TAG, "onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
        // A tap is tested against the POIs on screen, and a hit opens its info box. Returning
        // false still lets GlobeNavigation see the tap.
        if(event!=null)
        {
            //compute ray with tapped pixel and determine pickup
            POI poi = renderer.findPOIOnScreen(event);
            if(poi!=null){
                showPOIInfoBox(poi);
            }
        }
		return false;
	}


	@Override
	public boolean onDoubleTap(MotionEvent event) {
		// Double taps are handled entirely by GlobeNavigation, and its return value decides
		// whether the event counts as consumed.
		return navigation.onDoubleTap(event);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}


	public static boolean isVerbose() {
		return verbose;
	}

	public static void setVerbose(boolean verbose) {
		Navigator.verbose = verbose;
	}

	/**
	 * Always true in this class.
	 */
	public static boolean isAdjustTimeZone() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
                // Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_navigator, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Known menu items are handled here and return true; any other item is passed to the
		// superclass.
		boolean ret = true;
		int id = item.getItemId();
		if (id == R.id.menu_credits) {
    		showAbout();
		} else if (id == R.id.menu_settings) {
    		showSettingsDialog();
		} else if (id == R.id.menu_clear_route) {
			clearRoute();
			
		} else if (id == R.id.menu_exit) {
    		askExitApp();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void showMenu() {
		openOptionsMenu();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#openOptionsMenu()
	 */
	@Override
	public void openOptionsMenu()
	{
		// On screens larger than the LARGE size class, the menu is opened while the configuration
		// briefly reports LARGE, and the real value is restored right after.
		Configuration config = getResources().getConfiguration();

		if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)> Configuration.SCREENLAYOUT_SIZE_LARGE)
		{
			int originalScreenLayout = config.screenLayout;
			config.screenLayout =  Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}


	/**
	 * Builds the settings dialog. Listeners that write the static settings at once are attached
	 * first. Controls are then set to the current values, which fires those listeners with the
	 * same values. Settings are saved to preferences later by saveState.
	 */
	protected void showSettingsDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);


        LayoutInflater inflater = getLayoutInflater();

        settingDialogOpened();
        View dview = inflater.inflate(R.layout.dialog_settings, null);
        dview.setVerticalScrollBarEnabled(true);

        final RadioButton mapProviderMapSurferRadioButton = (RadioButton) dview.findViewById(R.id.mapProviderMapSurferRadioButton);
        mapProviderMapSurferRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    mapProvider = Navigator.MAP_PROVIDER_MAPSURFER;
            }
        });

        final RadioButton mapProviderMapNikRadioButton = (RadioButton) dview.findViewById(R.id.mapProviderMapNikRadioButton);
        mapProviderMapNikRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    mapProvider = Navigator.MAP_PROVIDER_MAPNIK;
            }
        });

        final RadioButton routeModeCarRadioButton = (RadioButton) dview.findViewById(R.id.routeModeCarRadioButton);
        routeModeCarRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    routeMode = Navigator.ROUTE_MODE_CAR;
            }
        });

        final RadioButton routeModeBicycleRadioButton = (RadioButton) dview.findViewById(R.id.routeModeBicycleRadioButton);
        routeModeBicycleRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    routeMode = Navigator.ROUTE_MODE_BICYCLE;
            }
        });

        final RadioButton routeModePedestrianRadioButton = (RadioButton) dview.findViewById(R.id.routeModePedestrianRadioButton);
        routeModePedestrianRadioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    routeMode = Navigator.ROUTE_MODE_PEDESTRIAN;
            }
        });

        final SeekBar settings_objects_lodscale_seekbar = (SeekBar)dview.findViewById(R.id.settings_objects_lodscale_seekbar);
        final TextView buildings_quantifier_label = (TextView)dview.findViewById(R.id.buildings_quantifier_label);
        settings_objects_lodscale_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser){
                Resources res = getResources();
                String buildings_quantifier_label_text="?";

                // Maps seek-bar positions 0–4 to the five LOD scale constants, from very few to
                // lots of, and shows the matching label. It runs both when the user drags and when
                // setProgress sets the initial value below.
                if (progress == 0) {
                    objectsLodScale = LOD_SCALE_VERY_FEW;
                    buildings_quantifier_label_text = res.getString(R.string.menu_settings_buildings_and_objects_very_few);
                } else if (progress == 1) {
                    objectsLodScale = LOD_SCALE_FEW;
                    buildings_quantifier_label_text = res.getString(R.string.menu_settings_buildings_and_objects_few);
                } else if (progress == 2) {
                    objectsLodScale = LOD_SCALE_MODERATE;
                    buildings_quantifier_label_text = res.getString(R.string.menu_settings_buildings_and_objects_moderate);
                } else if (progress == 3) {
                    objectsLodScale = LOD_SCALE_MANY;
                    buildings_quantifier_label_text = res.getString(R.string.menu_settings_buildings_and_objects_many);
                } else if (progress == 4) {
                    objectsLodScale = LOD_SCALE_LOTS_OF;
                    buildings_quantifier_label_text = res.getString(R.string.menu_settings_buildings_and_objects_lots_of);
                }
                buildings_quantifier_label.setText(buildings_quantifier_label_text);

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar){

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar){

            }
        });

        this.settings_objects_display_buildings = (CheckBox)dview.findViewById(R.id.settings_display_buildings);
        this.settings_objects_display_buildings.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning buildings off also turns trees off, so trees are never shown without
                // buildings.
                if(isChecked)
                    displayBuildings = true;
                else {
                    displayBuildings = false;
                    settings_objects_display_trees.setChecked(false);
                    displayTrees = false;
                }
            }
        });

        this.settings_objects_display_trees = (CheckBox)dview.findViewById(R.id.settings_display_trees);
        this.settings_objects_display_trees.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning trees on also turns buildings on, which keeps the same rule from the
                // other side.
                if(isChecked) {
                    displayTrees = true;
                    settings_objects_display_buildings.setChecked(true);
                    displayBuildings = true;
                }
                else {
                    displayTrees = false;
                }
            }
        });

		Resources res = getResources();
		alertDialog.setView(dview)
             .setPositiveButton(res.getString(R.string.button_close), new DialogInterface.OnClickListener() {
            	 public void onClick(DialogInterface dialog, int id) {         		
            		 
                 	}
             });
		
		//adjust settings
        if(mapProvider==Navigator.MAP_PROVIDER_MAPSURFER)
        {
            // Sets the radio buttons from the current values. A value outside the known constants
            // leaves its group unselected.
            mapProviderMapSurferRadioButton.toggle();
        } else
        if(mapProvider==Navigator.MAP_PROVIDER_MAPNIK)
        {
            mapProviderMapNikRadioButton.toggle();
        }

        if(routeMode==Navigator.ROUTE_MODE_CAR)
        {
            routeModeCarRadioButton.toggle();
        } else
        if(routeMode==Navigator.ROUTE_MODE_BICYCLE)
        {
            routeModeBicycleRadioButton.toggle();
        } else
        if(routeMode==Navigator.ROUTE_MODE_PEDESTRIAN)
        {
            routeModePedestrianRadioButton.toggle();
        }

        int settings_objects_lodscale_seekbar_progress = 0;
        // Exact float comparison is reliable here because objectsLodScale only ever holds one of
        // these constants, and a float survives the preference round trip unchanged.
        if(objectsLodScale==LOD_SCALE_VERY_FEW)
        {
            settings_objects_lodscale_seekbar_progress = 0;
        }else
        if(objectsLodScale==LOD_SCALE_FEW)
        {
            settings_objects_lodscale_seekbar_progress = 1;
        }else
        if(objectsLodScale==LOD_SCALE_MODERATE)
        {
            settings_objects_lodscale_seekbar_progress = 2;
        }else
        if(objectsLodScale==LOD_SCALE_MANY)
        {
            settings_objects_lodscale_seekbar_progress = 3;
        }else
        if(objectsLodScale==LOD_SCALE_LOTS_OF)
        {
            settings_objects_lodscale_seekbar_progress = 4;
        }

        settings_objects_lodscale_seekbar.setProgress(settings_objects_lodscale_seekbar_progress);

        // Buildings are set before trees, so when trees are turned on, buildings are already
        // checked and the trees listener's setChecked(true) changes nothing.
        if(displayBuildings)
            settings_objects_display_buildings.toggle();

        if(displayTrees)
            settings_objects_display_trees.toggle();


        alertDialog.show();
	}

	protected void showAbout() {
		//assign message dialog
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		Resources res = getResources();
		String title = res.getString(R.string.about);
        String mapProviderString = "OpenStreetMap";
        // Only the provider label differs; the rest of the credits text is fixed.
        if(Navigator.mapProvider==Navigator.MAP_PROVIDER_MAPSURFER)
            mapProviderString = "University of Heidelberg";
        else
        if(Navigator.mapProvider==Navigator.MAP_PROVIDER_MAPNIK)
            mapProviderString = "OpenStreetMap";
        String message = res.getString(R.string.data)+ ": OpenStreetMap and contributors, ODbL\n"+
                res.getString(R.string.map_provider)+ ": "+mapProviderString+"\n"+
                res.getString(R.string.building_provider)+ ": Overpass API\n"+
                res.getString(R.string.places_provider)+ ": Overpass API\n"+
                res.getString(R.string.geocoder)+ ": Nominatim\n"+
                res.getString(R.string.routing_provider)+ ": MapQuest\n"+
                "POI Icons by Maps Icons Collection http://mapicons.example\n"+
                res.getString(R.string.supported_by)+ " GIScience University of Heidelberg";
		 
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);		   
		alertDialog.setPositiveButton(res.getString(R.string.button_close), new DialogInterface.OnClickListener() {          
		public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
		}
		});
		alertDialog.show();	
    }

	public void showErrorMessage(String message) {

		//assign message dialog
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		Resources res = getResources();
		String title = res.getString(R.string.error);
		 
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);		   
		alertDialog.setPositiveButton(res.getString(R.string.button_close), new DialogInterface.OnClickListener() {          
		public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
		}
		});
		alertDialog.show();	
    }

    @Override
    protected void onStart() {
        // The location client connects on every start and disconnects on every stop, so no fixes
        // arrive while the activity is not visible.
        gpsTracker.connectGoogleApiClient();
        super.onStart();
    }

    @Override
    protected void onStop() {
        gpsTracker.disconnectGoogleApiClient();
        super.onStop();
        Log.i(TAG, "onStop");
    }
	    
    /**
     * Geocodes the search text off the UI thread and starts a fly-to above the result.
     * doInBackground shows any geocoder error through runOnUiThread. onPostExecute then fills the
     * search box or reports that nothing was found.
     */
    private class SearchAddressTask extends AsyncTask<Void, Void, Void> {
        
    	SearchAddressRequest searchAddressRequest;
        GeocodedAddress geocodedAddress = null;
    	
    	public SearchAddressTask(SearchAddressRequest searchAddressRequest)
        {
            super();
            this.searchAddressRequest = searchAddressRequest;
        }
    	
        @Override
        protected Void doInBackground(Void... params) {
        	// Exceptions anywhere in the search are only logged. geocodedAddress then stays as it
        	// was, and onPostExecute reports based on it.
        	try
    		{
    	    	StringBuilder errorMessage = new StringBuilder();
                if(geocoder!=null)
                {
                    // The geocoder writes problems into errorMessage instead of throwing; a
                    // non-empty message produces the error dialog below.
                    geocodedAddress = geocoder.assertAddress(searchAddressRequest.getAdressTextField(), errorMessage);
                }

                String addressDesciption;
                if(geocodedAddress!=null) {
                    // The result is a 2D CRS point, and its y is placed into z negated, matching
                    // the CRS layout used elsewhere.
                    Point2d crs_point = geocodedAddress.getCRSPoint();

                    //set lookToPoint dependend in viewing distance
                    Point3d crs_lookTo = new Point3d(crs_point.x, 0, -crs_point.y);

                    //INTERRUPT ANY ONGOING ANIMATION
                    interruptAnimation();

                    //create direction
                    Vector3d lookDirection = new Vector3d(0, 1, 0);
                    // The look vector points almost straight up with a 1 % horizontal tilt, so the
                    // camera ends nearly above the target and offset slightly along z.
                    Vector3d look = new Vector3d(0, 1, -0.01);
                    double lookToDistance = LOOK_TO_DISTANCE;
                    if (geocodedAddress.getSize() > 0) {
                        double size = geocodedAddress.getSize();

                        double fieldOfViewH = renderer.getFieldOfViewH();
                        double fieldOfViewV = renderer.getFieldOfViewV();

                        //compute distance at which the found area fills the screen

                        double lookToDistanceX = size / 2.0 / Math.tan(fieldOfViewH / 2.0);
                        double lookToDistanceY = size / 2.0 / Math.tan(fieldOfViewV / 2.0);
                        // Uses the larger of the two distances so the area fits both directions,
                        // then halves it. A 1000 m area with a 60° horizontal and 45° vertical
                        // field of view gives 500 / tan 30° ≈ 866 and 500 / tan 22.5° ≈ 1207, so
                        // the camera ends up 1207 × 0.5 ≈ 604 away.
                        if (lookToDistanceX > lookToDistanceY) {
                            lookToDistance = lookToDistanceX;
                        } else {
                            lookToDistance = lookToDistanceY;
                        }

                        lookToDistance = lookToDistance * 0.5;

                    }
                    // The normalized vector is scaled to the chosen distance. Subtracting its x
                    // and z and adding its y places the eye above the target.
                    look.normalize();
                    look.scale((float) lookToDistance);

                    Point3d crs_lookFrom = new Point3d(crs_lookTo);
                    crs_lookFrom.x -= look.x;
                    crs_lookFrom.y += look.y;
                    crs_lookFrom.z -= look.z;
                    moveToCRSPosition(crs_lookFrom, true);

                    //Label of Address
                    addressDesciption = "<b>";
                    addressDesciption += geocodedAddress.toString();
                    addressDesciption += "</b><br>";
                    addressDesciption = addressDesciption.replaceAll("\n", "<br>");
                }else
                {
                    addressDesciption = "";
                }

                if(errorMessage.length() > 0)
                {
                    System.out.println("\nerrorMessage: " + errorMessage + "\n\n");
                    Resources res = getResources();
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Navigator.impl);
                    alertDialog.setTitle(res.getString(R.string.error));
                    alertDialog.setMessage(errorMessage);
                    alertDialog.setPositiveButton(res.getString(R.string.button_okay), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.setNegativeButton(res.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    // Builders may be prepared off the UI thread, but show must run on it, hence
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            alertDialog.show();
                        }
                    });						}
    		}catch (Exception e)
    		{
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
        	// Runs on the UI thread after the background part, so the search box can be changed
        	// here directly.
        	if(geocodedAddress!=null)
            {
            	searchBox.setText(geocodedAddress.toString());
            }else{
        		Resources res = getResources();
        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Navigator.impl);
                alertDialog.setMessage(res.getString(R.string.sorry_nothing_found));
                alertDialog.setPositiveButton(res.getString(R.string.button_okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
	               alertDialog.show();
            }
        }
    }	    


    /**
     * Logs the running and killed state of the tile checker and the base LOD manager, plus the
     * renderer's GL job count, then asks the base tile tree to dump itself for the current view.
     */
    private void debugScene() {
        Vector3d currentJ3DPosition = new Vector3d();
        if(!checkActiveTilesThread.isRunning())
        {
            Log.e(TAG, "debugScene: checkActiveTilesThread is not running");
        }
        if(checkActiveTilesThread.isKilled())
        {
            Log.e(TAG, "debugScene: checkActiveTilesThread has been killed");
        }
        if(!baseLodManager.isRunning())
        {
            Log.e(TAG, "debugScene: baseLodThread is not running");
        }
        if(baseLodManager.isKilled())
        {
            Log.e(TAG, "debugScene: baseLodThread has been killed");
        }
        if(baseLodManager.stoppedRunning())
        {
            Log.e(TAG, "debugScene: baseLodThread stoppedRunning = "+baseLodManager.stoppedRunning());
        }
        Log.i(TAG, "debugScene: num GLES20Job = " + renderer.getNumGles20Jobs());
        currentJ3DTransform.get(currentJ3DPosition);
        Vector3d currentJ3DViewingDirection = navigation.getJ3DViewingDirection();
        baseTile.debug(currentJ3DPosition, currentJ3DViewingDirection);
    }

    /**
     * Toast messages can only be displayed in the UI Thread. This ensures this.
     *
     * @param message - the message to be displayed
     */
    public void showToastOnUiThread(String message)
    {
        // The text is captured for the runnable. The toast is created with a fixed string and then
        // given the actual message, so the fixed string is never what the user sees.
        final String text = message;
        runOnUiThread(new Runnable() {
            public void run()
            {
                Resources res = Navigator.impl.getResources();
                // The toast is created only once, so later messages update the same toast instead
                // of queuing new ones.
                if (toast == null) {
                    toast = Toast.makeText(Navigator.impl.getBaseContext(), res.getString(R.string.connection_to_map_server_slow), Toast.LENGTH_LONG);
                }
                toast.setText(text);
                toast.show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the location tracker; the superclass is not called.
        gpsTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Requests a route from the GPS fix to routeTarget, draws it as a line, then checks every 10 s
     * whether the fix is still on it. When the fix strays more than 50 m, it requests the route
     * again from the new fix. It ends on arrival within 20 m, on interrupt, or on any failure to
     * get or parse a route.
     */
    private class RouteThread extends Thread {
        private static final String TAG = "RouteThread";

        /**
         * Requests a route to routeTarget and re-requests it if the GPS position leaves the route.
         */
        public void run() {
            final Google2Cart g2c = new Google2Cart();
            // The target is copied once, so a later change of routeTarget does not affect this
            // thread; a new target needs a new thread.
            final Point2d target = routeTarget;

            double gpsPositionLatitude = gpsPosition.x;
            double gpsPositionLongitude = gpsPosition.y;

            // Same availability rule as gotoCurrentLocation: latitude and longitude must be
            // neither NaN nor exactly 0.
            if(!Double.isNaN(gpsPositionLatitude) && !Double.isNaN(gpsPositionLongitude) && gpsPositionLatitude!=0 && gpsPositionLongitude!=0) {
                boolean recalculateRoute = true;

                while(recalculateRoute) {
                    //get GPS values in degrees

                    double lat0 = gpsPosition.x*180;
                    // The service expects degrees, so radians are converted: 0.9163 rad × 180 / π
                    // ≈ 52.5°.
                    lat0 = lat0/Math.PI;

                    double lon0 = gpsPosition.y*180;
                    lon0 = lon0/Math.PI;

                    double lat1 = target.x*180;
                    lat1 = lat1/Math.PI;

                    double lon1 = target.y*180;
                    lon1 = lon1/Math.PI;

                    String key = "YOUR_MAPQUEST_KEY";

                    // Unknown route modes fall back to "pedestrian", the same as the default.
                    String mqRouteType = "pedestrian";
                    if(Navigator.routeMode==Navigator.ROUTE_MODE_CAR)
                        mqRouteType = "fastest";
                    else
                    if(Navigator.routeMode==Navigator.ROUTE_MODE_BICYCLE)
                        mqRouteType = "bicycle";
                    else
                    if(Navigator.routeMode==Navigator.ROUTE_MODE_PEDESTRIAN)
                        mqRouteType = "pedestrian";

                    // The query asks for XML, with raw shape points and the full shape but no
                    // narrative, so only the route geometry is used.
                    String params = "key="+key+"&ambiguities=ignore&from="+lat0+","+lon0+"&to="+lat1+","+lon1+"&outFormat=xml&routeType="+mqRouteType+"&doReverseGeocode=false&narrativeType=none&fullShape=true&outShapeFormat=raw";
                    final String getRequest =  "http://open.mapquestapi.com/directions/v2/route?"+params;
                    Document document = null;
                    InputStream is = null;
                    try
                    {
                        URL url = new URL(getRequest);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setReadTimeout(Navigator.TIME_OUT);
                        connection.setConnectTimeout(Navigator.TIME_OUT);
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("User-Agent", Navigator.USER_AGENT);
                        connection.setDoInput(true);
                        // Starts the query
                        connection.connect();
                        int response = connection.getResponseCode();
                        if (response != HttpURLConnection.HTTP_OK)
                            throw new IOException("HTTP error code: " + response);
                        // get server response
                        is = connection.getInputStream();

                        // On any network or parse error the document stays null and the thread
                        // ends below without retrying.
                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                        document = builder.parse(is);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(is!=null)
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                    }
                    if(document!=null) {
                        // Only the first shapePoints element is used. Its children each hold a
                        // latitude (child 0) and a longitude (child 1) in degrees.
                        NodeList shapePointsArray = document.getElementsByTagName("shapePoints");
                        int shapePointsArray_length = shapePointsArray.getLength();
                        if(shapePointsArray_length>0)
                        {
                            org.w3c.dom.Node node = shapePointsArray.item(0);
                            NodeList latLngNodes = node.getChildNodes();
                            if(latLngNodes!=null)
                            {
                                double min_x = Double.POSITIVE_INFINITY;
                                double max_x = Double.NEGATIVE_INFINITY;
                                double min_y = Double.POSITIVE_INFINITY;
                                double max_y = Double.NEGATIVE_INFINITY;
                                double min_z = Double.POSITIVE_INFINITY;
                                double max_z = Double.NEGATIVE_INFINITY;

                                int latLngNodes_length = latLngNodes.getLength();

                                //route points: GPS position, shape points, route target
                                Point3d[] cartLinePoints = new Point3d[latLngNodes_length+2];
                                int cartLinePointsIndex = 0;
                                // The polyline is the GPS fix, then every shape point, then the
                                // target, so the array has two more entries than there are shape
                                // points. All points are converted at altitude argument 2.
                                Vector3d cp = g2c.getCartPoint(gpsPosition.x, gpsPosition.y, 2);
                                cartLinePoints[cartLinePointsIndex]= new Point3d(cp);
                                cartLinePointsIndex++;

                                for(int i=0; i<latLngNodes_length;i++) {
                                    node = latLngNodes.item(i);
                                    NodeList lngLatNodes = node.getChildNodes();
                                    // Converted from degrees to radians before going to Cartesian
                                    // coordinates, for example 52.5° × π / 180 ≈ 0.9163 rad.
                                    double lat = Double.parseDouble(lngLatNodes.item(0).getTextContent());
                                    lat = lat/180.0;
                                    lat = lat*Math.PI;

                                    double lng = Double.parseDouble(lngLatNodes.item(1).getTextContent());
                                    lng = lng/180.0;
                                    lng = lng*Math.PI;
                                    cp = g2c.getCartPoint(lat, lng, 2);

                                    // The bounding box covers only the shape points, not the GPS
                                    // fix or the target. Its centre therefore approximates the
                                    // middle of the route.
                                    if(cp.x<min_x){
                                        min_x = cp.x;
                                    }
                                    if(cp.x>max_x){
                                        max_x = cp.x;
                                    }
                                    if(cp.y<min_y){
                                        min_y = cp.y;
                                    }
                                    if(cp.y>max_y){
                                        max_y = cp.y;
                                    }
                                    if(cp.z<min_z){
                                        min_z = cp.z;
                                    }
                                    if(cp.z>max_z){
                                        max_z = cp.z;
                                    }

                                    cartLinePoints[cartLinePointsIndex]= new Point3d(cp);
                                    cartLinePointsIndex++;

                                }
                                Vector3d toCp = g2c.getCartPoint(target.x, target.y, 2);
                                cartLinePoints[cartLinePointsIndex]= new Point3d(toCp);
                                cartLinePointsIndex++;

                                //calculate center
                                Vector3d center = new Vector3d((min_x + max_x) / 2, (min_y + max_y) / 2, (min_z + max_z) / 2);

                                //make all line points relative to the center
                                Point3f[] relCartLinePoints = new Point3f[latLngNodes_length+2];
                                for(int i=0; i<latLngNodes_length+2;i++) {

                                    // Earth-centred coordinates are in the millions of metres,
                                    // where a float resolves only about half a metre. Storing
                                    // offsets from the centre in floats and moving the group by
                                    // the centre in double keeps the line precise.
                                    relCartLinePoints[i]= new Point3f((float)(cartLinePoints[i].x-center.x), (float)(cartLinePoints[i].y-center.y), (float)(cartLinePoints[i].z-center.z));

                                }

                                //build shape geometry
                                Shape3D shape3D = new Shape3D();

                                // n points make n − 1 segments, each stored as its own vertex
                                // pair. Points p0, p1, p2 give the vertices p0, p1, p1, p2.
                                int points_length = (relCartLinePoints.length-1);
                                int vertexFormat = GeometryArray.COORDINATES;
                                LineArray la = new LineArray(points_length*2, vertexFormat);

                                int iIndex = 0;

                                Point3f[] cv = new Point3f[points_length*2];

                                int cv_index = 0;
                                for(int i=0; i < points_length; i++)
                                {
                                    cv[cv_index] = relCartLinePoints[iIndex++];
                                    cv_index++;

                                    cv[cv_index] = relCartLinePoints[iIndex];
                                    cv_index++;

                                }

                                la.setCoordinates(cv);

                                //build appearance
                                GouraudShaderAppearance routeAppearance = new GouraudShaderAppearance(null);
                                Material material = new Material();
                                material.setDiffuseColor(new Color3f());
                                material.setEmissiveColor(new Color3f(0.21568628f, 0.28235295f, 0.7882353f));
                                routeAppearance.setMaterial(material);
                                shape3D.setAppearance(routeAppearance);

                                shape3D.setGeometry(la);

                                TransformGroup tgroup = new TransformGroup();
                                Transform3D t3d = new Transform3D();
                                t3d.setTranslation(center);
                                tgroup.setTransform(t3d);
                                tgroup.addChild(shape3D);

                                // The drawn route is swapped in under routeLock. Any previous
                                // route group is removed from the scene and emptied before the new
                                // line is added, so only one route is shown.
                                synchronized (routeLock) {
                                    // clearRoute interrupts this thread before it takes routeLock
                                    if (isInterrupted())
                                        return;
                                    if (routeBranchGroup != null) {
                                        renderer.getScene().removeChild(routeBranchGroup);
                                    }
                                    if (routeBranchGroup == null) {
                                        routeBranchGroup = new BranchGroup();
                                    } else {
                                        routeBranchGroup.removeAllChildren();
                                    }
                                    routeBranchGroup.addChild(tgroup);
                                    renderer.getScene().addChild(routeBranchGroup);
                                    renderer.refresh();
                                }

                                int segmentIndex = 0;

                                // check every 10 seconds whether the GPS position is still on the route
                                boolean checkDistance = true;
                                // Every 10 s the latest fix is compared with the route. An
                                // interrupt during the sleep ends the thread without removing the
                                // route drawn.
                                while (checkDistance) {
                                    try {
                                        Thread.sleep(10000);
                                    } catch (InterruptedException e) {
                                        return;
                                    }


                                    Vector3d currentViewCartPoint = g2c.getCartPoint(gpsPosition.x, gpsPosition.y, 2);

                                    double dx = currentViewCartPoint.x - toCp.x;
                                    double dy = currentViewCartPoint.y - toCp.y;
                                    double dz = currentViewCartPoint.z - toCp.z;
                                    double distanceToTarget = Math.sqrt(dx * dx + dy * dy + dz * dz);
                                    // Arrival ends both loops and the thread; the drawn route
                                    // stays in the scene until clearRoute.
                                    if (distanceToTarget < 20) {
                                        //arrived at route target
                                        Log.d(TAG, "arrived at destination");

                                        checkDistance = false;
                                        recalculateRoute = false;
                                        break;
                                    }

                                    // scan route segments starting at the last matching one
                                    double rangeToSegment = 50.0;//meters

                                    boolean origin_in_range = false;
                                    // Searches forward from the last matching segment, so progress
                                    // along the route is never undone. For each segment it
                                    // projects the fix onto the segment line and tests the
                                    // perpendicular distance. Segment (0,0,0)→(100,0,0) with the
                                    // fix at (60,30,0) gives dot = −60, which is in range, and a
                                    // perpendicular distance of 30 < 50, so the fix is on the
                                    // route.
                                    for (int i = segmentIndex; i < cartLinePoints.length - 1; i++) {
                                        Point3d e1 = cartLinePoints[i];
                                        Point3d e2 = cartLinePoints[i + 1];
                                        Vector3d seg = new Vector3d(e2);//endpoint
                                        seg.sub(e1);//subtract origin
                                        double len_seg = seg.length();
                                        seg.normalize(); //unit length
                                        Vector3d diff = new Vector3d(e1);
                                        diff.sub(currentViewCartPoint);
                                        Vector3d segCurrentViewCartPoint = new Vector3d();
                                        double dot = diff.dot(seg);
                                        double lenToOrigin = dot;

                                        segCurrentViewCartPoint.set(seg);
                                        segCurrentViewCartPoint.scale(dot);

                                        //component of diff perpendicular to the segment
                                        diff.sub(segCurrentViewCartPoint);

                                        // dot is the negative position of the fix along the
                                        // segment. The test accepts positions from just over 50 m
                                        // before the start to 50 m past the end.
                                        if (lenToOrigin < rangeToSegment && lenToOrigin>=-(len_seg+rangeToSegment)) {
                                            double distanceToSegment = diff.length();
                                            if (distanceToSegment < rangeToSegment)
                                            {
                                                origin_in_range = true;
                                                segmentIndex = i;
                                                break;
                                            }
                                        }
                                    }


                                    // No segment within 50 m means the fix has left the route, so
                                    // the outer loop requests a new route from the current
                                    // position.
                                    if (!origin_in_range) {
                                        Log.d(TAG, "recalculating route");
                                        checkDistance = false;
                                        recalculateRoute = true;
                                        break;
                                    }

                                }

                            }else
                            {
                                // Each failure to read the route shape ends the thread without
                                // retrying; any route drawn earlier stays on screen.
                                Log.e(TAG, "latLngNodes == null");
                                return;
                            }

                        }else
                        {
                            Log.e(TAG, "shapePointsArray_length = 0");
                            return;
                        }

                    }
                    else
                    {
                        Log.e(TAG, "could not get route");
                        return;
                    }

                }
            }else
            {
                // Without a fix no route is requested, and the thread ends at once.
                Log.w(TAG, "GPS position not available");
            }

        }
    }


    /*
   * Worker class
   */
    class UpdatePOIsThread extends Thread {
        /**
         * Runs one POI download for the box set before start and passes the result to the
         * renderer.
         */
        private static final String TAG = "UpdatePOIsThread";
        /**
         * Must be set before start; a thread started without a box does nothing.
         */
        private WGS84BoundingBox wGS84BoundingBox;
        private boolean killed = false;

        public UpdatePOIsThread() {
        }

        public void setWGS84BoundingBox(WGS84BoundingBox wGS84BoundingBox) {
            this.wGS84BoundingBox = wGS84BoundingBox;
        }

        public void setKilled(boolean killed) {
            this.killed = killed;
            wakeUp();
        }

        synchronized void goToSleep() {
            Log.i(TAG, "goToSleep");
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        synchronized void wakeUp() {
            Log.i(TAG, "wakeUp");
            notifyAll();
        }


        /**
         * Reads the current filter once. With no filter it passes null, which clears the POIs. An
         * interrupted download also passes null. After delivering its result the thread drops the
         * box, so running it again does nothing.
         */
        public void run() {
            if (wGS84BoundingBox != null) {
                XapiPOIDataLoader xapiPOIDataLoader = new XapiPOIDataLoader();
                POI[] pois = null;
                // A local copy is used so a filter change during the download cannot switch the
                // category halfway through.
                PoiFilter poiFilter = currentPoiFilter;
                if (poiFilter != null) {

                    String regexFilter = poiFilter.regexFilter;

                    String category = poiFilter.category;

                    String geometry = poiFilter.geometry;

                    try {
                        //download new section
                        pois = xapiPOIDataLoader.loadPOIs(this.wGS84BoundingBox, geometry, category, regexFilter);
                    } catch (InterruptedException e) {
                        pois = null;
                    }
                }

                //set data to renderer
                renderer.updatePOIsOffline(pois);
                // Cleared after delivery, so a second call to run, or a second start, does not
                // download again.
                this.wGS84BoundingBox = null;
            }
        }

    }

}
