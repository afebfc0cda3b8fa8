/*
 * Declares an empty package-private class that can be cloned and serialized.
 */
package javax.media.ding3d;

import java.io.Serializable;

class WakeupIndexedList implements Cloneable, Serializable
{
}
