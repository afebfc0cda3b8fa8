/*
 * Declares Cloneable and Serializable but has no fields or methods.
 */
package javax.media.ding3d;

import java.io.Serializable;

class IndexedUnorderSet implements Cloneable, Serializable 
{
    
	

}
