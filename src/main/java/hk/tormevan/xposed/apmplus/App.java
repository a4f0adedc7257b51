package hk.tormevan.xposed.apmplus;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives code without a context of its own (MyConst) the app's context.
 */
public class App extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
