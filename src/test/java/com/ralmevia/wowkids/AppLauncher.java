package com.ralmevia.wowkids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): hosts the app in Robolectric against the stand-ins, creates MainActivity as
 * Android does, lets the Latest tab load and prints what it shows. Not a test: surefire runs it
 * only when named with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandIns.startYouTube();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.waitFor(() -> activity.latestDramas.dramasAdapter != null);

        RecyclerView channels = activity.findViewById(R.id.rv_channels_list);
        System.out.println("Channels:");
        for (int i = 0; i < channels.getChildCount(); i++) {
            System.out.println("  " + ((TextView) channels.getChildAt(i).findViewById(R.id.tv_title)).getText());
        }
        System.out.println("Videos:");
        for (MediaInfo video : activity.latestDramas.dramasAdapter.dramasList) {
            System.out.println("  " + video.title);
        }

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/wowkids-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen: target/wowkids-start.png");
    }
}
