package brivador.musicplayer.blackmusicplayer;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import brivador.blackmusicplayer.open.AppOpenManager;

import app.open.delay.AppOpenDelay;

import d.g.b.a.a.f_2;
import d.g.b.a.a.o;
import d.g.b.a.a.q;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyApplication extends Application{
    public static AppOpenManager appOpenManager;
    public SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        List<String> testDeviceIds = Arrays.asList(new String[0]);
        ArrayList<String> keywordList = new ArrayList<>();
        keywordList.clear();
        if (testDeviceIds != null) {
            keywordList.addAll(testDeviceIds);
        }
        q configuration = new q(-1, -1, null, keywordList);
        o.i(configuration);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appOpenManager = new AppOpenManager(this, AppOpenDelay.NO_DELAY, preferences.getString("AppOpenId", getResources().getString(R.string.AppOpenId)), new f_2.a_2().a(), 1);
    }
}
