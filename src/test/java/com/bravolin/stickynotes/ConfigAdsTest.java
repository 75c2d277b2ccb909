/*
 * Robolectric tests of MainActivity's remote config, update prompt, ads, remove-ads purchase,
 * analytics and rate prompt. Each test serves JSON from a local HttpServer that ConfigService
 * points at, or writes the cached config string straight into prefs to skip the fetch. Results are
 * checked through prefs, dialogs, started intents and log lines under the FirebaseAnalytics tag.
 * setUp runs before each test and puts the first launch an hour back, which the ad time gate is
 * measured against.
 */
package com.bravolin.stickynotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.bravolin.stickynotes.activity.MainActivity;
import com.bravolin.stickynotes.util.PrefUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ConfigAdsTest {
    /**
     * In milliseconds: 3,600,000 and 86,400,000.
     */
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    /**
     * Turns on the main ad switch and both networks' banner and interstitial flags; tests add
     * fields to it or flip one of them.
     */
    private static final String ADS = "\"showAd\":true,\"showAdmobBanner\":true,\"showFbBanner\":true,"
            + "\"showAdmobFullAd\":true,\"showFbFullAd\":true";
    private Application app;
    private HttpServer server;
    /**
     * volatile because the server thread reads it while the test thread changes it between
     * fetches.
     */
    private volatile String served;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PrefUtils.putBoolean(app, "firstGuide", false);
        // One hour since the first launch: a firstAdShowTime of 2 still blocks ads, while the
        // default 0 lets them through.
        PrefUtils.putLong(app, "firstAppLaunchTime", System.currentTimeMillis() - HOUR);
        // Port 0 takes any free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Read once per request, so the test can change the body between fetches.
            String body = served;
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // null gives a 404 with no body; for HttpServer a length of -1 means no body, and a
            // positive length must match the bytes written.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // ConfigService now calls back on the main looper, so idling that looper runs the fetch
        // callback inside the test.
        AndroidHost.useConfigServer("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String config(String fields) {
        return "{" + fields + "}";
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during startup, so dialogs and ads set up in posted tasks exist before
        // any assertion.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Starts the home screen with the server serving json and waits until the fetched config is cached. */
    private MainActivity startAndFetch(String json) throws InterruptedException {
        served = json;
        // Removing the cached key first makes its return a sign that this fetch, not an earlier
        // one, finished.
        PrefUtils.remove(app, "PRE_CONFIG_DATA");
        MainActivity activity = start();
        // Up to 250 rounds of 20 ms, about 5 seconds, idling the main looper each time so the
        // Retrofit callback can run and write the cache.
        for (int i = 0; i < 250 && !PrefUtils.getPrefs(app).contains("PRE_CONFIG_DATA"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(PrefUtils.getPrefs(app).contains("PRE_CONFIG_DATA"));
        return activity;
    }

    private static boolean logged(String text) {
        // Matches a substring of any message logged under the tag since the last clear.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void remoteConfigIsCachedAndAnotherVersionPromptsUpdate() throws Exception {
        MainActivity home = startAndFetch(config("\"updateApp\":true,\"appVersion\":\"1.7.0\",\"updateTitle\":\"Version 1.7.0 is out\""));
        assertEquals("1.7.0", PrefUtils.getConfigData(app).getAppVersion());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Version 1.7.0 is out", ((TextView) prompt.findViewById(R.id.tvTitle)).getText().toString());
        // OK opens the market page for the app's own package; Robolectric records the intent
        // instead of starting it.
        prompt.findViewById(R.id.btn_ok).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // Cancel closes the prompt and also finishes the home screen.
        prompt.findViewById(R.id.btnCancel).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void updatePromptNeedsAnotherVersionAndItsPauseUnlessForced() throws Exception {
        // An update with a 3-day pause between prompts; each fetch below adds a different
        // appVersion.
        String update = "\"updateApp\":true,\"updateDialogDuration\":3,\"appVersion\":";
        startAndFetch(config(update + "\"\""));
        startAndFetch(config(update + "\"1.6.3\""));
        // Neither an empty version nor 1.6.3 left a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // A prompt one day ago is inside the 3-day pause, so 1.7.0 shows nothing until
        // forceUpdateApp, which skips the pause and cannot be cancelled.
        PrefUtils.putLong(app, "lastUpdateAdShowTime", System.currentTimeMillis() - DAY);
        startAndFetch(config(update + "\"1.7.0\""));
        assertNull(ShadowDialog.getLatestDialog());
        startAndFetch(config(update + "\"1.7.0\",\"forceUpdateApp\":true"));
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        assertFalse(shadowOf(forced).isCancelable());
    }

    @Test
    public void adsAlternateNetworksAndTheScreenGoesOnWithoutFill() {
        // Writes the cache directly; served stays null, so a fetch during this test gets a 404.
        PrefUtils.putString(app, "PRE_CONFIG_DATA", config(ADS));
        MainActivity home = start();
        ViewGroup holder = home.findViewById(R.id.llMainActivityAdHolder);
        // With no lastAdType stored, the banner is Facebook's and the interstitial request goes to
        // Facebook too.
        assertTrue(holder.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertTrue(logged("provider=facebookBanner"));
        assertTrue(logged("provider=facebookInterstitial"));
        // Search still opens even though the interstitial never fills.
        home.findViewById(R.id.buttonSearch).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.cardSearch).getVisibility());

        ShadowLog.clear();
        // A stored last type of facebook makes the next start switch both ads to AdMob.
        PrefUtils.putString(app, "lastAdType", "facebook");
        ViewGroup next = start().findViewById(R.id.llMainActivityAdHolder);
        assertTrue(next.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertTrue(logged("provider=adMobInterstitial"));
    }

    @Test
    public void adGatesKeepAdsAwayWhenOffTooEarlyOrTooSoon() {
        PrefUtils.putString(app, "PRE_CONFIG_DATA", config(ADS.replace("\"showAd\":true", "\"showAd\":false")));
        assertEquals(0, ((ViewGroup) start().findViewById(R.id.llMainActivityAdHolder)).getChildCount());
        // firstAdShowTime 2 hours against a first launch 1 hour ago: no banner, and no load is
        // tried, so no failure is logged.
        PrefUtils.putString(app, "PRE_CONFIG_DATA", config(ADS + ",\"firstAdShowTime\":2"));
        assertEquals(0, ((ViewGroup) start().findViewById(R.id.llMainActivityAdHolder)).getChildCount());
        assertFalse(logged("ad_load_failed"));

        // A 60-second pause between interstitials, with the last one shown just now.
        PrefUtils.putString(app, "PRE_CONFIG_DATA", config(ADS + ",\"adsDuration\":60000"));
        PrefUtils.putLong(app, "lastAdShowTime", System.currentTimeMillis());
        MainActivity home = start();
        ShadowLog.clear();
        home.findViewById(R.id.buttonSearch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, home.findViewById(R.id.cardSearch).getVisibility());
        assertFalse(logged("Interstitial"));
        // 61 seconds ago is past the pause, so the click tries an interstitial, which has no fill
        // and logs ad_load_failed.
        PrefUtils.putLong(app, "lastAdShowTime", System.currentTimeMillis() - 61_000);
        home.findViewById(R.id.buttonSearch).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(logged("ad_load_failed"));
    }

    @Test
    public void removeAdsIsRefusedByBillingAndOnlyAPurchaseTurnsAdsOff() throws Exception {
        PrefUtils.putString(app, "PRE_CONFIG_DATA", config(ADS));
        MainActivity home = start();
        shadowOf(home).clickMenuItem(R.id.action_remove_ads);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove Ads", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The activity's own billing refuses the purchase, so both the purchase flag and showAd
        // stay as they were.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(logged("PurchaseError"));
        assertFalse(PrefUtils.getBoolean(app, "isRemoveAdsPurchase", false));
        assertTrue(PrefUtils.getConfigData(app).isShowAd());

        // Swaps the private billingProcessor, through reflection, for one that reports every
        // product as bought.
        Field billing = MainActivity.class.getDeclaredField("billingProcessor");
        billing.setAccessible(true);
        billing.set(home, new BillingProcessor(home, "", "null", null) {
            @Override
            public boolean isPurchased(String productId) {
                return true;
            }
        });
        // With the purchase found, the same menu item stores the flag and turns showAd off in the
        // cached config.
        shadowOf(home).clickMenuItem(R.id.action_remove_ads);
        assertTrue(PrefUtils.getBoolean(app, "isRemoveAdsPurchase", false));
        assertFalse(PrefUtils.getConfigData(app).isShowAd());
        // A later fetch with ads on still leaves showAd false.
        startAndFetch(config(ADS));
        assertFalse(PrefUtils.getConfigData(app).isShowAd());
    }

    @Test
    public void userActionsReachAnalytics() {
        MainActivity home = start();
        ShadowLog.clear();
        home.findViewById(R.id.buttonAddNote).performClick();
        assertTrue(logged("add_note device_info="));
        // A key with no value is an odd-length parameter list; the test expects this event not to
        // be logged.
        Analytics.getInstance(home).logEvent("odd_params", "key");
        assertFalse(logged("odd_params"));
    }

    @Test
    public void ratePromptComesFromTheThirdLaunchTwoDaysAfterTheFirst() {
        // The rate prompt's own prefs, with the first launch 3 days back; the two starts below
        // show no dialog.
        app.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
        start();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        // A third start with the first launch only 1 day back also shows none; a fourth with 3
        // days back shows the prompt.
        app.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", System.currentTimeMillis() - DAY).commit();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        app.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
        start();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // After the negative button, another start leaves the same dialog as the latest, so no new
        // prompt appeared.
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        start();
        assertSame(rate, ShadowDialog.getLatestDialog());
    }
}
