/*
 * Loads a 2D texture image from a raw resource, an asset path or an HTTP URL, uploads it to OpenGL
 * ES 2.0 and keeps the resulting texture name. The constructor fixes the source, loadBitmap
 * decodes it into the bitmap field, and createObject generates the texture, sets its sampling and
 * uploads the bitmap; createObject needs a current GL context on its thread. deleteObject frees
 * the GL texture and drops the bitmap, so a later createObject reloads the image from its source.
 */
package javax.media.ding3d;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.fenlatix.Navigator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * The <code>Texture2D</code> class defines attributes that
 * are specific to a 2D texture.
 */
public class Texture2D extends Texture {
    private static String TAG = "Texture2D";
    /**
     * Source tags stored in imageSource. loadBitmap compares against them to pick a loader, and -1
     * matches none of them.
     */
    private static int FROM_URL = 0;
    private static int FROM_RESOURCE = 1;
    private static int FROM_FILE = 2;

    private static int TIMEOUT = 30000;
    private int resource = -1;
    private int imageSource = -1;
	// 纹理ID
    private int mTextureID = -1;
	private Bitmap bitmap;
    private String urlString;
    private File file;

	private static BitmapFactory.Options options = null;
	static {
	    try {


            // Turns off wire and header logging for the Apache HTTP client loggers, and sets
            // commons logging to its simple logger with only errors shown for those categories.
            Logger.getLogger("org.apache.http.wire").setLevel(Level.OFF);

            Logger.getLogger("org.apache.http.headers").setLevel(Level.OFF);
            System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");

            System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");

            System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "ERROR");

            System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "ERROR");

            System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "ERROR");

			// Shared decode options with inScaled off, so BitmapFactory keeps the image's own
			// pixel size instead of scaling it for screen density. Only the URL loader passes
			// these options.
			options = 	new BitmapFactory.Options();
            options.inScaled = false;
        } catch (Exception e) {
	        e.printStackTrace();
        }
    }

    /**
     * Leaves imageSource at -1, so loadBitmap returns false and a bitmap must be supplied with
     * setBitmap.
     */
    public Texture2D() {
	}

    public Texture2D(int resourceID) {
        this.resource = resourceID;
        imageSource = FROM_RESOURCE;
	}

	public Texture2D(File file) {
		this.file = file;
		imageSource = FROM_FILE;
	}

    public Texture2D(String urlString) {
        this.urlString = urlString;
        imageSource = FROM_URL;
	}

    /**
     * Dispatches on the source chosen by the constructor. The three declared exceptions can only
     * come from the URL loader.
     */
    public boolean loadBitmap() throws SocketTimeoutException, FileNotFoundException, HttpRetryException {
    	if(imageSource == FROM_URL)
    		return loadBitmapFromUrl();
    	else if(imageSource == FROM_RESOURCE)
    		return loadBitmapFromResource();
        else if(imageSource == FROM_FILE)
            return loadBitmapFromFile();
    	return false;
    }

    public boolean loadBitmapFromFile() {
        InputStream is = null;

        try {
            // The file's path is opened as an asset name through the app's asset manager, not read
            // from the file system. If opening fails, the stream stays null and the decode below
            // yields false.
            AssetManager assetManager = Navigator.impl.getAssets();
            String assetFileName = file.getPath();
            is = assetManager.open(assetFileName);
        } catch(Exception e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // only a decoded null bitmap reports failure; a decoding exception still returns true
        boolean result = true;
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            if(bitmap != null) {
                setBitmap(bitmap);
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(is != null) {
                try {
                    is.close();

                } catch (IOException e) {
                }
            }
        }
        return result;
    }
    
    public boolean loadBitmapFromResource() {
        InputStream is = null;

        try {
    		is = Navigator.impl.getResources().openRawResource(resource);
        } catch(Exception e) {
        	e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // only a decoded null bitmap reports failure; a decoding exception still returns true
        boolean result = true;
        try {
    		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
    		if(bitmap != null) {
    			setBitmap(bitmap);
			} else {
                result = false;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	if(is != null) {
                try {
                    is.close();

                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    public boolean loadBitmapFromUrl() throws SocketTimeoutException, FileNotFoundException, HttpRetryException {
    	Bitmap img = null;
		URL url;
		InputStream is = null;
        try {
            url = new URL(urlString);
	    	HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setReadTimeout(60000);
	        connection.setConnectTimeout(60000);
	        connection.setRequestMethod("GET");
	        connection.setDoInput(true);
	        connection.setRequestProperty("User-Agent", "osg-explorer");
	        connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
	        connection.connect();
	        int responseCode = connection.getResponseCode();
	        // A 404 maps to FileNotFoundException, a 504 to SocketTimeoutException and a 429 to
	        // HttpRetryException, and each is logged and rethrown below. Other error codes fail in
	        // getInputStream with an IOException, which makes the method return false.
	        if(responseCode == HttpURLConnection.HTTP_NOT_FOUND)
	        	throw new FileNotFoundException();
	        else if(responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
	        	throw new SocketTimeoutException();
	        else if(responseCode == 429) {//Too Many Requests
		    	throw new HttpRetryException("Too Many Requests", responseCode);
	        }
			is = connection.getInputStream();
			// The encoding is asked for by hand, so the body is unwrapped here.
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
				is = new GZIPInputStream(is);
			else if ("deflate".equalsIgnoreCase(connection.getContentEncoding()))
				is = new InflaterInputStream(is);
			img = BitmapFactory.decodeStream(is, null, options);
	    } catch (MalformedURLException e1) {
	    	e1.printStackTrace();
        } catch (java.io.FileNotFoundException e) {
        	// These catches must come before the IOException catch because each type extends
        	// IOException; placed after it, they would not compile.
        	Log.e(TAG, "java.io.FileNotFoundException: " + urlString);
        	throw e;
        }  catch (SocketTimeoutException e) {
        	Log.e(TAG, "java.net.SocketTimeoutException: " + urlString);
        	throw e;
        }  catch (HttpRetryException e) {
        	Log.e(TAG, "java.net.java.net.HttpRetryException (Too Many Requests): " + urlString);
        	throw e;
        }  catch (IOException e) {
			// Any other I/O failure, including a malformed URL caught above, is only printed. img
			// stays null and the method returns false.
			e.printStackTrace();
        } finally {
            if (is != null) {
                try { is.close(); } catch (IOException e) {
                }
            }
        }
	    boolean result = false;
	    if(img != null) {
	    	setBitmap(img);
            result = true;
        }
	    return result;
    }

    /**
     * Returns the generated texture name, or 0 if glGenTextures produced none. When no bitmap
     * could be loaded it returns the current value, which is -1 before any success.
     */
    public int createObject() {
        if(bitmap == null) {
            try {
                // Loads the image lazily from its source. Exceptions are printed and leave bitmap
                // null, which sends control to the error log below.
                loadBitmap();
            } catch (FileNotFoundException | SocketTimeoutException | HttpRetryException e) {
                e.printStackTrace();
            }
        }

		if (bitmap != null) {
            try {
                // 生成一个纹理索引
                int[] textures = new int[1];
				GLES20.glGenTextures(1, textures, 0);
				mTextureID = textures[0];

                // Name 0 is never a valid texture, so in that case nothing is bound or uploaded.
                if (mTextureID != 0) {
                    GLES20.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);

                    // Set filtering
                    GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                    // Nearest filtering on minify and linear on magnify, with no mipmaps, so only
                    // level 0 is uploaded.
                    GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

                    // Set wrapping mode
                    GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
                    GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

                    // Load the bitmap into the bound texture.
        			int level = 0;
                    int border = 0;
        			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, border);
        			
                    // Frees the bitmap's pixel memory once the GL copy exists. The field still
                    // refers to the recycled bitmap until deleteObject clears it.
                    bitmap.recycle();
        		}
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        else {
        	Log.e(TAG, "createObject bitmap == null");
        }
        return mTextureID;
	}

    @Override
    protected void finalize() throws Throwable {
        // When the object is collected, the renderer is asked to delete the texture.
        // super.finalize runs even if that request throws.
        try {
            deleteGLES20Buffers();
        } finally {
            super.finalize();
        }
    }

	public void deleteObject() {
		try {
	        // Only names above 0 were generated, so -1 (never created or already deleted) and 0
	        // are skipped. Resetting to -1 makes a second call do nothing.
	        if (mTextureID > 0) {
	        	int[] textures = new int[1];
	        	textures[0] = mTextureID;

                GLES20.glDeleteTextures(1, textures, 0);

	        	mTextureID = -1;
	            // Dropping the bitmap makes a later createObject reload the image from its source.
	            bitmap = null;
	        }
		} catch (Exception e) { e.printStackTrace();}
	}

	public int getmTextureID() {
		return mTextureID;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	protected void deleteGLES20Buffers() throws InterruptedException {
		Navigator.renderer.waitDeleteTexture(this);
	}

	public void prepareGLES20Buffers() throws InterruptedException {
		// Only a loaded bitmap is handed to the renderer, so loadBitmap or setBitmap must come
		// first. Otherwise a warning is logged and nothing else happens.
		if(bitmap != null) 
			Navigator.renderer.waitInitTexture(this);
		else
			Log.w(TAG, "prepareGLES20Buffers: bitmap == null");
	}
}
