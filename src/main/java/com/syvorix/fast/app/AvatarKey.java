package com.syvorix.fast.app;

import com.syvorix.android.core.Key;

public final class AvatarKey extends Key {
    final String photoUri;

    public AvatarKey(String photoUri) {
        super("avatar://" + photoUri);
        this.photoUri = photoUri;
    }
}
