/*
 * Stand-in for the Locale host's plug-in SDK class of this name, which no package registry
 * serves. Written from its one caller, StatusSettingsActivity.
 */
package com.twofortyfouram.locale;

import android.content.Context;
import android.content.Intent;

public final class BreadCrumber {

    /**
     * The host's breadcrumb (the extra com.twofortyfouram.locale.intent.extra.BREADCRUMB), when
     * the intent has one, then the plug-in's name: "Host > Plug-in".
     */
    public static CharSequence generateBreadcrumb(Context context, Intent intent, String currentCrumb) {
        String breadcrumb = intent == null ? null
                : intent.getStringExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB");
        if (breadcrumb == null || breadcrumb.length() == 0) {
            return currentCrumb;
        }
        return breadcrumb + " > " + currentCrumb;
    }
}
