/*
 * Sends an Overpass query for buildings, building parts and trees through
 * XapiDataLoader.loadOSM_GET_andr to the local server of WebStandIn and checks the parsed OSM. It
 * checks the ids of ways and nodes, the members of relation 1 and longitudes in radians, and that
 * a box away from the town gives no elements.
 */
package com.fenlatix.services.w3ds;

import static org.junit.Assert.assertEquals;

import com.fenlatix.SceneBranchGroup;
import com.fenlatix.Tile;
import com.fenlatix.services.w3ds.osm.OSM;

import java.net.URLEncoder;
import java.util.TreeSet;

import javax.vecmath.Point3d;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.fenlatix.SceneGraphSandboxRunner;

import standin.WebStandIn;

@RunWith(SceneGraphSandboxRunner.class)
public class XapiDataLoaderTest {

    @BeforeClass
    public static void startWebStandIn() throws Exception {
        // start() points http.proxyHost and http.proxyPort at the local server, so the loader's
        // request for the Overpass host never leaves the machine.
        WebStandIn.start();
    }

    private static WGS84BoundingBox box(double south, double west, double north, double east) {
        WGS84BoundingBox box = new WGS84BoundingBox();
        box.setLowerCorner(new Point3d(Math.toRadians(west), Math.toRadians(south), 0));
        box.setUpperCorner(new Point3d(Math.toRadians(east), Math.toRadians(north), 0));
        return box;
    }

    @Test
    public void buildingQueryGivesBuildingsTheirRelationAndTreesInTheBoxOnly() throws Exception {
        XapiDataLoader loader = new XapiDataLoader() {
            @Override
            SceneBranchGroup doLoadData(Tile tile) {
                return null;
            }
        };
        // %1$s repeats the one south,west,north,east box in all five selectors; (._;way(r);) then
        // adds the ways that are members of the selected relations.
        String query = "(way[\"building\"](%1$s);way[\"building:part\"](%1$s);relation[\"building\"](%1$s);"
                + "relation[\"building:part\"](%1$s);node[\"natural\"=\"tree\"](%1$s);    );(._;way(r););(._; );out geom;";
        OSM town = loader.loadOSM_GET_andr("http://api.openstreetmap.fr/oapi/interpreter?data="
                + URLEncoder.encode(String.format(query, "49.4074,8.68469,49.41097,8.69019"), "utf-8"));
        assertEquals("[100, 101, 102, 103, 104, 105, 107, 108, 109]", new TreeSet<>(town.getWaysMap().keySet()).toString());
        assertEquals("[300, 301, 302, 303]", new TreeSet<>(town.getNodesMap().keySet()).toString());
        assertEquals(2, town.getRelationsMap().get("1").members.size());
        // The answer carries degrees, while the parsed node holds radians; they are compared
        // within 1e-12.
        assertEquals(Math.toRadians(8.68627), town.getWaysMap().get("102").nodes.get(0).lon, 1e-12);
        OSM outside = loader.loadOSM_GET_andr("http://api.openstreetmap.fr/oapi/interpreter?data="
                + URLEncoder.encode(String.format(query, "49.3,8.5,49.35,8.6"), "utf-8"));
        assertEquals(0, outside.getWaysMap().size() + outside.getNodesMap().size() + outside.getRelationsMap().size());
    }
}
