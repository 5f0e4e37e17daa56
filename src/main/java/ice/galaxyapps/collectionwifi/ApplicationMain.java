/*
 * Application subclass whose startup only runs the platform default.
 */
package ice.galaxyapps.collectionwifi;

import android.app.Application;

public class ApplicationMain extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
