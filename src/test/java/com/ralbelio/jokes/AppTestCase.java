package com.ralbelio.jokes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jokesserver.JokesServer;

// Runs the app as it joins itself against the stand-in jokes server, whose fixed hosts
// are reached through it as an HTTP proxy.
public abstract class AppTestCase {
    protected JokesServer server;

    @Before
    public void startServer() throws IOException {
        server = new JokesServer(0, new File("stubs/server/jokes"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Starts the app from its launcher and gives the wall that it opens, once its feed is in.
    protected ActivityController<wall2> startWall() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<wall2> wall = Robolectric.buildActivity(wall2.class, intent).setup();
        waitForFeed();
        return wall;
    }

    protected static void waitForFeed() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    // Opens the pager from a tap on the wall's cell at that position.
    protected static ActivityController<slider2> openPager(ActivityController<wall2> wall, int position) {
        GridView grid = wall.get().findViewById(R.id.gridview);
        waitFor(() -> grid.getChildCount() > position);
        grid.getChildAt(position).performClick();
        Intent intent = shadowOf(wall.get()).getNextStartedActivity();
        wall.pause().stop();
        return Robolectric.buildActivity(slider2.class, intent).setup();
    }

    // Lets the main looper and the app's background work run until the condition holds.
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    // Calls the stand-in server the way the app does.
    protected static String post(String script, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://feed-host.example/wtf/" + script).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
