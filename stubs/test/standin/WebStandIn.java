// Stand-in for the public web services the app calls: the tile servers (tile.openstreetmap.org,
// korona.geog.uni-heidelberg.de and its fixed IP), Overpass (overpass-api.de, api.openstreetmap.fr),
// Nominatim (search, reverse) and MapQuest (directions, logo). One local HTTP server, reached as the
// JVM's HTTP proxy, that computes every answer from the request and the made-up village in town.osm.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebStandIn {
	static final String CAR = "motorway|trunk|primary|secondary|tertiary|unclassified|residential|service|living_street";
	static final String BICYCLE = "primary|secondary|tertiary|unclassified|residential|service|living_street|cycleway|path|track";
	static final String PEDESTRIAN = "primary|secondary|tertiary|unclassified|residential|service|living_street|pedestrian|footway|path|steps|track";

	/** One OSM element of the town: a node (lat, lon), a way (nds) or a relation (members: type, ref, role). */
	static class El {
		String type, id;
		double lat, lon;
		Map<String, String> tags = new LinkedHashMap<>();
		List<String> nds = new ArrayList<>();
		List<String[]> members = new ArrayList<>();
	}

	/** The town in file order, keyed by type + id, e.g. "way5". */
	static final Map<String, El> town = new LinkedHashMap<>();
	static El place;
	private static HttpServer server;

	public static void main(String[] args) throws Exception {
		serve(Integer.parseInt(args[0]));
		System.out.println("web stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server once on a free loopback port and points http.proxyHost/http.proxyPort at it. */
	public static synchronized int start() throws Exception {
		if (server == null)
			serve(0);
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		return port;
	}

	static void serve(int port) throws Exception {
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(WebStandIn.class.getResourceAsStream("town.osm")).getDocumentElement().getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (!(list.item(i) instanceof Element))
				continue;
			Element x = (Element) list.item(i);
			El e = new El();
			e.type = x.getTagName();
			e.id = x.getAttribute("id");
			if (e.type.equals("node")) {
				e.lat = Double.parseDouble(x.getAttribute("lat"));
				e.lon = Double.parseDouble(x.getAttribute("lon"));
			}
			NodeList children = x.getElementsByTagName("*");
			for (int j = 0; j < children.getLength(); j++) {
				Element c = (Element) children.item(j);
				if (c.getTagName().equals("tag"))
					e.tags.put(c.getAttribute("k"), c.getAttribute("v"));
				else if (c.getTagName().equals("nd"))
					e.nds.add(c.getAttribute("ref"));
				else
					e.members.add(new String[] {c.getAttribute("type"), c.getAttribute("ref"), c.getAttribute("role")});
			}
			town.put(e.type + e.id, e);
			if (e.tags.containsKey("place"))
				place = e;
		}
		System.setProperty("sun.net.httpserver.nodelay", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", WebStandIn::handle);
		server.start();
	}

	static void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() == null ? "" : uri.getHost(), path = uri.getPath();
		Map<String, String> q = new HashMap<>();
		if (uri.getRawQuery() != null)
			for (String p : uri.getRawQuery().split("&"))
				if (p.indexOf('=') > 0)
					q.put(p.substring(0, p.indexOf('=')), URLDecoder.decode(p.substring(p.indexOf('=') + 1), StandardCharsets.UTF_8));
		byte[] body = null;
		String type = "text/xml; charset=UTF-8";
		Matcher osmTile = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.png").matcher(path);
		Matcher roadsTile = Pattern.compile("/tiles/roads/x=(\\d+)&y=(\\d+)&z=(\\d+)").matcher(path);
		try {
			if (host.endsWith(".tile.openstreetmap.org") && osmTile.matches()) {
				body = tile(2, Integer.parseInt(osmTile.group(1)), Integer.parseInt(osmTile.group(2)), Integer.parseInt(osmTile.group(3)));
				type = "image/png";
			} else if ((host.equals("korona.geog.uni-heidelberg.de") || host.equals("129.206.74.245")) && roadsTile.matches()) {
				body = tile(1, Integer.parseInt(roadsTile.group(3)), Integer.parseInt(roadsTile.group(1)), Integer.parseInt(roadsTile.group(2)));
				type = "image/png";
			} else if ((host + path).equals("overpass-api.de/api/interpreter") || (host + path).equals("api.openstreetmap.fr/oapi/interpreter")) {
				body = overpass(q.get("data")).getBytes(StandardCharsets.UTF_8);
			} else if ((host + path).equals("nominatim.openstreetmap.org/search")) {
				body = search(q.get("q"), q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 10).getBytes(StandardCharsets.UTF_8);
			} else if ((host + path).equals("nominatim.openstreetmap.org/reverse")) {
				body = reverse(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))).getBytes(StandardCharsets.UTF_8);
			} else if ((host + path).equals("open.mapquestapi.com/directions/v2/route")) {
				body = route(q.get("from"), q.get("to"), q.get("routeType")).getBytes(StandardCharsets.UTF_8);
			} else if ((host + path).equals("developer.mapquest.com/content/osm/mq_logo.png")) {
				body = png(64, 16, 0x3748c9);
				type = "image/png";
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = null;
		}
		int status = body == null ? 404 : 200;
		if (body == null) {
			body = "not found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** A solid tile: the provider picks the hue, (x + 2y) mod 4 the shade, so no two neighbours match. Null outside the zoom's range. */
	static byte[] tile(int provider, int z, int x, int y) {
		if (z > 19 || x >= 1 << z || y >= 1 << z)
			return null;
		int shade = (x + 2 * y) % 4 * 0x181818;
		// Each tile is a 16×16 PNG of one colour, unlike OpenStreetMap's 256×256 map images, so a
		// test can check only a tile's size and its place in the grid.
		return png(16, 16, (provider == 1 ? 0x70c070 : 0xf0e0c0) - shade);
	}

	static byte[] png(int width, int height, int rgb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- Overpass

	/** Applies each selector type["k"]["k"="v"](s,w,n,e) of the query, then way(r), and answers in "out geom" form. */
	static String overpass(String data) {
		Set<El> set = new LinkedHashSet<>();
		// Only selectors of the form type[...](s,w,n,e) and a way(r) step are honoured. Overpass's
		// other filters, set names, unions and output modes are ignored, and the answer always
		// takes the out geom form.
		Matcher m = Pattern.compile("(node|way|relation)((?:\\[[^\\]]*\\])*)\\(([-0-9.,Ee]+)\\)").matcher(data);
		while (m.find()) {
			double[] b = Arrays.stream(m.group(3).split(",")).mapToDouble(Double::parseDouble).toArray();
			for (El e : town.values())
				if (e.type.equals(m.group(1)) && hasTags(e, m.group(2)) && inBox(e, b))
					set.add(e);
		}
		if (data.contains("way(r)"))
			for (El r : new ArrayList<>(set))
				for (String[] member : r.members)
					if (member[0].equals("way"))
						set.add(town.get("way" + member[1]));
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<osm version=\"0.6\" generator=\"web stand-in\">\n");
		for (String type : new String[] {"node", "way", "relation"})
			for (El e : set)
				if (e.type.equals(type)) {
					s.append("<").append(type).append(" id=\"").append(e.id).append("\"");
					s.append(type.equals("node") ? " lat=\"" + e.lat + "\" lon=\"" + e.lon + "\">\n" : ">\n");
					geometry(s, e);
					for (String[] member : e.members) {
						s.append("<member type=\"" + member[0] + "\" ref=\"" + member[1] + "\" role=\"" + member[2] + "\">\n");
						geometry(s, town.get(member[0] + member[1]));
						s.append("</member>\n");
					}
					for (Map.Entry<String, String> t : e.tags.entrySet())
						s.append("<tag k=\"").append(esc(t.getKey())).append("\" v=\"").append(esc(t.getValue())).append("\"/>\n");
					s.append("</").append(type).append(">\n");
				}
		return s.append("</osm>\n").toString();
	}

	static void geometry(StringBuilder s, El way) {
		for (String ref : way.nds) {
			El n = town.get("node" + ref);
			s.append("<nd ref=\"" + ref + "\" lat=\"" + n.lat + "\" lon=\"" + n.lon + "\"/>\n");
		}
	}

	static boolean hasTags(El e, String filters) {
		Matcher f = Pattern.compile("\\[\"([^\"]*)\"(?:=\"([^\"]*)\")?\\]").matcher(filters);
		while (f.find()) {
			String v = e.tags.get(f.group(1));
			if (v == null || (f.group(2) != null && !f.group(2).equals(v)))
				return false;
		}
		return true;
	}

	/** True when the element's bounds meet the box (south, west, north, east). */
	static boolean inBox(El e, double[] b) {
		double[] a = bounds(e);
		// An element matches when its bounding box overlaps the query box. Overpass instead tests
		// a way's own segments, so a way that bends round the box is returned here but not by
		// Overpass.
		return a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1];
	}

	/** south, west, north, east of the element. */
	static double[] bounds(El e) {
		double[] b = {90, 180, -90, -180};
		for (double[] p : points(e)) {
			b[0] = Math.min(b[0], p[0]); b[2] = Math.max(b[2], p[0]);
			b[1] = Math.min(b[1], p[1]); b[3] = Math.max(b[3], p[1]);
		}
		return b;
	}

	/** lat, lon of a node, of a way's nodes or of a relation's members' nodes. */
	static List<double[]> points(El e) {
		List<double[]> p = new ArrayList<>();
		if (e.type.equals("node"))
			p.add(new double[] {e.lat, e.lon});
		for (String ref : e.nds)
			p.addAll(points(town.get("node" + ref)));
		for (String[] member : e.members)
			p.addAll(points(town.get(member[0] + member[1])));
		return p;
	}

	// ---------------------------------------------------------------- Nominatim

	/** The nearest house number or named street within 500 m, as Nominatim's reverse XML. */
	static String reverse(double lat, double lon) {
		El best = null;
		double bestDistance = 500;
		for (El e : town.values())
			if (e.tags.containsKey("addr:housenumber") || (e.type.equals("way") && e.tags.containsKey("highway") && e.tags.containsKey("name")))
				for (double[] p : points(e))
					if (distance(lat, lon, p[0], p[1]) < bestDistance) {
						bestDistance = distance(lat, lon, p[0], p[1]);
						best = e;
					}
		if (best == null)
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<reversegeocode><error>Unable to geocode</error></reversegeocode>";
		double[] c = center(best);
		Map<String, String> parts = address(best);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<reversegeocode querystring=\"lat=" + lat + "&amp;lon=" + lon + "\">\n"
				+ "<result osm_type=\"" + best.type + "\" osm_id=\"" + best.id + "\" lat=\"" + c[0] + "\" lon=\"" + c[1] + "\">" + esc(displayName(best, parts)) + "</result>\n"
				+ "<addressparts>" + partsXml(parts) + "</addressparts>\n</reversegeocode>\n";
	}

	/** Every query word must equal a word of the element's name or address; fewer words of its own left over rank first. */
	static String search(String query, int limit) {
		List<String> words = words(query);
		List<El> found = new ArrayList<>();
		Map<El, Integer> rest = new HashMap<>();
		Set<String> names = new LinkedHashSet<>();
		for (El e : town.values()) {
			if (!e.tags.containsKey("name") && !e.tags.containsKey("addr:housenumber"))
				continue;
			Map<String, String> parts = address(e);
			List<String> own = words(e.tags.getOrDefault("name", "") + " " + parts.getOrDefault("house_number", "") + " " + parts.getOrDefault("road", ""));
			List<String> all = words(String.join(" ", own) + " " + String.join(" ", parts.values()));
			// Words must be equal after lower-casing only, without Nominatim's normalisation and
			// abbreviation handling.
			if (!words.isEmpty() && all.containsAll(words) && names.add(displayName(e, parts))) {
				own.removeAll(words);
				rest.put(e, own.size());
				found.add(e);
			}
		}
		found.sort((a, b) -> rest.get(a) - rest.get(b));
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<searchresults querystring=\"" + esc(query) + "\">\n");
		for (El e : found.subList(0, Math.min(limit, found.size()))) {
			double[] b = bounds(e), c = center(e);
			double margin = e.type.equals("node") ? 0.0005 : 0; // Nominatim gives a point a box around it
			Map<String, String> parts = address(e);
			s.append("<place osm_type=\"" + e.type + "\" osm_id=\"" + e.id + "\" lat=\"" + c[0] + "\" lon=\"" + c[1] + "\" boundingbox=\""
					+ (b[0] - margin) + "," + (b[2] + margin) + "," + (b[1] - margin) + "," + (b[3] + margin) + "\" display_name=\"" + esc(displayName(e, parts)) + "\">"
					+ partsXml(parts) + "</place>\n");
		}
		return s.append("</searchresults>\n").toString();
	}

	static List<String> words(String text) {
		List<String> w = new ArrayList<>(Arrays.asList(text.toLowerCase(Locale.ROOT).trim().split("[\\s,]+")));
		w.remove("");
		return w;
	}

	/** Nominatim's address parts: house_number, road, the place by its kind (village...), postcode, state, country, country_code. */
	static Map<String, String> address(El e) {
		Map<String, String> parts = new LinkedHashMap<>();
		if (e.tags.containsKey("addr:housenumber"))
			parts.put("house_number", e.tags.get("addr:housenumber"));
		String road = e.tags.containsKey("highway") && e.type.equals("way") ? e.tags.get("name") : e.tags.get("addr:street");
		if (road != null)
			parts.put("road", road);
		parts.put(place.tags.get("place"), place.tags.get("name"));
		parts.put("postcode", place.tags.get("addr:postcode"));
		parts.put("state", place.tags.get("is_in:state"));
		parts.put("country", place.tags.get("is_in:country"));
		parts.put("country_code", place.tags.get("is_in:country_code"));
		return parts;
	}

	static String displayName(El e, Map<String, String> parts) {
		List<String> values = new ArrayList<>(parts.values());
		values.remove(values.size() - 1);
		if (e.tags.containsKey("name") && !values.contains(e.tags.get("name")))
			values.add(0, e.tags.get("name"));
		return String.join(", ", values);
	}

	static String partsXml(Map<String, String> parts) {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> p : parts.entrySet())
			s.append("<").append(p.getKey()).append(">").append(esc(p.getValue())).append("</").append(p.getKey()).append(">");
		return s.toString();
	}

	static double[] center(El e) {
		double[] b = bounds(e);
		return new double[] {(b[0] + b[2]) / 2, (b[1] + b[3]) / 2};
	}

	// ---------------------------------------------------------------- MapQuest

	/** Shortest path between the highway nodes nearest to from and to ("lat,lon"), over the ways routeType may use. */
	static String route(String from, String to, String routeType) {
		// Edges are weighted by distance alone and oneway tags are not read, so fastest gives the
		// shortest car path here. MapQuest instead weighs travel time and honours one-way streets.
		String allowed = routeType.equals("fastest") ? CAR : routeType.equals("bicycle") ? BICYCLE : PEDESTRIAN;
		Map<String, List<String>> next = new HashMap<>();
		for (El e : town.values())
			if (e.type.equals("way") && e.tags.getOrDefault("highway", "").matches(allowed))
				for (int i = 1; i < e.nds.size(); i++) {
					next.computeIfAbsent(e.nds.get(i - 1), k -> new ArrayList<>()).add(e.nds.get(i));
					next.computeIfAbsent(e.nds.get(i), k -> new ArrayList<>()).add(e.nds.get(i - 1));
				}
		String start = nearest(next.keySet(), from), end = nearest(next.keySet(), to);
		Map<String, Double> dist = new HashMap<>();
		Map<String, String> previous = new HashMap<>();
		Set<String> done = new LinkedHashSet<>();
		dist.put(start, 0.0);
		while (true) {
			String u = null;
			for (String k : dist.keySet())
				if (!done.contains(k) && (u == null || dist.get(k) < dist.get(u)))
					u = k;
			if (u == null || u.equals(end))
				break;
			done.add(u);
			for (String v : next.get(u)) {
				double d = dist.get(u) + distance(town.get("node" + u), town.get("node" + v));
				if (!dist.containsKey(v) || d < dist.get(v)) {
					dist.put(v, d);
					previous.put(v, u);
				}
			}
		}
		if (end == null || !dist.containsKey(end))
			return "<response><info><statusCode>602</statusCode><messages><message>Unable to calculate route.</message></messages></info></response>";
		List<String> path = new ArrayList<>();
		for (String n = end; n != null; n = previous.get(n))
			path.add(0, n);
		// The answer holds only the status, the distance in miles and the shape points, without
		// the legs, maneuvers and time that MapQuest also returns.
		StringBuilder s = new StringBuilder("<response><info><statusCode>0</statusCode></info><route><distance>"
				+ dist.get(end) / 1609.344 + "</distance><shape><shapePoints>");
		for (String n : path)
			s.append("<latLng><lat>").append(town.get("node" + n).lat).append("</lat><lng>").append(town.get("node" + n).lon).append("</lng></latLng>");
		return s.append("</shapePoints></shape></route></response>").toString();
	}

	static String nearest(Set<String> nodeIds, String latLon) {
		String[] p = latLon.split(",");
		String best = null;
		for (String id : nodeIds)
			if (best == null || distance(town.get("node" + id), p) < distance(town.get("node" + best), p))
				best = id;
		return best;
	}

	static double distance(El a, String[] latLon) {
		return distance(a.lat, a.lon, Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
	}

	static double distance(El a, El b) {
		return distance(a.lat, a.lon, b.lat, b.lon);
	}

	/** Metres, flat-earth approximation (fine within a town). */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dx = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)), dy = Math.toRadians(lat2 - lat1);
		return 6371000 * Math.sqrt(dx * dx + dy * dy);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
