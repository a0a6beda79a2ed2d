/*
 * Launcher step that fixes the user's name and then hands over to the wall. The stored name goes
 * into the static username for other screens to read. The wall is started with its ad interval,
 * and this activity finishes so Back does not return here.
 */
package com.ralbelio.jokes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class MainActivity extends AppCompatActivity {
    public static String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The name that likes and comments are sent under: made on first start, kept after.
        SharedPreferences preferences = getSharedPreferences("jokes", MODE_PRIVATE);
        username = preferences.getString("username", null);
        if (username == null) {
            // The name is "user" followed by a number from 0 to 999999, for example user48213.
            username = "user" + new Random().nextInt(1000000);
            preferences.edit().putString("username", username).apply();
        }
        Intent i = new Intent(this, wall2.class);
        i.putExtra("ads", wall2.ads);
        startActivity(i);
        finish();
    }
}
