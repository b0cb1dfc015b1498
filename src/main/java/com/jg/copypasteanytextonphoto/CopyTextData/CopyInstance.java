package com.jg.copypasteanytextonphoto.CopyTextData;

import android.app.Application;

import com.jg.copypasteanytextonphoto.AppOpenManager;
import com.jg.copypasteanytextonphoto.utils.SharedPreferencesHelper;

/**
 * The Application: readies the preferences and the app-open ads.
 */
public class CopyInstance extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferencesHelper.init(this);
        new AppOpenManager(this);
    }
}
