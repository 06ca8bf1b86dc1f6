// Stand-in for cardslib's CardViewNative: a small working replacement that lays out a CardWithList.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

public class CardViewNative extends LinearLayout {
    private Card mCard;

    public CardViewNative(Context context) {
        this(context, null);
    }

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return mCard;
    }

    public void setCard(Card card) {
        mCard = card;
        build();
    }

    /** Swaps in a new card, rebuilding every view. */
    public void replaceCard(Card card) {
        setCard(card);
    }

    /**
     * Draws only a CardWithList's header and rows, leaving any other Card empty; cardslib's
     * CardViewNative lays out every Card type.
     */
    private void build() {
        removeAllViews();
        if (!(mCard instanceof CardWithList)) return;
        CardWithList card = (CardWithList) mCard;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = card.getCardHeader();
        if (header != null && header.getInnerLayout() != 0) {
            View headerView = inflater.inflate(header.getInnerLayout(), this, false);
            header.setupInnerViewElements(this, headerView);
            addView(headerView);
        }
        final LinearListView listView = new LinearListView(getContext());
        List<CardWithList.ListObject> children = card.getChildren();
        for (int i = 0; i < children.size(); i++) {
            final int position = i;
            final CardWithList.ListObject child = children.get(i);
            View rowView = inflater.inflate(card.getChildLayoutId(), listView, false);
            final View row = card.setupChildView(i, child, rowView, listView);
            if (row == null) continue;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardWithList.OnItemClickListener l = child.getOnItemClickListener();
                    if (l != null) l.onItemClick(listView, row, position, child);
                }
            });
            listView.addView(row);
        }
        addView(listView);
    }
}
