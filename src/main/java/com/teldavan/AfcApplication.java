package com.teldavan;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AfcApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The screens use ImageLoader.getInstance(), which throws until it is initialised.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
