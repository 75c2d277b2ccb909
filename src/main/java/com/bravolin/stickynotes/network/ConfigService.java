/*
 * Declares a Retrofit call that fetches config.json relative to a base URL and parses it with Gson
 * into ConfigData. The base URL can be overridden through the config.base.url system property.
 */
package com.bravolin.stickynotes.network;

import com.bravolin.stickynotes.model.ConfigData;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public interface ConfigService {
    @GET("config.json")
    Call<ConfigData> fetchConfig();
    class ApiClient {
        private static ConfigService service;
        public static ConfigService getService() {
            // The service is created on first use and then reused, while createService builds a
            // fresh one on every call.
            if (service == null) service = ConfigService.ApiClient.createService();
            return service;
        }

        public static ConfigService createService() {
            return new Retrofit.Builder()
                    .baseUrl(System.getProperty("config.base.url", "https://app-config.example/api/"))
                    .addConverterFactory((GsonConverterFactory.create()))
                    .build().create(ConfigService.class);
        }
    }
}
