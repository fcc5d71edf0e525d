package com.wellaren.helper;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** Logs an exception that the app carries on after. */
    public static void report(Exception ex) {
        Log.e("ErrorReporter", String.valueOf(ex), ex);
    }
}
