/*
 * Robolectric tests of the joke pager (slider2). Each test seeds the test server through post,
 * opens the wall and then enters the pager with openPager. The helpers reach a page's view by its
 * fragment tag, read text views, wait for a given toast, and load the server's picture files for
 * byte comparison. The checks cover the on-screen state and, through the server's listing, what
 * was stored.
 */
package com.ralbelio.jokes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralbelio.jokes.data.CommentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PagerTest extends AppTestCase {
    private static View page(slider2 slider, int position) {
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>". Only
        // the current page and its neighbours exist, so asking for any other page fails with a
        // NullPointerException.
        return slider.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The reset lets the next wait for the same text see only a new toast, not this one.
        ShadowToast.reset();
    }

    private static byte[] picture(int id) throws Exception {
        // The server serves its pictures from this folder as img<id>.jpg, so these are the bytes
        // the app should have received.
        return Files.readAllBytes(new File("stubs/server/jokes/img" + id + ".jpg").toPath());
    }

    @Test
    public void opensAtTheTappedJokeAndSwipesToTheOthers() throws Exception {
        // The comment field packs author and text in the server's format; the pager later shows
        // this second entry as "bob: second".
        post("comment.php", "joke_id=3&comment=ann0Zv0first0Zv0");
        post("comment.php", "joke_id=3&comment=bob0Zv0second0Zv0");
        post("likes.php", "joke_id=2&name=ann");
        // The wall lists jokes newest first (4, 3, 2, 1), so cell 1 is joke 3, with 2 comments and
        // 0 likes.
        slider2 slider = openPager(startWall(), 1).get();
        ViewPager pager = slider.findViewById(R.id.container);
        assertEquals(1, pager.getCurrentItem());

        View page = page(slider, 1);
        // The test waits for the picture so that the page is fully bound before its counts are
        // read.
        waitFor(() -> ((NetworkImageView) page.findViewById(R.id.IV_Joke)).getDrawable() != null);
        assertEquals("0", text(page, R.id.likes));
        assertEquals("2", text(page, R.id.Comments));
        ListView comments = page.findViewById(R.id.list_view_comments);
        assertEquals(2, comments.getAdapter().getCount());
        CommentItem second = (CommentItem) comments.getAdapter().getItem(1);
        assertEquals("bob: second", second.getName() + ": " + second.getComment());

        pager.setCurrentItem(2);
        // Idling the looper lets the pager create and bind page 2, which is joke 2 with ann's
        // single like.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(page(slider, 2), R.id.likes));
        assertEquals("0", text(page(slider, 2), R.id.Comments));
    }

    @Test
    public void likeThenUnlikeAndTheWallShowsIt() {
        ActivityController<wall2> wall = startWall();
        slider2 slider = openPager(wall, 0).get();
        View page = page(slider, 0);
        ImageView like = page.findViewById(R.id.btn_like);

        // Each click toggles the like. The toast appears only after the server has answered, and
        // the count and button drawable follow it.
        like.performClick();
        waitForToast("Joke Liked");
        assertEquals("1", text(page, R.id.likes));
        assertEquals(R.drawable.like_btn_on, shadowOf(like.getDrawable()).getCreatedFromResId());

        like.performClick();
        waitForToast("Joke Unliked");
        assertEquals("0", text(page, R.id.likes));
        assertEquals(R.drawable.like_btn_off, shadowOf(like.getDrawable()).getCreatedFromResId());

        like.performClick();
        waitForToast("Joke Liked");
        // Back finishes the pager. Resuming the wall and pressing the top sort reloads the feed,
        // and joke 4 leading with 1 like shows the last like reached the server.
        slider.findViewById(R.id.btn_Back).performClick();
        assertTrue(slider.isFinishing());
        wall.start().resume();
        wall.get().findViewById(R.id.btn_top).performClick();
        waitForFeed();
        assertEquals("http://feed-host.example/jokes/img4.jpg", slider2.ar_images.get(0));
        assertEquals(1, (int) slider2.ar_likes.get(0));
    }

    @Test
    public void commentsAreSentBySendAndDoneAndErrorsShown() throws Exception {
        slider2 slider = openPager(startWall(), 3).get();
        View page = page(slider, 3);
        EditText field = page.findViewById(R.id.editTextcomment);

        // The send is pressed once with an empty field; only the toast from the later, filled send
        // is awaited.
        page.findViewById(R.id.btn_com_send).performClick();
        field.setText("Nice one");
        page.findViewById(R.id.btn_com_send).performClick();
        waitForToast("Comment sent");
        // A successful send clears the field.
        assertEquals("", field.getText().toString());
        field.setText("again");
        // The keyboard's Done action sends exactly as the button does.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForToast("Comment sent");
        assertEquals("2", text(page, R.id.Comments));
        assertEquals(2, ((ListView) page.findViewById(R.id.list_view_comments)).getAdapter().getCount());
        // The author shown is the app's generated username. The server's listing must hold both
        // comments under it, in the order they were sent.
        String user = ((CommentItem) ((ListView) page.findViewById(R.id.list_view_comments)).getAdapter().getItem(0)).getName();
        assertTrue(post("getscores3.php", "name=x").contains("11Zv101Zv101Zv121Zv1" + user + "0Zv0Nice one0Zv0" + user + "0Zv0again0Zv0"));

        // Pointing position 2 at a picture the server has no joke for makes the next send from
        // page 2 fail with "Error".
        slider2.ar_images.set(2, "http://feed-host.example/jokes/img99.jpg");
        field = page(slider, 2).findViewById(R.id.editTextcomment);
        field.setText("lost");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForToast("Error");
        // With the server stopped the send fails at the connection, and the field keeps the unsent
        // text.
        server.stop();
        field.setText("kept");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForToast("Error");
        assertEquals("kept", field.getText().toString());
    }

    @Test
    public void commentTextIsFilteredMaskedAndEscaped() throws Exception {
        slider2 slider = openPager(startWall(), 0).get();
        View page = page(slider, 0);
        EditText field = page.findViewById(R.id.editTextcomment);
        // Characters are appended one at a time so the field's input filter sees each keystroke.
        // The filter drops the apostrophe, the double quotes, "*" and "/".
        for (char c : "it's \"a\" */ 0Zv0 Fuck SHIT pussy dick".toCharArray())
            field.append(String.valueOf(c));
        assertEquals("its a  0Zv0 Fuck SHIT pussy dick", field.getText().toString());
        page.findViewById(R.id.btn_com_send).performClick();
        waitForToast("Comment sent");
        field.setText("Pussy and Dick");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForToast("Comment sent");
        // The stored text has the marker split by a space, and the listed words are masked with
        // asterisks whatever their case.
        assertTrue(post("getscores3.php", "name=x").contains("0Zv0its a  0Z v0 F*** S**T P***y D**k0Zv0"));
        assertTrue(post("getscores3.php", "name=x").contains("0Zv0P***y and D**k0Zv0"));
    }

    @Test
    public void doubleTapOpensZoomAndItsBackClosesIt() {
        slider2 slider = openPager(startWall(), 2).get();
        View picture = page(slider, 2).findViewById(R.id.IV_Joke);
        // One tap starts nothing. The second tap opens zoom with the picture URL of joke 2 in
        // "pic".
        picture.performClick();
        assertNull(shadowOf(slider).peekNextStartedActivity());
        picture.performClick();
        Intent intent = shadowOf(slider).getNextStartedActivity();
        assertEquals("http://feed-host.example/jokes/img2.jpg", intent.getStringExtra("pic"));

        // Zoom loads the same URL into its own image view, and its back button finishes it.
        zoom zoom = Robolectric.buildActivity(zoom.class, intent).setup().get();
        waitFor(() -> ((NetworkImageView) zoom.findViewById(R.id.IV_Joke)).getDrawable() != null);
        zoom.findViewById(R.id.btn_Back).performClick();
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void downloadSavesThePictureAndShareHandsItOn() throws Exception {
        slider2 slider = openPager(startWall(), 1).get();
        View page = page(slider, 1);
        page.findViewById(R.id.btn_download).performClick();
        // The toast text after the 9 characters of "Saved to " is the file's path. Page 1 is joke
        // 3, so the saved file must equal img3.jpg.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to "));
        File saved = new File(ShadowToast.getTextOfLatestToast().substring(9));
        assertArrayEquals(picture(3), Files.readAllBytes(saved.toPath()));

        page.findViewById(R.id.btn_share).performClick();
        // Earlier started activities are cleared, so the wait only ends when the chooser started
        // by the background task arrives.
        shadowOf(slider).clearNextStartedActivities();
        waitFor(() -> shadowOf(slider).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(slider).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading through the content resolver shows that the provider Uri serves exactly the
        // downloaded bytes.
        try (InputStream in = slider.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(picture(3), in.readAllBytes());
        }
    }

    @Test
    public void backReturnsToTheWallAndTheInterstitialTimerRuns() {
        slider2 slider = openPager(startWall(), 0).get();
        // The pager has its own interstitial, while wall2.ads_test keeps counting seconds with the
        // pager on top.
        InterstitialAd first = slider2.mInterstitialAd;
        assertTrue(first.isLoaded());
        // The loop idles one second at a time until the counter is one below the 60-second
        // interval.
        while (wall2.ads_test < wall2.ads - 1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(first.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One more second shows the ad, which is then no longer loaded, and the counter restarts
        // at 0.
        assertFalse(first.isLoaded());
        assertEquals(0, wall2.ads_test);

        page(slider, 0).findViewById(R.id.btn_Back).performClick();
        assertTrue(slider.isFinishing());
    }
}
