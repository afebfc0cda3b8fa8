/*
 * Line and triangle geometry helpers on javax.vecmath points and vectors, with no shared state.
 * Each line is a point plus a multiple of a direction vector, and the intersection routines solve
 * for both multiples. Axis-parallel directions are handled as separate cases so that no zero
 * component is used as a divisor. With the edge flag set, a multiple outside [0, 1] rejects the
 * hit, so p and p + v act as segment endpoints. The 3D intersection projects onto the XY plane,
 * reuses the 2D solver, then lifts the hit back onto the 3D line; other helpers test segments
 * against axis-aligned ones, interpolate a height on a triangle and classify a turn.
 */
package javax.media.ding3d;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

public class VectorUtil
{

    /**
     * Intersects the 2D line p0 + a*v0 with the XY shadow of the 3D line p1 + b*v1 using the
     * throwing 2D cross, then returns the point on the 3D line above that hit. It returns null
     * whenever the 2D solver does, so parallel, collinear or (with point_on_edges) out-of-range
     * cases give null.
     */
    public static Point3d cross(Point2d p0, Vector2d v0, Point3d p1, Vector3d v1, boolean point_on_edges) throws Exception
    {
        Point3d result = null;
        Point2d p2d = new Point2d(p1.x, p1.y);
        Vector2d v2d = new Vector2d(v1.x, v1.y);
        Point2d M = cross(p0, v0, p2d, v2d, point_on_edges);
        if (M != null)
        {
            // A coordinate differs from itself only when it is NaN; this branch only logs and the
            // lift below still runs.
            if (M.x != M.x || M.y != M.y)
            {
                System.out.println("VectorUtil.cross M error: " + M);
            }

            double b;
            // b is recovered from whichever of v1.x and v1.y has the larger magnitude, so a zero
            // component is not used as the divisor when the other is nonzero. Example: p1 =
            // (0,0,0), v1 = (2,0,4), M = (1,0) gives b = (1-0)/2 = 0.5 and the result (1,0,2).
            if (Math.abs(v1.x) > Math.abs(v1.y))
            {
                b = (M.x - p1.x) / v1.x;
            }
            else
            {
                b = (M.y - p1.y) / v1.y;
            }
            result = new Point3d(p1.x + (v1.x * b), p1.y + (v1.y * b), p1.z
                + (v1.z * b));
            // A NaN coordinate here only triggers a dump of the inputs; the point is still
            // returned as computed.
            if (result.x != result.x || result.y != result.y
                || result.z != result.z)
            {
                System.out.println("VectorUtil.cross result error: " + result);
                System.out.println("p0: " + p0.x + " " + p0.y);

                System.out.println("v0: " + v0.x + " " + v0.y);

                System.out.println("p1: " + p1.x + " " + p1.y + " " + p1.z);

                System.out.println("v1: " + v1.x + " " + v1.y + " " + v1.z);

                System.out.println("M: " + M);
                System.out.println("b: " + b);
            }
        }
        return result;
    }

    /**
     * Same case split and formulas as the throwing cross below, without a throws clause. With
     * point_on_edges, the v0.y == 0 case and the general case range-check only b here, so a hit
     * outside [0, 1] on the first segment is still returned.
     */
    public static Point2d cross2(Point2d p0, Vector2d v0, Point2d p1, Vector2d v1, boolean point_on_edges)
    {
        Point2d M = null;
        if (v0.x == 0.0)
        {
            if (v1.x == 0.0)
            {
                return null;
            }
            else
            {
                double b = (p0.x - p1.x) / v1.x;
                double a = (p1.y + v1.y * b - p0.y) / v0.y;
                if (point_on_edges && (!(a >= 0.0) || !(a <= 1.0) || !(b >= 0.0) || !(b <= 1.0)))
                {
                    return null;
                }
                else
                {
                    M = new Point2d(p0.x + v0.x * a, p0.y + v0.y * a);
                    if (M != null && (M.x != M.x || M.y != M.y))
                    {
                        System.out.println("ERROR: VectorUtil.cross case 1: M.x = " + M.x + ", M.y = " + M.y);
                        System.out.println("  M = new Point2d(" + p0.x + "+" + a + "*" + v0.x + ", " + p0.y + "+" + a + "*" + v0.y);
                    }
                }
            }
        }
        else if (v0.y == 0.0)
        {
            if (v1.y == 0.0)
            {
                return null;
            }
            else
            {
                double b = (p0.y - p1.y) / v1.y;
                double a = (p1.x + v1.x * b - p0.x) / v0.x;
                if (point_on_edges && (!(b >= 0.0) || !(b <= 1.0)))
                {
                    return null;
                }
                else
                {
                    M = new Point2d(p0.x + v0.x * a, p0.y + v0.y * a);
                    if (M != null && (M.x != M.x || M.y != M.y))
                    {
                        System.out.println("ERROR: VectorUtil.cross case 2: M.x = " + M.x + ", M.y = " + M.y);
                        System.out.println("  M = new Point2d(" + p0.x + "+" + a + "*" + v0.x + ", " + p0.y + "+" + a + "*" + v0.y);
                    }
                }
            }
        }
        else if (v1.x == 0.0)
        {
            double a = (p1.x - p0.x) / v0.x;
            double b = (p0.y + v0.y * a - p1.y) / v1.y;
            if (point_on_edges && (!(b >= 0.0) || !(b <= 1.0) || !(a >= 0.0) || !(a <= 1.0)))
            {
                return null;
            }
            else
            {
                M = new Point2d(p1.x + v1.x * b, p1.y + v1.y * b);
                if (M != null && (M.x != M.x || M.y != M.y))
                {
                    System.out.println("ERROR: VectorUtil.cross case 3: M.x = " + M.x + ", M.y = " + M.y);
                    System.out.println("  M = new Point2d(" + p1.x + "+" + b + "*" + v1.x + ", " + p1.y + "+" + b + "*" + v1.y);
                }
            }
        }
        else if (v1.y == 0.0)
        {
            double a = (p1.y - p0.y) / v0.y;
            double b = (p0.x + v0.x * a - p1.x) / v1.x;
            if (point_on_edges && (!(b >= 0.0) || !(b <= 1.0) || !(a >= 0.0) || !(a <= 1.0)))
            {
                return null;
            }
            else
            {
                M = new Point2d(p1.x + v1.x * b, p1.y + v1.y * b);
                if (M != null && (M.x != M.x || M.y != M.y))
                {
                    System.out.println("ERROR: VectorUtil.cross case 4: M.x = " + M.x + ", M.y = " + M.y);
                    System.out.println("  M = new Point2d(" + p1.x + "+" + b + "*" + v1.x + ", " + p1.y + "+" + b + "*" + v1.y);
                }
            }
        }
        else
        {
            double z = (p1.y - p0.y) / v0.y - (p1.x - p0.x) / v0.x;
            double n = (v1.x) / v0.x - (v1.y) / v0.y;
            double b = z / n;
            if (point_on_edges && (!(b >= 0.0) || !(b <= 1.0)))
            {
                return null;
            }
            else
            {
                M = new Point2d(p1.x + v1.x * b, p1.y + v1.y * b);
                if (M != null && (M.x != M.x || M.y != M.y))
                {
                    System.out.println("ERROR: VectorUtil.cross case 5: M.x = " + M.x + ", M.y = " + M.y);
                    System.out.println("  M = new Point2d(" + p1.x + "+" + b + "*" + v1.x + ", " + p1.y + "+" + b + "*" + v1.y);
                }
            }
        }
        if (M != null && (M.x != M.x || M.y != M.y))
        {
            System.out.println("  p0 = " + p0.x + " " + p0.y);
            System.out.println("  v0 = " + v0.x + " " + v0.y);
            System.out.println("  p1 = " + p1.x + " " + p1.y);
            System.out.println("  v1 = " + v1.x + " " + v1.y);

            // A NaN coordinate means no single intersection, so none is returned.
            return null;
        }
        return M;
    }

    /**
     * Intersection of p0 + a*v0 and p1 + b*v1. Returns null for parallel axis-aligned pairs, for
     * collinear lines (no single intersection) and, with point_on_edges, when either parameter is
     * outside [0, 1].
     */
    public static Point2d cross(Point2d p0, Vector2d v0, Point2d p1, Vector2d v1, boolean point_on_edges) throws Exception
    {
        Point2d M = null;
        // Case 1: the first line is vertical at x = p0.x, so b comes from the x equation and a
        // from the y equation. Example: p0 = (1,0), v0 = (0,2), p1 = (0,1), v1 = (2,0) gives b =
        // 0.5, a = 0.5 and M = (1,1).
        if (v0.x == 0.0)
        {
            if (v1.x == 0.0)
            {
                // Both lines are vertical, so they are parallel and no single point is returned.
                return null;
            }
            else
            {
                double b = (p0.x - p1.x) / v1.x;
                double a = (p1.y + v1.y * b - p0.y) / v0.y;
                // Written as negated comparisons so that a NaN parameter, which fails every
                // comparison, is also rejected.
                if (point_on_edges && (!(a >= 0.0) || !(a <= 1.0) || !(b >= 0.0) || !(b <= 1.0)))
                {
                    return null;
                }
                else
                {
                    M = new Point2d(p0.x + v0.x * a, p0.y + v0.y * a);
                    if (M != null && (M.x != M.x || M.y != M.y))
                    {
                        System.out.println("ERROR: VectorUtil.cross case 1: M.x = " + M.x + ", M.y = " + M.y);
                        System.out.println("  M = new Point2d(" + p0.x + "+" + a + "*" + v0.x + ", " + p0.y + "+" + a + "*" + v0.y);
                    }
                }
            }
        }
        else if (v0.y == 0.0)
        {
            if (v1.y == 0.0)
            {
                // Both lines are horizontal, hence parallel.
                return null;
            }
            else
            {
                double b = (p0.y - p1.y) / v1.y;
                double a = (p1.x + v1.x * b - p0.x) / v0.x;
                if (point_on_edges && (!(a >= 0.0) || !(a <= 1.0) || !(b >= 0.0) || !(b <= 1.0)))
                {
                    return null;
                }
                else
                {
                    M = new Point2d(p0.x + v0.x * a, p0.y + v0.y * a);
                    if (M != null && (M.x != M.x || M.y != M.y))
                    {
                        System.out.println("ERROR: VectorUtil.cross case 2: M.x = " + M.x + ", M.y = " + M.y);
                        System.out.println("  M = new Point2d(" + p0.x + "+" + a + "*" + v0.x + ", " + p0.y + "+" + a + "*" + v0.y);
                    }
                }
            }
        }
        else if (v1.x == 0.0)
        {
            // Case 3: v0 has two nonzero components and the second line is vertical, so a comes
            // from the x equation and b from the y equation.
            double a = (p1.x - p0.x) / v0.x;
            double b = (p0.y + v0.y * a - p1.y) / v1.y;
            if (point_on_edges && (!(b >= 0.0) || !(b <= 1.0) || !(a >= 0.0) || !(a <= 1.0)))
            {
                return null;
            }
            else
            {
                M = new Point2d(p1.x + v1.x * b, p1.y + v1.y * b);
                if (M != null && (M.x != M.x || M.y != M.y))
                {
                    System.out.println("ERROR: VectorUtil.cross case 3: M.x = " + M.x + ", M.y = " + M.y);
                    System.out.println("  M = new Point2d(" + p1.x + "+" + b + "*" + v1.x + ", " + p1.y + "+" + b + "*" + v1.y);
                }
            }
        }
        else if (v1.y == 0.0)
        {
            // Case 4 mirrors case 3 for a horizontal second line, solving a from y and b from x.
            double a = (p1.y - p0.y) / v0.y;
            double b = (p0.x + v0.x * a - p1.x) / v1.x;
            if (point_on_edges && (!(b >= 0.0) || !(b <= 1.0) || !(a >= 0.0) || !(a <= 1.0)))
            {
                return null;
            }
            else
            {
                M = new Point2d(p1.x + v1.x * b, p1.y + v1.y * b);
                if (M != null && (M.x != M.x || M.y != M.y))
                {
                    System.out.println("ERROR: VectorUtil.cross case 4: M.x = " + M.x + ", M.y = " + M.y);
                    System.out.println("  M = new Point2d(" + p1.x + "+" + b + "*" + v1.x + ", " + p1.y + "+" + b + "*" + v1.y);
                }
            }
        }
        else
        {
            // General case: writing a from the x equation and from the y equation and equating
            // them eliminates a, leaving b*n = z. Example: p0 = (0,0), v0 = (1,1), p1 = (2,0), v1
            // = (-1,1) gives z = -2, n = -2, b = 1, a = 1 and M = (1,1). Collinear lines give 0/0
            // = NaN here, caught below.
            double z = (p1.y - p0.y) / v0.y - (p1.x - p0.x) / v0.x;
            double n = (v1.x) / v0.x - (v1.y) / v0.y;
            double b = z / n;
            double a = (p1.x + v1.x * b - p0.x) / v0.x;
            if (point_on_edges && (!(b >= 0.0) || !(b <= 1.0) || !(a >= 0.0) || !(a <= 1.0)))
            {
                return null;
            }
            else
            {
                M = new Point2d(p1.x + v1.x * b, p1.y + v1.y * b);
                if (M != null && (M.x != M.x || M.y != M.y))
                {
                    System.out.println("ERROR: VectorUtil.cross case 5: M.x = " + M.x + ", M.y = " + M.y);
                    System.out.println("  M = new Point2d(" + p1.x + "+" + b + "*" + v1.x + ", " + p1.y + "+" + b + "*" + v1.y);
                }
            }
        }
        // Any NaN left in M, for example from collinear lines, yields null after the inputs are
        // logged.
        if (M != null && (M.x != M.x || M.y != M.y))
        {
            System.out.println("  p0 = " + p0.x + " " + p0.y);
            System.out.println("  v0 = " + v0.x + " " + v0.y);
            System.out.println("  p1 = " + p1.x + " " + p1.y);
            System.out.println("  v1 = " + v1.x + " " + v1.y);

            return null;
        }
        return M;
    }

    /**
     * True when the segment p0 + a*v0 meets the vertical segment from p1 to p1 + (0, v1y), both
     * parameters in [0, 1]. Example: p0 = (0,0), v0 = (2,2), p1 = (1,0), v1y = 3 gives a = 0.5, b
     * = 1/3 and true. A vertical v0 gives false; a zero v1y makes b infinite or NaN, which also
     * gives false.
     */
    public static boolean crossVertical(Point2d p0, Vector2d v0, Point2d p1, double v1y)
    {
        boolean result;
        if (v0.x == 0.0)
        {
            result = false;
        }
        else
        {
            double a = (p1.x - p0.x) / v0.x;
            double b = (p0.y + v0.y * a - p1.y) / v1y;
            if (!(b >= 0.0) || !(b <= 1.0) || !(a >= 0.0) || !(a <= 1.0))
            {
                result = false;
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Mirror of crossVertical for a horizontal segment from p1 to p1 + (v1x, 0), with a solved
     * from y and b from x; a horizontal v0 gives false.
     */
    public static boolean crossHorizontal(Point2d p0, Vector2d v0, Point2d p1, double v1x)
    {
        boolean result;
        if (v0.y == 0.0)
        {
            result = false;
        }
        else
        {
            double a = (p1.y - p0.y) / v0.y;
            double b = (p0.x + v0.x * a - p1.x) / v1x;
            if (!(b >= 0.0) || !(b <= 1.0) || !(a >= 0.0) || !(a <= 1.0))
            {
                result = false;
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Height at P on the plane of ABC. The ray from A through P (direction v) meets line BC where
     * A + t*v = B + b*w; the height there relative to A is uz + b*wz, and dividing by t scales it
     * back to P. Example: A = (0,0,0), B = (2,0,2), C = (0,2,0), P = (1,0) gives t = 2, b = 0 and
     * height 1, matching z = x.
     */
    public static double getHeightOnTriangle(Point3d A, Point3d B, Point3d C, Point2d P)
    {
        double vx = P.x - A.x, vy = P.y - A.y;
        double wx = C.x - B.x, wy = C.y - B.y, wz = C.z - B.z;
        double ux = B.x - A.x, uy = B.y - A.y, uz = B.z - A.z;
        double t = 0.0, b = 0.0, vz = 0.0;
        // P at A gives a zero direction v, so the ray cannot be built and A.z is returned
        // directly.
        if (P.x == A.x && P.y == A.y)
        {
            vz = A.z;
        }
        else
        {
            double n1 = (vy - ((vx * wy) / wx));
            // n1 is computed before the wx check, so it can be infinite or NaN when wx is zero;
            // the NaN test and the fallback that divides by wy instead cover that.
            if (wx != 0.0 && (n1 != 0.0) && n1 == n1)
            {
                t = (uy - (ux * wy / wx)) / n1;
                b = (t * vx - ux) / wx;
            }
            else
            {
                double n2 = (vx - ((vy * wx) / wy));
                if (wy != 0.0 && (n2 != 0.0) && n2 == n2)
                {
                    t = (ux - (uy * wx / wy)) / (vx - ((vy * wx) / wy));
                    b = (t * vy - uy) / wy;
                }
            }
            // If neither solve succeeds, t stays 0 and the result falls back to A.z.
            if (t != 0.0)
            {
                vz = ((b * wz + uz) / t);
            }
            vz += A.z;
        }
        return vz;
    }

    private static final double HALF_PI = Math.PI / 2.0;
    /**
     * True when v1 points to the left of v0, that is a counter-clockwise turn. The normal is built
     * perpendicular to v0 and the sign checks leave it along (v0.y, -v0.x), the right-hand side.
     * An angle above a right angle puts v1 on the other side. Example: v0 = (1,0), v1 = (0,1)
     * gives normal (0,-1), angle pi, true; v1 exactly along v0 or on the normal's side gives
     * false.
     */
    public static boolean ccw(Vector2d v0, Vector2d v1)
    {
        boolean result = false;

        Vector2d normal = new Vector2d();
        if (v0.y != 0.0)
        {
            normal.x = 1.0;
            normal.y = -v0.x / v0.y;
        }
        else
        {
            normal.y = 1.0;
            normal.x = -v0.y / v0.x;
        }
        normal.normalize();
        if (v0.y < 0.0 && normal.x > 0.0)
        {
            normal.negate();
        }
        if (v0.y > 0.0 && normal.x < 0.0)
        {
            normal.negate();
        }
        if (v0.x < 0.0 && normal.y < 0.0)
        {
            normal.negate();
        }
        if (v0.x > 0.0 && normal.y > 0.0)
        {
            normal.negate();
        }
        if (normal.angle(v1) > HALF_PI)
        {
            result = true;
        }

        return result;
    }

}
