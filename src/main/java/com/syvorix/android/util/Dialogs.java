package com.syvorix.android.util;

import android.content.Context;

import com.syvorix.android.views.BulletItemView;

public final class Dialogs {

    public static BulletItemView show(Context context, CharSequence message) {

        // Each call builds a new view with message as its content text; nothing here displays it.
        BulletItemView bi = new BulletItemView(context);
        bi.getContentView().setText(message);
        return bi;
    }

}
