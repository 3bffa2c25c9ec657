/*
 * Turns a page key into a web address by appending the key, unescaped, to a fixed base.
 */
package garrotor.bln.control.pro;

import android.net.Uri;

/**
 * Builds the web addresses of the help and website pages. The base is a placeholder.
 */
public final class UpdateChecker {

    private static final String REDIRECT_BASE = "https://example.org/redirect/";

    public static Uri buildRedirectUri(String key) {
        return Uri.parse(REDIRECT_BASE + key);
    }
}
