/*
 * Stand-in for the card library's card with a list, under the obfuscated names that the app calls:
 * A() builds it from its header a(), its setup b() and its rows c(); each row is inflated from d(),
 * filled by a(row, view), and a tap on it goes to the row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c> rows;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    /** The row layout. */
    public abstract int d();

    /** Fills a row's inflated view. */
    public abstract View a(c row, View view);

    /** A card option that the app turns off; this stand-in has no such option. */
    public void a(boolean option) {
    }

    public void A() {
        header = a();
        b();
        rows = c();
    }

    @Override
    public void show(ViewGroup parent) {
        parent.addView(header.show(parent));
        for (final c row : rows) {
            View view = a(row, LayoutInflater.from(m()).inflate(d(), parent, false));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.listener.a(row);
                }
            });
            parent.addView(view);
        }
    }

    /** A row. */
    public abstract static class c {
        private d listener;
    }

    /** A row of a card, with a(listener) to hear its taps. */
    public static class a_3 extends c {
        public a_3(b_2 card) {
        }

        public void a(d listener) {
            ((c) this).listener = listener;
        }
    }

    /** Hears a tap on a row. */
    public interface d {
        void a(c row);
    }
}
