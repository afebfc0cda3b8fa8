/*
 * Walks every tile of zoom levels 0 to 4 for three provider numbers and copies each tile fetched
 * over HTTP into a local folder tree. At each level the grid is 2^level by 2^level tiles, so level
 * 4 gives 256 tiles and one provider 341 in all. Providers 1 and 2 each set a URL template and a
 * path ./mapCache/provider/level/x/y.png. Each URL is then fetched with one GET and its body is
 * streamed to that path. A failing tile only prints its stack trace, and the loop goes on with the
 * next one.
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

/**
 * Downloads maptiles from several different sources to prefill a local MapCache
 */
public class MapCacheDownloader {

	private static String[] mapQuestTileSubdomains = new String[] {"otile1", "otile2", "otile3", "otile4"};
	/**
	 * Tile hosts, picked in turn by the modulo in start; with one entry every request goes to the
	 * same host.
	 */
	private static String[] mapNikTileServers = new String[] {"a"};
	/**
	 * Milliseconds, used for both the connect and the read timeout, so a stalled server can hold
	 * one tile up to about 30 s at each stage.
	 */
	private static int TIMEOUT = 30000;
	
    public static void main(String[] args) {
    	MapCacheDownloader mapCacheDownloader = new MapCacheDownloader();
    	mapCacheDownloader.start();
    }
    
    public void start() {
    	int mapProvider;
    	for (mapProvider=0; mapProvider<3; mapProvider++) {
    		// Reset for each provider; it only selects the host, so its value never reaches the
    		// file name.
    		int tileServerCounter = 0;
	    	for (int level=0; level<5; level++) {
	        	// At zoom level n the world is a square of 2^n tiles per side, e.g. level 3 gives
	        	// 8 rows and 8 columns, with x and y in 0..7.
	        	int numRows = (int)Math.pow(2.0, level);
	        	int numCols = (int)Math.pow(2.0, level);
	        	for (int osmX=0; osmX<numCols; osmX++) {
	        		for (int osmY=0; osmY<numRows; osmY++) {
	        			String targetFileName = "";
	        			String urlString = "";
	        			
	        			if (mapProvider == 1) {
		        			// http://129.206.74.245/tiles/roads/x=7&y=6&z=4
		        			urlString = "http://129.206.74.245/tiles/roads/x=" + osmX + "&y=" + osmY + "&z=" + level;
		        			targetFileName = "./mapCache/" + mapProvider + "/" + level + "/" + osmX + "/" + osmY + ".png";
	        			}
	        			else {
	        				if (mapProvider == 2) {
			        			// Beispiel: http://a.tile.openstreetmap.org/2/2/3.png
	        					String mapNikTileServer = mapNikTileServers[tileServerCounter++%mapNikTileServers.length];
			        			urlString = "http://" + mapNikTileServer + ".tile.openstreetmap.org/" + level + "/" + osmX + "/" + osmY + ".png";
			        			targetFileName = "./mapCache/" + mapProvider + "/" + level + "/" + osmX + "/" + osmY + ".png";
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
		    			   
		    			    // For a status other than 200 (a redirect too), no file is
		    			    // created for that tile.
		    			    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
		    			    	throw new IOException("HTTP " + conn.getResponseCode() + " for " + urlString);
		    			    }
		    			    
		    		        is = conn.getInputStream();		        			        
		    		        bufferedInputStream = new BufferedInputStream(is);		        		        
		    		        File targetFile = new File(targetFileName);
		    		        // Creates ./mapCache/provider/level/x/ first, because FileOutputStream
		    		        // does not create missing folders.
		    		        targetFile.getParentFile().mkdirs();
		    		        targetFile.createNewFile();
		    		        os = new FileOutputStream(targetFile);
		    		        fileOutputStream = new BufferedOutputStream(os);
		    		        byte[] buffer = new byte[1024];
		    		        int length;
		    		        // read returns -1 only at end of stream, and length may be below 1024,
		    		        // so only that many bytes are written each pass.
		    		        while (( length = bufferedInputStream.read( buffer, 0, buffer.length )) != -1) {
		    		        	fileOutputStream.write(buffer, 0, length);
		    		        }
		    		        // Pushes the bytes still held in the buffered wrapper into os before
		    		        // the finally block closes os; closing os alone would not write them.
		    		        fileOutputStream.flush();
		    		             
		    			} catch (Exception ex) {
		    		        // Catching Exception covers bad URLs, timeouts, the non-200 status and
		    		        // file errors alike; that tile is left out and the loops continue.
		    		        ex.printStackTrace();
		    		    }
		    		    finally {
		    		    	// Only the raw streams are closed, each in its own try, so a failure
		    		    	// closing the input still lets the file stream close.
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

}
