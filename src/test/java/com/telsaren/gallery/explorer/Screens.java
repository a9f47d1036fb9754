package com.telsaren.gallery.explorer;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsaren.gallery.AppHost;
import com.telsaren.gallery.R;
import com.telsaren.gallery.activity.FileExploreActivity;
import com.telsaren.gallery.activity.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Finding views on the screens of these tests, and the explorer MainActivity starts for a result. */
public final class Screens {

    /** The intent of the explorer last built by explorer(main). */
    private static Intent started;

    private Screens() {
    }

    /** The shown views with this id under root, in layout order. */
    static List<View> shown(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The tab (Album 1, Videos 2) of the home screen, shown. */
    static Fragment tab(MainActivity main, int index, Class<?> type) {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("MainPhotoVideoFragment");
        ((ViewPager) home.getView().findViewById(R.id.private_viewpager)).setCurrentItem(index);
        AppHost.idle();
        for (Fragment tab : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return tab;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** The texts of the shown views with this id under root. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : shown(root, id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The FileExploreActivity that MainActivity last started for a result, built from that intent. */
    public static FileExploreActivity explorer(MainActivity main) {
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        // The explorer covers MainActivity.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        FileExploreActivity explorer = Robolectric.buildActivity(FileExploreActivity.class, started).setup().get();
        AppHost.idle();
        return explorer;
    }

    /** Names shown by the explorer's grid. */
    static List<String> listed(FileExploreActivity explorer) {
        AppHost.idle();
        return texts(explorer.findViewById(R.id.recycler_file_expo), R.id.txt_foldername);
    }

    /** Taps the explorer's tile of that name. */
    public static void tap(FileExploreActivity explorer, String name) {
        AppHost.idle();
        RecyclerView grid = (RecyclerView) explorer.findViewById(R.id.recycler_file_expo);
        for (View tile : shown(grid, R.id.layout_fileexpo)) {
            if (((TextView) tile.findViewById(R.id.txt_foldername)).getText().toString().equals(name)) {
                tile.performClick();
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** An icon of the explorer's action bar. */
    public static View icon(FileExploreActivity explorer, int id) {
        return explorer.getSupportActionBar().getCustomView().findViewById(id);
    }

    /** In the explorer that MainActivity started, pastes into the folder these taps reach; returns the paths handed over. */
    public static List<String> paste(MainActivity main, String... folders) {
        FileExploreActivity explorer = explorer(main);
        for (String folder : folders) {
            tap(explorer, folder);
        }
        icon(explorer, R.id.img_paste).performClick();
        back(main, explorer);
        return explorer.getIntent().getStringArrayListExtra("copyimg");
    }

    /** Back on the explorer, its result handed to MainActivity, which comes to the front again. */
    public static void back(MainActivity main, FileExploreActivity explorer) {
        explorer.onBackPressed();
        shadowOf(main).receiveResult(started, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        returnTo(main);
        AppHost.idle();
    }

    /** The covered activity comes to the front again; as the host does in the same step, its fragments resume too. */
    public static void returnTo(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        ReflectionHelpers.callInstanceMethod(activity, "onPostResume");
    }
}
