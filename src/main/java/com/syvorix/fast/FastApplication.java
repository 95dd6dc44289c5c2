package com.syvorix.fast;

import com.syvorix.android.application.ApplicationInterface;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.image.ImageLoader;
import com.syvorix.fast.app.AppIconType;
import com.syvorix.fast.app.ContactPhotoType;

import java.util.List;

/**
 * The app's Application: the library's interfaces, the image loader, and the app's own loaders
 * for app icons and contact photos.
 */
public final class FastApplication extends BaseApplication {

    @Override
    protected void addApplicationInterfaces(List<ApplicationInterface> list) {
        super.addApplicationInterfaces(list);
        list.add(new ImageLoader(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().getEngine()
                .addLoader(AppIconType.INSTANCE)
                .addLoader(ContactPhotoType.INSTANCE);
    }
}
