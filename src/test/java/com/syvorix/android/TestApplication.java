package com.syvorix.android;

import com.syvorix.android.application.ApplicationInterface;
import com.syvorix.android.application.BaseApplication;
import com.syvorix.android.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** The library's BaseApplication with one interface that records the hooks it is given. */
public class TestApplication extends BaseApplication {

    public final List<String> hooks = new ArrayList<>();

    @Override
    protected void addApplicationInterfaces(List<ApplicationInterface> list) {
        super.addApplicationInterfaces(list);
        list.add(new ImageLoader(this));
        list.add(new Recorder(this));
    }

    public static final class Recorder extends ApplicationInterface {
        Recorder(TestApplication app) {
            super(app);
        }

        @Override
        public void onCreate() {
            ((TestApplication) application).hooks.add("create");
        }

        @Override
        public void onTrimMemory(int level) {
            ((TestApplication) application).hooks.add("trim " + level);
        }

        @Override
        public void onLowMemory() {
            ((TestApplication) application).hooks.add("low memory");
        }
    }
}
