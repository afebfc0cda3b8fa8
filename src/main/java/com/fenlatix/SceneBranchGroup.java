/*
 * Holds a tile's scene contents as a BranchGroup, plus values that callers set: the owning Tile,
 * layer, centers in two coordinate frames, size, normal, a child count and a cache key. Getters
 * return exactly what the setters stored, with no copying or checks.
 */
package com.fenlatix;

import android.util.Log;

import com.fenlatix.services.w3ds.Layer;

import javax.media.ding3d.BranchGroup;
import javax.media.ding3d.Node;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Scene contents of a tile (a Ding3D BranchGroup) together with its
 * position, size and cache data.
 */
public class SceneBranchGroup extends BranchGroup {
    private static String TAG = "SceneBranchGroup";

    private String cacheKey;
    private Tile parent;
    private Point3d CRSCenter;
    private double CRSSize;

    private Layer layer;
    private Point3d Java3DCenter;
    private Vector3d normal;
    /**
     * A count that callers set; it is not computed from the group's actual children.
     */
    private int numChildren;

    @Override
    public Node getParent() {
        // Returns the Tile given to setParent, not the scene graph parent. It is null before
        // setParent and after detach.
        return parent;
    }

    public void setParent(Tile parent) {
        this.parent = parent;
    }

    @Override
    public void detach() {
        // Cleared before super.detach so that getParent stops returning the old tile once the
        // group leaves the graph.
        parent = null;
        super.detach();
    }

    public Layer getLayer() {
        return layer;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    public Point3d getJava3DCenter() {
        return Java3DCenter;
    }

    public void setJava3DCenter(Point3d center) {
        this.Java3DCenter = center;
    }

    public void setCacheKey(String key) {
        this.cacheKey = key;
        // A null key is still stored; the error log only records it.
        if (key == null) Log.e(TAG, "setCacheKey cacheKey == null");
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCRSCenter(Point3d point) {
        this.CRSCenter = point;
    }

    public Point3d getCRSCenter() {
        return CRSCenter;
    }

    public void setCRSSize(double size) {
        this.CRSSize = size;
    }

    public double getCRSSize() {
        return CRSSize;
    }

    public void setJ3DNormal(Vector3d normal) {
        this.normal = normal;
    }

    public Vector3d getJ3DNormal() {
        return normal;
    }

    public void setNumChildren(int numChildren) {
        this.numChildren = numChildren;
    }

    public int getNumChildren() {
        return numChildren;
    }
}
