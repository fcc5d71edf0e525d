/*
 * Stand-in for the image library's controller builder, under the obfuscated names that the app
 * calls. The controller it builds is itself: the address of the picture to show.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

public class c {
    public Uri uri;
    /** An option that the app turns off; this stand-in has no such option. */
    public boolean d = true;

    /** Sets the picture's request. */
    public c a(Uri request) {
        uri = request;
        return this;
    }

    /** Sets the view's previous controller; this stand-in needs nothing from it. */
    public c a(c oldController) {
        return this;
    }

    /** Builds the controller. */
    public c c() {
        return this;
    }
}
