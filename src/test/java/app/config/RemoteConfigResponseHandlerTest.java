/*
 * Checks how the splash screen handles the remote config answer, against a small HTTPS server that
 * each test primes with a reply. A class-wide server records the posted body and replies with the
 * current answer, and nextScreen() runs the splash until it starts another activity. One test
 * sends a full '@'-separated answer and expects stored preferences, preloaded ads and the intro
 * screen. The others send a three-field answer, which must store nothing, and go offline, where no
 * request may be made at all.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.ads.AdManagerTest;
import brivador.musicplayer.blackmusicplayer.MyApplication;
import brivador.musicplayer.blackmusicplayer.R;
import brivador.musicplayer.blackmusicplayer.SplashMainActivity;

import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The splash posts PName to a config server of this test's own on loopback port 8086, over HTTPS
 * with the config server stand-in's localhost test certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigResponseHandlerTest {
    /**
     * Created once per class in serve() and shared by every test, then stopped and cleared in
     * stop().
     */
    static HttpsServer server;
    /**
     * Both fields are volatile because the test thread writes answer and reads posted, while the
     * server's handler thread reads answer and writes posted.
     */
    static volatile String answer;
    static volatile String posted;

    @BeforeClass
    public static void serve() throws Exception {
        // Another run on this machine may hold the port for a while.
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8086), 0);
            } catch (BindException e) {
                if (tries == 60) throw e;
                Thread.sleep(500);
            }
        }
        char[] password = "changeit".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The keystore path is relative to the working directory, and the same password opens both
        // the store and its key.
        kmf.init(KeyStore.getInstance(new File("stubs/config-server/localhost.p12"), password), password);
        // Conscrypt's TLS, as the app's client uses here: the JDK's own TLS can't start once
        // Robolectric has put Conscrypt first among the security providers.
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        // Only key managers are needed on the server side; null trust managers and a null random
        // make SSLContext use its defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/DemoVendor.php", exchange -> {
            // The "\A" delimiter makes Scanner return the whole request body as one token; on an
            // empty body next() throws NoSuchElementException instead.
            posted = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] body = answer.getBytes("UTF-8");
            // The exact byte length is sent as the content length; a length of 0, from an empty
            // answer, would make HttpServer use chunked encoding instead.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        // stop(0) does not wait for open exchanges, and nulling server lets serve()'s loop bind a
        // new one for a later class.
        server.stop(0);
        server = null;
    }

    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void reset() {
        // Ad state is cleared through the ads test's helper, and posted is cleared so the offline
        // test can prove nothing was sent.
        AdManagerTest.resetAds();
        posted = null;
    }

    /** Runs the splash until it opens the next screen; returns that screen's class name. */
    String nextScreen() throws Exception {
        // setup() runs create, start and resume, and window focus is then delivered by hand before
        // polling.
        SplashMainActivity splash = Robolectric.buildActivity(SplashMainActivity.class).setup().get();
        splash.onWindowFocusChanged(true);
        Intent next = null;
        // Each round sleeps 50 ms of real time so the server and background threads can run, then
        // advances the paused main looper by 100 ms: at most about 5 s real and 10 s of looper
        // time. If no activity starts, next stays null and the return line throws
        // NullPointerException, failing the test.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next.getComponent().getClassName();
    }

    @Test
    public void fullAnswerIsStoredThenAdsPreloadAndIntroOpens() throws Exception {
        // Forty-six fields joined by '@' give 45 separators; all are empty except the six set
        // below.
        String[] fields = new String[46];
        Arrays.fill(fields, "");
        fields[2] = "admob-full";
        fields[6] = "true";
        fields[29] = "both";
        fields[37] = "true";
        fields[39] = "open-unit";
        fields[40] = "true";
        answer = String.join("@", fields);

        assertEquals("brivador.blackmusicplayer.settings.AppIntroActivity", nextScreen());
        assertEquals("PName=" + context.getPackageName(), posted);
        assertEquals("admob-full", prefs.getString("AFull", null));
        // The AdXFull value is expected from the app's string resource rather than from the
        // answer.
        assertEquals(context.getString(R.string.AdXfull), prefs.getString("AdXFull", null));
        // BackNative and MainNative get these values even though their fields in the answer are
        // empty.
        assertEquals("blank", prefs.getString("BackNative", null));
        assertEquals("both", prefs.getString("NewFull", null));
        assertEquals("none", prefs.getString("MainNative", null));
        assertFalse(prefs.getBoolean("isSplash", true));
        assertEquals("open-unit", MyApplication.appOpenManager.getAdUnitId());
        // containsAll lets other ad loads appear as well; it requires only these three
        // type-and-unit entries.
        assertTrue(MobileAds.LOADS.containsAll(Arrays.asList("InterstitialAd:" + context.getString(R.string.AdXfull),
                "InterstitialAd:admob-full", "AppOpenAd:open-unit")));
    }

    @Test
    public void shortAnswerStoresNothingAndGoesOn() throws Exception {
        // Only three fields, far fewer than the full answer's 46: the splash must still post and
        // move on, but isSplash must never be written.
        answer = "true@a@b";
        assertEquals("brivador.blackmusicplayer.settings.AppIntroActivity", nextScreen());
        assertEquals("PName=" + context.getPackageName(), posted);
        assertFalse(prefs.contains("isSplash"));
    }

    @Test
    public void offlineGoesStraightToTheMainScreenAfterTheIntro() throws Exception {
        // A null active network makes the app see no connection; with isIntro false the splash
        // should skip the intro too.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        prefs.edit().putBoolean("isIntro", false).commit();
        assertEquals("brivador.blackmusicplayer.activity.BlackPlayerMainActivity", nextScreen());
        assertNull(posted);
    }
}
