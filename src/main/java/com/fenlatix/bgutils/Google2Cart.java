/*
 * Converts a loaded scene graph in place from projected map coordinates to a Cartesian globe
 * frame. transformGroup walks the tree through checkNode, which sends each node to the group,
 * shape, link or billboard handler. Every level carries two accumulated local-to-world transforms:
 * the old one for the scene as loaded and the new one for the rewritten tree. TransformGroups get
 * a new transform whose world matrix is a globe placement times their old rotation and scale.
 * Vertices, normals and billboard rotation points are re-expressed relative to the new parent
 * frame, and converted geometries are remembered so shared geometry changes only once.
 */
package com.fenlatix.bgutils;

import com.fenlatix.CoordinateTransformService;
import com.fenlatix.Navigator;

import java.util.Vector;

import javax.media.ding3d.Billboard;
import javax.media.ding3d.Geometry;
import javax.media.ding3d.GeometryArray;
import javax.media.ding3d.Group;
import javax.media.ding3d.Leaf;
import javax.media.ding3d.Link;
import javax.media.ding3d.Node;
import javax.media.ding3d.Shape3D;
import javax.media.ding3d.SharedGroup;
import javax.media.ding3d.Transform3D;
import javax.media.ding3d.TransformGroup;
import javax.vecmath.Matrix3d;
import javax.media.ding3d.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class Google2Cart {

    /**
     * Built once at class load: the identity matrix with its homogeneous w entry set to zero.
     */
    private static Transform3D x3t = new Transform3D();
    static {
        Matrix4d x3m = new Matrix4d();
        x3m.setIdentity();
        x3m.m33 = 0;
        x3t.set(x3m);
    }

    private static Transform3D x4t = new Transform3D();
    static {
        Matrix4d x4a = new Matrix4d();
        x4a.m33 = 1;
        x4t.set(x4a);
    }
    
    /**
     * Sphere radius that divides projected x and y to give radians; the Cartesian radius in
     * getCartPoint comes from Navigator.earthRadius instead.
     */
    public final double erdRadius = 6378137.0;
    private final double HALF_PI = Math.PI/2.0;
            
    /**
     * Geometries already rewritten by this instance, checked before conversion so geometry shared
     * by several shapes is not transformed twice. It is never cleared, so a second transformGroup
     * call on the same instance skips geometry it has already converted.
     */
    private Vector<Geometry> checked_geometries =  new Vector<Geometry>();
    
    public Google2Cart() {
    }
    
    /**
     * The group passed in is not examined itself; each child starts with identity old and new
     * parent frames, so the child's own transform is its world transform.
     */
    public void transformGroup(Group group) {
        Transform3D old_parentLocalToVworld = new Transform3D();
        old_parentLocalToVworld.setIdentity();
        Transform3D new_parentLocalToVworld = new Transform3D();
        new_parentLocalToVworld.setIdentity();
        for (int i = 0; i < group.numChildren(); i++) {
            Node node = group.getChild(i);
            checkNode(node, old_parentLocalToVworld, new_parentLocalToVworld, 0);           
        }
    }
    /**
     * Returns a billboard's target TransformGroup when the node is a Billboard leaf, otherwise
     * null; callers use that to keep from walking the target twice.
     */
    private TransformGroup checkNode(Node node, Transform3D old_parentLocalToVworld,
            Transform3D new_parentLocalToVworld, int level) {
        TransformGroup target = null;
        if (node instanceof Group) {
            checkGroup((Group)node, old_parentLocalToVworld, new_parentLocalToVworld, level);
        }
        else if (node instanceof Leaf) {
            target = checkLeaf((Leaf)node, old_parentLocalToVworld, new_parentLocalToVworld, level);
        }
        else {
            System.out.println("Google2Cart.checkNode node not supported: "+node.getClass().getName());
        }
        return target;
    }
    
    private void checkGroup(Group group, Transform3D old_parentLocalToVworld,
            Transform3D new_parentLocalToVworld, int level) {
        Transform3D old_localToVworld;
        Transform3D new_localToVworld;

        // Only TransformGroups are re-placed on the globe; plain groups fall to the else branch
        // and pass their parent frames through unchanged.
        if (group instanceof TransformGroup) {
            TransformGroup tgroup = (TransformGroup)group;

            boolean isGeoLocation = false;
            Object userData = tgroup.getUserData();
            // A TransformGroup whose user data is the string "GeoLocation" gets its own transform
            // rewritten, but only its Billboard children are visited, so other geometry below it
            // keeps its local coordinates and is moved only by the new group transform.
            if (userData instanceof String) {
                if(userData.equals("GeoLocation")) {
                    isGeoLocation = true;
                }
                
            }
            Transform3D old_transform = new Transform3D();
            tgroup.getTransform(old_transform);
            
            // Old world frame equals the old parent world frame times this group's own transform,
            // so nested offsets accumulate down the tree.
            old_localToVworld = new Transform3D(old_parentLocalToVworld);       

            old_localToVworld.mul(old_transform);

            // The translation of the old world frame is the group's origin in map coordinates; its
            // rotation and scale are kept separately so they can be reapplied on the globe.
            Vector3d crs_origin_j3d = new Vector3d();
            old_localToVworld.get(crs_origin_j3d);
            Matrix3d old_localToVworld_rotation_scale_matrix = new Matrix3d();
            old_localToVworld.getRotationScale(old_localToVworld_rotation_scale_matrix);
            Transform3D old_localToVworld_rotation_scale = new Transform3D();
            old_localToVworld_rotation_scale.setRotationScale(old_localToVworld_rotation_scale_matrix);

            // Scene axes are y-up, so (x, y, z) is reordered to (x, -z, y) to give easting,
            // northing, height; for example (10, 5, -20) becomes (10, 20, 5).
            Transform3D latLonTransform = CoordinateTransformService.getLatLonTransform(
                        new Point3d(crs_origin_j3d.x, -crs_origin_j3d.z, crs_origin_j3d.y));

            Transform3D cart_transform = new Transform3D(latLonTransform);
            cart_transform.mul(old_localToVworld_rotation_scale);

            //checkGroup new_parentLocalToVworld incl world matrix
            Transform3D new_parentLocalToVworld_inverse = new Transform3D(new_parentLocalToVworld);
            new_parentLocalToVworld_inverse.invert();

            // New transform is newParent⁻¹ · latLon · rotationScale, so newParent · newTransform,
            // the new world frame, equals latLon · rotationScale whatever the parent's new frame
            // is.
            Transform3D new_transform = new Transform3D(new_parentLocalToVworld_inverse);
            new_transform.mul(latLonTransform);
            
            new_transform.mul(old_localToVworld_rotation_scale);
            tgroup.setTransform(new_transform);

            new_localToVworld = new Transform3D(new_parentLocalToVworld);
            new_localToVworld.mul(new_transform);

            Vector<TransformGroup> targets = new Vector<TransformGroup>();
            int i;
            //check billboards
            for (i = 0; i < group.numChildren(); i++) {
                Node node = group.getChild(i);
                if (node instanceof Billboard) {
                    TransformGroup target = checkNode(node, old_localToVworld, new_localToVworld, level + 1);
                    if (target != null) {
                        targets.add(target);
                    }
                }
            }
            if(!isGeoLocation) {
                for (i = 0; i < group.numChildren(); i++) {
                    Node node = group.getChild(i);
                    if (!(node instanceof Billboard)) {
                        if (!targets.contains(node)) {
                            checkNode(node, old_localToVworld, new_localToVworld, level + 1);
                        }
                    }
                }
            }
        }
        else {
            // A plain group adds no transform, so its children share the parent's old and new
            // frames.
            old_localToVworld = old_parentLocalToVworld;
            new_localToVworld = new_parentLocalToVworld;
            
            Vector<TransformGroup> targets = new Vector<TransformGroup>();
            int i;
            //check billboards
            for (i = 0; i < group.numChildren(); i++) {
                Node node = group.getChild(i);
                if (node instanceof Billboard) {
                    TransformGroup target = checkNode(node, old_localToVworld, new_localToVworld, level + 1);
                    if (target != null) {
                        targets.add(target);
                    }
                }
            }
            for (i = 0; i < group.numChildren(); i++) {
                Node node = group.getChild(i);
                if (!(node instanceof Billboard)) {
                    if (!targets.contains(node)) {
                        checkNode(node, old_localToVworld, new_localToVworld, level + 1);
                    }
                }
            }
        }
    }
    
    /**
     * Leaves other than Shape3D, Link and Billboard are reported on standard output and left
     * unchanged.
     */
    private TransformGroup checkLeaf(Leaf leaf, Transform3D old_parentLocalToVworld,
            Transform3D new_parentLocalToVworld, int level) {
        TransformGroup target = null;
        if (leaf instanceof Shape3D) {
            checkShape3D((Shape3D)leaf, old_parentLocalToVworld, new_parentLocalToVworld, level);
        }
        else if (leaf instanceof Link) {
            checkLink((Link)leaf, old_parentLocalToVworld, new_parentLocalToVworld, level);
        }
        else if (leaf instanceof Billboard) {
            target = checkBillboard((Billboard)leaf, old_parentLocalToVworld, new_parentLocalToVworld, level);
        }
        
        else {
            System.out.println("Google2Cart.checkLeaf leaf not supported: "+leaf.getClass().getName());
        }
        return target;
    }
    
    private void checkLink(Link link, Transform3D old_parentLocalToVworld,
            Transform3D new_parentLocalToVworld, int level) {
        SharedGroup sharedGroup = link.getSharedGroup();
        // Only marks the shared group by setting its user data to Boolean true; user data of any
        // other non-null type makes this cast throw ClassCastException.
        Boolean checked = (Boolean)sharedGroup.getUserData();
        if (checked == null || !checked) {
            sharedGroup.setUserData(new Boolean(true));
        }
    }
    
    private TransformGroup checkBillboard(Billboard billboard, Transform3D old_parentLocalToVworld,
                    Transform3D new_parentLocalToVworld, int level) {
        // The rotation point goes through the same conversion as mesh vertices, then is narrowed
        // back to float, losing precision at globe-scale magnitudes.
        Point3f position = new Point3f();
        billboard.getRotationPoint(position);
        Point3d coordinate = new Point3d(position);
        transformCoordinate(coordinate, old_parentLocalToVworld, new_parentLocalToVworld);
        position.x = (float)coordinate.x;
        position.y = (float)coordinate.y;
        position.z = (float)coordinate.z;
        
        billboard.setRotationPoint(position);
        // Getting the target throws ClassCastException if it is not a TransformGroup.
        TransformGroup target = (TransformGroup)billboard.getTarget();
        return target;
    }

    
    private void checkShape3D(Shape3D shape, Transform3D old_parentLocalToVworld,
            Transform3D new_parentLocalToVworld, int level) {
        Geometry geo = shape.getGeometry();
        // Null geometry is neither converted nor recorded; non-array geometry is recorded without
        // change, so its warning prints once.
        if (!checked_geometries.contains(geo)) {
            if (geo != null) {
                if(geo instanceof GeometryArray) {
                    GeometryArray ga = (GeometryArray)geo;
                    transformGeometryArray(ga,old_parentLocalToVworld, new_parentLocalToVworld);
                    }
                else {
                    System.out.println("ChangeOffset checkShape3D Geometry not supported: "+geo.getClass().getName());
                }
                checked_geometries.add(geo);
            }
        }
    }

    /**
     * Maps a point from the old parent frame to world map coordinates, then onto the globe via
     * getCartPoint, then into the new parent frame by subtracting its translation and applying the
     * inverse of its rotation and scale. The result overwrites the argument.
     */
    private void transformCoordinate(Point3d coordinate,
                Transform3D old_parentLocalToVworld, Transform3D new_parentLocalToVworld) {

        Vector3d cart_origin = new Vector3d();

        new_parentLocalToVworld.get(cart_origin);
        Matrix3d new_transform_rotation_scale = new Matrix3d();
        new_parentLocalToVworld.getRotationScale(new_transform_rotation_scale);

        // Only the rotation and scale are inverted here; the translation is removed separately by
        // subtracting cart_origin before this rotation is applied.
        Transform3D rotation_transform = new Transform3D();
        rotation_transform.setRotationScale(new_transform_rotation_scale);
        
        rotation_transform.invert();
        Point3d old_vert = new Point3d(coordinate);
        Point3d crs_vert_j3d = new Point3d(old_vert);
        old_parentLocalToVworld.transform(crs_vert_j3d);
        Point3d crs_vert = new Point3d(crs_vert_j3d.x, -crs_vert_j3d.z, crs_vert_j3d.y);

        Vector3d cart_vert = getCartPoint(crs_vert);

        Vector3d new_vert = new Vector3d(cart_vert);
        new_vert.sub(cart_origin);
        rotation_transform.transform(new_vert);
        coordinate.x = new_vert.x;
        coordinate.y = new_vert.y;
        coordinate.z = new_vert.z;
}
    private void transformGeometryArray(GeometryArray ga, Transform3D old_parentLocalToVworld,
            Transform3D new_parentLocalToVworld) {
        // Arrays without the COORDINATES flag are left untouched; normals are rewritten only when
        // the NORMALS flag is also set.
        int num_vert = ga.getVertexCount();
        int vertexformat = ga.getVertexFormat();
        boolean hasCoordinates;
        if ((vertexformat & GeometryArray.COORDINATES) != 0) {
            hasCoordinates = true;
        }
        else {
            hasCoordinates = false;
        }
        boolean hasNormals;
        if ((vertexformat & GeometryArray.NORMALS) != 0) {
            hasNormals = true;
        }
        else {
            hasNormals = false;
        }
        if (hasCoordinates) {
            // Each slot is allocated first so getCoordinates has objects to fill.
            Point3d[] coordinates = new Point3d[num_vert];
            for (int i = 0; i < num_vert; i++) {
                coordinates[i] = new Point3d();
            }
            ga.getCoordinates(coordinates);
            Vector3f[] normals = null;
            int i;
            if (hasNormals) {
                normals = new Vector3f[num_vert];
                for (i = 0; i < num_vert; i++) {
                    normals[i] = new Vector3f();
                }
                ga.getNormals(normals);
            }
            // The new parent frame is fixed for the whole array, so its origin and inverse
            // rotation are computed once, outside the vertex loop.
            Vector3d cart_origin = new Vector3d();
            new_parentLocalToVworld.get(cart_origin);
            Matrix3d new_transform_rotation_scale = new Matrix3d();
            new_parentLocalToVworld.getRotationScale(new_transform_rotation_scale);
            Transform3D rotation_transform = new Transform3D();
            rotation_transform.setRotationScale(new_transform_rotation_scale);
            rotation_transform.invert();

            Point3d old_vert;

            for (i = 0; i < num_vert; i++) {
                old_vert = coordinates[i]; //lat lon here

                Point3d crs_vert_j3d = new Point3d(old_vert);
                old_parentLocalToVworld.transform(crs_vert_j3d); //incl rotation transf

                // Same y-up to easting, northing, height reordering as in checkGroup.
                Point3d crs_vert = new Point3d(crs_vert_j3d.x, -crs_vert_j3d.z, crs_vert_j3d.y);
                // Only the translation of the returned transform is used for the position; its
                // rotation part is reused for the normal below.
                Transform3D latLonTransform = CoordinateTransformService.getLatLonTransform(crs_vert);
                Vector3d cart_vert = new Vector3d();
                latLonTransform.get(cart_vert);

                Vector3d new_vect = new Vector3d(cart_vert);

                new_vect.sub(cart_origin);
                rotation_transform.transform(new_vect);
                coordinates[i].x = new_vect.x;
                coordinates[i].y = new_vect.y;
                coordinates[i].z = new_vect.z;

                if (hasNormals) {
                    // Transforming a Vector3f applies only the 3×3 part, so each normal is rotated
                    // into world axes, then by the per-vertex globe rotation, then into the new
                    // parent axes. Normalizing afterwards undoes any scaling picked up along the
                    // way.
                    old_parentLocalToVworld.transform(normals[i]); //incl the rotation from the transform3D above
                    latLonTransform.transform(normals[i]);
                    rotation_transform.transform(normals[i]); //to cart and orientation      
                    normals[i].normalize();
                }

            }
            // Writes back to the array in place, which changes every shape sharing this geometry;
            // that is why checkShape3D records it.
            ga.setCoordinates(coordinates);
            if (hasNormals) {
                ga.setNormals(normals);
            }
        }
}
    
    //Direct java3d coordinate transformation
    public Point3d CRS_to_Java3D(Point3d cRSPoint) {
        // No parent frames are involved, so the result is the globe-frame position of a map point
        // given in easting, northing, height order.
        Vector3d translation = getCartPoint(cRSPoint);
        return new Point3d(translation);
    }

    /**
     * Returns (lon, lat, height) with both angles in radians, longitude in x. Latitude uses the
     * inverse spherical Mercator formula; for example y = 0 gives 2·atan(1) − π/2 = 0.
     */
    public Point3d getLatLon(Point3d CRSCenter) {
        double lon = CRSCenter.x/erdRadius;
        double lat = 2.0*Math.atan(Math.exp(CRSCenter.y/erdRadius)) - HALF_PI;
        return new Point3d(lon,lat,CRSCenter.z);
    }
    
    /**
     * Same easting and northing to radians conversion as getLatLon, then the spherical placement
     * below.
     */
    public Vector3d getCartPoint(Point3d crsPoint) {
        double lon = crsPoint.x/erdRadius;
        double lat = 2.0*Math.atan(Math.exp(crsPoint.y/erdRadius)) - HALF_PI;
        return getCartPoint(lat, lon, crsPoint.z);
        
    }
        
    /**
     * Since a = lat − π/2, −sin a = cos lat and cos a = sin lat, giving x = r·cos lat·sin lon, y =
     * r·sin lat, z = r·cos lat·cos lon. So +y points to the north pole and latitude 0, longitude 0
     * lands at (0, 0, r); latitude π/2 gives (0, r, 0).
     */
    public Vector3d getCartPoint(double lat, double lon, double height) {
        double a = -(HALF_PI-lat);
        double sin_a = Math.sin(a);
        double cos_a = Math.cos(a);
        double b = (lon);
        double sin_b = Math.sin(b);
        double cos_b = Math.cos(b);
        // Height is added to the radius, so it is measured along the radial direction from the
        // sphere's surface.
        double r = Navigator.earthRadius + height;
        double z = -sin_a * r;
        double x = sin_b * z;
        double y = cos_a * r;
        z = cos_b * z;
        return new Vector3d(x, y, z);
    }

    /**
     * Converts one sample projected point to longitude and latitude in degrees, prints them
     * together with erdRadius·π, then calls getCartPoint on origin points.
     */
    public static void main(String[] args) {
        Google2Cart g = new Google2Cart();
        double erdRadius = 6378137.0;
        double x = 20037508.3427892443;
        double y = 20037508.3427892443;
        
        double lon = x/erdRadius;
        double lat = 2.0*Math.atan(Math.exp(y/erdRadius)) - (Math.PI/2.0);
       
        lon = 180.0*lon/Math.PI;
        lat = 180.0*lat/Math.PI;
        
        System.out.println("lon "+lon);
        System.out.println("lat "+lat);
        double llx = erdRadius*Math.PI;
        System.out.println("llx "+llx);
               

        // Every call gets (0, 0, 0), so each lands on lat 0, lon 0 at radius
        // Navigator.earthRadius; the results are discarded.
        for (int tx = 0; tx < 4; tx++) {
            for (int ty = 0; ty < 4; ty++) {
                Point3d CRSCenter = new Point3d();
                g.getCartPoint(CRSCenter);
            }
        }
    }   
}
