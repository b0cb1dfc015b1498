/*
 * Shows an app-open ad each time the app process comes to the foreground, and keeps one loaded ad
 * cached for the next time. The constructor registers the object both for activity callbacks,
 * which track the activity to show the ad on, and for process lifecycle events, which trigger
 * onStart. onStart either consumes the one-shot skip flag on Main_Screen or calls
 * showAdIfAvailable. That method shows the cached ad only if it is under four hours old; otherwise
 * it calls fetchAd. Dismissing a shown ad clears the cache and starts the next load.
 */
package com.jg.copypasteanytextonphoto;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jg.copypasteanytextonphoto.CopyTextData.CopyInstance;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
  private static final String LOG_TAG = "AppOpenManager";
  /**
   * The constructor overwrites this with the app_open_id string resource. Because the field is
   * static, each new instance replaces the value for all instances.
   */
  private static String AD_UNIT_ID = "abc";
  private AppOpenAd appOpenAd = null;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  private Activity currentActivity;
  private final CopyInstance myApplication;
  /**
   * Static, so it is shared by all instances. It becomes true only when the ad reports it is on
   * screen and false again on dismissal, which blocks a second show while one is visible.
   */
  private static boolean isShowingAd = false;
  /**
   * Epoch milliseconds of the last successful load, written in onAdLoaded; it stays 0 until the
   * first load.
   */
  private long loadTime = 0;

  /**
   * Nothing is loaded here. The first ad request comes from showAdIfAvailable or from an outside
   * call to fetchAd.
   */
  public AppOpenManager(CopyInstance myApplication) {
    this.myApplication = myApplication;
    AD_UNIT_ID = myApplication.getString(R.string.app_open_id);
    this.myApplication.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  /**
   * On a cold start with an empty cache this only starts a load, so the ad appears on a later
   * foreground start.
   */
  public void showAdIfAvailable() {
    if (!isShowingAd && isAdAvailable()) {
      Log.d(LOG_TAG, "Will show ad.");
      FullScreenContentCallback fullScreenContentCallback =
              new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                  // Clearing appOpenAd first makes isAdAvailable false, so the fetchAd call below
                  // goes on to request a new ad.
                  appOpenAd = null;
                  isShowingAd = false;
                  fetchAd();
                }
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }
                @Override
                public void onAdShowedFullScreenContent() {
                  isShowingAd = true;
                }
              };
      // The callback is attached before show so that the showed and dismissed events reach this
      // object.
      appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      appOpenAd.show(currentActivity);
    } else {
      Log.d(LOG_TAG, "Can not show ad.");
      fetchAd();
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    // The flag is reset as soon as it is read, so each time it is set exactly one foreground start
    // passes without an ad.
    if(Main_Screen.skipNextAppOpenAd){
      Main_Screen.skipNextAppOpenAd =false;
      return;
    }
    showAdIfAvailable();
    Log.d(LOG_TAG, "onStart");
  }

  public void fetchAd() {
    // While a fresh ad is cached, no new request is made, so the cached ad is not replaced.
    if (isAdAvailable()) {
      return;
    }
    loadCallback =
            new AppOpenAd.AppOpenAdLoadCallback() {
              @Override
              public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
              }
              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(LOG_TAG, "failed to load");
              }
            };
    AdRequest request = getAdRequest();
    AppOpenAd.load(myApplication, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
  }
  private AdRequest getAdRequest() {
    return new AdRequest.Builder().build();
  }
  /**
   * With numHours 4 the limit is 14,400,000 ms: an ad loaded 3 h 59 min ago (14,340,000 ms)
   * passes, and one loaded exactly 4 h ago does not.
   */
  private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
    long dateDifference = (new Date()).getTime() - loadTime;
    long numMilliSecondsPerHour = 3600000;
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }
  public boolean isAdAvailable() {
    // The null check comes first, so the age test is never reached before any ad has loaded.
    return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
  }
  @Override
  public void onActivityStarted(Activity activity) {
    currentActivity = activity;
  }
  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
  @Override
  public void onActivityPaused(Activity activity) {}
  @Override
  public void onActivityStopped(Activity activity) {}
  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
  @Override
  public void onActivityDestroyed(Activity activity) {
    // Any destroyed activity clears the reference, even one that is not the current one; it is set
    // again on the next start or resume.
    currentActivity = null;
  }
}
