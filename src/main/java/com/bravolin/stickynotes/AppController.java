/*
 * Application subclass that runs once per process before any activity. In onCreate it initialises
 * the ad SDKs, publishes itself through a static instance, builds the note colour sets, lists the
 * bundled font assets and loads a shared typeface. Activities read colorSets, fontFiles and
 * typeface through getInstance().
 */
package com.bravolin.stickynotes;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.bravolin.stickynotes.model.ColorSet;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Application data controller
 */
public class AppController extends Application {
    public static Typeface typeface;

    public List<String> fontFiles;
    public List<ColorSet> colorSets;
    public int themeCount = 9;

    /**
     * Set in onCreate; getInstance() returns null before then.
     */
    private static AppController instance;

    /**
     * Returns "Default" followed by "fonts/" paths of .ttf and .otf assets; for example a folder
     * with a.ttf and b.txt gives ["Default", "fonts/a.ttf"]. Returns null if listing the assets
     * fails.
     */
    private List<String> listFontFiles() {

        try {
            String[] fileNames = getAssets().list("fonts");
            List<String> filePaths = new ArrayList<>();

            // Index 0 is always "Default", so a successful result is never empty.
            filePaths.add("Default");

            for (int i = 0; i < fileNames.length; i++) {
                if (fileNames[i].endsWith(".ttf") || fileNames[i].endsWith(".otf")) {
                    filePaths.add("fonts/" + fileNames[i]);
                }

            }

            return filePaths;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    private void loadTypeface() {
        typeface = Typeface.createFromAsset(getAssets(), "fonts/bariol_bold.otf");
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * Eight header/body colour pairs in hex; AddNoteActivity takes index 0 as a new note's
     * colours.
     */
    public void initColorSets() {
        colorSets = new ArrayList<>();
        colorSets.add(new ColorSet("#e51c23", "#ffabae"));
        colorSets.add(new ColorSet("#3f51b5", "#c5ceff"));
        colorSets.add(new ColorSet("#e21e6a", "#ffb4d1"));
        colorSets.add(new ColorSet("#ff5722", "#ffcab9"));
        colorSets.add(new ColorSet("#ffcf00", "#ffe884"));
        colorSets.add(new ColorSet("#5677f4", "#b5c4ff"));
        colorSets.add(new ColorSet("#259b24", "#aeffad"));
        colorSets.add(new ColorSet("#9e1bbb", "#ec95ff"));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AudienceNetworkAds.initialize(this);

        // Assigned before the colour and font setup, so getInstance() is usable as soon as
        // onCreate returns.
        instance = this;
        initColorSets();
        fontFiles = listFontFiles();
        loadTypeface();

        // Registers this device id as an ad test device before any ad request is made.
        List<String> testDeviceIds = Arrays.asList("F1D31A7CF2B91EA872843CD17716057F");
        RequestConfiguration.Builder configurationBuilder =
                new RequestConfiguration.Builder();
        configurationBuilder.setTestDeviceIds(testDeviceIds);
        MobileAds.setRequestConfiguration(configurationBuilder.build());

    }
}
