/*
 * Robolectric tests of the wall screen (wall2). They cover its four sort buttons and their feeds,
 * the failure toast, navigation to the pager, meme and setting screens, banner and interstitial
 * timing, the thread that fills the shared feed lists, and the private line parser. jokes builds
 * expected URL lists from joke ids, and shown reads which drawable resource an image button
 * displays.
 */
package com.ralbelio.jokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallTest extends AppTestCase {
    private static List<String> jokes(int... ids) {
        String[] urls = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            urls[i] = "http://feed-host.example/jokes/img" + ids[i] + ".jpg";
        return Arrays.asList(urls);
    }

    private static int shown(wall2 wall, int id) {
        return shadowOf(((ImageView) wall.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sortButtonsLoadTheirFeedAndLightOnlyThemselves() throws Exception {
        // The seed gives joke 2 two likes, joke 3 one like and joke 1 one comment. The app's own
        // user likes joke 4 after the wall has loaded, so only later feeds see it.
        post("likes.php", "joke_id=2&name=ann");
        post("likes.php", "joke_id=2&name=bob");
        post("likes.php", "joke_id=3&name=ann");
        post("comment.php", "joke_id=1&comment=ann0Zv0hi0Zv0");
        wall2 wall = startWall().get();
        post("likes.php", "joke_id=4&name=" + MainActivity.username);

        wall.findViewById(R.id.btn_top).performClick();
        waitForFeed();
        // The top sort orders by likes (2, 1, 1, 0), and the tie between jokes 4 and 3 falls
        // newest first, giving 2, 4, 3, 1.
        assertEquals(jokes(2, 4, 3, 1), slider2.ar_images);
        // Only the pressed button shows its _on drawable; the other three show _off.
        assertEquals(Arrays.asList(R.drawable.new_off, R.drawable.top_on, R.drawable.comment_off, R.drawable.like_off),
                Arrays.asList(shown(wall, R.id.btn_new), shown(wall, R.id.btn_top), shown(wall, R.id.btn_comment), shown(wall, R.id.btn_like)));

        wall.findViewById(R.id.btn_comment).performClick();
        waitForFeed();
        // Joke 1, the only one with a comment, comes first, and the rest stay newest first.
        assertEquals(jokes(1, 4, 3, 2), slider2.ar_images);
        assertEquals(R.drawable.comment_on, shown(wall, R.id.btn_comment));
        assertEquals(R.drawable.top_off, shown(wall, R.id.btn_top));

        wall.findViewById(R.id.btn_like).performClick();
        waitForFeed();
        // The like feed holds only the jokes this user liked, here joke 4, marked with the liked
        // button drawable.
        assertEquals(jokes(4), slider2.ar_images);
        assertEquals(Arrays.asList(R.drawable.like_btn_on), slider2.ar_likeStat);
        assertEquals(R.drawable.like_on, shown(wall, R.id.btn_like));
        assertEquals(R.drawable.comment_off, shown(wall, R.id.btn_comment));

        wall.findViewById(R.id.btn_new).performClick();
        waitForFeed();
        assertEquals(jokes(4, 3, 2, 1), slider2.ar_images);
        // Likes follow the newest-first order: jokes 4, 3, 2, 1 have 1, 1, 2 and 0.
        assertEquals(Arrays.asList(1, 1, 2, 0), slider2.ar_likes);
        assertEquals(R.drawable.new_on, shown(wall, R.id.btn_new));
        assertEquals(R.drawable.like_off, shown(wall, R.id.btn_like));
    }

    @Test
    public void serverDownShowsToastAndTheWallStays() {
        // The server is stopped before the start, so the feed load fails: a toast appears, the
        // list stays empty and the wall does not close.
        server.stop();
        ActivityController<wall2> wall = startWall();
        assertEquals("Please check internet connection and try again", ShadowToast.getTextOfLatestToast());
        assertTrue(slider2.ar_images.isEmpty());
        assertFalse(wall.get().isFinishing());
    }

    @Test
    public void tappingACellOpensThePagerAtThatJoke() {
        ActivityController<wall2> wall = startWall();
        wall.get().<android.widget.GridView>findViewById(R.id.gridview).getChildAt(2).performClick();
        Intent intent = shadowOf(wall.get()).getNextStartedActivity();
        assertEquals(slider2.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("pos", -1));
    }

    @Test
    public void backStaysOnTheWallAndMemeAndSettingOpenTheirScreens() {
        wall2 wall = startWall().get();
        // Back on the wall leaves it open.
        wall.onBackPressed();
        assertFalse(wall.isFinishing());

        wall.findViewById(R.id.btn_meme).performClick();
        Intent meme = shadowOf(wall).getNextStartedActivity();
        assertEquals(meme_maker.class.getName(), meme.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(meme_maker.class, meme).setup().get().findViewById(android.R.id.content);
        // The meme screen's first content child must carry the text "Meme maker".
        assertEquals("Meme maker", ((TextView) content.getChildAt(0)).getText().toString());
        wall.findViewById(R.id.btn_setting).performClick();
        assertEquals(Setting.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerShowsWhenLoadedAndInterstitialComesEveryAdsSeconds() {
        ActivityController<wall2> controller = startWall();
        wall2 wall = controller.get();
        // The banner is visible once its ad has loaded.
        assertEquals(View.VISIBLE, wall.findViewById(R.id.adView).getVisibility());

        InterstitialAd first = wall2.mInterstitialAd;
        assertTrue(first.isLoaded());
        // Idling one second per loop brings the counter to 59. At 60 the ad is shown and replaced
        // by a new loaded one, and the counter restarts at 0 and then reaches 1.
        while (wall2.ads_test < wall2.ads - 1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(first, wall2.mInterstitialAd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(first.isLoaded());
        assertNotSame(first, wall2.mInterstitialAd);
        assertEquals(0, wall2.ads_test);
        assertTrue(wall2.mInterstitialAd.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, wall2.ads_test);

        // An ad shown and closed while the wall is covered leaves one timer, not two.
        controller.pause().stop();
        wall2.mInterstitialAd.show();
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The counter moving from 1 to 2 in one second shows a single tick; two running timers
        // would have taken it to 3.
        assertEquals(2, wall2.ads_test);
    }

    @Test
    public void theFeedIsAddedOnTheMainThreadOnly() {
        List<Thread> adders = new ArrayList<>();
        // The shared list is swapped for one that records the calling thread of each add. All four
        // jokes must be added on the main looper's thread.
        slider2.ar_images = new ArrayList<String>() {
            @Override
            public boolean add(String url) {
                adders.add(Thread.currentThread());
                return super.add(url);
            }
        };
        startWall();
        assertEquals(Collections.nCopies(4, Looper.getMainLooper().getThread()), adders);
    }

    @Test
    public void parseLineSkipsShortBadAndCommentlessLines() throws Exception {
        wall2 wall = startWall().get();
        // parseLine is private, so it is called through reflection.
        Method parseLine = wall2.class.getDeclaredMethod("parseLine", String.class);
        parseLine.setAccessible(true);
        // The lists are cleared so that only the lines below affect them.
        slider2.ar_images.clear();
        slider2.ar_CommentsTXT.clear();
        slider2.ar_likeStat.clear();
        // Of these six lines only two yield a joke: ids 7 and 8.
        for (String line : new String[]{"71Zv101Zv12", "x1Zv101Zv121Zv10", "71Zv1a1Zv121Zv10", "71Zv101Zv121Zv11",
                "71Zv101Zv121Zv10", "81Zv111Zv131Zv111Zv1bob0Zv0hi0Zv0"})
            parseLine.invoke(wall, line);
        assertEquals(jokes(7, 8), slider2.ar_images);
        // The first kept line has no comment text and is not liked; the second carries bob's
        // comment and is liked.
        assertEquals(Arrays.asList("", "bob0Zv0hi0Zv0"), slider2.ar_CommentsTXT);
        assertEquals(Arrays.asList(R.drawable.like_btn_off, R.drawable.like_btn_on), slider2.ar_likeStat);
    }
}
