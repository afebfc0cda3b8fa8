/*
 * Builds one renderable globe patch for each map tile. It turns the tile's square projected extent
 * into a latitude/longitude range and gets the tile image, from bundled files up to maxCachedLevel
 * or from a web tile server with retries. It drapes that image as a texture over a grid of
 * triangles laid on a sphere of radius earthRadius. The mesh is stored relative to the tile's
 * Cartesian centre and moved back into place by a TransformGroup translation. A failed image load
 * or running out of memory yields null instead of a partial group.
 */
package com.fenlatix.services.w3ds;

import android.content.res.Resources;

import com.fenlatix.Navigator;
import com.fenlatix.R;
import com.fenlatix.Renderer;
import com.fenlatix.SceneBranchGroup;
import com.fenlatix.Tile;
import com.fenlatix.bgutils.Google2Cart;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.HttpRetryException;
import java.net.SocketTimeoutException;

import javax.media.ding3d.Appearance;
import javax.media.ding3d.GouraudShaderAppearance;
import javax.media.ding3d.Material;
import javax.media.ding3d.POIShaderAppearance;
import javax.media.ding3d.PhongShaderAppearance;
import javax.media.ding3d.Shape3D;
import javax.media.ding3d.Texture2D;
import javax.media.ding3d.Transform3D;
import javax.media.ding3d.TransformGroup;
import javax.media.ding3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Per-instance state is shared across calls: the server rotation counter, and one Material reused
 * by every appearance this loader creates.
 */
public class BaseDataLoader extends DataLoader {
    /**
     * Zoom levels 0 through 4 are read from bundled files; anything deeper goes to the network.
     */
    private final int maxCachedLevel = 4;
    private static String TAG = "BaseDataLoader";
    /**
     * Picks the subdomain for each network tile: calls 0, 1, 2, 3 use a, b, c, a, which spreads
     * requests across the three hosts.
     */
    private int tileServerCounter = 0;
    private static String[] mapNikTileServers = {"a", "b", "c"};
    final double PI_HALF = (Math.PI/2.0);
    /**
     * Sphere radius in metres, used for both the vertex positions and the Mercator texture mapping
     * below; getCartPoint uses Navigator.earthRadius instead.
     */
    double earthRadius = 6378137.0;
    Material baseMaterial;

    public BaseDataLoader()
    {
        // One Material is shared by every appearance this loader builds, so changing it affects
        // all tiles already made from it.
        baseMaterial = new Material();
        baseMaterial.setDiffuseColor(new Color3f(0.3f, 0.5f, 1.0f));
        baseMaterial.setEmissiveColor(new Color3f(0,0,0));
    }

    @Override
    public SceneBranchGroup doLoadData(Tile tile) throws InterruptedException {
        SceneBranchGroup data = null;
        try {
            Layer layer = tile.getLayer();
            Point3d tile_j3dcenter = tile.getJava3DCenter();
            Point3d tile_crscenter = tile.getCRSCenter();
            double crsSize = tile.getCRSSize();

            // Corners of the square tile in projected units: centre (0,0) with size 100 gives
            // lower-left (-50,-50) and upper-right (50,50).
            Point3d tile_crs_ll = new Point3d(tile_crscenter.x - crsSize/2.0, tile_crscenter.y - crsSize/2.0, 0.0);
            Point3d tile_crs_ur = new Point3d(tile_crscenter.x + crsSize/2.0, tile_crscenter.y + crsSize/2.0, 0.0);
            Google2Cart g2c = new Google2Cart();
            // The code below feeds these results straight into sin/cos, so x is treated as
            // longitude and y as latitude, both in radians.
            Point3d wgs84_ll = g2c.getLatLon(tile_crs_ll);
            Point3d wgs84_ur = g2c.getLatLon(tile_crs_ur);
            double wgs84SizeX = wgs84_ur.x - wgs84_ll.x;
            double wgs84SizeY = wgs84_ur.y - wgs84_ll.y;

            Appearance appearance = null;
            String cacheKey = tile.getCacheKey();
            // The cache key is built on first load and later copied onto the returned group.
            if (cacheKey == null) {
                tile.createCacheKey();
                cacheKey = tile.getCacheKey();
            }


            int osmZoomLevel = tile.getOsmZoomLevel();

            // Each call creates a new appearance for the current global render mode, but all of
            // them share baseMaterial.
            if(Renderer.renderMode == Renderer.RENDERMODE_PHONG)
                appearance = new PhongShaderAppearance(mContext);
            else if(Renderer.renderMode == Renderer.RENDERMODE_GROURAUD)
                appearance = new GouraudShaderAppearance(mContext);
            else if(Renderer.renderMode == Renderer.RENDERMODE_POI)
                appearance = new POIShaderAppearance(mContext);

            appearance.setMaterial(baseMaterial);

            // Check if the tile already exists in the file system only do this for
            // tiles with a zoom level <= the level which is stored on the device
            int level = tile.getOsmZoomLevel();
            int osmX  = tile.getOsmX();
            int osmY  = tile.getOsmY();
            String assetFileName = null;
            String urlString = null;
            boolean bitMapLoaded = false;
            Texture2D texture;

            // tile zoomlevel <= cached zoomLevel is retrieved from local flash
            if (level <= maxCachedLevel) {

                // Bundled tiles are looked up by provider, zoom, x and y; for example provider 2,
                // zoom 3, x 5, y 2 gives mapCache/2/3/5/2.png.
                if (Navigator.mapProvider == 1) {

                    assetFileName = "mapCache/"+Navigator.mapProvider+"/" + level + "/" + osmX + "/" + osmY + ".png";
                } else if (Navigator.mapProvider == 2){
                    assetFileName = "mapCache/"+Navigator.mapProvider+"/" + level + "/" + osmX + "/" + osmY + ".png";
                }

                // urlString records where the image came from: this file path, or the request URL
                // in the network branch.
                tile.urlString = assetFileName;

                // set the asset file name
                File assetFile = new File(assetFileName);
                texture = new Texture2D(assetFile);

                // A local miss is not retried; the tile yields null.
                bitMapLoaded = texture.loadBitmapFromFile();

                if (!bitMapLoaded)
                    return null;

                //Else tiles are retrieved from webservice
            } else {
                // Allows up to 10000 attempts. Timeouts and retry responses fall through to
                // another try, while FileNotFoundException ends the load at once.
                int numOfRetries  = 0;
                int maxNumOfRetries = 10000;

                if (Navigator.mapProvider == 1) {
                    urlString = "http://korona.geog.uni-heidelberg.de/tiles/roads/x="+osmX+"&y="+osmY+"&z="+level;
                } else if (Navigator.mapProvider == 2) {
                    // Only this provider and the fallback rotate subdomains; the counter advances
                    // once per network tile.
                    String tileServer = mapNikTileServers[tileServerCounter++ % mapNikTileServers.length ];
                    urlString = "http://" + tileServer + ".tile.openstreetmap.org/" + level + "/" + osmX + "/" + osmY + ".png";
                } else {
                    String tileServer = mapNikTileServers[tileServerCounter++ % mapNikTileServers.length ];
                    urlString = "http://" + tileServer + ".tile.openstreetmap.org/" + level + "/" + osmX + "/" + osmY + ".png";
                }

                tile.urlString = urlString;
                texture = new Texture2D(urlString);
                // Exits as soon as a bitmap loads or the attempt count reaches the limit; every
                // attempt counts, whether or not it throws.
                while (true) {
                    if (bitMapLoaded || (numOfRetries >= maxNumOfRetries)) {
                        break;
                    } else {
                        try {
                            bitMapLoaded = texture.loadBitmapFromUrl();
                        } catch (java.io.FileNotFoundException notFound) {
                            // data is still null at this point, so a tile that is absent on the
                            // server produces no group.
                            return data;
                        } catch (SocketTimeoutException timeout) {
                            // retried below
                        } catch (HttpRetryException retryException) {
                            // retried below
                        }
                    }

                    numOfRetries++;

                    // Each failed attempt shows the slow-connection toast through Navigator's
                    // UI-thread helper, so a long outage shows it again and again.
                    if (!bitMapLoaded) {
                        Resources res = Navigator.impl.getResources();
                        Navigator.impl.showToastOnUiThread(res.getString(R.string.connection_to_map_server_slow));
                    }
                }
                if (!bitMapLoaded)
                    return null;
            }
            // Use the loaded image as texture for the appearance
            appearance.setTexture(texture);

            // The centre is subtracted from every grid point and restored later by the
            // TransformGroup. This keeps the float vertex values small, so they keep their
            // precision at Earth-radius magnitudes.
            Vector3d cartCenter = g2c.getCartPoint(tile_crscenter);

            int numCellRows;

            // Coarser zooms cover more of the curved surface, so they get more cells per side:
            // zoom 0 uses 24x24 cells, and zoom 8 and deeper use 3x3.
            if (osmZoomLevel==0) {
                numCellRows = 24;
            } else if (osmZoomLevel==1) {
                numCellRows = 18;
            } else if (osmZoomLevel==2) {
                numCellRows = 14;
            } else if (osmZoomLevel==3) {
                numCellRows = 12;
            } else if (osmZoomLevel==4) {
                numCellRows = 10;
            } else if (osmZoomLevel==5) {
                numCellRows = 8;
            } else if (osmZoomLevel==6) {
                numCellRows = 6;
            } else if (osmZoomLevel==7) {
                numCellRows = 4;
            } else if (osmZoomLevel==8) {
                numCellRows = 3;
            } else if (osmZoomLevel==9) {
                numCellRows = 3;
            } else {
                numCellRows = 3;
            }

            // Projected y extent of the tile; if it passes the fixed limit above or below, the
            // outer row of grid points on that side is pinned to the pole so the mesh closes over
            // it.
            double cRSMaxZ = tile_crscenter.y + crsSize/2.0;
            double cRSMinZ = tile_crscenter.y - crsSize/2.0;

            boolean addTop = false;
            boolean addBottom = false;

            if (cRSMaxZ > 2.0037498342789244E07) {
                addTop = true;
            }

            if (cRSMinZ < -2.0037498342789244E07) {
                addBottom = true;
            }

            // Sized for two triangles of three vertices per cell; zoom 3 gives 12*12*2*3 = 864
            // vertices.
            TriangleArray ta = new TriangleArray(numCellRows*numCellRows*2*3, 7);

            /**
             * Number of points for tiles: Given:
             * 		nCr= number of cells on each row and columns
             * 		nVt=nCr+1= number of vertices on each row and column
             * 		tVt=nVt*nVt= total number of vertices on the surface
             * 		tTr= total number of triangle cells on the surface
             * 		tTr=2*tCl= 2*nCr*nCr//
             * 		iSP= Indices for tPo= 6*tCl=3*tTr
             * 		tPo=tVt= nVt*nVt
             * 		noT= Number of triangles per plane = 2 * nCr
             */
            int vertexCount = ((numCellRows*numCellRows)*2*3); // Total vertices, two triangles per cell

            float cellScale = 1.0f / numCellRows;
            // Geographic step between grid lines; there are numCellRows+1 lines in each direction,
            // so both tile edges get vertices.
            double wgs84GridSizeX = wgs84SizeX / numCellRows;
            double wgs84GridSizeY = wgs84SizeY / numCellRows;

            // Create arrays to hold the points and normals
            Point3f[] surfaceVertices  = new Point3f[vertexCount];
            Vector3f[] surfaceNormal = new Vector3f[vertexCount];
            Point2f[] surfaceTexture = new Point2f[vertexCount];


            // Temp 2D arrays used to define the individual grid points
            Point3f[][] gridPoints  = new Point3f[numCellRows+1][numCellRows+1];
            Point2f[][] gridTextureCoordinate = new Point2f[numCellRows+1][numCellRows+1];
            Vector3f[][] gridNormal = new Vector3f[numCellRows+1][numCellRows+1];

            // Grid indices
            int i, j;

            for (i=0; i<=numCellRows; i++) {
                for (j=0; j<=numCellRows; j++) {
                    double cart_x;
                    double cart_y;
                    double cart_z;
                    // i walks longitude from west to east, and j walks latitude from south to
                    // north.
                    double lon = wgs84_ll.x + (i * wgs84GridSizeX);
                    double lat = wgs84_ll.y + (j * wgs84GridSizeY);

                    // Only the edge row on the side that overflows is moved, to exactly -π/2 or
                    // π/2.
                    if (addBottom && (j==0)) {
                    	lat = (-PI_HALF);
                    }
                    if (addTop && j==numCellRows) {
                    	 lat = PI_HALF;
                    }

                    // Spherical to cartesian coordinates
                    double sin_a = Math.sin(-(PI_HALF - lat));
                    double cos_a = Math.cos(-(PI_HALF - lat));
                    double sin_b = Math.sin(lon);
                    double cos_b = Math.cos(lon);
                    cart_x = sin_b * (-sin_a * earthRadius);
                    cart_y = cos_a * earthRadius;
                    cart_z = cos_b * (-sin_a * earthRadius);

                    // Forward spherical Mercator of the grid point, so the texture is sampled in
                    // the image's own projection rather than linearly in latitude.
                    double crs_x = (earthRadius) * lon;
                    double crs_y = (earthRadius) * Math.log(Math.tan((PI_HALF + lat)/2));

                    // u runs from 0 at the tile's left projected edge to 1 one crsSize to the
                    // right. v is flipped, so the tile's northern edge (crs_y = ll.y + crsSize)
                    // maps to v = 0, the top of the image.
                    float textCoordx = (float) ((crs_x  - tile_crs_ll.x) / crsSize);
                    float textCoordy = 1 - (float) ((crs_y  - tile_crs_ll.y) / crsSize);

                    gridTextureCoordinate[i][j] = new Point2f(textCoordx, textCoordy);
                    // The normal is the outward direction from the sphere centre, taken before the
                    // centre offset is subtracted.
                    gridNormal[i][j] = new Vector3f((float)cart_x, (float)cart_y, (float)cart_z);
                    gridNormal[i][j].normalize();
                    gridPoints[i][j]  = new Point3f((float)(cart_x-cartCenter.x),(float)(cart_y-cartCenter.y),(float)(cart_z-cartCenter.z));
                }
            }

            int c = 0;
            int nc = 0;
            int tc = 0;

            // Each cell emits two triangles split along the (i,j)-(i+1,j+1) diagonal. Normals and
            // texture coordinates are written in the same order, so index k in all three arrays
            // describes the same vertex.
            for (i=0; i<numCellRows; i++) {
                for (j=0; j<numCellRows; j++) {
                    // Define a triangle with gridpoints (i,j),(i+1,j) and (i+1,j+1)
                    surfaceVertices[c++] = gridPoints[i][j];
                    surfaceVertices[c++] = gridPoints[i+1][j];
                    surfaceVertices[c++] = gridPoints[i+1][j+1];

                    surfaceNormal[nc++]  = gridNormal[i][j];
                    surfaceNormal[nc++]  = gridNormal[i+1][j];
                    surfaceNormal[nc++]  = gridNormal[i+1][j+1];

                    surfaceTexture[tc++]  = gridTextureCoordinate[i][j];
                    surfaceTexture[tc++]  = gridTextureCoordinate[i+1][j];
                    surfaceTexture[tc++]  = gridTextureCoordinate[i+1][j+1];

                    // Define a triangle with gridpoints (i+1,j+1),(i,j+1) and (i,j)
                    surfaceVertices[c++] = gridPoints[i+1][j+1];
                    surfaceVertices[c++] = gridPoints[i][j+1];
                    surfaceVertices[c++] = gridPoints[i][j];

                    surfaceNormal[nc++]  = gridNormal[i+1][j+1];
                    surfaceNormal[nc++]  = gridNormal[i][j+1];
                    surfaceNormal[nc++]  = gridNormal[i][j];
                    surfaceTexture[tc++]  = gridTextureCoordinate[i+1][j+1];
                    surfaceTexture[tc++]  = gridTextureCoordinate[i][j+1];
                    surfaceTexture[tc++]  = gridTextureCoordinate[i][j];
                }
            }

            ta.setCoordinates(surfaceVertices);
            ta.setNormals(surfaceNormal);
            ta.setTextureCoordinates(surfaceTexture);
            // The interleaved buffer is built from the three arrays set just above, so this call
            // must come after all of them.
            ta.initializeInterleavedFloatBuffer();

            // Set the appearance for the OSM surface
            Shape3D shape3D = new Shape3D();
            shape3D.setGeometry(ta);
            shape3D.setAppearance(appearance);

            data = new SceneBranchGroup();
            TransformGroup tg = new TransformGroup();
            Transform3D t3d = new Transform3D();
            // Translating by the tile centre puts the centred mesh back at its true position on
            // the globe.
            t3d.set(new Vector3d(cartCenter));
            tg.setTransform(t3d);
            tg.addChild(shape3D);
            data.setNumChildren(1);
            data.addChild(tg);

            data.setName("sceneBranchGroup");
            data.setCacheKey(cacheKey);
            data.setJava3DCenter(tile_j3dcenter);
            data.setCRSCenter(tile_crscenter);
            data.setLayer(layer);
            data.setCRSSize(tile.getCRSSize());
            data.setJ3DNormal(tile.getJ3DNormal());

            // GL buffers are prepared last, once the whole subtree is attached and the metadata
            // set.
            data.prepareGLES20Buffers();
        } catch (OutOfMemoryError outOfMemoryError) {
            // Memory exhaustion while building the bitmap or mesh is reported as null, the same as
            // a missing image.
            outOfMemoryError.printStackTrace();
            data = null;
        }
        return data;
    }


    /**
     * Converts latitude phi and longitude lam (radians), plus a height above
     * Navigator.earthRadius, into the same Cartesian frame as the tile mesh. For example, phi =
     * π/2 gives (0, R+height, 0).
     */
    public Vector3d getCartPoint(double phi, double lam, double height) {
        double sin_phi = Math.sin(-((Math.PI/2.0) - phi));
        double cos_phi = Math.cos(-((Math.PI/2.0) - phi));
        double sin_lam = Math.sin(lam);
        double cos_lam = Math.cos(lam);
        double radius = Navigator.earthRadius + height;
        double x = (-(sin_phi * radius))* sin_lam;
        double y =   cos_phi * radius;
        double z = (-(sin_phi * radius))* cos_lam;

        return(new Vector3d(x,y,z));
    }

}
