/*
 * Stand-in for the card library's card with a list: init() builds it from its header
 * initCardHeader(), its setup initCard() and its rows initChildren(); each row is inflated from
 * getChildLayoutId(), filled by setupChildView(row, view), and a tap on it goes to the row's
 * listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> rows;

    public CardWithList(Context context) {
        super(context);
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    /** Fills a row's inflated view. */
    public abstract View setupChildView(ListObject row, View view);

    /** Whether an empty list shows an empty view; this stand-in shows none, and no card is empty. */
    public void setUseEmptyView(boolean useEmptyView) {
    }

    public void init() {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    @Override
    public void show(ViewGroup parent) {
        parent.addView(header.show(parent));
        for (final ListObject row : rows) {
            View view = setupChildView(row, LayoutInflater.from(getContext()).inflate(getChildLayoutId(), parent, false));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    row.listener.onItemClick(row);
                }
            });
            parent.addView(view);
        }
    }

    /** A row. */
    public abstract static class ListObject {
        OnItemClickListener listener;
    }

    /** A row of a card, with a listener for its taps. */
    public static class DefaultListObject extends ListObject {
        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    /** Hears a tap on a row. */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }
}
