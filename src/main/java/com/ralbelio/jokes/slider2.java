/*
 * Shows a swipeable pager of joke images, opening at the page index passed in the launching
 * intent's "pos" extra. Each page fragment reads its image URL, like count, comment count, comment
 * text and like-button drawable from static parallel lists at its position. From a page the user
 * can zoom with a double tap, download, share, like and comment. Likes and comments are POSTed as
 * form data on AsyncTasks, and their JSON replies update both the shared lists and the page views.
 * A one-second handler tick, plus one increment per button use, advances wall2.ads_test and shows
 * an interstitial once it reaches the threshold copied from wall2.ads; the tick runs only between
 * onResume and onPause or onStop, and stops while an interstitial is open.
 */
package com.ralbelio.jokes;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralbelio.jokes.adapter.CommentsAdapter;
import com.ralbelio.jokes.app.AppController;
import com.ralbelio.jokes.data.CommentItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class slider2 extends AppCompatActivity {

    /**
     * Parallel lists indexed by pager position. getCount uses the size of ar_images, so every
     * other list needs at least that many entries, or get(position) throws when a page is built.
     */
    public static ArrayList<String> ar_images = new ArrayList<>();
    public static ArrayList<Integer> ar_likes = new ArrayList<>();
    public static ArrayList<Integer> ar_CommentsN = new ArrayList<>();
    /**
     * Each entry is a run of name and comment fields joined by the same separator that
     * parseComments splits on; ar_CommentsN gives how many pairs to read from it.
     */
    public static ArrayList<String> ar_CommentsTXT = new ArrayList<>();
    /**
     * Holds drawable resource ids (like_btn_on or like_btn_off), passed straight to
     * setImageResource.
     */
    public static ArrayList<Integer> ar_likeStat = new ArrayList<>();
    /**
     * Set to the URL of the page whose button was last used, just before each network or share
     * action.
     */
    static String imageurl;
    /**
     * Static so the nested fragment can refresh the pager from reloadComments.
     */
    private static SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Shared by every page: onCreateView and reloadComments each swap in a new list bound to their
     * own adapter, and parseComments fills whichever list was assigned most recently.
     */
    private static List<CommentItem> commentItems;
    /**
     * Read once when the class is initialized, so later changes to MainActivity.username are not
     * seen here.
     */
    private static String username = MainActivity.username;
    /**
     * Double-tap timing state; being static, it is shared by all pages.
     */
    private static long t1 = 0;
    private static long t2 = 0;
    private static int count = 0;
    /**
     * One toast reference for all pages, so each new message cancels the one still showing.
     */
    private static Toast toast;
    /**
     * First-entry flag for encodePostData, reset at the start of every call.
     */
    static Boolean check = true;
    public static InterstitialAd mInterstitialAd;
    /**
     * Threshold of ticks and taps before an interstitial is shown, copied when the activity
     * instance is created.
     */
    private int ads = wall2.ads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slider2);

        // Requires the launching intent to carry extras; a missing bundle throws here.
        int pos = getIntent().getExtras().getInt("pos");

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The banner is made visible only after an ad has actually loaded.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        // Starts from wall2's interstitial, so an ad already loaded there can be shown here
        // without a new request.
        mInterstitialAd = wall2.mInterstitialAd;

        // Create the adapter that will return a fragment for each image.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        ViewPager mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Set after setAdapter so the requested page index falls within getCount.
        mViewPager.setCurrentItem(pos);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before posting keeps a repeated onResume from queuing two ticks, which would
        // double the counting rate.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the tick in both onPause and onStop means no ad can be triggered while the
        // screen is not in front.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // If the interstitial in use is not ready, a fresh one is created and requested; isLoaded
        // is called without a null check, so the field is expected to be set by now.
        if (!mInterstitialAd.isLoaded()) {
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();

        }
    }

    /**
     * Loads whatever mInterstitialAd holds at call time, so callers must assign the new ad to the
     * field first.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creates an interstitial whose listener pauses the tick while the ad is open and, on close,
     * prepares the next ad and restarts the tick one second later.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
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
                // Assigned before loadInterstitial, because that method loads the ad stored in the
                // field.
                mInterstitialAd = newInterstitialAd();
                loadInterstitial();
                // Removing first keeps the restart from doubling the tick if a callback is still
                // queued.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 1000);
            }
        });
        return interstitialAd;
    }

    /**
     * When no ad is ready, nothing is shown on this turn; the caller has already reset the
     * counter, so the next chance comes only after another full count.
     */
    private void showInterstitial() {
        // Show the ad if it's ready, otherwise reload it.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();

        }
    }

    private Handler mHandler = new Handler();
    /**
     * Reposts itself before doing any work, so it keeps ticking every second until removed. Every
     * tick adds one to the shared counter, and so does every button use, so ads measures seconds
     * and taps together. With ads at 30 and ten taps, for example, the ad would come after about
     * twenty seconds. If ads is 0 or less, every tick shows an ad.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            mHandler.postDelayed(this, 1000);
            wall2.ads_test++;
            if (wall2.ads_test >= ads) {
                wall2.ads_test = 0;
                showInterstitial();
            }
        }
    };

    private AdView mAdView;

    /**
     * Supplies one fragment per image; the page count follows the current size of ar_images.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return ar_images.size();
        }
    }


    /**
     * One page: the image, like and comment counts, the comment list, and the action buttons for
     * the image at its position.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";


        /**
         * Fragments need a no-argument constructor so the framework can re-create them; the
         * position travels in the arguments bundle instead.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // Putting the position in arguments keeps it available after the fragment is
            // re-created.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_slider2, container, false);

            final int position = getArguments().getInt(ARG_SECTION_NUMBER);

            // Get the ImageLoader through your singleton class.
            ImageLoader mImageLoader = AppController.getInstance().getImageLoader();
            if (mImageLoader == null)
                mImageLoader = AppController.getInstance().getImageLoader();
            NetworkImageView networkImageView = rootView
                    .findViewById(R.id.IV_Joke);

            // Volley's NetworkImageView fetches and caches the image for this URL through the
            // shared loader.
            networkImageView.setImageUrl(ar_images.get(position), mImageLoader);

            final TextView tv_likes = rootView
                    .findViewById(R.id.likes);
            // Concatenating "" turns the int into text; setText(int) would treat the number as a
            // string resource id.
            tv_likes.setText(ar_likes.get(position) + "");

            final TextView tv_Comments = rootView
                    .findViewById(R.id.Comments);
            tv_Comments.setText(ar_CommentsN.get(position) + "");

            ListView listView = rootView.findViewById(R.id.list_view_comments);
            // A fresh list for this page, bound to the adapter before parseComments fills it at
            // the end of the setup.
            commentItems = new ArrayList<>();
            CommentsAdapter adapter = new CommentsAdapter(getActivity(), commentItems);
            listView.setAdapter(adapter);
            imageurl = ar_images.get(position);
            final ImageView btn_Back = rootView.findViewById(R.id.btn_Back);
            btn_Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going back also counts toward the next interstitial.
                    wall2.ads_test++;
                    getActivity().onBackPressed();
                }
            });

            // Two taps within 300 ms open the zoom screen.
            networkImageView.setOnClickListener(new View.OnClickListener() {

                // Taps are paired: the first tap of a pair stores t1, the second stores t2 and
                // resets count to 0, and the gap is checked on every tap. Taps at 1000 ms and 1200
                // ms give a gap of 200, so the zoom screen opens and all state is cleared. A gap
                // of 500 opens nothing, and the next tap starts a new pair. On a first tap, t2 is
                // old or 0, so the gap is large.
                public void onClick(View arg0) {
                    if (count == 0) {
                        t1 = System.currentTimeMillis();
                    }

                    else if (count == 1) {
                        t2 = System.currentTimeMillis();
                    }
                    count++;
                    if (count > 1) {
                        count = 0;
                    }


                    if (Math.abs(t2 - t1) < 300) {
                        t1 = 0;
                        t2 = 0;
                        count = 0;
                        // The zoom activity receives the image URL in the "pic" extra.
                        Intent zoom = new Intent(getActivity(), zoom.class);
                        zoom.putExtra("pic", ar_images.get(position));
                        getActivity().startActivity(zoom);
                    }

                }
            });

            // Fills this page's comment list from its stored text at its position.
            parseComments(ar_CommentsTXT.get(position));

            final ImageView btn_download = rootView.findViewById(R.id.btn_download);
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wall2.ads_test++;
                    // Tap feedback: the button grows by 15 pixels each way and shrinks back 200 ms
                    // later. The cast requires the button's parent to be a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn_download.getLayoutParams();
                    params.width = params.width + 15;
                    params.height = params.height + 15;
                    btn_download.setLayoutParams(params);
                    imageurl = ar_images.get(position);
                    // The permission request is asynchronous, so the task below starts in the same
                    // tap whatever the user answers; code 1 marks a download, and code 2 a share.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    // BackgroundTask gets the action name first and the image URL second.
                    new BackgroundTask(getContext()).execute("download", imageurl);
                    Runnable restoreSize = new Runnable() {
                        public void run() {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn_download.getLayoutParams();
                            params.width = params.width - 15;
                            params.height = params.height - 15;
                            btn_download.setLayoutParams(params);
                        }
                    };
                    // Created in a click callback, this Handler posts to the main thread, where
                    // layout params may be changed.
                    new Handler().postDelayed(restoreSize, 200);


                }
            });

            final ImageView btn_share = rootView.findViewById(R.id.btn_share);
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    wall2.ads_test++;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn_share.getLayoutParams();
                    params.width = params.width + 15;
                    params.height = params.height + 15;
                    btn_share.setLayoutParams(params);
                    imageurl = ar_images.get(position);
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    new BackgroundTask(getContext()).execute("share", imageurl);
                    Runnable restoreSize = new Runnable() {
                        public void run() {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn_share.getLayoutParams();
                            params.width = params.width - 15;
                            params.height = params.height - 15;
                            btn_share.setLayoutParams(params);
                        }
                    };
                    new Handler().postDelayed(restoreSize, 200);


                }
            });

            final ImageView btn_like = rootView.findViewById(R.id.btn_like);
            // Shows the stored liked or unliked drawable for this page.
            btn_like.setImageResource(ar_likeStat.get(position));
            btn_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wall2.ads_test++;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn_like.getLayoutParams();
                    params.width = params.width + 15;
                    params.height = params.height + 15;
                    btn_like.setLayoutParams(params);
                    imageurl = ar_images.get(position);
                    // Sends the like toggle; the reply sets the count and the icon through
                    // like_parseJsonFeed.
                    liking(imageurl, rootView, position, username);
                    Runnable restoreSize = new Runnable() {
                        public void run() {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn_like.getLayoutParams();
                            params.width = params.width - 15;
                            params.height = params.height - 15;
                            btn_like.setLayoutParams(params);
                        }
                    };
                    new Handler().postDelayed(restoreSize, 200);

                }
            });

            // Rejects a whole insertion if any inserted character is a quote, double quote,
            // asterisk or slash: returning "" drops the entire inserted range, and returning null
            // keeps the input unchanged. Pasting ab'c, for example, inserts nothing.
            InputFilter filter = new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                           int dend) {

                    char[] specialCharactersString = {'\'', '"', '*', '/'};
                    for (int i = start; i < end; i++) {

                        if (new String(specialCharactersString).contains(String.valueOf(source.charAt(i)))) {
                            return "";
                        }
                    }

                    return null;
                }
            };

            final EditText commentadd = rootView.findViewById(R.id.editTextcomment);
            commentadd.setFilters(new InputFilter[]{filter});
            // Handles only the Done action; returning false leaves the event unconsumed, so
            // default handling still runs.
            commentadd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        wall2.ads_test++;
                        imageurl = ar_images.get(position);
                        String comment = commentadd.getText().toString();
                        // Empty text sends nothing. The steps below first break any separator the
                        // user typed, so "a0Zv0b" becomes "a0Z v0b" and cannot split the stored
                        // record. Then four words are masked regardless of case. Last, the text is
                        // wrapped as username, separator, text, separator, the pair form
                        // parseComments reads: user bob typing hi gives "bob0Zv0hi0Zv0".
                        if (!comment.equals("")) {
                            comment = comment.replace("0Zv0", "0Z v0");
                            comment = comment.replaceAll("(?i)fuck", "F***");
                            comment = comment.replaceAll("(?i)shit", "S**T");
                            comment = comment.replaceAll("(?i)pussy", "P***y");
                            comment = comment.replaceAll("(?i)dick", "D**k");
                            comment = username + "0Zv0" + comment + "0Zv0";
                            commentadd.clearFocus();
                            // Any view's window token closes the keyboard for the whole window;
                            // the likes view is used for that.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                TextView tv = rootView.findViewById(R.id.likes);
                                imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
                            }
                            comment_sent(rootView, imageurl, position, comment);
                        }

                    }
                    return false;
                }
            });
            // The send button runs the same steps as the keyboard's Done action.
            final ImageView img_comment_send = rootView.findViewById(R.id.btn_com_send);
            img_comment_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    wall2.ads_test++;
                    imageurl = ar_images.get(position);
                    String comment = commentadd.getText().toString();
                    if (!comment.equals("")) {
                        comment = comment.replace("0Zv0", "0Z v0");
                        comment = comment.replaceAll("(?i)fuck", "F***");
                        comment = comment.replaceAll("(?i)shit", "S**T");
                        comment = comment.replaceAll("(?i)pussy", "P***y");
                        comment = comment.replaceAll("(?i)dick", "D**k");
                        comment = username + "0Zv0" + comment + "0Zv0";
                        commentadd.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            TextView tv = rootView.findViewById(R.id.likes);
                            imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
                        }
                        comment_sent(rootView, imageurl, position, comment);
                    }

                }
            });


            return rootView;
        }

        /**
         * Derives the joke id by removing either scheme of the image host prefix and every ".jpg",
         * so the prefix followed by "123.jpg" gives "123". A URL without that prefix keeps its
         * full text, minus ".jpg". The request runs in doInBackground and the reply is handled on
         * the UI thread.
         */
        private void comment_sent(final View view, String img, final int position, final String comment) {
            final String jokeId = img.replace("http://feed-host.example/jokes/img", "").replace("https://feed-host.example/jokes/img", "").replace(".jpg", "");

            class AsyncTaskUploadClass extends AsyncTask<Void, Void, String> {

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // HttpRequest returns "" on a non-200 status or any exception, so an empty
                    // reply counts as a failure here, as does the literal text "Error".
                    if (result.equals("Error") || result.equals("")) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(view.getContext(), "Error", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(view.getContext(), "Comment sent", Toast.LENGTH_SHORT);
                        toast.show();
                        EditText commentadd = view.findViewById(R.id.editTextcomment);
                        // The input is cleared only after a successful reply, so a failed send
                        // keeps the typed text.
                        commentadd.setText("");
                        // A successful reply that is not valid JSON still shows "Comment sent",
                        // but the lists and the count stay unchanged.
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            comment_parseJsonFeed(jsonObj, position, view);
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected String doInBackground(Void... voids) {

                    HttpClass hc = new HttpClass();

                    HashMap<String, String> data = new HashMap<>();

                    data.put("joke_id", jokeId);
                    data.put("comment", comment);
                    return hc.HttpRequest("http://app.example/wtf/comment.php", data);
                }
            }

            new AsyncTaskUploadClass().execute();

        }


        /**
         * Expects a "feeed" array whose first object has an "action" string. That string is
         * appended to the stored comment text and the count goes up by one, from 2 to 3 for
         * example. The list is rebuilt even if parsing failed, from the unchanged text.
         */
        private void comment_parseJsonFeed(JSONObject response, int position, View view) {
            try {
                JSONArray feedArray = response.getJSONArray("feeed");
                JSONObject feedObj = (JSONObject) feedArray.get(0);
                String Comment = feedObj.getString("action");
                final TextView tv_Comments = view.findViewById(R.id.Comments);
                ar_CommentsN.set(position, ar_CommentsN.get(position) + 1);
                ar_CommentsTXT.set(position, ar_CommentsTXT.get(position) + Comment);
                tv_Comments.setText(ar_CommentsN.get(position) + "");
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }
            reloadComments(ar_CommentsTXT.get(position), view);

        }

        /**
         * Sends the joke id and the user name; the server's reply says whether the joke is now
         * liked or unliked.
         */
        private void liking(String img, View view, int position, String name) {
            final String jokeId = img.replace("http://feed-host.example/jokes/img", "").replace("https://feed-host.example/jokes/img", "").replace(".jpg", "");

            class AsyncTaskUploadClass extends AsyncTask<Void, Void, String> {

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Only lowercase "error" shows a toast here; an empty reply fails JSON
                    // parsing, and the exception is caught and printed.
                    if (result.equals("error")) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(view.getContext(), "Error", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            like_parseJsonFeed(jsonObj, position, view);
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                protected String doInBackground(Void... voids) {

                    HttpClass hc = new HttpClass();

                    HashMap<String, String> data = new HashMap<>();

                    data.put("joke_id", jokeId);
                    data.put("name", name);
                    return hc.HttpRequest("http://app.example/wtf/likes.php", data);
                }
            }

            new AsyncTaskUploadClass().execute();

        }

        /**
         * The count is taken from the server's "score", not counted locally. "liked" and
         * "disliked" set the stored drawable, and any other action updates the count but keeps the
         * current icon.
         */
        private void like_parseJsonFeed(JSONObject response, int position, View view) {
            try {
                JSONArray feedArray = response.getJSONArray("feeed");
                JSONObject feedObj = (JSONObject) feedArray.get(0);
                String action = feedObj.getString("action");
                int likes = feedObj.getInt("score");
                final ImageView btn_like = view.findViewById(R.id.btn_like);
                final TextView tv_likes = view.findViewById(R.id.likes);
                ar_likes.set(position, likes);
                tv_likes.setText(likes + "");
                if (action.equals("disliked")) {
                    ar_likeStat.set(position, R.drawable.like_btn_off);
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getContext(), "Joke Unliked", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (action.equals("liked")) {
                    ar_likeStat.set(position, R.drawable.like_btn_on);
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getContext(), "Joke Liked", Toast.LENGTH_SHORT);
                    toast.show();
                }
                // The icon is always reapplied from the stored list, so it also matches after the
                // page is rebuilt.
                btn_like.setImageResource(ar_likeStat.get(position));


            } catch (
                    JSONException e) {
                e.printStackTrace();
            }

        }

        // Comments are stored as "name0Zv0comment0Zv0" pairs.
        private void parseComments(String response) {
            // String.split drops trailing empty strings, so "a0Zv0b0Zv0" gives ["a","b"] with
            // length 2. Each loop reads indexes counter and counter+1, and a pair is added only
            // when both exist. With count 3 and two stored pairs, the third step has counter 4,
            // max 5 and length 4, so it is skipped. Empty text splits to [""], and nothing is
            // added.
            String[] split_data = response.split("0Zv0");
            int length = split_data.length;
            int counter = 0;
            final int position = getArguments().getInt(ARG_SECTION_NUMBER);

            int commentCount = ar_CommentsN.get(position);
            String Name;
            String Comment;
            for (int i = 0; i < commentCount; i++) {

                int max = counter + 1;
                if (length > max) {
                    CommentItem item = new CommentItem();

                    Name = split_data[counter];
                    item.setName(Name);
                    Comment = split_data[counter + 1];
                    item.setComment(Comment);
                    commentItems.add(item);
                }
                counter = counter + 2;
            }
        }

        /**
         * Same parsing as parseComments, but first binds a new list and adapter to the given page
         * view, so only that page's list is replaced.
         */
        private void reloadComments(String response, View view) {
            ListView listView = view.findViewById(R.id.list_view_comments);
            commentItems = new ArrayList<>();
            CommentsAdapter adapter = new CommentsAdapter(getActivity(), commentItems);
            listView.setAdapter(adapter);

            String[] split_data = response.split("0Zv0");
            int length = split_data.length;
            int counter = 0;
            final int position = getArguments().getInt(ARG_SECTION_NUMBER);

            int commentCount = ar_CommentsN.get(position);
            String Name;
            String Comment;
            for (int i = 0; i < commentCount; i++) {

                int max = counter + 1;
                if (length > max) {
                    CommentItem item = new CommentItem();

                    Name = split_data[counter];
                    item.setName(Name);
                    Comment = split_data[counter + 1];
                    item.setComment(Comment);
                    commentItems.add(item);
                }
                counter = counter + 2;
            }
            adapter.notifyDataSetChanged();
            // Lets the pager recheck its page count against ar_images.
            mSectionsPagerAdapter.notifyDataSetChanged();
        }


        private class HttpClass {

            /**
             * Sends a form POST with 19-second connect and read timeouts. The body is written and
             * the stream closed before reading the status. Only a 200 reply is read, line by line,
             * and joined without line breaks. Any other status or exception leaves the builder
             * empty, so callers get "".
             */
            private String HttpRequest(String JSON_URL, HashMap<String, String> sending_data) {

                StringBuilder sb = new StringBuilder();
                URL url;
                try {

                    url = new URL(JSON_URL);


                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(19000);
                    conn.setConnectTimeout(19000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));

                    writer.write(encodePostData(sending_data));

                    writer.flush();
                    writer.close();
                    os.close();

                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line;

                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();


                    }
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return sb.toString();
            }

            /**
             * Joins the entries as UTF-8 URL-encoded key=value pairs with & between them; the
             * encoder turns spaces into +. HashMap order is not fixed, so {joke_id=5, comment=a b}
             * may give "joke_id=5&comment=a+b" or the reverse, and the server has to read the
             * fields by name.
             */
            private String encodePostData(HashMap<String, String> hashMap) throws UnsupportedEncodingException {
                StringBuilder result = new StringBuilder();
                check = true;
                for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                    if (check)
                        check = false;
                    else
                        result.append("&");

                    result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    result.append("=");
                    result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));

                }
                return result.toString();
            }
        }

    }
}
