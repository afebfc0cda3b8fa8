/*
 * Fetches OpenStreetMap tiles covering a fixed Beijing box, longitude 116.105789 to 116.670021 and
 * latitude 39.689602 to 40.122410, for zoom levels 5 through maxLevel into
 * ./assets/mapCache_Beijing/2/level/x/y.png. For each level, start converts the two box corners to
 * a Web Mercator column and row range and walks it inclusively, column by column. Each tile is
 * fetched with one GET and streamed to disk. Any failure prints a stack trace and that tile is
 * skipped.
 */
package com.fenlatix.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.vecmath.Point2d;

/**
 * Downloads maptiles from the tile provider to prefill a local MapCache
 */
public class MapCacheDownloader_Beijing {

	private static String[] mapQuestTileSubdomains = new String[] {"otile1", "otile2", "otile3", "otile4"};
	private static String[] mapNikTileServers = new String[] {"a"};
	private static int TIMEOUT = 30000;
	
	/**
	 * Highest zoom fetched; each added level doubles the tile count per axis, so the tiles in the
	 * box roughly quadruple.
	 */
	int maxLevel = 18;
	/**
	 * Points hold longitude in x and latitude in y, both in degrees.
	 */
	Point2d lowerLeftWGS84  = new Point2d(116.105789, 39.689602);
	Point2d upperRightWGS84 = new Point2d(116.670021, 40.122410);
	
    public static void main(String[] args) {
    	MapCacheDownloader_Beijing mapCacheDownloader = new MapCacheDownloader_Beijing();
    	mapCacheDownloader.start();
    }
    
    public void start() {
    	int mapProvider = 2;						// MapNik
    	// Shared across all levels rather than reset per level; it only selects the host and never
    	// affects the file name.
    	int tileServerCounter=0;
    	for (int level=5; level<=maxLevel; level++) {
    		int minX, minY, maxX, maxY; 
    		if (level < 5) {
    			minX = 0; minY = 0;
    			maxX = (int)Math.pow(2.0, level)-1;
    			maxY = (int)Math.pow(2.0, level)-1;
    		}
    		else {			
    			int numRowCols = (int)Math.pow(2.0, level);
    			// Longitude maps linearly to a column: at level 5, 32 * (116.105789 + 180) / 360 =
    			// 26.3, truncated to 26; maxX at that level also gives 26, so level 5 spans one
    			// column.
    			minX = (int) (numRowCols * ((lowerLeftWGS84.x + 180.0) / 360.0));

    			// tile row from latitude (Web Mercator); the lower latitude gives the larger row
    			maxY = (int) (numRowCols * ((1.0 - (Math.log(Math.tan(lowerLeftWGS84.y / 180.0 * Math.PI) + 1.0 / Math.cos(lowerLeftWGS84.y / 180.0 * Math.PI)) / Math.PI)) / 2.0));

    			maxX = (int) (numRowCols * ((upperRightWGS84.x+180.0) / 360.0));

    			// Row 0 is the northern edge, so the upper-right latitude yields minY; at level 5
    			// the two corners give about 12.10 and 12.15, so the level holds the single tile x
    			// 26, y 12.
    			minY = (int) (numRowCols * ((1.0 - (Math.log(Math.tan(upperRightWGS84.y / 180.0 * Math.PI) + 1.0 / Math.cos(upperRightWGS84.y / 180.0 * Math.PI)) / Math.PI)) / 2.0));
    		}
        	
        	
        	// Both bounds are inclusive, so a box lying inside one tile still fetches that tile;
        	// the int casts truncate, which for these positive values rounds down.
        	for (int osmX=minX; osmX<=maxX; osmX++) {
        		for (int osmY=minY; osmY<=maxY; osmY++) {
        			String targetFileName = "";
        			String urlString = "";
        			
        			if (mapProvider == 1) {
	        			// http://129.206.74.245/tiles/roads/x=7&y=6&z=4
	        			urlString = "http://129.206.74.245/tiles/roads/x=" + osmX + "&y=" + osmY + "&z=" + level;
	        			targetFileName = "./assets/mapCache_Beijing/" + mapProvider + "/" + level + "/" + osmX + "/" + osmY + ".png";
        			}
        			else {
        				if (mapProvider == 2) {
		        			// Beispiel: http://a.tile.openstreetmap.org/2/2/3.png
        					String mapNikTileServer = mapNikTileServers[tileServerCounter++%mapNikTileServers.length];
		        			urlString = "http://" + mapNikTileServer + ".tile.openstreetmap.org/" + level + "/" + osmX + "/" + osmY + ".png";
		        			targetFileName = "./assets/mapCache_Beijing/" + mapProvider + "/" + level + "/" + osmX + "/" + osmY + ".png";
        				}
        			}
        			
        			System.out.println("downloading " + urlString);
        			
	    			BufferedInputStream bufferedInputStream = null;
	        		BufferedOutputStream fileOutputStream = null;
	        		InputStream is = null;
	        		OutputStream os = null;
	    			try {
	    			    URL url = new URL(urlString);		
	    			    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    			    conn.setReadTimeout(TIMEOUT);
	    			    conn.setConnectTimeout(TIMEOUT);
	    			    conn.setRequestMethod("GET");
	    			    conn.setDoInput(true);
	    			    // Starts the query
	    			    conn.connect();
	    			   
	    			    // For a status other than 200 (a redirect too), the tile is
	    			    // skipped after the stack trace is printed.
	    			    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
	    			    	throw new IOException("HTTP " + conn.getResponseCode() + " for " + urlString);
	    			    }
	    			    
	    		        is = conn.getInputStream();		        			        
	    		        bufferedInputStream = new BufferedInputStream(is);		        		        
	    		        File targetFile = new File(targetFileName);
	    		        // Creates the level and column folders before writing, since
	    		        // FileOutputStream does not create them.
	    		        targetFile.getParentFile().mkdirs();
	    		        targetFile.createNewFile();
	    		        os = new FileOutputStream(targetFile);
	    		        fileOutputStream = new BufferedOutputStream(os);
	    		        byte[] buffer = new byte[1024];
	    		        int length;
	    		        // Copies until read returns -1, writing only the length actually read,
	    		        // which can be below 1024.
	    		        while (( length = bufferedInputStream.read( buffer, 0, buffer.length )) != -1) {
	    		        	fileOutputStream.write(buffer, 0, length);
	    		        }
	    		        // Empties the buffered wrapper into os, which the finally block closes
	    		        // without closing the wrapper.
	    		        fileOutputStream.flush();
	    		             
	    			} catch (Exception ex) {
	    		        // Timeouts, the non-200 status and file errors all land here, so one bad
	    		        // tile never stops the run.
	    		        ex.printStackTrace();
	    		    }
	    		    finally {
	    		    	// Each raw stream closes in its own try, so a failure on the input still
	    		    	// lets the file stream close.
	    		    	try {
	    		    		if (is != null) {
	    		    			is.close();
	    		    		}
	    				} catch (IOException e) {
	    				}
	    		    	
	    		    	try {
	    		    		if (os != null) {
	    		    			os.close();
	    		    		}
	    				} catch (IOException e) {
	    				}
	    		    }
	
        		}
        	}	            		
    	}
    }

}
