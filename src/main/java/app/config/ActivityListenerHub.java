package app.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every open screen, so the notification's close button and the sleep timer can finish them all.
 */
public class ActivityListenerHub {
    private static ActivityListenerHub instance;
    public List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityListenerHub getInstance() {
        if (instance == null) {
            instance = new ActivityListenerHub();
        }
        return instance;
    }

    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
