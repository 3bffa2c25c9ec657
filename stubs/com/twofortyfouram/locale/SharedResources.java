/*
 * Stand-in for the Locale host's plug-in SDK class of this name, which no package registry
 * serves. Written from its one caller, StatusSettingsActivity: it looks up resources that the
 * calling host app shares by name.
 */
package com.twofortyfouram.locale;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class SharedResources {

    /**
     * The drawable of that name in the host's package, or null where the host or the drawable is
     * missing.
     */
    public static Drawable getDrawableResource(PackageManager packageManager, String hostPackage, String name) {
        Resources resources = getResources(packageManager, hostPackage);
        int id = resources == null ? 0 : resources.getIdentifier(name, "drawable", hostPackage);
        return id == 0 ? null : resources.getDrawable(id);
    }

    /**
     * The string of that name in the host's package, or null where the host or the string is
     * missing.
     */
    public static CharSequence getTextResource(PackageManager packageManager, String hostPackage, String name) {
        Resources resources = getResources(packageManager, hostPackage);
        int id = resources == null ? 0 : resources.getIdentifier(name, "string", hostPackage);
        return id == 0 ? null : resources.getText(id);
    }

    private static Resources getResources(PackageManager packageManager, String hostPackage) {
        if (hostPackage == null) {
            return null;
        }
        try {
            return packageManager.getResourcesForApplication(hostPackage);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
