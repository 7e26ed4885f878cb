/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field for code without its own context and installs the crash handler. Before Android N it
 * applies the stored language to the app resources. It then configures the shared image loader and
 * initialises MeterBoxPorConfig, in that order.
 */
package com.norribex.meterboxprobes;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.norribex.meterboxprobes.base.CrashHandler;
import com.norribex.meterboxprobes.config.MeterBoxPorConfig;
import com.norribex.meterboxprobes.rightfragment.Store;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tjy.Tools.log;

import java.util.Locale;

import org.litepal.LitePalApplication;

public class ProbesApplication extends LitePalApplication {
    /**
     * Set as the first step of onCreate, so getContext returns null only before the application
     * has been created.
     */
    private static Context mContext = null;
    public static  ImageLoader mImageLoader;//图片库

    @Override
    public void onCreate() {
        super.onCreate();
        mContext=this;
        CrashHandler.getInstance().init(this);
        // The stored language is applied here only below API 24 (Android N); on newer versions
        // this method leaves the locale alone.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
            changeAppLanguage();
        }

        init();
    }

    private void  changeAppLanguage(){
        log.e("=======更换语言======");
        String language= Store.getLanguageLocal(this);
        // A null or empty stored language leaves the system locale in place.
        if(language==null||"".equals(language)){
        }else {
            Locale locale=getLocale(language);
            Resources resources=getResources();
            DisplayMetrics dm=resources.getDisplayMetrics();
            Configuration conf = resources.getConfiguration();
            conf.setLocale( locale);
            // Rewrites the locale in the application's resource configuration, so strings loaded
            // later resolve against that locale.
            resources.updateConfiguration(conf, dm);
        }
    }

    private Locale getLocale(String language){
        Locale locale;
        // Codes must match exactly, and any other value falls back to English; for example
        // "fr-rFR" gives FRANCE, but "fr" gives ENGLISH.
        if(language.equals("zh_rCN")){
            locale=Locale.SIMPLIFIED_CHINESE;
        }else if(language.equals("en")){
            locale=Locale.ENGLISH;
        }else if(language.equals("fr-rFR")){
            locale=Locale.FRANCE;
        }else {
            locale=Locale.ENGLISH;
        }
        return locale;
    }

    private void init(){
        initImageLoader(getApplicationContext());
         // Runs after the image loader is configured.
         MeterBoxPorConfig.getInstance().Init(this);
    }

    public static Context getContext(){
        return mContext;
    }

    public void initImageLoader(Context context) {
        // The memory cache gets a quarter of the heap limit, e.g. a 268435456-byte limit gives
        // 67108864 bytes. LIFO loads the newest requests first. The downloader allows 5000 ms each
        // to connect and to read.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 4)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(
                        new BaseImageDownloader(mContext, 5 * 1000,
                                5 * 1000)).writeDebugLogs();
        // Initialize ImageLoader with configuration.
        mImageLoader = ImageLoader.getInstance();
        // ImageLoader is a library singleton, and mImageLoader holds that same instance for static
        // access.
        mImageLoader.init(builder.build());
    }
}
