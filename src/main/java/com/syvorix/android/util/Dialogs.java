/*
 * Builds a BulletItemView for the given context and puts the message into its content view's text.
 */
package com.syvorix.android.util;

import android.content.Context;

import com.syvorix.android.views.BulletItemView;

public final class Dialogs {

    public static BulletItemView createBulletItem(Context context, CharSequence message) {

        BulletItemView bulletItem = new BulletItemView(context);
        bulletItem.getContentView().setText(message);
        return bulletItem;
    }

}
