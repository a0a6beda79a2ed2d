/*
 * Robolectric test of the app's start: MainActivity hands over to the wall, which must show the
 * server's four jokes newest first with every picture loaded. It prints the generated username,
 * the ad interval and the joke URLs, then checks the interval is 60 and the URL order is 4, 3, 2,
 * 1.
 */
package com.ralbelio.jokes;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.stream.IntStream;

// The app's start: MainActivity opens the wall, which fills with the server's jokes.
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {
    @Test
    public void startOpensTheWallWithTheNewestJokes() {
        wall2 wall = startWall().get();
        GridView grid = wall.findViewById(R.id.gridview);
        // Counting grid children alone is not enough; the test also waits until each of the four
        // cells has a decoded picture.
        waitFor(() -> grid.getChildCount() == 4 && IntStream.range(0, 4)
                .allMatch(i -> ((NetworkImageView) grid.getChildAt(i)).getDrawable() != null));

        System.out.println("The wall for " + MainActivity.username + ", an interstitial every " + wall2.ads
                + " s, shows " + grid.getAdapter().getCount() + " jokes:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  " + slider2.ar_images.get(i));
        }
        assertEquals(60, wall2.ads);
        assertEquals(Arrays.asList("http://feed-host.example/jokes/img4.jpg", "http://feed-host.example/jokes/img3.jpg",
                "http://feed-host.example/jokes/img2.jpg", "http://feed-host.example/jokes/img1.jpg"), slider2.ar_images);
    }
}
