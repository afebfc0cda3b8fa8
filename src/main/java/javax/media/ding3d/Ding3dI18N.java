/*
 * Looks up localized message text by key in the ExceptionStrings resource bundle and falls back to
 * the key itself.
 */
package javax.media.ding3d;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Ding3dI18N {

    static String getString(String key) {

        String message;

        try {
            message = ResourceBundle.getBundle("javax.media.ding3d.ExceptionStrings").getString(key);
        } catch (MissingResourceException e) {
            System.err.println("Ding3dI18N: Error looking up: " + key);
            // A missing bundle or key prints an error and returns the key unchanged instead of
            // throwing.
            message = key;
        }

        return message;
    }

}
