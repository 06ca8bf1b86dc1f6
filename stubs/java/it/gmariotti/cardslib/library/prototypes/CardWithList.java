// Stand-in for cardslib's CardWithList: a small working replacement, a card with a header and rows.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

public abstract class CardWithList extends Card {
    private CardHeader mHeader;
    private List<ListObject> mChildren = new ArrayList<ListObject>();

    public CardWithList(Context context) {
        super(context);
    }

    /**
     * Unlike cardslib, this makes no list adapter and does not attach the header to the card; it
     * only keeps the header and rows, then calls initCard.
     */
    public void init() {
        mHeader = initCardHeader();
        List<ListObject> children = initChildren();
        mChildren = children != null ? children : new ArrayList<ListObject>();
        initCard();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View setupChildView(int childPosition, ListObject object, View convertView, ViewGroup parent);

    protected abstract void initCard();

    public CardHeader getCardHeader() {
        return mHeader;
    }

    public List<ListObject> getChildren() {
        return mChildren;
    }

    public interface ListObject {
        Card getParentCard();

        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject object);
    }

    public static class DefaultListObject implements ListObject {
        private final Card mParentCard;
        private OnItemClickListener mOnItemClickListener;

        public DefaultListObject(Card parentCard) {
            mParentCard = parentCard;
        }

        @Override
        public Card getParentCard() {
            return mParentCard;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }
    }
}
