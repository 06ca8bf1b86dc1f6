// Stand-in for cardslib's Card: a small working replacement holding the card's Context.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    private final Context mContext;

    public Card(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
