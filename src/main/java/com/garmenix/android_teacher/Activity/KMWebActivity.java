/*
 * Shows a titled page whose WebView loads an HTML file from the app's assets, and the back image
 * finishes the activity.
 */
package com.garmenix.android_teacher.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garmenix.android_teacher.R;

/** Document page: extras "title", and "model" (an asset file) shown when "type" is "local". */
public class KMWebActivity extends NoConnectBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        findViewById(R.id.title_left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.mm_title)).setText(getIntent().getStringExtra("title"));

        WebView webView = findViewById(R.id.protocol_web_view);
        if ("local".equals(getIntent().getStringExtra("type"))) {
            webView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("model"));
        }
    }
}
