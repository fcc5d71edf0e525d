/* Stand-in for the card library's card. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.ViewGroup;

public abstract class Card {
    private final Context context;

    public Card(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Puts the card's views into its card view. */
    public abstract void show(ViewGroup parent);
}
