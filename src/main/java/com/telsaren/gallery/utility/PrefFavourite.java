/*
 * Persists gallery settings in Android SharedPreferences: a security question and answer, a single
 * favourite image entry, a JSON list of image paths, a username, and grid span counts and image
 * heights. The image path list is read, changed and written back as a whole: addImagePath and
 * removeImagePath load it through getPath, edit it in memory and store it as a Gson JSON array
 * through saveImagePath. Each method that uses the static settings field assigns it first, so it
 * holds whichever preference file was opened last.
 */
package com.telsaren.gallery.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrefFavourite {

    public static String MyPREFERENCES = "MyPreferences";
    public static String SECURITY_QUESTION_KEY = "SECURITY_QUESTION_KEY";
    public static String SECURITY_QUESTION = "SECURITY_QUESTION";
    public static String SECURITY_ANSWER = "SECURITY_ANSWER";
    public static SharedPreferences settings;
    public static String FPATH = "image_path";


    /**
     * Question and answer go into their own preference file, apart from MyPREFERENCES; commit
     * writes synchronously, so both are stored when the method returns.
     */
    public void SetSecurityQuestion(Context context, String question, String answer) {
        settings = context.getSharedPreferences(SECURITY_QUESTION_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefeditor = settings.edit();
        prefeditor.putString(SECURITY_QUESTION, question);
        prefeditor.putString(SECURITY_ANSWER, answer);
        prefeditor.commit();
    }

    /**
     * add favourite
     */
    public void addFavouriteImage(Context context, String key, boolean value) {
        // Holds only one entry: each call overwrites the previous path and flag, and apply writes
        // them to disk in the background.
        SharedPreferences appPreferences = context.getSharedPreferences("favouriteImage",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = appPreferences.edit();
        prefsPrivateEditor.putString("imgpath", key);
        prefsPrivateEditor.putBoolean("imgfav", value);

        prefsPrivateEditor.apply();
    }

    /**
     * Reads only the stored path, not the flag saved beside it.
     */
    public String getFavoriteList(Context context) {
        String path = "";
        SharedPreferences preferences = context.getSharedPreferences("favouriteImage",
                Context.MODE_PRIVATE);
        path = preferences.getString("imgpath", "");

        // When nothing is stored, the empty default is replaced by a fixed non-empty string, so
        // callers never receive an empty result.
        if (path.equals("")) {
            path = "mmmmmmmmmmmmmmmmm";
        }
        return path;
    }

    /**
     * Replaces the whole stored list; for example ["a.jpg","b.jpg"] is saved as that JSON array
     * text under FPATH.
     */
    public void saveImagePath(Context context, List<String> list) {
        settings = context.getSharedPreferences(PrefFavourite.MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(list);
        editor.putString(PrefFavourite.FPATH, jsonFavorites);

        editor.commit();
    }

    /**
     * There is no duplicate check: adding "a" to ["a","b"] gives ["a","b","a"]; a null from
     * getPath means nothing is stored yet, so a new list is started.
     */
    public void addImagePath(Context context, String path) {
        List<String> favorites = getPath(context);

        if (favorites == null) {
            favorites = new ArrayList<String>();
        }
        favorites.add(path);
        saveImagePath(context, favorites);
    }

    public void removeImagePath(Context context, String path) {
        ArrayList<String> favorites = getPath(context);
        if (favorites != null) {
            // List.remove(Object) drops only the first equal entry, so ["a","b","a"] becomes
            // ["b","a"]; when nothing is stored, nothing is written.
            favorites.remove(path);
            saveImagePath(context, favorites);
        }
    }


    /**
     * Returns null rather than an empty list when the key has never been written, so callers must
     * check for null.
     */
    public ArrayList<String> getPath(Context context) {
        List<String> path;
        settings = context.getSharedPreferences(PrefFavourite.MyPREFERENCES, Context.MODE_PRIVATE);
        if (settings.contains(PrefFavourite.FPATH)) {
            String jsonFavorites = settings.getString(PrefFavourite.FPATH, null);
            Gson gson = new Gson();
            String[] favoriteItems = gson.fromJson(jsonFavorites,
                    String[].class);

            path = Arrays.asList(favoriteItems);
            // Arrays.asList gives a fixed-size list, so copying into an ArrayList is what lets
            // callers add and remove, and it makes the cast on return valid.
            path = new ArrayList<String>(path);
        } else
            return null;

        return (ArrayList<String>) path;
    }


    public static void storeUsername(Context mContext, String userName) {
        settings = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        settings.edit()
                .putString("username", userName)
                .apply();

    }

    public static String getmUsername(Context mContext) {
        settings = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return settings.getString("username", "");

    }

    /**
     * The span count is stored under "SpanCount", and the getter returns 0 when unset.
     */
    public static void storeSpanCount(int spanCount, Context mContext) {
        settings = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        settings.edit()
                .putInt("SpanCount", spanCount)
                .apply();

    }

    public static int getSpanCount(Context mContext) {
        settings = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt("SpanCount", 0);

    }

    public static void storeImageHeight(int ImageHeight, Context mContext) {
        settings = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        settings.edit()
                .putInt("ImageHeight", ImageHeight)
                .apply();

    }

    public static int getImageHeight(Context mContext) {
        settings = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt("ImageHeight", 0);

    }

    /**
     * The "All" variants use the keys SpanCount1 and ImageHeight1, so they are stored apart from
     * storeSpanCount and storeImageHeight and each pair is set independently; unset values read
     * back as 0.
     */
    public static void storeSpanCountAll(int spanCount, Context mContext) {
        settings = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        settings.edit()
                .putInt("SpanCount1", spanCount)
                .apply();

    }

    public static int getSpanCountAll(Context mContext) {
        settings = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt("SpanCount1", 0);

    }

    public static void storeImageHeightAll(int ImageHeight, Context mContext) {
        settings = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        settings.edit()
                .putInt("ImageHeight1", ImageHeight)
                .apply();

    }

    public static int getImageHeightAll(Context mContext) {
        settings = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        return settings.getInt("ImageHeight1", 0);

    }

}
