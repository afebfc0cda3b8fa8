/*
 * Fetches OSM XML over HTTP GET and turns it into an OSM object holding nodes, ways and relations,
 * each keyed by id. loadOSM_GET_andr retries the request, decodes a gzip or deflate body and
 * buffers it all in memory. It then hands the bytes to loadFromInputStream, which builds the maps
 * in one pull-parser pass. Failures in either step give null, except InterruptedException, which
 * reaches the caller.
 */
package com.fenlatix.services.w3ds;

import android.util.Log;

import com.fenlatix.services.w3ds.osm.OSM;
import com.fenlatix.services.w3ds.osm.OSMMember;
import com.fenlatix.services.w3ds.osm.OSMNd;
import com.fenlatix.services.w3ds.osm.OSMNode;
import com.fenlatix.services.w3ds.osm.OSMRelation;
import com.fenlatix.services.w3ds.osm.OSMTag;
import com.fenlatix.services.w3ds.osm.OSMWay;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XapiDataLoader extends DataLoader {
	private static final String TAG = "XapiIDataLoader";

	/**
	 * Makes up to five attempts and stops early only on 200. Whatever the last status, the body is
	 * read from the last connection. For an error status getInputStream throws an IOException,
	 * which the catch below prints before null is returned.
	 */
	public OSM loadOSM_GET_andr(String urlString) throws InterruptedException {
		OSM osm = null;

		HttpURLConnection httpConn = null;
		URL url = null;
		InputStream in = null;
		int resCode;

		String contentEncoding = null;
		boolean success=false;
		int tries = 0;
		int maxTries = 5;
		
		try {
	
			// Attempts follow each other with no delay. Any status other than 200 retries,
			// including the default case, so a 404 is requested five times. At attempt 2 the log
			// reports 3 more reconnects.
			while (!success && tries < maxTries) {
				tries++;
				
				// Releases the previous attempt's connection before a new one is opened.
				if (httpConn != null)
					httpConn.disconnect();
				url = new URL(urlString);
				httpConn = (HttpURLConnection) url.openConnection();
				// Connect and read each wait up to 60 seconds, so one attempt can take about two
				// minutes and five attempts about ten.
				httpConn.setReadTimeout(60000);
				httpConn.setConnectTimeout(60000);
				httpConn.setRequestMethod("GET");
				httpConn.setDoInput(true);
				httpConn.setRequestProperty("User-Agent","osg-explorer");
				// Compressed replies are allowed here, so the Content-Encoding check below must
				// unwrap them before parsing.
				httpConn.setRequestProperty("Accept-Encoding", "gzip, deflate");
				httpConn.connect();
	
				resCode = httpConn.getResponseCode();
				
				switch (resCode) {
				case HttpURLConnection.HTTP_OK:
					success = true;
					break;
				case 429:
					// 429 Too Many Requests: the server is rate limiting
					Log.e(TAG, "received responseCode "+resCode+" (Too Many Requests). Reconnecting "+(maxTries - tries)+" more time(s)");
					break;
				case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
					Log.e(TAG, "received responseCode "+resCode+" (Gateway Timeout). Reconnecting "+(maxTries - tries)+" more time(s)");
					break;
				default:
					break;
				}
			}
		
			contentEncoding = httpConn.getContentEncoding();
			
			int numRead;
			byte[] buf = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
			// The header is compared case-insensitively, and gzip and deflate are unwrapped; any
			// other encoding is read as is.
			if (contentEncoding != null
					&& contentEncoding.equalsIgnoreCase("gzip")) {
				in = new GZIPInputStream(httpConn.getInputStream());
			} else if (contentEncoding != null
					&& contentEncoding.equalsIgnoreCase("deflate")) {
				in = new InflaterInputStream(httpConn.getInputStream());
			} else {
				in = httpConn.getInputStream();
			}
	
			// read returns -1 at end of stream, which ends the loop.
			while ((numRead = in.read(buf, 0, 1024)) > 0) {
				baos.write(buf, 0, numRead);
			}
			in.close();
	
			// The whole body is held in memory, so parsing works from a byte array and not from
			// the network stream.
			byte[] result = baos.toByteArray();
			baos.close();
	
			ByteArrayInputStream bais = new ByteArrayInputStream(result);
			
			osm = loadFromInputStream(bais);
			bais.close();
		}
		catch (MalformedURLException excp) {
			excp.printStackTrace();
		} 
		catch (IOException ioex) {
			ioex.printStackTrace();
		} 
		catch (InterruptedException e) {
			// Rethrown so an interruption reaches the caller; every other failure is only printed.
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs on every path and closes the stream again even after the normal close above.
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
			if (httpConn != null)
				httpConn.disconnect();
		}
		return osm;
	}
	
	/**
	 * Parses in one pass. currentObject holds the enclosing node, way or relation, while tag,
	 * member and nd children are each built at their start tag and attached to currentObject at
	 * their end tag. Entries go into the maps at end tags, so a member can link only to a way or
	 * relation that closed earlier in the document. Members of type node are never linked.
	 */
	private OSM loadFromInputStream (InputStream inputStream) throws InterruptedException {
		Map<String, OSMNode> nodesMap;
		Map<String, OSMWay> waysMap;
		Map<String, OSMRelation> relationsMap;
		OSM osm = null;
		
		try {
			// Decodes with the platform default charset, not the encoding declared in the XML.
			InputStreamReader reader = new InputStreamReader(inputStream);
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(reader);
			parser.require(XmlPullParser.START_DOCUMENT, null, null);

			nodesMap = new HashMap<String, OSMNode>();
			waysMap = new HashMap<String, OSMWay>();
			relationsMap = new HashMap<String, OSMRelation>();

			Object currentObject = null;
			OSMTag currentTag = null;
			OSMMember currentMember = null;
			OSMNd currentNd = null;

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName gives null for non-tag events, but pName is only used in the two tag
				// cases.
				String pName = parser.getName();
				switch (eventType) {
				case XmlPullParser.END_DOCUMENT:
					Log.i(TAG, "XmlPullParser.END_DOCUMENT");
					break;

				case XmlPullParser.START_TAG:
					// ###################### NODE #####################################				
					if(pName.equals("node")){
						OSMNode osmNode = new OSMNode();
						osmNode.id = parser.getAttributeValue(null, "id");

						// Convert lat and lon from degrees to radians.
						osmNode.lat = (Double.parseDouble(parser.getAttributeValue(null, "lat"))/180.0) * Math.PI;
						osmNode.lon = (Double.parseDouble(parser.getAttributeValue(null, "lon"))/180.0) * Math.PI;

						currentObject = osmNode;						
					}

					// ###################### TAG #####################################
					else if(pName.equals("tag")){
						OSMTag tag = new OSMTag();
						tag.k = parser.getAttributeValue(null, "k");
						tag.v = parser.getAttributeValue(null, "v");

						currentTag = tag;
					}

					// ###################### MEMBER #####################################				
					else if(pName.equals("member")){

						OSMMember member = new OSMMember();
						member.type = parser.getAttributeValue(null, "type");
						member.ref = parser.getAttributeValue(null, "ref");
						member.role = parser.getAttributeValue(null, "role");

						currentMember = member;
					}

					// ###################### WAY #####################################				
					else if(pName.equals("way")){
						OSMWay way = new OSMWay();
						way.id = parser.getAttributeValue(null, "id");
						
						currentObject = way;					
					}
					
					// ###################### RELATION #####################################				
					else if(pName.equals("relation")){
						OSMRelation relation = new OSMRelation();
						relation.id = parser.getAttributeValue(null, "id");						

						currentObject = relation;
					}

					// ###################### ND #####################################				
					else if(pName.equals("nd")){
						OSMNd nd = new OSMNd();
						nd.ref = parser.getAttributeValue(null, "ref");
						nd.lat = (Double.parseDouble(parser.getAttributeValue(null, "lat"))/180.0)* Math.PI;
						nd.lon = (Double.parseDouble(parser.getAttributeValue(null, "lon"))/180.0) * Math.PI;
												
						currentNd = nd;
					}
					break;

				case XmlPullParser.END_TAG:
					// ###################### NODE #####################################	
					if(pName.equals("node")){
						// Save node in hashmap by its id
						OSMNode node = (OSMNode)currentObject;
						// A repeated id replaces the earlier node in the map.
						nodesMap.put(node.id, node);
					}
					// ###################### TAG #####################################
					else if(pName.equals("tag")){
						if(currentObject instanceof OSMNode){
							OSMNode nd = (OSMNode)currentObject;
							// The tag list of a node is created on its first tag, while ways and
							// relations add to their existing lists.
							if (nd.tags == null) {
								nd.tags  = new ArrayList<OSMTag>();
							}
							nd.tags.add(currentTag);
						}
						else if(currentObject instanceof OSMWay){
							OSMWay way = (OSMWay)currentObject;
							way.tags.add(currentTag);
						}	
						else if(currentObject instanceof OSMRelation){
							OSMRelation relation = (OSMRelation)currentObject;
							relation.tags.add(currentTag);
						}	
					}
					// ###################### MEMBER #####################################				
					else if(pName.equals("member")){
						if(currentObject instanceof OSMRelation){
							OSMRelation relation = (OSMRelation)currentObject;
							// A member whose target is not in a map yet is dropped, not kept
							// unresolved.
							if(currentMember.type.equals("way")){
								OSMWay targetWay = waysMap.get(currentMember.ref);
								if(targetWay != null){
									currentMember.target = targetWay;
									relation.members.add(currentMember);
									// The member is also recorded on its target, so a way or
									// relation can find the relations that include it.
									targetWay.parentRelationMembers.add(currentMember);
								}
							}
							else if (currentMember.type.equals("relation")) {
								OSMRelation targetRelation = relationsMap.get(currentMember.ref);
								if(targetRelation != null){
									currentMember.target = targetRelation;
									relation.members.add(currentMember);
									targetRelation.parentRelationMembers.add(currentMember);
								}
							}
						}
						
					}
					// ###################### ND #####################################
					else if(pName.equals("nd")){
						if(currentObject instanceof OSMWay){
							OSMWay way = (OSMWay)currentObject;
							// nd references are appended in document order, which keeps the way's
							// node sequence.
							way.nodes.add(currentNd);
						}	
					}
					// ###################### WAY #####################################				
					else if(pName.equals("way")){
						OSMWay way = (OSMWay)currentObject;
						waysMap.put(way.id, way);							
					}
				
					// ###################### RELATION #####################################				
					else if(pName.equals("relation")){
						OSMRelation relation = (OSMRelation)currentObject;
						// Only multipolygon or building relations are stored. Others are
						// discarded, although their members stay in their targets'
						// parentRelationMembers lists.
						relation.type = relation.detectType();
						if(relation.type != null && relation.type.equals("multipolygon")){
							for(OSMMember m : relation.members){
								// Sets the back-reference from each member to its relation.
								m.parentRelation = relation;
							}
							relationsMap.put(relation.id, relation);
						}
						if(relation.type != null && relation.type.equals("building")){
							for(OSMMember m : relation.members){
								m.parentRelation = relation;
							}
							relationsMap.put(relation.id, relation);
						}
					}
					break;
				default:
					break;
				}
				try {
				  // A parse error mid-document returns null, losing everything parsed so far.
				  eventType = parser.next();
				} 
				catch (XmlPullParserException xpe) {
					Log.e(TAG, "org.xmlpull.v1.XmlPullParserException: " + xpe);
				  return null;
				}
				catch (Exception e) {
					  e.printStackTrace();
					  return null;
				}
			}
			// The OSM object is built only after END_DOCUMENT is reached.
			osm = new OSM();
			osm.setNodesMap(nodesMap);
			osm.setWaysMap(waysMap);
			osm.setRelationsMap(relationsMap);
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null if parser setup or reading failed.
		return osm;
	}
}
