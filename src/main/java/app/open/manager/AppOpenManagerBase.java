/*
 * Tracks the foreground activity through lifecycle callbacks and holds the app open ad with its
 * showing state. From timestamps in the private "appOpenAdsManager" preferences it decides whether
 * the held ad is still fresh and whether the configured delay has passed. The constructor
 * registers the callbacks and sets a default delay of one day.
 */
package app.open.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import app.open.delay.AppOpenDelay;
import app.open.delay.DelayPeriodType;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.time.Instant;
import java.util.Date;

public class AppOpenManagerBase implements Application.ActivityLifecycleCallbacks {

    public final Application application;

    public AppOpenAd appOpenAd;
    
    
    public Activity currentActivity;
      
    public AppOpenDelay delayConfig;

    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    
    
      public final String delayKey = "savedDelay";

      public final String timeKey = "lastTime";

      public final SharedPreferences prefs;
      
      
    public boolean isShowingAd;


    // A loaded ad stays usable for four hours
    public final boolean isAdAvailable() {
        // If the ad was loaded at time T, it is available at T+3h but not at T+5h. With no saved
        // time the default is 0, so the elapsed time is huge and the result is false.
        return appOpenAd!= null && currentTimeMillis() - prefs.getLong(timeKey,0) < 4 * 3600000L;
    }

    public final boolean isDelayOver() {
        // With nothing saved the default is 0, so the elapsed time is the whole epoch time and the
        // delay counts as over.
        long savedTime = prefs.getLong(delayKey,0);
        long now = currentTimeMillis();
        AppOpenDelay size = delayConfig;
        int delayCount = size.delayCount;
        DelayPeriodType delayPeriodType = size.periodType;

        int delayPeriodMultiplier;
        // Ordinals 0, 1 and 2 are HOUR, DAYS and NONE. For (1, DAYS) the multiplier is 86,400,000
        // ms.
        switch (delayPeriodType.ordinal()) {
            case 1:
                delayPeriodMultiplier = 24 * 3600000;
                break;
            case 0:
                delayPeriodMultiplier = 3600000;
                break;
            case 2:
            default:
                delayPeriodMultiplier = 0;
                break;
        }

        // Casting to long before multiplying avoids int overflow. For example, 30 days is
        // 2,592,000,000 ms, which is above Integer.MAX_VALUE.
        long delayToGo = (long) delayCount * delayPeriodMultiplier;
        long sinceLastInterval = now - savedTime;

        // With NONE the delay is 0, so any non-negative elapsed time counts as over.
        boolean delayOver = sinceLastInterval >= delayToGo;

        return delayOver;
    }




    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed record the activity, so the field holds whichever activity most
        // recently came forward.
        this.currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The field is cleared when any activity is destroyed, even one that is not the current
        // activity.
        currentActivity = null;
    }

    public AppOpenManagerBase(Application application) {
        // Registering here starts activity tracking as soon as the manager is built.
        application.registerActivityLifecycleCallbacks(this);
        this.application = application;
        prefs = application.getSharedPreferences("appOpenAdsManager", Context.MODE_PRIVATE);
        new AdRequest.Builder().build();
        delayConfig = new AppOpenDelay(1, DelayPeriodType.DAYS);

    }
    
    
      public final long currentTimeMillis() {
    	// java.time.Instant exists only from API 26, so older devices use Date. Both return epoch
    	// milliseconds.
    	if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
		      return new Date().getTime();
    	} else {
        return Instant.now().toEpochMilli();
    }
      }


}
