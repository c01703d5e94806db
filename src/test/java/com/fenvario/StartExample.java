/*
 * Selects MainActivity's tabs one at a time and gives each screen about two seconds of real time,
 * idling the main looper, to load. It then lays the whole window out at 1080 by 1920 pixels, draws
 * it into a bitmap and writes that bitmap as a PNG named after the tab index. The servers are
 * stopped in a finally block even if drawing or writing fails.
 */
package com.fenvario;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubs.Servers;

/**
 * The start, an example and not a test: starts the stand-in servers, points the app's settings at
 * them, launches the manifest's launcher activity in Robolectric (the app's host) and saves a
 * picture of each of MainActivity's screens under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Servers servers = new Servers().start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.fenvario");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            File folder = new File("target/screens");
            folder.mkdirs();
            TabLayout tabs = activity.findViewById(R.id.tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                tabs.getTabAt(i).select();
                // Twenty rounds of a 100 ms sleep followed by a looper idle let answers from the
                // servers arrive and be shown before drawing.
                for (int wait = 0; wait < 20; wait++) {
                    Thread.sleep(100);
                    ShadowLooper.idleMainLooper();
                }
                View screen = activity.getWindow().getDecorView();
                // Measure and layout use exact specs, so the decor view is sized to match the 1080
                // by 1920 bitmap it is drawn into.
                screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                screen.layout(0, 0, 1080, 1920);
                Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(picture));
                // Files are named by tab position, for example screen-0.png for the first tab, and
                // a later run overwrites them.
                File file = new File(folder, "screen-" + i + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + file.getAbsolutePath());
            }
        } finally {
            servers.stop();
        }
    }
}
