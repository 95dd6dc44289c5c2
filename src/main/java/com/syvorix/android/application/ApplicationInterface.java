package com.syvorix.android.application;

/**
 * Interface which specifies methods that should be called by the {@link BaseApplication}
 * To use this methods you should:<br>
 *     1. Add this interface implementation when in the {@link BaseApplication#addApplicationInterfaces(List)} method
 *     2. Override specific methods to gain access to your features inside the application
 *     E.g., if you want to intercept the {@link BaseApplication#onTrimMemory(int)} you should create the interface
 *     and override {@code onTrimMemory} to execute the code when the callback will be called.
 */
public class ApplicationInterface {

    /**
     * Reference to the application.
     */
    protected final BaseApplication application;
    /**
     * Version of this interface. It is stored at application start and must never decrease
     */
    final int version;

    /**
     * version is always 0 here. Being final and package-private, subclasses cannot change it;
     * checkAppVersion compares it with the stored value.
     */
    public ApplicationInterface(BaseApplication application) {
        this.application = application;
        this.version = 0;
    }

    /**
     * The hooks are empty so subclasses override only what they need. BaseApplication calls them
     * in registration order, after its own super call.
     */
    public void onCreate(){

    }

    public void onTrimMemory(int level){

    }

    public void onLowMemory() {

    }

    public void onTerminate() {

    }

}
