/*
 * Draws one GLES 2.0 frame at a time for a GLSurfaceView: a scene graph of shapes and
 * level-of-detail trees under a single root, then a textured marker quad and a list of
 * screen-aligned POI quads, both drawn after the depth buffer is cleared. onSurfaceCreated builds
 * the lights, shader programs, initial view, root group and marker, and onSurfaceChanged sets the
 * viewport and projection once. onDrawFrame then keeps drawing while a short countdown of idle
 * frames lasts. Other threads hand in work in three ways: a queue of texture and buffer
 * create/delete jobs guarded by gles20JobsLock and run one per frame on the GL thread, an offline
 * POI array guarded by poisOfflineLock, and offline view and projection matrices copied into the
 * live ones at the start of each drawn frame. A RenderState object caches the program, appearance,
 * material, texture, geometry, cull mode and light vector last sent to GL, so repeated GL calls
 * are skipped.
 */
package com.fenlatix;

import android.content.res.Configuration;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.fenlatix.tree.Tree;
import com.fenlatix.tree.Tree5;

import java.io.FileNotFoundException;
import java.net.HttpRetryException;
import java.net.SocketTimeoutException;
import java.nio.ShortBuffer;
import java.util.LinkedList;

import javax.media.ding3d.AmbientLight;
import javax.media.ding3d.Appearance;
import javax.media.ding3d.Geometry;
import javax.media.ding3d.GeometryArray;
import javax.media.ding3d.GouraudShaderAppearance;
import javax.media.ding3d.Group;
import javax.media.ding3d.IndexedGeometryArray;
import javax.media.ding3d.IndexedTriangleArray;
import javax.media.ding3d.LineArray;
import javax.media.ding3d.Material;
import javax.media.ding3d.Node;
import javax.media.ding3d.POIShaderAppearance;
import javax.media.ding3d.POIShaderProgram;
import javax.media.ding3d.PhongShaderAppearance;
import javax.media.ding3d.PhongShaderProgram;
import javax.media.ding3d.PointLight;
import javax.media.ding3d.PolygonAttributes;
import javax.media.ding3d.RenderState;
import javax.media.ding3d.Root;
import javax.media.ding3d.ShaderProgram;
import javax.media.ding3d.Shape3D;
import javax.media.ding3d.Texture;
import javax.media.ding3d.Texture2D;
import javax.media.ding3d.Transform3D;
import javax.media.ding3d.TransformGroup;
import javax.media.ding3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.media.ding3d.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4d;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Called by GLSurfaceView on its GL thread for onSurfaceCreated, onSurfaceChanged and onDrawFrame.
 * The public wait* and update* methods are meant for other threads and only queue work or set
 * flags that the GL thread picks up.
 */
public class Renderer implements GLSurfaceView.Renderer {
	
	private static String TAG = "Renderer";
	
	public static int DRAWMODE_POINTS = 0;
	public static int DRAWMODE_LINES = 1;
	public static int DRAWMODE_POLYGONS = 2;
	
	/**
	 * These three values select which shader appearance initShaderPrograms takes, both for the
	 * default program and for vegetation. An unmatched value leaves the corresponding static
	 * program as it was.
	 */
	public static int RENDERMODE_PHONG = 1;
	public static int RENDERMODE_GROURAUD = 2;
	public static int RENDERMODE_POI = 3;
	
	/**
	 * Static, so setRenderMode changes it for every Renderer. It is read only when
	 * initShaderPrograms runs during surface creation.
	 */
	public static int renderMode = RENDERMODE_PHONG;
	
	public static int vegetationRenderMode = RENDERMODE_GROURAUD;
	
	/**
	 * Set in initShaderPrograms. renderScene binds it and pushes the light vector into it only
	 * when trees are displayed and it is a different object from defaultShaderProgram.
	 */
	public static ShaderProgram vegetationShaderProgram;
	
	private Group scene;
	
	private PointLight sunLight;
	private AmbientLight atmosphericAmbientLight;
	
	private double timeZone;

	private Root root;
	
	/**
	 * Each render step compares the object it is about to use with the one cached here and skips
	 * the GL calls when they are identical. Replacing this object makes the next frame resend
	 * every state.
	 */
	private RenderState renderState;
	private static ShaderProgram defaultShaderProgram;
	
	private int drawMode = DRAWMODE_POINTS;
	
	/**
	 * Near and far planes of the perspective frustum. onSurfaceChanged sets them to 0.1 and 10
	 * earth radii, and setClipDistances can later override them with lower bounds.
	 */
	private float frontClipDistance;
	private float backClipDistance;
	/**
	 * View angle on the shorter side of the screen. updateProjectionMatrixOffline uses
	 * near*angle/2 as half the frustum width, which is the small-angle form of near*tan(angle/2).
	 */
	private float fieldOfViewShortSide = 0.6f;
	
	private Appearance markerAppearance;
	private TriangleArray markerGeometry;
    private Shape3D markerShape3D;
    private TransformGroup markerTransformGroup;
    private Texture2D markerTexture;
    
    /**
     * pois is the array drawn and hit-tested on the GL side. poisOffline receives a new array from
     * updatePOIsOffline and is moved into pois by renderPOIs under poisOfflineLock.
     */
    private POI[] pois; 
    private POI[] poisOffline;
							
	private Navigator navigator;
	
	private int viewportLeft;    
    private int viewportBottom;
	private int viewportWidth;
	private int viewportHeight;
	
	private Transform3D viewTransform3D = new Transform3D();
	
	/**
	 * Render methods point this at each drawn object's own transform (assignment, not copy) before
	 * reading it into modelMatrix.
	 */
	Transform3D localToVworld = new Transform3D();
	
	/**
	 * The *Offline matrices are written from outside the frame (setViewMatrix,
	 * updateProjectionMatrixOffline). applyViewTransformation copies them into viewMatrix and
	 * projectionMatrix once per frame, so every object in one frame uses the same pair.
	 * modelViewProjectionMatrix is reused as projection*view by renderPOIs and findPOIOnScreen.
	 */
	private Matrix4d modelMatrix = new Matrix4d();
	private Matrix4d viewMatrix = new Matrix4d();
	private Matrix4d viewMatrixOffline = new Matrix4d();
	private Matrix4d modelViewMatrix = new Matrix4d();
	private Matrix4d projectionMatrix = new Matrix4d();
	private Matrix4d projectionMatrixOffline = new Matrix4d();
	private Matrix4d modelViewProjectionMatrix = new Matrix4d(); 
	
	/**
	 * Float arrays passed to glUniformMatrix4fv. renderPOIs also overwrites
	 * modelViewProjectionMatrixData element by element with its own 2D matrix.
	 */
	float[] viewMatrixData = new float[16];
	float[] modelViewMatrixData = new float[16];
	float[] normalMatrixData = new float[16];
	float[] modelViewProjectionMatrixData = new float[16];
	
	/**
	 * While true, render methods do not create missing buffer objects or textures, and onDrawFrame
	 * does not run queued jobs. onDrawFrame sets it to false at the start of every drawn frame.
	 */
	private boolean glesOperation = false;
	
	/**
	 * Create/delete requests from other threads. Adding and running jobs both happen under
	 * gles20JobsLock, and the head job is removed only after its waiter has been notified.
	 */
	private LinkedList<GLES20Job> gles20Jobs;
	private Object gles20JobsLock = new Object();
	/**
	 * A second onSurfaceCreated on the same Renderer returns at once, so lights, shaders, scene
	 * and marker are built only once per instance.
	 */
	private boolean surfceCreated = false;
	
	Vector3d currentJ3DPosition = new Vector3d();
	
	/**
	 * Only the first onSurfaceChanged sets viewport, clip distances and projection and forwards
	 * the call to the navigator. Later calls only request a refresh.
	 */
	private boolean surfaceChanged = false;
	
	private Object poisOfflineLock = new Object();
	private boolean renderPoisOfflineUpdated = false;
	
	/**
	 * Set by refresh and consumed by onDrawFrame, where it restarts the renderDelay countdown.
	 */
	private boolean refresh = false;
	
	/**
	 * Volatile because setRunning writes it from another thread while onDrawFrame reads it on the
	 * GL thread.
	 */
	private volatile boolean running = true;
	
	final float TARGET_FPS = 60.0f;
	/**
	 * About 1000/60 ms. onDrawFrame sleeps for whatever part of this a drawn frame did not use.
	 */
	long targetMillisPerFrame = 16;
	
	/**
	 * Number of frames still drawn after the last activity. For example, any camera movement sets
	 * renderDelay to 5, and each drawn frame counts it down. After five idle frames onDrawFrame
	 * draws nothing and stops requesting new frames.
	 */
	final int renderDelayValue = 5;
	int renderDelay = renderDelayValue;
	
	/**
	 * Converts interleaved strides and offsets, which the geometry gives in floats, into the byte
	 * values GL expects. For example, 3 floats become 12 bytes.
	 */
	private static final int FLOAT_SIZE_BYTES = 4;

	long onDrawFrame_time0;
	long onDrawFrame_time1;
	
	
	/**
	 * Makes no GL calls. All GL objects are created later, in onSurfaceCreated, on the GL thread.
	 */
	public Renderer(Navigator navigator) {
		
		Log.i(TAG,"constructor");
		
		this.navigator = navigator;
		
		gles20Jobs = new LinkedList<>();
		
		renderState = new RenderState();
	}
	
	/**
	 * Reads the queue size without taking gles20JobsLock.
	 */
	public int getNumGles20Jobs(){
		return gles20Jobs.size();
	}
	
	
	/**
	 * Discards the cached render state, so that all states are
	 * sent to OpenGL again when rendering the next frame.
	 */
	public void resetRenderState(){
		Log.i(TAG,"resetRenderState");
		renderState = new RenderState();
	}
	
	public TransformGroup getMarkerTransformGroup(){
		return markerTransformGroup;
	}
	
	/**
	 * Runs the same surface setup with null GL10 and EGLConfig. These nulls are also passed on to
	 * navigator.onSurfaceCreated.
	 */
	public void emulator_onSurfaceCreated(){
		Log.i(TAG,"emulator_onSurfaceCreated");
		onSurfaceCreated(null, null);
	}
	
	/**
	 * The order matters. initLights must run before initShaderPrograms, which reads the sun
	 * brightness and ambient colour. The view matrix is set before the scene and marker are built,
	 * and the navigator is told last, when scene, marker and shaders exist.
	 */
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		Log.i(TAG,"onSurfaceCreated");
		
		if(surfceCreated){
			Log.i(TAG,"onSurfaceCreated SURFACE ALREADY CREATED!!!! ABORT");
			return;	
		}else{
			surfceCreated = true;
		}
		
		// A fresh queue and render state start the new context with no queued jobs and no cached
		// GL state.
		gles20Jobs = new LinkedList<>();
		
		renderState = new RenderState();
		
		initLights();
		
		initShaderPrograms();
				
		
		GLES20.glEnable(GL10.GL_DEPTH_TEST);
							
		// Depth is cleared to 1 and a fragment passes only if it is strictly nearer (GL_LESS).
		GLES20.glClearDepthf(1.0f);												// Depth Buffer Setup
		
		GLES20.glDepthFunc( GL10.GL_LESS);										// Set The Type Of Depth Testing (Less)
		
		GLES20.glDepthMask(true);
		
		// Premultiplied-alpha blending is set here, but onDrawFrame replaces it with GL_SRC_ALPHA
		// / GL_ONE_MINUS_SRC_ALPHA at the start of every drawn frame.
		GLES20.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// Back faces are culled by default. setAppearance later turns culling on or off per
		// appearance.
		GLES20.glEnable(GL10.GL_CULL_FACE);
		GLES20.glCullFace(GL10.GL_BACK);
		
		if(drawMode == DRAWMODE_POINTS){
		}
				
		/* View Transformation Matrix */
	    float eyeX = 0.0f;
	    // The eye sits on the negative z axis at twice the earth radius, looks at the origin, and
	    // has y as up.
	    float eyeY = 0.0f;
	    float eyeZ = - (float)(Navigator.earthRadius * 2.0);
	
	    float centerX = 0.0f;
	    float centerY = 0.0f;
	    float centerZ = 0.0f;
	
	    float upX = 0.0f;
	    float upY = 1.0f;
	    float upZ = 0.0f;
	    
	    viewTransform3D.lookAt(new Point3d(eyeX,eyeY,eyeZ), new Point3d(centerX,centerY,centerZ), new Vector3d(upX,upY,upZ));
		// The lookAt result is inverted before it is stored as the view matrix.
		viewTransform3D.invert();
	    
	    
	    // The result goes into both the offline and the live view matrix and into viewMatrixData,
	    // so frames drawn before any setViewMatrix call have a defined view.
	    viewTransform3D.get(viewMatrixOffline);
	    viewMatrix.set(viewMatrixOffline);
	    viewMatrix.get(viewMatrixData);
			    
	    /* Initialize Scene Groups, Nodes etc. */
		initScene();

		/* Initialize marker */
		initMarker();
	    
		/* Initialize POIs */
		initPOIs();
		
		
		navigator.onSurfaceCreated(unused, config);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		// refresh runs on every surface change, even when the viewport itself is left as it is.
		refresh();
				
		if(!surfaceChanged){
			surfaceChanged = true;
		
			viewportLeft = 0;
		    viewportBottom = 0;
			viewportWidth = width;
			viewportHeight = height;
			
			GLES20.glViewport(viewportLeft, viewportBottom, viewportWidth, viewportHeight);
			
			// The near plane is 0.1 earth radii and the far plane 10 earth radii, which gives a
			// far/near ratio of 100.
			frontClipDistance = (float)(Navigator.earthRadius * 0.1);
			backClipDistance = (float)(Navigator.earthRadius * 10.0);
			
			// This must come after the viewport fields are set, because the projection divides
			// viewportWidth by viewportHeight.
			updateProjectionMatrixOffline();
					
			navigator.onSurfaceChanged(unused, width, height);
		}
	}
	

	
	/**
	 * Blocks the calling thread until the GL thread has run the job in onDrawFrame, so at least
	 * one drawn frame passes. If callWait throws JobNotDoneException, the same job is queued again
	 * and waited for again.
	 */
	public void waitInitTexture(Texture texture) throws InterruptedException{
		
		boolean jobDone = false;
		
		GLES20InitTextureJob job = new GLES20InitTextureJob();
		job.setTexture(texture);
		
		while(!jobDone){
			addGLES20Job(job);
			
			try {
				job.callWait();
				jobDone = true;
			} catch (JobNotDoneException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void waitDeleteTexture(Texture texture) throws InterruptedException{
		
		boolean jobDone = false;
		
		GLES20DeleteTextureJob job = new GLES20DeleteTextureJob();
		job.setTexture(texture);
		
		while(! jobDone){
			addGLES20Job(job);
			
			try {
				job.callWait();
				jobDone = true;
			} catch (JobNotDoneException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * requestRender asks for a new frame, because jobs run only inside onDrawFrame, one per frame.
	 * Queuing also restarts the renderDelay countdown there, since a non-empty queue counts as
	 * activity.
	 */
	private void addGLES20Job(GLES20Job job){
		synchronized (gles20JobsLock) {
			gles20Jobs.add(job);
			
			Navigator.impl.naviSurfaceView.requestRender();
		}
	}
	
	
	/**
	 * Same loop as waitInitTexture. The GL thread creates the interleaved buffer, and for indexed
	 * arrays the index buffer too, only if its handle is still -1.
	 */
	public void waitInitGeometry(GeometryArray geometryArray) throws InterruptedException{
		
		boolean jobDone = false;
		
		GLES20InitGeometryJob job = new GLES20InitGeometryJob();
		job.setGeometryArray(geometryArray);
		
		while(! jobDone){
			addGLES20Job(job);
			
			try {
				job.callWait();
				jobDone = true;
			} catch (JobNotDoneException e) {
				Log.e(TAG, ".waitInitGeometry " + "JobNotDoneException");
			}
		}
	}
	
	/**
	 * The Geometry is cast to GeometryArray before queuing, so any other type throws
	 * ClassCastException here. An interruption is caught and printed, so the caller returns
	 * normally without knowing whether the delete ran.
	 */
	public void waitDeleteGeometry(Geometry geometry){
		
		try {
				boolean jobDone = false;
				
				GLES20DeleteGeometryJob job = new GLES20DeleteGeometryJob();
				job.setGeometryArray((GeometryArray) geometry);
				
				while(! jobDone){
					addGLES20Job(job);
					
					try {
						job.callWait();
						jobDone = true;
					} catch (JobNotDoneException e) {
						e.printStackTrace();
					}
				}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * The sun starts one astronomical unit along +z with brightness 1.1. setTimeZone later rotates
	 * it about the y axis. The ambient light is white with a slight blue tint.
	 */
	private void initLights(){	
		sunLight = new PointLight(new Color3f(1f,1f,1f), new Point3f(0,0,Navigator.astronomicalUnit));
		sunLight.setBrightness(1.1f);
		
		atmosphericAmbientLight = new AmbientLight(new Color3f(0.97f,0.985f,1));
	}
		
	/**
	 * renderScene walks root, and root's only child is the scene group created here.
	 */
	private void initScene(){
		
		root = new Root();
		
		scene = new Group();
		root.addChild(scene); 
	}
	
	/**
	 * Runs inside onSurfaceCreated on the GL thread, so the texture and buffer objects can be
	 * created directly. If the bitmap does not load, markerGeometry, markerShape3D and
	 * markerTransformGroup stay null and getMarkerTransformGroup returns null.
	 */
	private void initMarker(){
		
		markerAppearance = new POIShaderAppearance(navigator);
		
		markerTexture = new Texture2D(R.raw.marker64);
	
		boolean bitMapLoaded = false;
		try {
			bitMapLoaded = markerTexture.loadBitmap();
		} catch (FileNotFoundException | SocketTimeoutException | HttpRetryException e) {
			e.printStackTrace();
		}
		if (bitMapLoaded) {
			markerTexture.createObject();
			markerAppearance.setTexture(markerTexture);
			
			/* Create TriangleArray with coordinates and 2D texture coordinates */
			int vertexCount = 2 * 3;
			markerGeometry = new TriangleArray(vertexCount, 5);
			
			Point3f[] coordinates = new Point3f[vertexCount];
			Point2f[] textureCoordinates = new Point2f[vertexCount];
			 
		      int coordIndex = 0;
		      int texIndex = 0;
		      
		      // The marker is a 0.7 by 0.7 square in the x-z plane at y = 0, centred on the local
		      // origin and built from two triangles.
		      float planeSize = 0.7f;
		      
			  // The first triangle runs from (-0.35, 0, 0.35) to (0.35, 0, 0.35) to (0.35, 0,
			  // -0.35), with texture corners (0,1), (1,1), (1,0). The second triangle below closes
			  // the square from (0.35, 0, -0.35) back to the start.
			  coordinates[coordIndex++] = new Point3f(-0.5f * planeSize, 0f, 0.5f * planeSize);
		      coordinates[coordIndex++] = new Point3f(0.5f * planeSize, 0f, 0.5f * planeSize);
		      coordinates[coordIndex++] = new Point3f(0.5f * planeSize, 0f, -0.5f * planeSize);
		      
		      textureCoordinates[texIndex++] = new Point2f(0,1);
		      textureCoordinates[texIndex++] = new Point2f(1,1);
		      textureCoordinates[texIndex++] = new Point2f(1,0);
		      
		      coordinates[coordIndex++] = new Point3f(0.5f * planeSize, 0f, -0.5f * planeSize);
		      coordinates[coordIndex++] = new Point3f(-0.5f * planeSize, 0f, -0.5f * planeSize);
		      coordinates[coordIndex++] = new Point3f(-0.5f * planeSize, 0f, 0.5f * planeSize);
		      
		      textureCoordinates[texIndex++] = new Point2f(1,0);
		      textureCoordinates[texIndex++] = new Point2f(0,0);
		      textureCoordinates[texIndex++] = new Point2f(0,1);
		      
		      markerGeometry.setCoordinates(coordinates);
		      markerGeometry.setTextureCoordinates(textureCoordinates);
		      // Coordinates and texture coordinates must both be set before the interleaved buffer
		      // is built from them.
		      markerGeometry.createInterleavedBufferObject();
		      
		      markerShape3D = new Shape3D();
				markerShape3D.setGeometry(markerGeometry);
				markerShape3D.setAppearance(markerAppearance);
				
				/* TransformGroup */
				markerTransformGroup = new TransformGroup();
				// Other code positions the marker through this group. renderMarker does not reach
				// it through the scene graph but reads markerShape3D's local-to-world transform
				// directly.
				markerTransformGroup.addChild(markerShape3D);
			
		}
	}
	
	private void initPOIs(){
	}
	
	/**
	 * Called once per drawn frame at the start of renderScene. It takes the latest offline view
	 * and projection and refreshes viewMatrixData, so a setViewMatrix call made mid-frame only
	 * shows in the next frame.
	 */
	private void applyViewTransformation(){
		 
		viewMatrix.set(viewMatrixOffline);
		
		viewTransform3D.set(viewMatrix);
		
		viewMatrix.get(viewMatrixData);
		
		projectionMatrix.set(projectionMatrixOffline);
	}
	
	/**
	 * Only the offline copy is written, so any thread may call this. The value is picked up by
	 * applyViewTransformation in the next drawn frame.
	 */
	public void setViewMatrix(Matrix4d viewMatrix){
		viewMatrixOffline.set(viewMatrix);	
	}
	
	/**
	 * In landscape the short-side angle is returned unchanged. Otherwise it is scaled by
	 * width/height: a 1080x1920 portrait viewport gives a ratio of 0.5625 and 0.6 * 0.5625 =
	 * 0.3375.
	 */
	public float getFieldOfViewH(){
		if(Navigator.screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
			return this.fieldOfViewShortSide;
		}else{
			float viewportRatio = (float)viewportWidth / (float)viewportHeight;
			
			return this.fieldOfViewShortSide * viewportRatio;
		}
	}
	
	/**
	 * In landscape the short-side angle is divided by width/height: 1920x1080 gives a ratio of
	 * 1.778 and 0.6 / 1.778 ≈ 0.3375. Otherwise 0.6 is returned unchanged.
	 */
	public float getFieldOfViewV(){
		if(Navigator.screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
			
			float viewportRatio = (float)viewportWidth / (float)viewportHeight;
			
			return this.fieldOfViewShortSide / viewportRatio;
		}else{
			return this.fieldOfViewShortSide;
			
		}
		
	}
	
	
	public float getFrontClipDistance() {
		return frontClipDistance;
	}

	public float getBackClipDistance() {
		return backClipDistance;
	}

	/**
	 * Raises a near plane below 0.2 to 0.2 and a far plane below 5000 to 5000. For example, (0.05,
	 * 1000) becomes (0.2, 5000). The offline projection is rebuilt at once and used from the next
	 * drawn frame.
	 */
	public void setClipDistances(float frontClipDistance, float backClipDistance) {
		this.frontClipDistance = frontClipDistance;
		this.backClipDistance = backClipDistance;
		
		if(this.frontClipDistance < 0.2f){
			this.frontClipDistance = 0.2f;	
		}
		if(this.backClipDistance < 5000f){
			this.backClipDistance = 5000f;
		}
		
		updateProjectionMatrixOffline();
	}
	
	/**
	 * Builds a symmetric frustum from the horizontal angle. For a landscape 1920x1080 viewport
	 * with angle 0.6 and near 0.2: sw = 0.2*0.6/2 = 0.06 and sh = 0.06/1.778 ≈ 0.0338. It needs a
	 * nonzero viewport height, which onSurfaceChanged provides before its call.
	 */
	private void updateProjectionMatrixOffline(){
		float viewportRatio = (float)viewportWidth / (float)viewportHeight;
		
		float fovHorizontal = getFieldOfViewH();
				
		float sw = frontClipDistance * fovHorizontal / 2f;
				
		float sh = sw / viewportRatio;
		
		float[] mProjMatrix = new float[16];
		Matrix.frustumM(mProjMatrix, 0, -sw, sw, -sh, sh, frontClipDistance, backClipDistance);
		
		projectionMatrixOffline.set(mProjMatrix);	
	}
	
	/**
	 * Builds the frustum from the vertical angle instead, with sh = near*fovV as the half height
	 * and sw = sh*ratio. For example, near 0.2, fovV 0.6 and ratio 1.5 give sh = 0.12 and sw =
	 * 0.18.
	 */
	private void updateProjectionMatrixOffline_bak(){
		float viewportRatio = (float)viewportWidth / (float)viewportHeight;
		
		float fovVertical = getFieldOfViewV();
		
		float sh = frontClipDistance * fovVertical;
		
		float sw = sh * viewportRatio;
		
		float[] mProjMatrix = new float[16];
		Matrix.frustumM(mProjMatrix, 0, -sw, sw, -sh, sh, frontClipDistance, backClipDistance);
		
		projectionMatrixOffline.set(mProjMatrix);	
	}
	
	/**
	 * Can be called from any thread. The array reference itself is stored, not a copy, and
	 * renderPOIs moves it into pois on the next drawn frame.
	 */
	public void updatePOIsOffline(POI[] pois ){
		synchronized(poisOfflineLock){
			
			this.poisOffline = pois;
			renderPoisOfflineUpdated = true;
			
			refresh();
		}		
	}
	
	/**
	 * Setting the flag makes the next onDrawFrame restart the renderDelay countdown, and
	 * requestRender makes sure that frame happens.
	 */
	public void refresh(){
		refresh = true;
		
		Navigator.impl.naviSurfaceView.requestRender();
	}
	
	/**
	 * wakeUp is needed so that a GL thread blocked in goToSleep rechecks running after it becomes
	 * true.
	 */
	public void setRunning(boolean b) {
		running = b;
		
		wakeUp(); 
	}
	
	/**
	 * Blocks the GL thread on this object's monitor while running is false. The frame in which it
	 * wakes draws nothing.
	 */
	synchronized void goToSleep() {
		Log.i(TAG,"goToSleep");
		  try {
		    while(!running)
		      wait();
		  } catch (InterruptedException e) {
		    e.printStackTrace();
		  }
	}

	/**
	 * notifyAll must be called while holding this object's monitor, which the synchronized
	 * modifier provides. It releases every thread waiting in goToSleep.
	 */
	synchronized void wakeUp() {
		Log.i(TAG,"wakeUp");
		 notifyAll();
	}
	
	/**
	 * When not running, the GL thread sleeps. Otherwise, activity (camera movement, animation,
	 * queued jobs or a refresh) reloads the idle countdown, and while the countdown lasts the
	 * frame draws the scene, marker and POIs, runs one queued job and requests the next frame.
	 * Drawn frames are then padded by sleep to about 16 ms.
	 */
	@Override
	public void onDrawFrame(GL10 unused) {
		
		onDrawFrame_time0 = System.currentTimeMillis();
		
		if(!running){
			goToSleep();
		}else{
		
		// Any non-NONE navigation mode counts as activity.
		int cameraMode = Navigator.navigation.getCurrentNavigationMode();
		
		boolean isViewpointAnimationRunning = navigator.isViewpointAnimationRunning();
		
		// The count is read outside gles20JobsLock. A job added after this point waits for a later
		// frame.
		int numGles20Jobs = gles20Jobs.size();
		boolean hasGles20Jobs = numGles20Jobs > 0 ? true : false;
		
		if(cameraMode != GlobeNavigation.NONE
				|| isViewpointAnimationRunning
				|| hasGles20Jobs
				|| refresh){
				renderDelay = renderDelayValue;
		}
		
		// The refresh request is consumed here whether or not the countdown was already running.
		refresh = false;
		
		// Example: activity sets renderDelay to 5, and frames then draw with values 5, 4, 3, 2 and
		// 1. After that this branch is skipped and no further render is requested until refresh or
		// a new job arrives.
		if(renderDelay > 0){
			renderDelay--;
		
		// A job can only be run in the same frame if this stays false, and render helpers likewise
		// only create missing GL objects while it is false.
		glesOperation = false;
		
		/*
		 * Render pre process
		 */
		navigator.preRender();
				
		// Blending, depth test, blend function and culling are reset every frame because
		// setAppearance toggles culling, and onSurfaceCreated set a different blend function.
		GLES20.glEnable(GL10.GL_BLEND);
		
		GLES20.glEnable(GL10.GL_DEPTH_TEST);
		GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
		
		GLES20.glEnable(GL10.GL_CULL_FACE);
		
		GLES20.glClearColor(0,0,0,1);
		
		// Clears to opaque black before drawing the scene.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		renderScene();
		
		// Clearing only depth after the scene makes the marker and POIs draw on top of it,
		// whatever their distance.
		GLES20.glClear(GL10.GL_DEPTH_BUFFER_BIT);
					
		/* Render marker */
		GLES20.glEnable(GL10.GL_BLEND);
		// The marker is drawn before the POIs, so POI quads overlap it where both cover a pixel.
		renderMarker();

		/* Render POIs */
		
		renderPOIs();
		
		// At most one job runs per frame, always the head of the queue. The whole job runs under
		// gles20JobsLock, so addGLES20Job blocks until it finishes.
		if(!glesOperation){
			
			// Process GLES 2.0 Jobs
			synchronized(gles20JobsLock){
				
				if(numGles20Jobs > 0){
					
					GLES20Job job = gles20Jobs.getFirst();
					
					try{
						// Creating only when the ID is -1 makes a repeated init request harmless.
						if(job instanceof GLES20InitTextureJob){
							GLES20InitTextureJob initTextureJob = (GLES20InitTextureJob) job;
							Texture texture = initTextureJob.getTexture();
							
							if(texture instanceof Texture2D){
								Texture2D texture2D = (Texture2D)texture;
								int mTextureID = texture2D.getmTextureID();
								if(mTextureID == -1){
									texture2D.createObject();
								}
							}	
						}else
							if(job instanceof GLES20DeleteTextureJob){
								GLES20DeleteTextureJob deleteTextureJob = (GLES20DeleteTextureJob) job;
								Texture texture = deleteTextureJob.getTexture();
								
								if(texture instanceof Texture2D){
									Texture2D texture2D = (Texture2D)texture;
									texture2D.deleteObject();
								}	
						}else
							if(job instanceof GLES20InitGeometryJob){
							GLES20InitGeometryJob initGeometryJob = (GLES20InitGeometryJob) job;
							GeometryArray geometryArray = initGeometryJob.getGeometryArray();
							
							// The interleaved buffer and, for indexed arrays, the index buffer are
							// each created only if their handle is still -1.
							int interleavedBufferObject = geometryArray.getInterleavedBufferObject();	
							if(interleavedBufferObject == -1){
								geometryArray.createInterleavedBufferObject();
							}
							
							if(geometryArray instanceof IndexedGeometryArray){
								IndexedGeometryArray indexedGeometryArray = (IndexedGeometryArray) geometryArray;
								
								int indexBufferObject = indexedGeometryArray.getIndexBufferObject();
								if(indexBufferObject == -1){
									indexedGeometryArray.createIndexBufferObject();
								}
							}
						}else
							if(job instanceof GLES20DeleteGeometryJob){
								GLES20DeleteGeometryJob deleteGeometryJob = (GLES20DeleteGeometryJob) job;
								GeometryArray geometryArray = deleteGeometryJob.getGeometryArray();
								
								if(geometryArray instanceof IndexedGeometryArray){
									IndexedGeometryArray indexedGeometryArray = (IndexedGeometryArray) geometryArray;
									indexedGeometryArray.deleteObject();
								}else{
									geometryArray.deleteObject();
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
					// Any exception from the job was already caught and printed, so the job is
					// still marked done, its waiter is notified and it is removed, which prevents
					// the waiting thread from blocking forever. done comes before callNotify so
					// the woken thread sees it as finished.
					job.done();
					job.callNotify();
					
					gles20Jobs.removeFirst();
				}
			}
				
	
			// Requesting the next frame keeps drawing going while the countdown runs, and lets
			// later queued jobs be handled one per frame.
			Navigator.impl.naviSurfaceView.requestRender();
		}
		
		}
		
		// Frame pacing: a frame that took 6 ms sleeps 10 ms, and one that took 20 ms does not
		// sleep at all.
		onDrawFrame_time1 = System.currentTimeMillis();
		
		long millisPerFrame = onDrawFrame_time1 - onDrawFrame_time0;
		
		long sleepTime = targetMillisPerFrame - millisPerFrame;
		if(sleepTime > 0){
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		}
	}
	
	/**
	 * Fixed at noon. setTimeZone adds (hour-12)/12*π to the sun angle, which is 0 here.
	 */
	private double hour = 12d;
	
	private Matrix4f light_yrot_mat = new Matrix4f();
	float[] uLightVectorData = new float[4];
	
	
	/**
	 * Turns a time-zone offset in hours into a sun angle about the y axis and moves the sun there.
	 * For example, tz = 3 gives light_lon = -((0.25 + 1) % 2 - 1)*π = -π/4, and with hour 12
	 * light_b = -π/4. The sun then moves to x = sin(-π/4)*AU ≈ -0.707 AU, z = cos(-π/4)*AU ≈ 0.707
	 * AU.
	 */
	public void setTimeZone(double timeZone){
		
		this.timeZone = timeZone;
		
		// The +1, %2, -1 steps wrap the angle into one turn for non-negative results of tz/12 + 1.
		// For example, tz = 12 gives ((1 + 1) % 2 - 1) = -1, so the angle is π.
		float light_lon = (float)-((((this.timeZone/12d) + 1) % 2 - 1) * Math.PI);
		
		float light_b = (float)-(-light_lon + (hour - 12d)/12d * Math.PI);
		
		float light_sin_b = (float) Math.sin( light_b);
		float light_cos_b = (float) Math.cos( light_b);
		
		// Only the four entries of a y-axis rotation are filled in. With vecmath's transform, x' =
		// sin(b)*z and z' = cos(b)*z for a vector along z.
		light_yrot_mat.setIdentity();
		
		light_yrot_mat.m00 = light_cos_b;
		light_yrot_mat.m20 = -light_sin_b;
		light_yrot_mat.m02 = light_sin_b;
		light_yrot_mat.m22 = light_cos_b; 
		
		Vector3f direction = new Vector3f(0,0,Navigator.astronomicalUnit);
		
		light_yrot_mat.transform(direction);
		
		sunLight.setPosition(new Point3f(direction));
	}
	
	/**
	 * Runs once per drawn frame. It takes the frame's view, optionally moves the sun from the
	 * current longitude, binds the vegetation and default programs with the current light vector,
	 * then walks the whole graph from root.
	 */
	private void renderScene(){
		 
		applyViewTransformation();
		
	    // Here the x of the WGS84 position is treated as an angle in radians. For example, x = π/4
	    // gives tz = -3, which setTimeZone turns into a sun angle of +π/4.
	    if(Navigator.isAdjustTimeZone()){
	    	double timeZone = - (Navigator.currentWGS84Position.x / Math.PI) * 12d;
	      	setTimeZone( timeZone);	
	    }
		
	    // The sun position is taken into eye space with this frame's view matrix and stored with w
	    // = 1. It is uploaded only when it differs from the vector cached in renderState.
	    Point3f sunLightPosition = new Point3f();
	    sunLight.getPosition(sunLightPosition);
	    viewMatrix.transform(sunLightPosition);
	      		
		boolean updateLightVector = false;
	    if( ! renderState.getLightVector().equals(sunLightPosition)){
	    	sunLightPosition.get(uLightVectorData);
	    	uLightVectorData[3] = 1;
	    	
	    	updateLightVector = true;
	    }
		
	    // Uniform values belong to each program, so the vegetation program needs its own light
	    // vector upload. It only gets one in frames where the cached vector changed.
	    if(Navigator.displayTrees){
		    /* VegetationShaderProgram */
			if(vegetationShaderProgram != defaultShaderProgram){
				
				// A program handle of -1 makes restoreObject rebuild the program before
				// glUseProgram.
				if(renderState.getShaderProgram() != vegetationShaderProgram){
									
					int mProgram = vegetationShaderProgram.getmProgram();
					if(mProgram == -1){
						Log.i(TAG,"renderScene mProgram == -1");
						vegetationShaderProgram.restoreObject();
						mProgram = vegetationShaderProgram.getmProgram();
						Log.i(TAG,"renderScene after restore mProgram " + mProgram);
					}
					GLES20.glUseProgram(mProgram);
					renderState.setShaderProgram(vegetationShaderProgram);
				}
				
				if(updateLightVector){
					int uLightVectorHandle = vegetationShaderProgram.getuLightVectorHandle();
					if(uLightVectorHandle != -1){
						GLES20.glUniform4fv(uLightVectorHandle, 1, uLightVectorData, 0);
					}
				}
			}
	    }
	    
		/* DefaultShaderProgram */
		if(renderState.getShaderProgram() != defaultShaderProgram){
									
			// The default program is bound last, so renderGroup starts with it active and
			// renderState records it.
			int mProgram = defaultShaderProgram.getmProgram();
			if(mProgram == -1){
				Log.i(TAG,"renderScene mProgram == -1");
				defaultShaderProgram.restoreObject();
				mProgram = defaultShaderProgram.getmProgram();
				Log.i(TAG,"renderScene after restore mProgram " + mProgram);
			}
			GLES20.glUseProgram(mProgram);
			renderState.setShaderProgram(defaultShaderProgram);
		}
		
		// The cached light vector is updated only after the default program has received it. The
		// comparison above therefore measures against the last value sent to the default program.
		if(updateLightVector){
			int uLightVectorHandle = defaultShaderProgram.getuLightVectorHandle();
			GLES20.glUniform4fv(uLightVectorHandle, 1, uLightVectorData, 0);
			
			renderState.setLightVector(sunLightPosition);
		}
		
		
		
		// The camera position is read once per frame and used by renderTree and renderTree5 to
		// pick each tree's level of detail.
		Navigator.currentJ3DTransform.get(currentJ3DPosition);
		
		renderGroup(root);
	}
	 
	/**
	 * Depth-first walk in child order. The first matching type wins: Shape3D, then Tree, then
	 * Tree5, then Group, which is recursed into. Children of any other type are ignored.
	 */
	private void renderGroup(Group sg){
		
		int numNodes = sg.numChildren();
		
		Node child;
		
		for(int i=0;i<numNodes;i++){	
			try{
				
				child = sg.getChild(i);
				
				// If the child list shrinks during the walk, getChild throws
				// IndexOutOfBoundsException. The empty catch below swallows it and the loop goes
				// on with the next index.
				if(child instanceof Shape3D){
			    	Shape3D shape3D = (Shape3D)child;
			    	renderShape3D(shape3D);
			    }
				else if(child instanceof Tree){
					Tree tree = (Tree)child;
					renderTree(tree);
				}else if(child instanceof Tree5){
					Tree5 tree = (Tree5)child;
					renderTree5(tree);
				}
				else if(child instanceof Group){
			    	renderGroup((Group)child);
			    }
				
			}catch(IndexOutOfBoundsException e){
				
			}
	    }
	}
	
	/**
	 * Picks one of the tree's prebuilt geometries by distance divided by tree size, then draws it
	 * with the tree's transform and appearance.
	 */
	private void renderTree(Tree tree){
		Transform3D treeLocalToVworld = tree.getLocalToVworld();
		
		Point3d treePosition = tree.getPosition();
		double distanceX = treePosition.x - currentJ3DPosition.x;
		double distanceY = treePosition.y - currentJ3DPosition.y;
		double distanceZ = treePosition.z - currentJ3DPosition.z;
		
		float distance = (float) Math.sqrt( (distanceX * distanceX) + (distanceY * distanceY) + (distanceZ * distanceZ) );
		float distantScaled = distance / tree.getSize();
		
		Appearance appearance = tree.getTreeAppearance();
		
		float[] lodRanges = tree.getLodRanges();
		TriangleArray[] geometries = tree.getStaticGeometries();
		int lodNo = 0;
		
		// The first range larger than the scaled distance gives the level. For example, size 10
		// and distance 250 give 25, and with ranges [10, 30, 100] the loop stops at level 1.
		while(lodNo < lodRanges.length){
			
			if(distantScaled < lodRanges[lodNo]){
				break;
			}
			lodNo++;
		}
		
		// beyond the last LOD range the tree is not drawn
		if(lodNo >= lodRanges.length){
			return;
		}
		
		TriangleArray triangleArray = geometries[lodNo];
		
		// The appearance is resent only when it differs from the cached one. Consecutive trees
		// that share an appearance therefore cost one setAppearance.
		if(renderState.getAppearance() != appearance){
			setAppearance(appearance);
			renderState.setAppearance(appearance);
		}
		
		ShaderProgram shaderProgram = appearance.getShaderProgram();
		
		// The tree's own transform object is referenced, not copied, and its content is read into
		// modelMatrix.
		localToVworld = treeLocalToVworld;
		localToVworld.get(modelMatrix);
		
		this.modelViewMatrix.mul(viewMatrix, modelMatrix);
		modelViewMatrix.get(modelViewMatrixData);
		
		
		modelViewProjectionMatrix.mul(projectionMatrix, modelViewMatrix);
		modelViewProjectionMatrix.get(modelViewProjectionMatrixData);
		  
		int uMVPMatrixHandle = shaderProgram.getMuMVPMatrixHandle();				
		
		
		if(uMVPMatrixHandle != -1){
			GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, modelViewProjectionMatrixData, 0);
		}
		
		// The model-view matrix serves as the normal matrix here.
		int uNormalMatrixHandle = shaderProgram.getMuNormalMatrixHandle();				
		if(uNormalMatrixHandle != -1){
			
			GLES20.glUniformMatrix4fv(uNormalMatrixHandle, 1, false, modelViewMatrixData, 0);
		}
		
		renderTriangleArray(triangleArray);
		
	}
	
	/**
	 * Works like renderTree, but the level ranges, geometries and appearance are static members of
	 * Tree5 shared by every Tree5.
	 */
	private void renderTree5(Tree5 tree){
		Transform3D treeLocalToVworld = tree.getLocalToVworld();
		
		Point3d treePosition = tree.getPosition();
		double distanceX = treePosition.x - currentJ3DPosition.x;
		double distanceY = treePosition.y - currentJ3DPosition.y;
		double distanceZ = treePosition.z - currentJ3DPosition.z;
		
		float distance = (float) Math.sqrt( (distanceX * distanceX) + (distanceY * distanceY) + (distanceZ * distanceZ) );
		// The distance is scaled by Tree5.height / size. For example, height 20, size 10 and
		// distance 100 give 200, which is then compared with Tree5.lodRanges.
		float distantScaled = distance * Tree5.height / tree.getSize();
		
		float[] lodRanges = Tree5.lodRanges;
		TriangleArray[] geometries = Tree5.staticGeometries;
		int lodNo = 0;
		
		while(lodNo < lodRanges.length){
			
			if(distantScaled < lodRanges[lodNo]){
				break;
			}
			lodNo++;
		}
		
		// beyond the last LOD range the tree is not drawn
		if(lodNo >= lodRanges.length){
			return;
		}
		
		TriangleArray triangleArray = geometries[lodNo];
		
		Appearance appearance = Tree5.treeAppearance;
		
		if(renderState.getAppearance() != appearance){
			setAppearance(appearance);
			renderState.setAppearance(appearance);
		}
		

		ShaderProgram shaderProgram = appearance.getShaderProgram();
		
		localToVworld = treeLocalToVworld;
		localToVworld.get(modelMatrix);
		
		this.modelViewMatrix.mul(viewMatrix, modelMatrix);
		this.modelViewMatrix.get(modelViewMatrixData);
		
		
		modelViewProjectionMatrix.mul(projectionMatrix, modelViewMatrix);
		modelViewProjectionMatrix.get(modelViewProjectionMatrixData);
		  
		int uMVPMatrixHandle = shaderProgram.getMuMVPMatrixHandle();				
		
		
		if(uMVPMatrixHandle != -1){
			GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, modelViewProjectionMatrixData, 0);
		}
		
		int uNormalMatrixHandle = shaderProgram.getMuNormalMatrixHandle();				
		if(uNormalMatrixHandle != -1){
			GLES20.glUniformMatrix4fv(uNormalMatrixHandle, 1, false, modelViewMatrixData, 0);
		}
		
		renderTriangleArray(triangleArray);
		
	}
	
	/**
	 * Draws the marker quad with the POI program and the marker's own world transform. It bypasses
	 * setAppearance, so cull mode and the textured flag stay as the last appearance left them.
	 */
	private void renderMarker(){
		
		try{
			
			POIShaderProgram shaderProgram = (POIShaderProgram)markerAppearance.getShaderProgram();
			
			if(renderState.getShaderProgram() != shaderProgram){
				
				int mProgram = shaderProgram.getmProgram();
				// Unlike setAppearance, no restore is tried here: a missing program just skips the
				// marker for this frame.
				if(mProgram == -1){
					return;
				}

				GLES20.glUseProgram(mProgram);
				
				renderState.setShaderProgram(shaderProgram);
			}
			
			localToVworld = markerShape3D.getLocalToVworld();
			
			localToVworld.get(modelMatrix);
			
			this.modelViewMatrix.mul(viewMatrix, modelMatrix);
			modelViewMatrix.get(modelViewMatrixData);
			
			
			modelViewProjectionMatrix.mul(projectionMatrix, modelViewMatrix);
			modelViewProjectionMatrix.get(modelViewProjectionMatrixData);
			  
			int uMVPMatrixHandle = shaderProgram.getMuMVPMatrixHandle();				
			
			GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, modelViewProjectionMatrixData, 0);
			
			// Clearing the cached material makes the next setAppearance resend its material
			// uniforms.
			renderState.setMaterial(null);
			
			// The marker is drawn only if its texture has a GL ID. renderState records the texture
			// and appearance so later calls see them as current.
			int mTextureID = markerTexture.getmTextureID();
			if(mTextureID != -1){
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
				renderState.setTexture(markerTexture);
				renderState.setAppearance(markerAppearance);
				renderTriangleArray(markerGeometry);
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns the POI whose on-screen quad contains the touch point. When several match, the one
	 * latest in pois wins. It returns null if there are no POIs or none contains the point.
	 */
	public POI findPOIOnScreen(MotionEvent event){
		POI poi = null;
	       
		try{
			
			// The navigator's viewport uses a bottom-left origin, while touch coordinates use a
			// top-left origin. The top edge is therefore displayHeight - bottom - height.
			float viewport_top = navigator.getDisplayHeight() - navigator.getViewportBottom() - navigator.getViewportHeight();
			float viewport_left = navigator.getViewportLeft();
	        
			float x = event.getX();
	        float y = event.getY();	                                
	        
	        x = x - viewport_left;
	        y = y - viewport_top;
	        
			if( pois == null || pois.length == 0){
				poi = null;
			}else{
				
				// POIs are projected with projection*view only, no model matrix, because their
				// stored positions are already in world coordinates.
				modelViewProjectionMatrix.mul(projectionMatrix, viewMatrix);
				
				
				// The hit box is the default POI size in density-scaled pixels.
				int poiWidth = (int)(POI.DEFAULT_WIDTH * Navigator.getDensity());
				int poiHeight = (int)(POI.DEFAULT_HEIGHT * Navigator.getDensity());
				float poiWidthHalf = 0.5f * poiWidth;
				float poiHeightHalf = 0.5f * poiHeight;
				
				int numPOIs = pois.length;
				for(int i=0;i<numPOIs;i++){
										
					POI currentPOI = pois[i];
					
					Vector4d poiCartPosition = currentPOI.getCartPosition();
					
					// Clip coordinates are computed row by row, then divided by w to get
					// normalized device coordinates.
					double clipW = modelViewProjectionMatrix.m30 * poiCartPosition.x + modelViewProjectionMatrix.m31 * poiCartPosition.y + modelViewProjectionMatrix.m32 * poiCartPosition.z + modelViewProjectionMatrix.m33 * poiCartPosition.w;
					
					double clipZ = (modelViewProjectionMatrix.m20 * poiCartPosition.x + modelViewProjectionMatrix.m21 * poiCartPosition.y + modelViewProjectionMatrix.m22 * poiCartPosition.z + modelViewProjectionMatrix.m23 * poiCartPosition.w) / clipW;
					
					// Only POIs with normalized depth below 1, that is nearer than the far plane,
					// are tested.
					if(clipZ < 1){
					
						double clipX = (modelViewProjectionMatrix.m00 * poiCartPosition.x + modelViewProjectionMatrix.m01 * poiCartPosition.y + modelViewProjectionMatrix.m02 * poiCartPosition.z + modelViewProjectionMatrix.m03 * poiCartPosition.w) / clipW;
						
						
						double clipY = (modelViewProjectionMatrix.m10 * poiCartPosition.x + modelViewProjectionMatrix.m11 * poiCartPosition.y + modelViewProjectionMatrix.m12 * poiCartPosition.z + modelViewProjectionMatrix.m13 * poiCartPosition.w) / clipW;
																	
						float poiScreenPosition_x = (float) (viewportWidth * (clipX / 2 + 0.5d));
						// The y axis is flipped to match the top-left touch origin. For example,
						// clipX = 0 and clipY = 0 map to the viewport centre (width/2, height/2).
						float poiScreenPosition_y = (float) (viewportHeight * ( - clipY / 2 + 0.5d) );
						float poiScreenPosition_z = (float)-clipZ;
					
						// The box is centred horizontally on the anchor and extends one full POI
						// height upward from it. For example, with a 100x60 box, x must lie within
						// ±50 of the anchor and y between anchor-60 and anchor.
						if(poiScreenPosition_x - poiWidthHalf < x && poiScreenPosition_x + poiWidthHalf > x && poiScreenPosition_y - (2 * poiHeightHalf) < y && poiScreenPosition_y > y   ){
							
							poi = currentPOI;
						}
					}
				}
			}
	        
	    }catch(Exception e){
	           e.printStackTrace();
	    }
	    
	    return poi;
		
	}
	
	/**
	 * Takes a newly posted array under the lock and clears poisOffline and the update flag. It
	 * then draws each POI in screen space with its own matrix.
	 */
	private void renderPOIs(){
		
		try{
			
			// The swap happens only when a new array was posted, so one array is reused frame
			// after frame until the next updatePOIsOffline call.
			synchronized (poisOfflineLock) {
				if(renderPoisOfflineUpdated){
					pois = this.poisOffline;
					poisOffline = null;
					renderPoisOfflineUpdated = false;
				}
			}
			
			
			if( pois == null || pois.length == 0 ){
				return;
			}else{
				POIShaderProgram shaderProgram = POI.getShaderProgram();
				
				if(renderState.getShaderProgram() != shaderProgram){
					
					int mProgram = shaderProgram.getmProgram();
					if(mProgram == -1){
						return;
					}

					GLES20.glUseProgram(mProgram);
					
					renderState.setShaderProgram(shaderProgram);
				}
				
				int uMVPMatrixHandle = shaderProgram.getMuMVPMatrixHandle();
				
				// Projection*view is computed once per frame here and reused to project every POI
				// anchor.
				modelViewProjectionMatrix.mul(projectionMatrix, viewMatrix);
				
				// An orthographic pixel-to-NDC scale. For a 1000-pixel-wide viewport, m00 = 0.002,
				// so pixel x 750 maps to 0.002*750 - 1 = 0.5.
				float projectionMatrix2d_m00 = 2f / viewportWidth;
				float projectionMatrix2d_m11 = 2f / viewportHeight;
				
				int numPOIs = pois.length;
				for(int i=0;i<numPOIs;i++){
										
					POI currentPOI = pois[i];
					
					Vector4d poiCartPosition = currentPOI.getCartPosition();
					
					double clipW = modelViewProjectionMatrix.m30 * poiCartPosition.x + modelViewProjectionMatrix.m31 * poiCartPosition.y + modelViewProjectionMatrix.m32 * poiCartPosition.z + modelViewProjectionMatrix.m33 * poiCartPosition.w;
					
					double clipZ = (modelViewProjectionMatrix.m20 * poiCartPosition.x + modelViewProjectionMatrix.m21 * poiCartPosition.y + modelViewProjectionMatrix.m22 * poiCartPosition.z + modelViewProjectionMatrix.m23 * poiCartPosition.w) / clipW;
					
					if(clipZ < 1){
					
						double clipX = (modelViewProjectionMatrix.m00 * poiCartPosition.x + modelViewProjectionMatrix.m01 * poiCartPosition.y + modelViewProjectionMatrix.m02 * poiCartPosition.z + modelViewProjectionMatrix.m03 * poiCartPosition.w) / clipW;
						
						
						double clipY = (modelViewProjectionMatrix.m10 * poiCartPosition.x + modelViewProjectionMatrix.m11 * poiCartPosition.y + modelViewProjectionMatrix.m12 * poiCartPosition.z + modelViewProjectionMatrix.m13 * poiCartPosition.w) / clipW;
																	
						float poiScreenPosition_x = (float) (viewportWidth * (clipX / 2 + 0.5d));
						// Unlike findPOIOnScreen, y is not flipped, because GL's bottom-left
						// origin is kept here.
						float poiScreenPosition_y = (float) (viewportHeight * ( clipY / 2 + 0.5d) );
						float poiScreenPosition_z = (float)-clipZ;
						 
						// The POI's geometry is drawn in pixel units and translated to its
						// projected screen position. The matrix is filled column by column, with
						// the translation in elements 12 to 14.
						modelViewProjectionMatrixData[0] = projectionMatrix2d_m00;
			    		modelViewProjectionMatrixData[1] = 0;
			    		modelViewProjectionMatrixData[2] = 0;
			    		modelViewProjectionMatrixData[3] = 0;
			    		
			    		modelViewProjectionMatrixData[4] = 0;
			    		modelViewProjectionMatrixData[5] = projectionMatrix2d_m11;
			    		modelViewProjectionMatrixData[6] = 0;
			    		modelViewProjectionMatrixData[7] = 0;
			    		
			    		modelViewProjectionMatrixData[8] = 0;
			    		modelViewProjectionMatrixData[9] = 0;
			    		modelViewProjectionMatrixData[10] = -2;
			    		modelViewProjectionMatrixData[11] = 0;
			    		
			    		modelViewProjectionMatrixData[12] = (projectionMatrix2d_m00 * poiScreenPosition_x) - 1;
			    		modelViewProjectionMatrixData[13] = (projectionMatrix2d_m11 * poiScreenPosition_y) - 1;
			    		// With poiScreenPosition_z = -clipZ, this depth term becomes 2*clipZ - 1.
			    		modelViewProjectionMatrixData[14] = (-2 * poiScreenPosition_z) - 1;
			    		modelViewProjectionMatrixData[15] = 1;
							
						GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, modelViewProjectionMatrixData, 0);
						
						Texture2D texture = currentPOI.getTexture();
						
						// Textures are bound only when they change between consecutive POIs, so
						// POIs that share a texture skip the bind.
						if(renderState.getTexture() != texture){
							
							int mTextureID = texture.getmTextureID();
							if(mTextureID != -1){
								GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
								GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
							}
							
							renderState.setTexture(texture);
						}
						
						
						Geometry geometry = currentPOI.getGeometry();
												
						renderTriangleArray((TriangleArray)geometry);
						
					}
				}
				
				// Clearing the cached appearance and material makes the next setAppearance resend
				// everything after the POI pass.
				renderState.setAppearance(null);
				renderState.setMaterial(null);
			}
		    
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends an appearance to GL in four steps, each skipped when renderState already holds the
	 * same value: program (restored first if its handle is -1), material colours (not for POI
	 * programs), texture with the shader's textured flag, and cull mode.
	 */
	private void setAppearance(Appearance appearance){

		ShaderProgram shaderProgram = appearance.getShaderProgram();
		
		if(renderState.getShaderProgram() != shaderProgram){
			
			int mProgram = shaderProgram.getmProgram();
			if(mProgram == -1){
				Log.i(TAG,"setAppearance mProgram == -1");
				shaderProgram.restoreObject();
				mProgram = shaderProgram.getmProgram();
				Log.i(TAG,"setAppearance after restore mProgram " + mProgram);
			}
			GLES20.glUseProgram(mProgram);
			
			renderState.setShaderProgram(shaderProgram);
		}
		
		// POI programs get no material uniforms. For any other program, the appearance's diffuse
		// and emissive colours are uploaded when the material object changes.
		if( !( shaderProgram instanceof POIShaderProgram) ){
			Material material = appearance.getMaterial();
						
			if(renderState.getMaterial() != material){
				
				float[] materialDiffuseColor = material.getDiffuseColorData();
				int uMaterialDiffuseColorHandle = shaderProgram.getMuMaterialDiffuseColorHandle();
				if(uMaterialDiffuseColorHandle != -1){
					GLES20.glUniform4fv(uMaterialDiffuseColorHandle, 1, materialDiffuseColor, 0);
				}
				
				
				float[] materialEmissiveColor = material.getEmissiveColorData();
				int uMaterialEmissiveColorHandle = shaderProgram.getMuMaterialEmissiveColorHandle();
				if(uMaterialEmissiveColorHandle != -1){
					GLES20.glUniform4fv(uMaterialEmissiveColorHandle, 1, materialEmissiveColor, 0);
				}
				
				
				renderState.setMaterial(material);
			}
		}
		
		
		// The textured uniform is set to 1 when a texture ID is bound and to 0 when the texture is
		// missing or null, so the shader knows whether to sample.
		Texture texture = appearance.getTexture();
		if(renderState.getTexture() != texture){
		
			if(texture != null){
				
				
				if(texture instanceof Texture2D){
					Texture2D texture2D = (Texture2D)texture;
					int mTextureID = texture2D.getmTextureID();
					// A texture without an ID is created here on demand, but only when
					// glesOperation is false.
					if(mTextureID == -1){
						Log.i(TAG,"mTextureID " + mTextureID);
						if(!glesOperation){
							mTextureID = texture2D.createObject();
						}
					}
					if(mTextureID != -1){
						GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
						GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureID);
						
						int uTexturedHandle = shaderProgram.getMuTexturedHandle();
						if(uTexturedHandle != -1){
							GLES20.glUniform1f(uTexturedHandle, 1);
						}
						
						
					}else{
						Log.e(TAG,"could not load texture " + texture);
						
						int uTexturedHandle = shaderProgram.getMuTexturedHandle();
						if(uTexturedHandle != -1){
							GLES20.glUniform1f(uTexturedHandle, 0);
						}
					}
				}
				
			}else{
				
				// A null texture unbinds unit 0's 2D target.
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				
				
				int uTexturedHandle = shaderProgram.getMuTexturedHandle();
				if(uTexturedHandle != -1){
					GLES20.glUniform1f(uTexturedHandle, 0);
				}
				
			}
			
			renderState.setTexture(texture);
		}
		
		// An appearance without PolygonAttributes uses the default cull face. Only CULL_BACK
		// enables culling, and any other value disables it.
		int cull_face = PolygonAttributes.DEFAULT_CULL_FACE;
		PolygonAttributes polygonAttributes = appearance.getPolygonAttributes();
		if(polygonAttributes != null){
			cull_face = polygonAttributes.getCullFace();
		}
		if (renderState.getCullFace() != cull_face) {
			if (cull_face == PolygonAttributes.CULL_BACK) {
				GLES20.glEnable(GL10.GL_CULL_FACE);
			} else {
				GLES20.glDisable(GL10.GL_CULL_FACE);
			}
			renderState.setCullFace(cull_face);
		}
	}
	
	/**
	 * Binds the shape's appearance if it changed, uploads model-view, MVP and normal matrices,
	 * then draws by geometry type. TriangleArray is checked first, then LineArray, then
	 * IndexedTriangleArray, and other types are not drawn.
	 */
	private void renderShape3D(Shape3D shape3D){
		Appearance appearance = shape3D.getAppearance();
		
		if(renderState.getAppearance() != appearance){
			setAppearance(appearance);
			renderState.setAppearance(appearance);
		}
		
		ShaderProgram shaderProgram = appearance.getShaderProgram();
		
		localToVworld = shape3D.getLocalToVworld();
		
		localToVworld.get(modelMatrix); 
				
		this.modelViewMatrix.mul(viewMatrix, modelMatrix);
		modelViewMatrix.get(modelViewMatrixData);
		
		
		modelViewProjectionMatrix.mul(projectionMatrix, modelViewMatrix);
		modelViewProjectionMatrix.get(modelViewProjectionMatrixData);
		
				  
		int uMVPMatrixHandle = shaderProgram.getMuMVPMatrixHandle();				
		
		// Phong programs also receive the model-view matrix through their own handle, which is
		// used without a -1 check.
		if(shaderProgram instanceof PhongShaderProgram){
			int mVMatrixHandle = ((PhongShaderProgram)shaderProgram).getMVMatrixHandle();
			GLES20.glUniformMatrix4fv(mVMatrixHandle, 1, false, modelViewMatrixData, 0);
		}
		
		if(uMVPMatrixHandle != -1){
			GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, modelViewProjectionMatrixData, 0);
		}
		
		int uNormalMatrixHandle = shaderProgram.getMuNormalMatrixHandle();				
		if(uNormalMatrixHandle != -1){
			
			GLES20.glUniformMatrix4fv(uNormalMatrixHandle, 1, false, modelViewMatrixData, 0);
		}
		
		Geometry geometry = shape3D.getGeometry();
		

		
		if(geometry instanceof TriangleArray){
			TriangleArray triangleArray = (TriangleArray)geometry;
			renderTriangleArray(triangleArray);
		}else
		if(geometry instanceof LineArray){
			LineArray lineArray = (LineArray)geometry;
			renderLineArray(lineArray);
		}else
		if(geometry instanceof IndexedTriangleArray){
			IndexedTriangleArray indexedTriangleArray = (IndexedTriangleArray)geometry;
			renderIndexedTriangleArray(indexedTriangleArray);
		}
	
		
	}
	
	/**
	 * When this array is already the cached geometry, the attribute setup is skipped and it is
	 * drawn directly with the pointers set earlier. Otherwise the pointers are set up and the
	 * cache updated. If no buffer object exists or can be created, nothing is drawn and the cache
	 * is left unchanged.
	 */
	private void renderTriangleArray(TriangleArray triangleArray){
		
		if(renderState.getGeometry() != triangleArray){
			ShaderProgram shaderProgram = renderState.getShaderProgram();
			
			int interleavedBufferObject = triangleArray.getInterleavedBufferObject();
			if(interleavedBufferObject == -1){
				Log.i(TAG,"interleavedBufferObject " + interleavedBufferObject);
				if(!glesOperation){
					interleavedBufferObject = triangleArray.createInterleavedBufferObject();
				}	
			}
			
			if(interleavedBufferObject != -1){
				
				// The interleaved layout is position, then normals if flagged, then 2D texture
				// coordinates if flagged. For example, a stride of 8 floats is 32 bytes, with
				// position at 0, normal at 12 and texture coordinates at 24. Without normals, the
				// texture coordinates start at 12.
				int interleavedStride = triangleArray.getInterleavedStride();
			    int interleavedStrideInBytes = interleavedStride * FLOAT_SIZE_BYTES;
				int vertexFormat = triangleArray.getVertexFormat();
				   
				int vertexOffset = 0;
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, interleavedBufferObject);
				GLES20.glEnableVertexAttribArray(shaderProgram.getMaPositionHandle());
				GLES20.glVertexAttribPointer(shaderProgram.getMaPositionHandle(), 3, GLES20.GL_FLOAT, false, interleavedStrideInBytes, vertexOffset);
				vertexOffset += 3 * FLOAT_SIZE_BYTES;
												
				// vertex format bit 2: normals
				if((vertexFormat & GeometryArray.NORMALS) != 0){
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, interleavedBufferObject);
					
					GLES20.glEnableVertexAttribArray(shaderProgram.getMaNormalHandle());
					GLES20.glVertexAttribPointer(shaderProgram.getMaNormalHandle(), 3, GLES20.GL_FLOAT, false, interleavedStrideInBytes, vertexOffset);
					vertexOffset += 3 * FLOAT_SIZE_BYTES;
				}else{
					// A missing attribute is disabled so the shader does not read a stale pointer
					// left by the previous geometry.
					if(shaderProgram.getMaNormalHandle() != -1){
						GLES20.glDisableVertexAttribArray(shaderProgram.getMaNormalHandle());
					}
				}
				// vertex format bit 4: 2D texture coordinates
				if((vertexFormat & GeometryArray.TEXTURE_COORDINATE_2) != 0){
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, interleavedBufferObject);
					GLES20.glEnableVertexAttribArray(shaderProgram.getMaTextureCoordHandle());
					GLES20.glVertexAttribPointer(shaderProgram.getMaTextureCoordHandle(), 2, GLES20.GL_FLOAT, false, interleavedStrideInBytes, vertexOffset);
				}else{
					if(shaderProgram.getMaTextureCoordHandle() != -1){
						GLES20.glDisableVertexAttribArray(shaderProgram.getMaTextureCoordHandle());
					}
					
				}

				// Unbinding the array buffer is harmless, because each attribute pointer keeps the
				// buffer that was bound when it was set.
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				
				renderState.setGeometry(triangleArray);
				
				int numVertices = triangleArray.getVertexCount();
				GLES20.glDrawArrays(GL10.GL_TRIANGLES, 0, numVertices);
			}
			
		}else{
			int numVertices = triangleArray.getVertexCount();
			GLES20.glDrawArrays(GL10.GL_TRIANGLES, 0, numVertices);
		}	
	}
	
	/**
	 * Uses the same interleaved layout and geometry caching as renderTriangleArray, but draws
	 * GL_LINES. A missing buffer object skips the draw.
	 */
	private void renderLineArray(LineArray lineArray){
		
		boolean doRenderLineArray = false;
		
		if(renderState.getGeometry() != lineArray){
			ShaderProgram shaderProgram = renderState.getShaderProgram();
			
			int interleavedBufferObject = lineArray.getInterleavedBufferObject();
			if(interleavedBufferObject == -1){
				Log.i(TAG,"interleavedBufferObject " + interleavedBufferObject);
				if(!glesOperation){
					interleavedBufferObject = lineArray.createInterleavedBufferObject();
				}	
			}
			
			if(interleavedBufferObject != -1){
				
				int interleavedStride = lineArray.getInterleavedStride();
			    int interleavedStrideInBytes = interleavedStride * FLOAT_SIZE_BYTES;
				int vertexFormat = lineArray.getVertexFormat();
				   
				int vertexOffset = 0;
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, interleavedBufferObject);
				GLES20.glEnableVertexAttribArray(shaderProgram.getMaPositionHandle());
				GLES20.glVertexAttribPointer(shaderProgram.getMaPositionHandle(), 3, GLES20.GL_FLOAT, false, interleavedStrideInBytes, vertexOffset);
				vertexOffset += 3 * FLOAT_SIZE_BYTES;
												
				// vertex format bit 2: normals
				if((vertexFormat & GeometryArray.NORMALS) != 0){
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, interleavedBufferObject);
					// The normal pointer is set only if the program has a normal attribute, but
					// the offset still advances so the texture coordinates are found at the right
					// place.
					int mANormalHandle = shaderProgram.getMaNormalHandle();
					if(mANormalHandle != -1){
						GLES20.glEnableVertexAttribArray(mANormalHandle);
						GLES20.glVertexAttribPointer(mANormalHandle, 3, GLES20.GL_FLOAT, false, interleavedStrideInBytes, vertexOffset);
					}
					
					vertexOffset += 3 * FLOAT_SIZE_BYTES;
				}
				// vertex format bit 4: 2D texture coordinates
				if((vertexFormat & GeometryArray.TEXTURE_COORDINATE_2) != 0){
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, interleavedBufferObject);
					GLES20.glEnableVertexAttribArray(shaderProgram.getMaTextureCoordHandle());
					GLES20.glVertexAttribPointer(shaderProgram.getMaTextureCoordHandle(), 2, GLES20.GL_FLOAT, false, interleavedStrideInBytes, vertexOffset);
				}

				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				
				renderState.setGeometry(lineArray);
				
				doRenderLineArray = true;
			}
			
		}else{
			doRenderLineArray = true;
		}	
		
		if(doRenderLineArray){
			
			
			int numVertices = lineArray.getVertexCount();
			// The line width is 6 pixels times the screen density, for example 12 at density 2.
			GLES20.glLineWidth(6f * Navigator.getDensity());
			GLES20.glDrawArrays(GL10.GL_LINES, 0, numVertices);
		}
	}
	
	/**
	 * Assumes a fixed layout of position at byte 0, normal at 12 and texture coordinates at 24,
	 * and draws only when both the interleaved buffer and the index buffer exist.
	 */
	private void renderIndexedTriangleArray(IndexedTriangleArray indexedTriangleArray){
		
		boolean doRenderIndexedTriangleArray = false;
		
		if(renderState.getGeometry() != indexedTriangleArray){
			ShaderProgram shaderProgram = renderState.getShaderProgram();
			
			int interleavedBufferObject = indexedTriangleArray.getInterleavedBufferObject();
			if(interleavedBufferObject == -1){
				Log.i(TAG,"interleavedBufferObject " + interleavedBufferObject);
				if(!glesOperation){
					interleavedBufferObject = indexedTriangleArray.createInterleavedBufferObject();	
				}
			}
			
			// The index buffer object is created alongside the vertex buffer, but the draw below
			// reads its indices from the ShortBuffer.
			int indexBufferObject = indexedTriangleArray.getIndexBufferObject();
			if(indexBufferObject == -1){
				Log.i(TAG,"indexBufferObject " + indexBufferObject);
				if(!glesOperation){
					indexBufferObject = indexedTriangleArray.createIndexBufferObject();	
				}
			}
				
			if(interleavedBufferObject != -1 && indexBufferObject != -1){
				
				int interleavedStride = indexedTriangleArray.getInterleavedStride();
				
				int interleavedStrideInBytes = interleavedStride * FLOAT_SIZE_BYTES;
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, interleavedBufferObject);
				GLES20.glEnableVertexAttribArray(shaderProgram.getMaPositionHandle());
				GLES20.glVertexAttribPointer(shaderProgram.getMaPositionHandle(), 3, GLES20.GL_FLOAT, false, interleavedStrideInBytes, 0);
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, interleavedBufferObject);
				GLES20.glEnableVertexAttribArray(shaderProgram.getMaNormalHandle());
				GLES20.glVertexAttribPointer(shaderProgram.getMaNormalHandle(), 3, GLES20.GL_FLOAT, false, interleavedStrideInBytes, 12);
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, interleavedBufferObject);
				GLES20.glEnableVertexAttribArray(shaderProgram.getMaTextureCoordHandle());
				GLES20.glVertexAttribPointer(shaderProgram.getMaTextureCoordHandle(), 2, GLES20.GL_FLOAT, false, interleavedStrideInBytes, 24);
				
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
				
				renderState.setGeometry(indexedTriangleArray);
				
				doRenderIndexedTriangleArray = true;
			}
			
		}else{
			doRenderIndexedTriangleArray = true;
		}
			
		if(doRenderIndexedTriangleArray){		
			ShortBuffer indexBuffer = indexedTriangleArray.getIndexShortBuffer();
			int indexBufferObject = indexedTriangleArray.getIndexBufferObject();
		
			int numVertices = indexedTriangleArray.getVertexCount();
			int numIndices = indexedTriangleArray.getIndexCount();
			
			// Indices are unsigned 16-bit values, so one array can address at most 65536 vertices.
			GLES20.glDrawElements(GL10.GL_TRIANGLES, numIndices, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		}
	}
	
	
	
	/**
	 * Called once from onSurfaceCreated, after initLights. It builds the vegetation and default
	 * programs and uploads their fixed lighting uniforms (diffuse 0.5, ambient 0.4, sun
	 * brightness, ambient colour with alpha 1). These are set only here, so later changes to the
	 * lights do not reach the shaders.
	 */
	private void initShaderPrograms(){
		
		float diffuse_light = 0.5f;
		float ambient_light = 0.4f;
		
		// The static deleteShaderProgram of the Phong and Gouraud appearances is called before any
		// new appearance is created.
		PhongShaderAppearance.deleteShaderProgram();
		GouraudShaderAppearance.deleteShaderProgram();
		
		/* Vegetation Shader Program */
		if(vegetationRenderMode == RENDERMODE_PHONG){
			Appearance appearance = new PhongShaderAppearance(navigator);
			vegetationShaderProgram = appearance.getShaderProgram();
		}else if(vegetationRenderMode == RENDERMODE_GROURAUD){
			Appearance appearance = new GouraudShaderAppearance(navigator);
			vegetationShaderProgram = appearance.getShaderProgram();
		}else if(vegetationRenderMode == RENDERMODE_POI){
			Appearance appearance = new POIShaderAppearance(navigator);
			vegetationShaderProgram = appearance.getShaderProgram();
		}
		
		// The vegetation program must be active for the glUniform calls below to land in it.
		int mProgram = vegetationShaderProgram.getmProgram();
		GLES20.glUseProgram(mProgram);
		
		int uDiffuse_lightHandle = vegetationShaderProgram.getMuDiffuse_lightHandle();
		if(uDiffuse_lightHandle != -1){
			GLES20.glUniform1f(uDiffuse_lightHandle, diffuse_light);
		}
		
		int uAmbient_lightHandle = vegetationShaderProgram.getMuAmbient_lightHandle();
		if(uAmbient_lightHandle != -1){
			GLES20.glUniform1f(uAmbient_lightHandle, ambient_light);
		}
		
		float sunLight_brightness = sunLight.getBrightness();
		int vuLight_brightnessHandle = vegetationShaderProgram.getMuLight_brightnessHandle();
		if(vuLight_brightnessHandle != -1){
			GLES20.glUniform1f(vuLight_brightnessHandle, sunLight_brightness);
		}
		
		// The ambient colour is copied into a float[4] with alpha fixed to 1 for glUniform4fv.
		Color3f pointLightColor = new Color3f();
		atmosphericAmbientLight.getColor(pointLightColor);
		float[] uAbient_light_colorData = new float[4];
    	pointLightColor.get(uAbient_light_colorData);
    	uAbient_light_colorData[3] = 1;
		int vuAbient_light_colorHandle = vegetationShaderProgram.getMuAmbient_light_colorHandle();
		if(vuAbient_light_colorHandle != -1){
			GLES20.glUniform4fv(vuAbient_light_colorHandle, 1, uAbient_light_colorData, 0);
		}
		
		
		/* Default Shader Program */
		Appearance phongShaderAppearance = new PhongShaderAppearance(navigator);
		Appearance gouraudShaderAppearance = new GouraudShaderAppearance(navigator);
		Appearance poiShaderAppearance = new POIShaderAppearance(navigator);
		
		// All three appearances are built, but only the one matching renderMode supplies
		// defaultShaderProgram.
		if(renderMode == RENDERMODE_PHONG){
			defaultShaderProgram = phongShaderAppearance.getShaderProgram();
		}else if(renderMode == RENDERMODE_GROURAUD){
			defaultShaderProgram = gouraudShaderAppearance.getShaderProgram();
		}else if(renderMode == RENDERMODE_POI){
			defaultShaderProgram = poiShaderAppearance.getShaderProgram();
		}
		
		
			// The default program is left active and recorded in renderState, so renderScene sees
			// it as bound. Its diffuse and ambient uniforms are uploaded only when the cached
			// values differ.
			GLES20.glUseProgram(defaultShaderProgram.getmProgram());
			renderState.setShaderProgram(defaultShaderProgram);
			
			if(renderState.getDiffuseLight() != diffuse_light){
				uDiffuse_lightHandle = defaultShaderProgram.getMuDiffuse_lightHandle();
				if(uDiffuse_lightHandle != -1){
					GLES20.glUniform1f(uDiffuse_lightHandle, diffuse_light);
				}
				
				renderState.setDiffuseLight(diffuse_light);
			}
			if(renderState.getAmbientLight() != ambient_light){
				uAmbient_lightHandle = defaultShaderProgram.getMuAmbient_lightHandle();
				if(uAmbient_lightHandle != -1){
					GLES20.glUniform1f(uAmbient_lightHandle, ambient_light);
				}
				
				renderState.setAmbientLight(ambient_light);
			}
			
			sunLight_brightness = sunLight.getBrightness();
			int uLight_brightnessHandle = defaultShaderProgram.getMuLight_brightnessHandle();
			if(uLight_brightnessHandle != -1){
				GLES20.glUniform1f(uLight_brightnessHandle, sunLight_brightness);
			}
			
			pointLightColor = new Color3f();
			atmosphericAmbientLight.getColor(pointLightColor);
			uAbient_light_colorData = new float[4];
	    	pointLightColor.get(uAbient_light_colorData);
	    	uAbient_light_colorData[3] = 1;
			int uAbient_light_colorHandle = defaultShaderProgram.getMuAmbient_light_colorHandle();
			if(uAbient_light_colorHandle != -1){
				GLES20.glUniform4fv(uAbient_light_colorHandle, 1, uAbient_light_colorData, 0);
			}
		   
	}

	/**
	 * Static, so other classes can read the program that initShaderPrograms chose.
	 */
	public static ShaderProgram getDefaultShaderProgram() {
		return defaultShaderProgram;
	}

	public Group getScene() {
		return scene;
	}

	public void setScene(TransformGroup scene) {
		this.scene = scene;
	}

	public PointLight getSunLight() {
		return sunLight;
	}

	/**
	 * Replacing the light affects later setTimeZone and renderScene calls. The brightness uploaded
	 * in initShaderPrograms stays as it was.
	 */
	public void setSunLight(PointLight sunLight) {
		this.sunLight = sunLight;
	}

	public AmbientLight getAtmosphericAmbientLight() {
		return atmosphericAmbientLight;
	}

	public void setAtmosphericAmbientLight(AmbientLight atmosphericAmbientLight) {
		this.atmosphericAmbientLight = atmosphericAmbientLight;
	}

	public int getRenderMode() {
		return renderMode;
	}

	/**
	 * Writes the shared static field, which is read only when initShaderPrograms runs at the next
	 * surface creation.
	 */
	public void setRenderMode(int renderMode) {
		Renderer.renderMode = renderMode;
	}

	public int getViewportLeft() {
		return viewportLeft;
	}

	public int getViewportBottom() {
		return viewportBottom;
	}

	/**
	 * The viewport size stays 0 until the first onSurfaceChanged.
	 */
	public int getViewportWidth() {
		return viewportWidth;
	}
	
	public int getViewportHeight() {
		return viewportHeight;
	}
}
