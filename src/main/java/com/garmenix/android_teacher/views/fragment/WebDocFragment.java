/*
 * Shows a titled page that loads an HTML file from the app's assets. The creator sets title and
 * assetPath before the view is built, onCreateView reads both once, and the back arrow pops the
 * back stack.
 */
package com.garmenix.android_teacher.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmenix.android_teacher.R;

public class WebDocFragment extends Fragment {

    public String assetPath = "";
    public String title = "";

    private TextView titleView;
    private ImageView backButton;
    private WebView webView;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_web_doc, container, false);
        backButton = view.findViewById(R.id.title_left_img);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        titleView = view.findViewById(R.id.mm_title);

        titleView.setText(title);

        webView = view.findViewById(R.id.protocol_web_view);
        // These three named JavaScript interfaces are removed from the WebView before the page
        // loads.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.loadUrl("file:///android_asset/" + assetPath);

        return view;
    }
}
