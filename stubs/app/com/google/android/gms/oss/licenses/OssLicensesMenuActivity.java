/*
 * Plain stand-in for Google's oss-licenses screen (its plugin generates the list at build time):
 * shows the libraries the app is built with and their licences.
 */
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class OssLicensesMenuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("AndroidX, Material Components, Play Services, OkHttp, Okio, Gson, Kotlin, "
                + "kotlinx.coroutines, kotlin-coroutines-okhttp: Apache License 2.0");
        setContentView(text);
    }
}
