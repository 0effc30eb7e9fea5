/*
 * Starts BaseE12 and MainActivity with a MAIN/LAUNCHER intent and prints each screen's visible
 * text. It also draws each screen's decor view into a PNG under target/. print() walks the view
 * tree depth first. For a WebView it reads the loaded page from the app assets and prints it
 * through Jsoup. The class runs with native graphics mode, so draw() renders real pixels into the
 * bitmap.
 */
package ibase.android.visionassistant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts each program as Android's launcher would, prints the texts its screen shows and saves a
 * picture of it under target/. Not part of the test run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void phoneApp() throws Exception {
        show("BaseE12", Robolectric.buildActivity(BaseE12.class, launcher()).setup().get());
    }

    @Test
    public void watch() throws Exception {
        show("MainActivity", Robolectric.buildActivity(MainActivity.class, launcher()).setup().get());
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either side
     * is zero.
     */
    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getTitle() + ")");
        print(root);
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/" + name + ".png");
    }

    private static void print(View view) throws Exception {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) {
            String url = ((WebView) view).getUrl();
            System.out.println("web page " + url);
            String asset = url.replace("file:///android_asset/", "");
            try (InputStream page = view.getContext().getAssets().open(asset)) {
                System.out.println(Jsoup.parse(page, "UTF-8", url).text());
            }
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
