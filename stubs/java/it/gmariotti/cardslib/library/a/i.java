/* Stand-in for the card library's card header, under the obfuscated names that the app calls. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i {
    private final Context context;
    private final int layout;
    /** The title. */
    protected String A;

    public i(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    /** Sets the title. */
    public void a(String title) {
        A = title;
    }

    /** Fills the inflated header; a header of the app's says how. */
    public void a(View view) {
    }

    /** Inflates the header's layout and fills it. */
    public View show(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        a(view);
        return view;
    }
}
