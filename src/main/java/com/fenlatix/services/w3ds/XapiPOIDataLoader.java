/*
 * Turns OpenStreetMap features fetched with an Overpass QL query into renderable POI objects, each
 * with a position, its tags and an icon geometry cut from one shared icon texture. loadPOIs
 * converts a radian bounding box to degrees, builds the query for one tag key, and downloads and
 * parses the result through the inherited loadOSM_GET_andr. It then walks the parsed nodes and
 * ways, keeps those whose value for that key fully matches the caller's regex, and hands each to
 * the create method for that key. Those methods look up a cell of an 11 by 11 icon raster in a
 * per-key table and reuse one geometry per cell through a static cache. The tables, the texture
 * and the cache are static, filled when the class is initialized and shared by every instance.
 */
package com.fenlatix.services.w3ds;

import android.util.Log;

import com.fenlatix.CoordinateTransformService;
import com.fenlatix.POI;
import com.fenlatix.R;
import com.fenlatix.SceneBranchGroup;
import com.fenlatix.Tile;
import com.fenlatix.services.w3ds.osm.OSM;
import com.fenlatix.services.w3ds.osm.OSMNode;
import com.fenlatix.services.w3ds.osm.OSMTag;
import com.fenlatix.services.w3ds.osm.OSMWay;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.HttpRetryException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.media.ding3d.Geometry;
import javax.media.ding3d.Texture2D;
import javax.vecmath.Point2d;
import javax.vecmath.Point2i;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

/**
 * Extends XapiDataLoader to reuse its loadOSM_GET_andr download and parsing; the tile entry point
 * yields nothing, so callers must use loadPOIs.
 */
public class XapiPOIDataLoader extends XapiDataLoader {
   private static final String TAG = "XapiPOIDataLoader";
   /**
    * Every created POI is given this same texture object, so all icons are drawn from one image.
    */
   private static Texture2D iconsTexture;
   /**
    * Indexed [x][y], with both indices running from 0 to 10. The tables below store these shared
    * instances, so equal cells from different tables are the same Point2i object.
    */
   private static Point2i[][] iconRaster; // raster of subimages in texture
   /**
    * Maps amenity values to icon cells. Several values share a cell; for example "artwork",
    * "gallery" and "arts_centre" all map to [7][5]. Some keys map to null, which createAmenityPOI
    * treats exactly like an unknown value.
    */
   private static Map<String, Point2i> amenityIconPositions;
   private static Map<String, Point2i>	highwayIconPositions;
   private static Map<String, Point2i>	railwayIconPositions;
   private static Map<String, Point2i>	tourismIconPositions;
   private static Map<String, Point2i>	shopIconPositions;
   /**
    * Holds one Geometry per icon cell and is filled lazily by the create methods. All POIs with
    * the same icon hold the same Geometry instance, so changing one cached geometry changes it for
    * all of them.
    */
   private static Map<Point2i, Geometry> iconGeometries = new HashMap<Point2i, Geometry>();
   
   static {
      // create icons raster
      iconRaster = new Point2i[11][11];
      // Fills all 121 cells once; the first index becomes the point's x and the second its y, so
      // iconRaster[10][2] is the point (10, 2).
      for (int x = 0; x < 11; x++)
         for (int y = 0; y < 11; y++) {
            iconRaster[x][y] = new Point2i(x, y);
         }
      
      amenityIconPositions = new HashMap<String, Point2i>();
      amenityIconPositions.put("parking", iconRaster[1][0]);
      amenityIconPositions.put("school", iconRaster[2][0]);
      amenityIconPositions.put("place_of_worship", iconRaster[3][0]);
      amenityIconPositions.put("restaurant", iconRaster[4][0]);
      amenityIconPositions.put("bench", iconRaster[0][1]);
      amenityIconPositions.put("fuel", iconRaster[5][0]);
      amenityIconPositions.put("grave_yard", iconRaster[6][0]);
      amenityIconPositions.put("post_box", iconRaster[7][0]);
   	  amenityIconPositions.put("bank", iconRaster[8][0]);
      amenityIconPositions.put("fast_food", iconRaster[9][0]);
      amenityIconPositions.put("cafe", iconRaster[1][1]);
      amenityIconPositions.put("kindergarten", iconRaster[2][1]);
      amenityIconPositions.put("public_building", iconRaster[3][1]);
      amenityIconPositions.put("hospital", iconRaster[4][1]);
      amenityIconPositions.put("recycling", iconRaster[5][1]);
      amenityIconPositions.put("post_office", iconRaster[6][1]);
      amenityIconPositions.put("pharmacy", iconRaster[7][1]);
      amenityIconPositions.put("pub", iconRaster[8][1]);
      amenityIconPositions.put("telephone", iconRaster[9][1]);
      amenityIconPositions.put("bicycle_parking", iconRaster[0][2]);
      amenityIconPositions.put("toilets", iconRaster[1][2]);
      amenityIconPositions.put("fire_station", iconRaster[2][2]);
      amenityIconPositions.put("police", iconRaster[3][2]);
      amenityIconPositions.put("atm", iconRaster[4][2]);
      amenityIconPositions.put("waste_basket", iconRaster[5][2]);
      amenityIconPositions.put("drinking_water", iconRaster[6][2]);
      amenityIconPositions.put("swimming_pool", iconRaster[7][2]);
      amenityIconPositions.put("shelter", iconRaster[8][2]);
      amenityIconPositions.put("townhall", iconRaster[9][2]);
      amenityIconPositions.put("bar", iconRaster[0][3]);
      amenityIconPositions.put("library", iconRaster[1][3]);
      amenityIconPositions.put("parking_space", iconRaster[2][3]);
      amenityIconPositions.put("hunting_stand", iconRaster[3][3]);
      amenityIconPositions.put("university", iconRaster[4][3]);
      amenityIconPositions.put("fountain", iconRaster[5][3]);
      amenityIconPositions.put("vending_machine", iconRaster[6][3]);
      amenityIconPositions.put("social_facility", iconRaster[7][3]);
      amenityIconPositions.put("doctors", iconRaster[8][3]);
      amenityIconPositions.put("bus_station", iconRaster[9][3]);
      amenityIconPositions.put("emergency_phone", iconRaster[0][4]);
      amenityIconPositions.put("college", iconRaster[1][4]);
      amenityIconPositions.put("car_wash", iconRaster[2][4]);
      amenityIconPositions.put("fire_hydrant", iconRaster[3][4]);
      amenityIconPositions.put("dentist", iconRaster[4][4]);
      amenityIconPositions.put("marketplace", iconRaster[5][4]);
      amenityIconPositions.put("theatre", iconRaster[6][4]);
      amenityIconPositions.put("taxi", iconRaster[7][4]);
      amenityIconPositions.put("residential", iconRaster[8][4]);
      amenityIconPositions.put("cinema", iconRaster[9][4]);
      amenityIconPositions.put("community_centre", iconRaster[0][5]);
      amenityIconPositions.put("bicycle_rental", iconRaster[1][5]);
      amenityIconPositions.put("nursing_home", iconRaster[2][5]);
      amenityIconPositions.put("veterinary", iconRaster[3][5]);
      amenityIconPositions.put("waste_disposal", iconRaster[4][5]);
      amenityIconPositions.put("courthouse", iconRaster[5][5]);
      amenityIconPositions.put("ferry_terminal", iconRaster[6][5]);
      amenityIconPositions.put("arts_centre", iconRaster[7][5]);
      amenityIconPositions.put("nightclub", iconRaster[8][5]);
      amenityIconPositions.put("bbq", iconRaster[9][5]);
      amenityIconPositions.put("grit_bin", iconRaster[0][6]);
      amenityIconPositions.put("biergarten", iconRaster[1][6]);
      amenityIconPositions.put("prison", iconRaster[2][6]);
      amenityIconPositions.put("car_rental", iconRaster[3][6]);
      amenityIconPositions.put("parking_entrance", iconRaster[4][6]);
      amenityIconPositions.put("car_sharing", iconRaster[5][6]);
      amenityIconPositions.put("embassy", iconRaster[6][6]);
      amenityIconPositions.put("clock", iconRaster[7][6]);
      // A key mapped to null behaves as if it were absent: get returns null, so the POI gets the
      // default geometry and a warning is logged.
      amenityIconPositions.put("driving_school", null);
      // Map lookups are case-sensitive, so this capitalized value needs its own entry; it shares
      // cell [8][4] with "residential".
      amenityIconPositions.put("Residential", iconRaster[8][4]);
      // A value made of several semicolon-separated parts is looked up only as the exact whole
      // string; this one maps to null and falls back to the default geometry.
      amenityIconPositions.put("parking;fuel", null);
      amenityIconPositions.put("ice_cream", iconRaster[8][6]);
      amenityIconPositions.put("boat_storage", iconRaster[9][6]);
      amenityIconPositions.put("shop", null);
      amenityIconPositions.put("bureau_de_change", iconRaster[0][7]);
      amenityIconPositions.put("sauna", iconRaster[1][7]);
      amenityIconPositions.put("clinic", iconRaster[2][7]);
      amenityIconPositions.put("shower", iconRaster[3][7]);
      amenityIconPositions.put("food_court", iconRaster[4][7]);
      amenityIconPositions.put("casino", iconRaster[5][7]);
      amenityIconPositions.put("gym", iconRaster[6][7]);
      amenityIconPositions.put("bus_stop", iconRaster[7][7]);
      amenityIconPositions.put("boat_rental", iconRaster[9][6]);
      amenityIconPositions.put("artwork", iconRaster[7][5]);
      amenityIconPositions.put("club", iconRaster[8][5]);
      amenityIconPositions.put("customs", iconRaster[8][7]);
      amenityIconPositions.put("stripclub", iconRaster[9][7]);
      amenityIconPositions.put("spa", iconRaster[0][8]);
      amenityIconPositions.put("market", iconRaster[5][4]);
      amenityIconPositions.put("conference_centre", iconRaster[1][8]);
      amenityIconPositions.put("fitness_center", iconRaster[6][7]);
      amenityIconPositions.put("internet_cafe", null);
      amenityIconPositions.put("chapel", iconRaster[2][8]);
      amenityIconPositions.put("dive_center", iconRaster[3][8]);
      amenityIconPositions.put("medical_centre", iconRaster[2][7]);
      amenityIconPositions.put("cemetery", iconRaster[6][0]);
      amenityIconPositions.put("first_aid", iconRaster[2][7]);
      amenityIconPositions.put("healthcare", iconRaster[2][7]);
      amenityIconPositions.put("fireplace", iconRaster[9][5]);
      amenityIconPositions.put("ski_school", iconRaster[4][8]);
      amenityIconPositions.put("car_repair", iconRaster[5][8]);
      amenityIconPositions.put("gallery", iconRaster[7][5]);
      amenityIconPositions.put("training", iconRaster[6][7]);
      amenityIconPositions.put("sport", iconRaster[6][7]);
      amenityIconPositions.put("litter_bin", iconRaster[5][2]);
      amenityIconPositions.put("ski_rental", iconRaster[4][8]);
      amenityIconPositions.put("red_cross", iconRaster[2][7]);
      amenityIconPositions.put("medical", iconRaster[2][7]);
      amenityIconPositions.put("showers", iconRaster[3][7]);
      amenityIconPositions.put("cafeteria", iconRaster[6][8]);
      amenityIconPositions.put("information", iconRaster[7][8]);
      amenityIconPositions.put("pool", iconRaster[7][2]);
      amenityIconPositions.put("music_school", iconRaster[8][8]);
      amenityIconPositions.put("playground", iconRaster[9][8]);
      amenityIconPositions.put("charging_station", iconRaster[0][9]);
      amenityIconPositions.put("brothel", iconRaster[1][9]);
      amenityIconPositions.put("souvenirs", iconRaster[2][9]);
      amenityIconPositions.put("ticket_office", iconRaster[3][9]);
      amenityIconPositions.put("motorcycle_parking", iconRaster[4][9]);
      // These suffixed keys are reached through the religion step in createAmenityPOI, which
      // appends "_" and the religion tag's value to "place_of_worship".
      amenityIconPositions.put("place_of_worship_christian", iconRaster[5][9]);
      amenityIconPositions.put("place_of_worship_jewish", iconRaster[6][9]);
      amenityIconPositions.put("place_of_worship_muslim", iconRaster[7][9]);
      amenityIconPositions.put("place_of_worship_hindu", iconRaster[8][9]);
      amenityIconPositions.put("place_of_worship_shinto", iconRaster[9][9]);

      
      // The highway, railway, tourism and shop tables work like the amenity table, but each one is
      // read only by its own create method. "bus_stop" points to cell [7][7] in both the amenity
      // and highway tables.
      highwayIconPositions = new HashMap<String, Point2i>();
      highwayIconPositions.put("bus_stop", iconRaster[7][7]);
     
      railwayIconPositions = new HashMap<String, Point2i>();
      // Column index 10 holds the railway, tourism and first shop icons, and the shop icons
      // continue at second index 10 from first index 0.
      railwayIconPositions.put("station", iconRaster[10][0]);
      railwayIconPositions.put("tram_stop", iconRaster[10][1]);
      
      tourismIconPositions = new HashMap<String, Point2i>();
      tourismIconPositions.put("information", iconRaster[7][8]);
      tourismIconPositions.put("hotel", iconRaster[10][2]);
      tourismIconPositions.put("motel", iconRaster[10][2]);
      tourismIconPositions.put("camp_site", iconRaster[10][3]);
      tourismIconPositions.put("museum", iconRaster[10][4]);
      tourismIconPositions.put("guest_house", iconRaster[10][5]);
      tourismIconPositions.put("chalet", iconRaster[10][6]);
      tourismIconPositions.put("hostel", iconRaster[10][7]);
      tourismIconPositions.put("caravan_site", iconRaster[10][3]);
      tourismIconPositions.put("alpine_hut", iconRaster[10][8]);
      tourismIconPositions.put("bed_and_breakfast", iconRaster[10][5]);
      
      shopIconPositions = new HashMap<String, Point2i>();
      shopIconPositions.put("supermarket", iconRaster[10][9]);
      shopIconPositions.put("convenience", iconRaster[0][10]);
      shopIconPositions.put("bakery", iconRaster[1][10]);
      
   	  // Builds the texture from a bundled raw resource during class initialization. Each listed
   	  // exception is printed and initialization carries on, so a load failure does not abort
   	  // loading of the class.
   	  iconsTexture = new Texture2D(R.raw.icons2);
	   try {
	      iconsTexture.loadBitmap();
	   } catch (FileNotFoundException e) {
	   	e.printStackTrace();
	   } catch (SocketTimeoutException e) {
	   	e.printStackTrace();
	   } catch (HttpRetryException e) {
	   	e.printStackTrace();
	   }
	   // Runs only after loadBitmap has been attempted; an interruption here is also printed and
	   // then ignored.
	   try {
	   	iconsTexture.prepareGLES20Buffers();
	   } catch (InterruptedException e) {
	   	e.printStackTrace();
	   }
   }
   
   /**
    * Returns no scene branch group for any tile, so this loader yields data only through loadPOIs.
    */
   @Override
   SceneBranchGroup doLoadData(Tile tile) throws InterruptedException {
   	return null;
   }
   
   /**
    * Loads Points of Interest for given bbox, category and filter from XAPI.
    * 
    * @param wgs84BBox the bounding box with corners in radians
    * @param urlRequest not used
    * @param category the category or key from the xml tag
    * @param categoryValueRegex filter as regular expression. For example for parkings the filter is "parking|parking_space|parking_entrance".
    * 
    * Geometry is generated and buffered before rendering to avoid multiple geometry creation.
    * 
	 * @return the POIs, or null if no data could be loaded
	 * @throws InterruptedException if loading is interrupted
    */
   public POI[] loadPOIs(WGS84BoundingBox wgs84BBox, String urlRequest, String category, String categoryValueRegex) throws InterruptedException  {
   
   	// Stays null when the query cannot be encoded or loadOSM_GET_andr returns null. Otherwise it
   	// becomes an array of the matching POIs, which may be empty.
   	POI[] pois = null;
   	
      Point3d llWGS84 = wgs84BBox.getLowerCorner();
      Point3d urWGS84 = wgs84BBox.getUpperCorner();
      // The corners are in radians and the query needs degrees. For example, a lower-corner x of
      // 0.25 rad becomes 0.25 / π * 180 ≈ 14.32 degrees of longitude.
      double bbLonMin = (llWGS84.x / Math.PI) * 180d; 
      double bbLonMax = (urWGS84.x / Math.PI) * 180d;
      double bbLatMin = (llWGS84.y / Math.PI) * 180d; 
      double bbLatMax = (urWGS84.y / Math.PI) * 180d;
      // Overpass expects the box as south, west, north, east, so latitudes come first, with the
      // minima from the lower corner and the maxima from the upper one, for example
      // "48.1,14.0,48.2,14.1".
      String bboxString = bbLatMin + "," + bbLonMin + "," + bbLatMax + "," + bbLonMax;
      // Selects nodes, ways and relations that carry the key with any value inside the box. It
      // then adds the ways that are members of the selected relations and outputs everything with
      // geometry. The value filter is applied locally afterwards, not in the query. The key is
      // inserted unescaped, so it must not contain a double quote.
      String xapiByQuery =
      		  "(node[\"" + category	+ "\"](" + bboxString + ");"
            + "way[\"" + category + "\"](" + bboxString + ");"
            + "relation[\"" + category + "\"](" + bboxString + ");"
            + "    );"
            + "(._;way(r););"
            + "(._; );out geom;";
      
      // build url
      String urlString = null;
      // Every query goes to this fixed interpreter endpoint.
      String xapiServer = "http://overpass-api.de/api/interpreter";  
      OSM osm = null;
      try {
    	  
    	   // ?data=(node[amenity="parking"](48.1,14.,48.2,14.1);way[amenity="parking"](48.1,14.,48.2,14.1);relation[amenity="parking"](48.1,14.,48.2,14.1);    );(._;way(r););(._; );out geom;
         urlString = xapiServer + "?data=" + URLEncoder.encode(xapiByQuery, "utf-8");
  		   // The whole query is URL-encoded into the data parameter of a GET request. Every Java
  		   // platform must support UTF-8, so the encoding step does not throw in practice.
  		   osm = loadOSM_GET_andr(urlString);
      } catch (UnsupportedEncodingException e) {
      	 e.printStackTrace();
      }
  		
      // Only a parsed result is processed; a null result skips all of it and returns null.
      if (osm != null) 
      {
      	// POIs from nodes are collected first and POIs from ways second, so the array keeps that
      	// order. Within each group, the order is whatever the map's values iterator gives.
      	Vector<POI> pois_temp = new Vector<POI>();
      	
      	//Nodes:
			// create POIs
			Map<String, OSMNode> nodesMap = osm.getNodesMap();
			Collection<OSMNode> nodes = nodesMap.values();
			Iterator<OSMNode> it = nodes.iterator();
			while (it.hasNext()) {
				OSMNode node = it.next();
				
				// Declared inside the loop, so a value found on an earlier node never carries over
				// to the next one.
				boolean isCategory = false;
				String categoryValue = null;
				ArrayList<OSMTag> tags = node.tags;
				if (tags != null)
				{
					int numTags = tags.size();
					OSMTag tag;
					for (int i = 0; i < numTags; i++)
					{
						tag = tags.get(i);
						// Scans every tag. When the key appears more than once, the value of the
						// last matching tag wins.
						if (tag.k.equals(category))
						{
							isCategory = true;
							categoryValue = tag.v;
						}
					}
					if (isCategory)
					{
						double nodeLat = node.lat;
						double nodeLon = node.lon;
						POI poi = null;
						
						// At most one of these five blocks can run. A key other than amenity,
						// highway, railway, tourism or shop leaves poi null, so no node is kept.
						// String.matches needs the whole value to match, so with
						// "parking|parking_space" the value "bicycle_parking" is rejected.
						if (category.equals("amenity"))
						{
							// only load pois that match the category value
							if (categoryValue.matches(categoryValueRegex))
								poi = createAmenityPOI(nodeLon, nodeLat, categoryValue, tags);
						}
						
						if (category.equals("highway"))
						{
							// only load pois that match the category value
							if (categoryValue.matches(categoryValueRegex))
								poi = createHighwayPOI(nodeLon, nodeLat, categoryValue, tags);
						}
						
						if (category.equals("railway"))
						{
							// only load pois that match the category value
							if (categoryValue.matches(categoryValueRegex))
								poi = createRailwayPOI(nodeLon, nodeLat, categoryValue, tags);
						}
						
						if (category.equals("tourism"))
						{
							// only load pois that match the category value
							if (categoryValue.matches(categoryValueRegex))
								poi = createTourismPOI(nodeLon, nodeLat, categoryValue, tags);
						}
						
						if (category.equals("shop"))
						{
							// only load pois that match the category value
							if (categoryValue.matches(categoryValueRegex))
								poi = createShopPOI(nodeLon, nodeLat, categoryValue, tags);
						}
							
						// poi is null when the value fails the regex or when createAmenityPOI
						// drops a private parking. The node's complete tag list, not just the
						// matching tag, is attached to the POI.
						if (poi != null)
						{
							poi.setTags(tags);
							pois_temp.add(poi);
						}
					}
				}
			}
			
			//Ways:
			// create POIs
			Map<String, OSMWay> waysMap = osm.getWaysMap();
			// Ways use the same key scan as nodes, but only the amenity key turns a way into a
			// POI; ways matched by other keys are scanned and then discarded.
			Collection<OSMWay> ways = waysMap.values();
			Iterator<OSMWay> it2 = ways.iterator();
			while (it2.hasNext()) {
				OSMWay way = it2.next();
				
				boolean isCategory = false;
				String categoryValue = null;
				ArrayList<OSMTag> tags = way.tags;
				if (tags != null)
				{
					int numTags = tags.size();
					OSMTag tag;
					for (int i = 0; i < numTags; i++)
					{
						tag = tags.get(i);
						if (tag.k.equals(category))
						{
							isCategory = true;
							categoryValue = tag.v;
						}
					}
					if (isCategory)
					{
						// A way is placed at the point returned by getCenter, with x used as
						// longitude and y as latitude; a way whose center is null produces no POI.
						Point2d center = way.getCenter();
						
						if (center != null)
						{
							double wayLat = center.y;
							double wayLon = center.x;
							POI poi = null;
							
							if (category.equals("amenity"))
							{
								// only load pois that match the category value
								if (categoryValue.matches(categoryValueRegex))
									poi = createAmenityPOI(wayLon, wayLat, categoryValue, tags);
							}
							
							if (poi != null)
							{
								poi.setTags(tags);
								pois_temp.add(poi);
							}
						}
					}
				}
			}

			// convert temp POI Vector to array and return
			int numPOIs = pois_temp.size();
			// toArray fills the presized array and returns it. With no matches, the result is an
			// empty array, not null.
			pois = pois_temp.toArray(new POI[numPOIs]);
      }
      return pois;
   }
   
   /**
    * Create POI with amenity tag.
    * 
	 * @param nodeLon longitude of POI
	 * @param nodeLat latitude of POI
	 * @param amenityValue the value of the amenity (e.g. parking)
	 * @return the POI or null if it is a private parking
	 */
	private POI createAmenityPOI(double nodeLon, double nodeLat, String amenityValue, ArrayList<OSMTag> tags)
	{
		// exclude pois that are non-displayable (such as private parking)
		if (amenityValue.matches("parking|parking_space|parking_entrance"))
		{
			// The private-access filter applies only when the whole value is one of the three
			// parking values, so "parking;fuel" is not filtered. Any "access" tag equal to
			// "private" drops the feature; other access values, and every other amenity, pass
			// through. Callers pass only non-null tag lists, and this size call relies on that.
			int numTags = tags.size();
			for (int i = 0; i < numTags; i++)
			{
				OSMTag tag = tags.get(i);
				if (tag.k.equals("access"))
				{
					if (tag.v.equals("private"))
						return null;
				}
			}
		}
		
		// The geographic position is stored as received, alongside the Cartesian position computed
		// below.
		POI poi = new POI();

		poi.setLon(nodeLon);
		poi.setLat(nodeLat);
		poi.setTexture(iconsTexture);
		
		// geodetic coordinates
		double alt = 0;
		// The altitude is fixed at zero for every POI. The fourth component of 1 makes the result
		// a homogeneous point, so a 4x4 transform applied to it includes translation.
		Vector3d pos = CoordinateTransformService.getCartPoint(nodeLat, nodeLon, alt);
		Vector4d cartPosition = new Vector4d(pos.x, pos.y, pos.z, 1);
		poi.setCartPosition(cartPosition);
		
		// The base icon for the value; it is null when the value has no entry or is mapped to
		// null.
		Point2i iconPosition = amenityIconPositions.get(amenityValue);
		// For places of worship, the first "religion" tag refines the icon. For example,
		// "christian" forms "place_of_worship_christian" and selects [5][9], while a religion with
		// no entry, such as "buddhist", keeps the base cell [3][0]. The break means any later
		// religion tags are ignored.
		if (amenityValue.equals("place_of_worship"))
		{
			int numTags = tags.size();
			for (int i = 0; i < numTags; i++)
			{
				OSMTag tag = tags.get(i);
				if (tag.k.equals("religion"))
				{
					String religionValue = tag.v;
					String newAmenityValue = amenityValue + "_" + religionValue;
					Point2i newIconPosition = amenityIconPositions.get(newAmenityValue);
					if (newIconPosition != null)
						iconPosition = newIconPosition;
					break;
				}
			}
		}
		
		Geometry geometry = null;
		// The geometry is taken from the shared cache, or built once for the cell and stored, so
		// later POIs with the same icon reuse it. Unknown values get the default geometry instead
		// and log a warning each time they occur.
		if (iconPosition != null)
		{
			geometry = iconGeometries.get(iconPosition);
			if (geometry == null)
			{
				// create new Geometry
				geometry = POI.createGeometry(iconPosition);
				// Point2i compares by value, so an equal cell from any of the five tables hits
				// this same cache entry.
				iconGeometries.put(iconPosition, geometry);
			}
		}
		else
		{
			Log.w(TAG, "amenity not defined: " + amenityValue);
			geometry = POI.getDefaultGeometry();	
		}
		poi.setGeometry(geometry);

		return poi;
	}

	/**
	 * Create POI with highway tag.
	 * 
	 * @param nodeLon longitude of POI
	 * @param nodeLat latitude of POI
	 * @param highwayValue the value of the highway (e.g. bus_stop)
	 * @return the POI, with the default geometry if highway doesn't exist in highwayIconPositions
	 */
	private POI createHighwayPOI(double nodeLon, double nodeLat, String highwayValue, ArrayList<OSMTag> tags)
	{
	
		// Highway values have no access filter, so this method never returns null.
		POI poi = new POI();
	
		poi.setLon(nodeLon);
		poi.setLat(nodeLat);
		poi.setTexture(iconsTexture);
		
		// geodetic coordinates
		double alt = 0;
		Vector3d pos = CoordinateTransformService.getCartPoint(nodeLat, nodeLon, alt);
		Vector4d cartPosition = new Vector4d(pos.x, pos.y, pos.z, 1);
		poi.setCartPosition(cartPosition);
		
		// Only "bus_stop" has an entry, and every other highway value gets the default geometry.
		// Its cell [7][7] is the same as the amenity bus stop's, so both reuse one cached
		// geometry.
		Point2i iconPosition = highwayIconPositions.get(highwayValue);
	
		Geometry geometry = null;
		if (iconPosition != null)
		{
			geometry = iconGeometries.get(iconPosition);
			if (geometry == null)
			{
				// create new Geometry
				geometry = POI.createGeometry(iconPosition);
				iconGeometries.put(iconPosition, geometry);
			}
		}
		else
		{
			Log.w(TAG, "highway not defined: " + highwayValue);
			geometry = POI.getDefaultGeometry();	
		}
		poi.setGeometry(geometry);
	
		return poi;
	}

	/**
	 * Create POI with railway tag.
	 * 
	 * @param nodeLon longitude of POI
	 * @param nodeLat latitude of POI
	 * @param railwayValue the value of the railway (e.g. station)
	 * @return the POI, with the default geometry if railway doesn't exist in railwayIconPositions
	 */
	private POI createRailwayPOI(double nodeLon, double nodeLat, String railwayValue, ArrayList<OSMTag> tags)
	{
	
		POI poi = new POI();
	
		poi.setLon(nodeLon);
		poi.setLat(nodeLat);
		poi.setTexture(iconsTexture);
		
		// geodetic coordinates
		double alt = 0;
		Vector3d pos = CoordinateTransformService.getCartPoint(nodeLat, nodeLon, alt);
		Vector4d cartPosition = new Vector4d(pos.x, pos.y, pos.z, 1);
		poi.setCartPosition(cartPosition);
		
		// Only "station" and "tram_stop" have icons; any other railway value falls back to the
		// default geometry and logs a warning.
		Point2i iconPosition = railwayIconPositions.get(railwayValue);
	
		Geometry geometry = null;
		if (iconPosition != null)
		{
			geometry = iconGeometries.get(iconPosition);
			if (geometry == null)
			{
				// create new Geometry
				geometry = POI.createGeometry(iconPosition);
				iconGeometries.put(iconPosition, geometry);
			}
		}
		else
		{
			Log.w(TAG, "railway not defined: " + railwayValue);
			geometry = POI.getDefaultGeometry();	
		}
		poi.setGeometry(geometry);
	
		return poi;
	}
	
	/**
	 * Create POI with tourism tag.
	 * 
	 * @param nodeLon longitude of POI
	 * @param nodeLat latitude of POI
	 * @param tourismValue the value of the tourism (e.g. hotel)
	 * @return the POI, with the default geometry if tourism doesn't exist in tourismIconPositions
	 */
	private POI createTourismPOI(double nodeLon, double nodeLat, String tourismValue, ArrayList<OSMTag> tags)
	{
	
		POI poi = new POI();
	
		poi.setLon(nodeLon);
		poi.setLat(nodeLat);
		poi.setTexture(iconsTexture);
		
		// geodetic coordinates
		double alt = 0;
		Vector3d pos = CoordinateTransformService.getCartPoint(nodeLat, nodeLon, alt);
		Vector4d cartPosition = new Vector4d(pos.x, pos.y, pos.z, 1);
		poi.setCartPosition(cartPosition);
		
		// Some values share a cell: "hotel" and "motel" share [10][2], "camp_site" and
		// "caravan_site" share [10][3], and "guest_house" and "bed_and_breakfast" share [10][5].
		// Each pair therefore shares one cached geometry. "information" reuses the amenity cell
		// [7][8].
		Point2i iconPosition = tourismIconPositions.get(tourismValue);
	
		Geometry geometry = null;
		if (iconPosition != null)
		{
			geometry = iconGeometries.get(iconPosition);
			if (geometry == null)
			{
				// create new Geometry
				geometry = POI.createGeometry(iconPosition);
				iconGeometries.put(iconPosition, geometry);
			}
		}
		else
		{
			Log.w(TAG, "tourism not defined: " + tourismValue);
			geometry = POI.getDefaultGeometry();	
		}
		poi.setGeometry(geometry);
	
		return poi;
	}
	
	/**
	 * Create POI with shop tag.
	 * 
	 * @param nodeLon longitude of POI
	 * @param nodeLat latitude of POI
	 * @param shopValue the value of the shop (e.g. supermarket)
	 * @return the POI, with the default geometry if shop doesn't exist in shopIconPositions
	 */
	private POI createShopPOI(double nodeLon, double nodeLat, String shopValue, ArrayList<OSMTag> tags)
	{
	
		POI poi = new POI();
	
		poi.setLon(nodeLon);
		poi.setLat(nodeLat);
		poi.setTexture(iconsTexture);
		
		// geodetic coordinates
		double alt = 0;
		Vector3d pos = CoordinateTransformService.getCartPoint(nodeLat, nodeLon, alt);
		Vector4d cartPosition = new Vector4d(pos.x, pos.y, pos.z, 1);
		poi.setCartPosition(cartPosition);
		
		// Only supermarket, convenience and bakery have icons. The lookup reads the shop table
		// alone, so a shop value that also exists as an amenity key does not pick up the amenity
		// icon.
		Point2i iconPosition = shopIconPositions.get(shopValue);
	
		Geometry geometry = null;
		if (iconPosition != null)
		{
			geometry = iconGeometries.get(iconPosition);
			if (geometry == null)
			{
				// create new Geometry
				geometry = POI.createGeometry(iconPosition);
				iconGeometries.put(iconPosition, geometry);
			}
		}
		else
		{
			// The warning names the key group, so log lines from the five create methods can be
			// told apart.
			Log.w(TAG, "shop not defined: " + shopValue);
			geometry = POI.getDefaultGeometry();	
		}
		poi.setGeometry(geometry);
	
		return poi;
	}
}
