package com.bravolin.stickynotes;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.bravolin.stickynotes.network.ConfigService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What Android gives the app and the Robolectric host lacks, for the tests and the Launcher.
 */
public final class AndroidHost {

    /** Android keeps app data in <data dir>/data/<package>; the host's /data is not that. */
    @Implements(Environment.class)
    public static class DataDirectory extends ShadowEnvironment {
        static File root;

        @Implementation
        protected static File getDataDirectory() {
            return root;
        }

        /** Makes root/data/<package> a link to the app's data folder, as on Android. */
        static void link(Application app, File root) throws IOException {
            DataDirectory.root = root;
            File link = new File(root, "data/" + app.getPackageName());
            link.getParentFile().mkdirs();
            Files.createSymbolicLink(link.toPath(), app.getDataDir().toPath());
        }
    }

    /** AppWidgetManager.updateAppWidget(ComponentName, ..) reaches every placed widget of that provider, as on Android. */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Retrofit 2.9 calls back on Android's main thread only on Dalvik; on the JVM it uses OkHttp's
     * thread. This gives ConfigService the same Retrofit with Android's main-looper callbacks.
     */
    public static void useConfigServer(String baseUrl) throws ReflectiveOperationException {
        Field service = ConfigService.ApiClient.class.getDeclaredField("service");
        service.setAccessible(true);
        service.set(null, new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build().create(ConfigService.class));
    }
}
