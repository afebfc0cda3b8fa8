/*
 * Class with only a no-argument constructor and no state.
 */
package javax.media.ding3d;

public class Locale {
    
	  public Locale(){
	  }
}
