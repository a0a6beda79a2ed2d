/*
 * Displays a grid of joke images fetched from one of four sorted server feeds, and on a one-second
 * timer shows full-screen interstitial ads. change_feed clears the adapter's list together with
 * the parallel lists held in slider2. A background task then POSTs the username to the chosen
 * endpoint and keeps the raw response lines. Back on the main thread, parseLine turns each valid
 * line into a FeedItem plus one entry in every slider2 list, and a single adapter notification
 * refreshes the grid. The four sort buttons call change_feed and swap their on/off icons, and the
 * interval between ads comes from the launching intent's "ads" extra.
 */
package com.ralbelio.jokes;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralbelio.jokes.adapter.FeedListAdapter;
import com.ralbelio.jokes.app.AppController;
import com.ralbelio.jokes.data.FeedItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class wall2 extends AppCompatActivity {
    /**
     * Backing list shared with listAdapter; it is changed only on the main thread, and each change
     * is followed by notifyDataSetChanged so the grid matches it.
     */
    private List<FeedItem> feedItems;
    private FeedListAdapter listAdapter;
    private GridView gridView;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Read once when the activity object is constructed, so a later change to
     * MainActivity.username does not reach this screen's requests.
     */
    private String username = MainActivity.username;
    private Toast toast;
    /**
     * Used only as the key removed from the Volley cache in onBackPressed; the feeds themselves
     * are fetched from the endpoints chosen in doInBackground.
     */
    private String URL_FEED = "http://feed-host.example/wtf/getscores3.php?name="+username;
    private ProgressDialog progressDialog;
    /**
     * When true, the next data-set change keeps the scroll position instead of jumping to the top,
     * and the observer then clears it again.
     */
    private boolean flag_loading = false;
    private AdView mAdView;
    public static InterstitialAd mInterstitialAd;
    /**
     * Seconds between interstitial attempts, replaced in onCreate by the "ads" intent extra; it is
     * static so other screens share the same value.
     */
    public static int ads=60;
    /**
     * Ticks counted by mRunnable since the last attempt; zoom also resets it to 0 when it shows an
     * ad, which restarts this countdown.
     */
    public static int ads_test=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall2);

        // getInt returns 0 when the key is absent, and with 0 the threshold check in mRunnable
        // passes on every one-second tick.
        ads = getIntent().getExtras().getInt("ads");
        ads_test = 0;
        final ImageView  btn_meme, btn_new, btn_top, btn_comment, btn_like, btn_setting;

        btn_meme = findViewById(R.id.btn_meme);
        btn_new = findViewById(R.id.btn_new);
        btn_top = findViewById(R.id.btn_top);
        btn_comment = findViewById(R.id.btn_comment);
        btn_like = findViewById(R.id.btn_like);
        btn_setting = findViewById(R.id.btn_setting);



        gridView = findViewById(R.id.gridview);
        feedItems = new ArrayList<FeedItem>();
        // The adapter holds this same list object, so clearing or filling feedItems changes what
        // the grid shows after the next notify.
        listAdapter = new FeedListAdapter(this, feedItems);
        gridView.setAdapter(listAdapter);

        mAdView = findViewById(R.id.adView);

        //----------------Ads_Banner----------------
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);



        // Makes the banner visible only once an ad has actually loaded into it.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });



        //----------------Ads_Full----------------
        mInterstitialAd = newInterstitialAd();
        // mInterstitialAd is assigned first because loadInterstitial loads whatever the static
        // field holds rather than taking a parameter.
        loadInterstitial();



        btn_meme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(wall2.this,meme_maker.class);
                startActivity(i);



            }
        });


        btn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Starts reloading before the icons change; the icon swap marks the selected sort,
               // leaving exactly one of the four buttons "on".
               change_feed("new",username);
                btn_new.setImageResource(R.drawable.new_on);
                btn_top.setImageResource(R.drawable.top_off);
                btn_comment.setImageResource(R.drawable.comment_off);
                btn_like.setImageResource(R.drawable.like_off);



            }
        });

        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_feed("top",username);
                btn_top.setImageResource(R.drawable.top_on);
                btn_new.setImageResource(R.drawable.new_off);
                btn_comment.setImageResource(R.drawable.comment_off);
                btn_like.setImageResource(R.drawable.like_off);


            }
        });

        btn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_feed("comment",username);
                btn_top.setImageResource(R.drawable.top_off);
                btn_new.setImageResource(R.drawable.new_off);
                btn_comment.setImageResource(R.drawable.comment_on);
                btn_like.setImageResource(R.drawable.like_off);

            }
        });

        btn_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                change_feed("like",username);
                btn_top.setImageResource(R.drawable.top_off);
                btn_new.setImageResource(R.drawable.new_off);
                btn_comment.setImageResource(R.drawable.comment_off);
                btn_like.setImageResource(R.drawable.like_on);

            }
        });

        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(wall2.this,Setting.class);
                startActivity(i);
            }
        });

        // Loads the default "new" feed; the task's result arrives in a later main-thread message,
        // after the observer below has been registered.
        change_feed("new",username);

        // Runs on every notifyDataSetChanged, including the one change_feed sends when it empties
        // the list and the one sent after parsing.
        listAdapter.registerDataSetObserver(new DataSetObserver() {
                                                @Override
                                                public void onChanged() {
                                                    super.onChanged();
                                                    // Scroll back to the top unless more items were being loaded
                                                    if (flag_loading) {
                                                        flag_loading = false;
                                                    }else
                                                    {
                                                        gridView.smoothScrollToPosition(0);
                                                    }
                                                }
                                            }
        );

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();



    }

    // Show For  Full Ads

    private Handler mHandler = new Handler();
    /**
     * Reposts itself first so it keeps ticking once a second until it is removed; for example,
     * with ads = 60 an interstitial is attempted about every 60 seconds, and the count restarts at
     * 0.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            mHandler.postDelayed(this, 1000);
            ads_test++;
            if (ads_test>=ads) {
                ads_test = 0;
                showInterstitial();
            }



        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before posting keeps a single tick chain even if onResume runs while a callback
        // is still queued.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops counting while the screen is not in the foreground; onStop repeats the same
        // removal.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mRunnable);
    }


// Show For Full Ads
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds a fresh ad object whose listener pauses the timer while the ad is on screen, and when
     * the ad closes, loads a replacement and restarts the one-second timer.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdOpened() {
                mHandler.removeCallbacks(mRunnable);
            }

            @Override
            public void onAdClosed() {
                // Reassigns the static field before loadInterstitial, because that method loads
                // whatever mInterstitialAd currently holds.
                mInterstitialAd = newInterstitialAd();
                loadInterstitial();
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 1000);
            }
        });

        return interstitialAd;
    }


    /**
     * Called only when the countdown expires; if no ad is loaded yet, this attempt is skipped and
     * a new ad starts loading for the next expiry.
     */
    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise create and load a new one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();
        }
    }

    //------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Drops the cached response stored under URL_FEED and scrolls to the top; because
        // super.onBackPressed is not called, Back does not close the activity.
        AppController.getInstance().getRequestQueue().getCache().remove(URL_FEED);
        gridView.smoothScrollToPosition(0);

    }


    /**
     * Clears every list first and notifies the adapter, so the grid stays empty while the request
     * runs; feedItems and the slider2 lists are cleared together so they stay index-aligned.
     */
    private void change_feed(final String sort, final String name) {
        slider2.ar_likes.clear();
        slider2.ar_CommentsN.clear();
        slider2.ar_CommentsTXT.clear();
        slider2.ar_images.clear();
        slider2.ar_likeStat.clear();
        feedItems.clear();
        imageLoader = null;
        listAdapter.notifyDataSetChanged();

        // Declared locally so it can reach the activity's fields; execute passes the sort as
        // arg0[0] and the username as arg0[1].
        class LoadFeedTask extends AsyncTask<String, Void, String> {
            // Lines are read in the background and parsed on the main thread, which owns the lists.
            private final List<String> lines = new ArrayList<>();




            @Override
            protected String doInBackground(String... arg0) {

                int what ;

                // Any sort other than the four names maps to -1, which falls through to the "new"
                // endpoint below.
                switch(arg0[0]){
                    case "new" : {
                        what = 0;
                    } break;
                    case "top" :  {
                        what = 1;
                    } break;
                    case "comment" : {
                        what = 2;
                    } break;
                    case "like" : {
                        what = 3;
                    } break;
                    default :
                        what = -1;

                }



                // Any non-null value serves as the success marker checked in onPostExecute; the
                // response text itself is kept in lines.
                String finalResult = "tt";
                String HttpURL ;
                switch (what) {

                    case 0 :
                        HttpURL = "http://feed-host.example/wtf/getscores3.php";
                        break;
                    case 1 :
                        HttpURL = "http://feed-host.example/wtf/getscores_top3.php";
                        break;
                    case 2 :
                        HttpURL = "http://feed-host.example/wtf/getscores_comment3.php";
                        break;
                    case 3 :
                        HttpURL = "http://feed-host.example/wtf/getscores_like3.php";
                        break;
                    default :
                        HttpURL = "http://feed-host.example/wtf/getscores3.php";

                }



                URL url;
                HttpURLConnection httpURLConnectionObject;
                OutputStream OutPutStream;
                BufferedWriter bufferedWriterObject;
                BufferedReader bufferedReaderObject;


                try {

                    url = new URL(HttpURL);

                    httpURLConnectionObject = (HttpURLConnection) url.openConnection();

                    httpURLConnectionObject.setRequestMethod("POST");
                    httpURLConnectionObject.setDoOutput(true);
                    httpURLConnectionObject.setDoInput(true);
                    OutPutStream = httpURLConnectionObject.getOutputStream();
                    bufferedWriterObject = new BufferedWriter(new OutputStreamWriter(OutPutStream, "UTF-8"));
                    // Sends a form-encoded body with a single name field; for example, the
                    // username "a b" is sent as name=a+b.
                    bufferedWriterObject.write(URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(arg0[1], "UTF-8"));

                    bufferedWriterObject.flush();

                    bufferedWriterObject.close();

                    OutPutStream.close();
                    InputStream inputStream = httpURLConnectionObject.getInputStream();
                    // Decodes the body as ISO-8859-1, which maps one byte to one character.
                    bufferedReaderObject = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                    String line;
                    while((line = bufferedReaderObject.readLine()) != null)
                    {
                        // Lines of five characters or fewer are dropped here; parseLine rejects
                        // any other line that does not fit the format.
                        if(line.length()>5)
                            lines.add(line);
                    }


                    bufferedReaderObject.close();
                    inputStream.close();
                    httpURLConnectionObject.disconnect();
                    return finalResult;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The dialog is modal and not cancelable, so the user cannot switch feeds while a
                // load is running.
                progressDialog = ProgressDialog.show(wall2.this,"Loading Jokes","Please Wait",false,false);
            }

            @Override
            protected void onPostExecute(String httpResponseMsg) {
                progressDialog.dismiss();

                if(httpResponseMsg!=null){ // A non-null result means the feed was loaded
                    // Parsing runs here rather than in doInBackground because it writes to
                    // feedItems and the slider2 lists that the UI reads.
                    for (String line : lines)
                        parseLine(line);

                    notifyChange();

                }
                else{ // A null result means the request failed
                    // Cancels the previous toast so repeated failures do not queue several
                    // messages.
                    if(toast!=null)
                        toast.cancel();
                    toast = Toast.makeText(getApplicationContext(),"Please check internet connection and try again",Toast.LENGTH_LONG);
                    toast.show();
                }


            }
        }


        new LoadFeedTask().execute(sort,name);
    }


    /**
     * Splits a line into id, like status, likes, comment count and, when the count is positive,
     * comment text. For example, fields 12, 1, " 30", 2, "ha" give id 12, 30 likes and 2 comments
     * with text "ha". A malformed line is skipped before anything is added, so each list grows by
     * exactly one entry or none.
     */
    private void parseLine(String line) {

        FeedItem item = new FeedItem();
        String[] pasreline = line.split("1Zv1");
        if (pasreline.length < 4)
            return;
        try {
            // Validates all numeric fields before any list is touched; spaces are stripped from
            // fields 0, 2 and 3 but not from field 1, so a space in field 1 rejects the line.
            Integer.parseInt(pasreline[0].replace(" ",""));
            Integer.parseInt(pasreline[1]);
            Integer.parseInt(pasreline[2].replace(" ",""));
            // A positive comment count requires a fifth field that holds the comment text.
            if (Integer.parseInt(pasreline[3].replace(" ","")) > 0 && pasreline.length < 5)
                return;
        } catch (NumberFormatException e) {
            return;
        }
        int id = Integer.parseInt(pasreline[0].replace(" ",""));
        item.setId(id);
        item.setLikeStat(pasreline[1]);
        slider2.ar_likeStat.add(Integer.valueOf(item.getLikeStat()));
        // The image URL is derived from the id; for example, id 12 gives img12.jpg on the jokes
        // path.
        String imageURL = "http://feed-host.example/jokes/img" + id + ".jpg";

        int likes = Integer.parseInt(pasreline[2].replace(" ",""));
        item.setLikes(likes);
        slider2.ar_likes.add(likes);
        int commentsN = Integer.parseInt(pasreline[3].replace(" ",""));
        item.setCommentsN(commentsN);
        slider2.ar_CommentsN.add(commentsN);
        item.setJokePic(imageURL);
        slider2.ar_images.add(imageURL);
        // A zero or negative count stores an empty comment, so ar_CommentsTXT stays the same
        // length as the other lists.
        if(commentsN>0)
        {
            item.setCommentTXT(pasreline[4]);
            slider2.ar_CommentsTXT.add(pasreline[4]);
        }
        else
        {
            item.setCommentTXT("");
            slider2.ar_CommentsTXT.add("");
        }
        feedItems.add(item);



    }

    private void notifyChange(){
        listAdapter.notifyDataSetChanged();
    }



}
