/* Stand-in for the card library's card header. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
    private final Context context;
    private final int layout;
    protected String mTitle;

    public CardHeader(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Fills the inflated header; a header of the app's says how. */
    public void setupInnerViewElements(View view) {
    }

    /** Inflates the header's layout and fills it. */
    public View show(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        setupInnerViewElements(view);
        return view;
    }
}
