/* Stand-in for the image library's URI helper, under the obfuscated names that the app calls. */
package com.facebook.common.util;

import android.net.Uri;

public final class e {
    private e() {
    }

    /** The URI of a bundled drawable. */
    public static Uri a(int resId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }
}
