/*
 * Shows one joke image full screen and tries to show an interstitial ad as the screen opens. The
 * image URL comes from the "pic" extra, with a fixed image as the default. An ad from slider2 that
 * has already loaded is shown at once; otherwise a new one is created and loaded, and the listener
 * set afterwards shows it as soon as it loads. Each showing resets wall2.ads_test, so the wall's
 * own ad countdown starts over.
 */
package com.ralbelio.jokes;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralbelio.jokes.app.AppController;

public class zoom extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom);
        // Get JOke URL from previous activity
        String pic = "http://feed-host.example/jokes/img1.jpg";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pic = extras.getString("pic");
        }

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        NetworkImageView image = findViewById(R.id.IV_Joke);
        image.setImageUrl(pic, imageLoader);
        // Reuses the shared ad only when it has already loaded, which lets this screen show it
        // without waiting.
        mInterstitialAd = slider2.mInterstitialAd;
        if (mInterstitialAd!=null && mInterstitialAd.isLoaded()) {
            wall2.ads_test = 0;
            mInterstitialAd.show();
        }
        else {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }

        // Set after the branch above, so this listener covers both the reused ad and a newly
        // created one, and each load shows the ad immediately.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                wall2.ads_test = 0;
                mInterstitialAd.show();
            }
        });

        final ImageView btn_back = findViewById(R.id.btn_Back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();

            }
        });
    }




}
