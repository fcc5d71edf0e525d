/* Stand-in for the card library's card, under the obfuscated name that the app calls. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public abstract class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    /** The card's context. */
    public Context m() {
        return context;
    }

    /** Puts the card's views into its card view. */
    public abstract void show(ViewGroup parent);
}
