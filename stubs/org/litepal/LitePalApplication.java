package org.litepal;

import android.app.Application;

/**
 * Stand-in for LitePal's LitePalApplication (LitePal is not served by the registry): a plain
 * Application. The app's records are stored by its own bean.DataBaseManger.
 */
public class LitePalApplication extends Application {
}
