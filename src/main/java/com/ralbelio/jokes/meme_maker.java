/*
 * Shows the meme maker layout and does nothing else when created.
 */
package com.ralbelio.jokes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class meme_maker extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meme_maker);
    }
}
