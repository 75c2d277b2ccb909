package com.bravolin.stickynotes;

import android.os.Handler;
import android.os.Looper;

import com.bravolin.stickynotes.network.ConfigService;

import java.lang.reflect.Field;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 2.9 calls back on Android's main thread only on Dalvik; on the JVM it uses OkHttp's
 * thread. This gives ConfigService the same Retrofit with Android's main-looper callbacks.
 */
public final class AndroidRetrofit {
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
