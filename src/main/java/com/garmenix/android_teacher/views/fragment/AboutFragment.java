/*
 * Shows the about screen: the app version label plus three rows that each open a bundled HTML
 * document. onCreateView wires the rows to openDocument with tags 0, 1 and 2. openDocument picks
 * the asset file and title, choosing a dark variant of the first two documents when the theme mode
 * is 2 or 4, and pushes a WebDocFragment on top. The back arrow pops the back stack.
 */
package com.garmenix.android_teacher.views.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.tools.Business;

public class AboutFragment extends Fragment {


    private ImageView backButton;
    private LinearLayout privacyItem;
    private LinearLayout protocolItem;
    private LinearLayout copyrightItem;

    private void openDocument(int aTag) {

        String assetPath = "";
        String titleStr = "";

        if (aTag == 0){

            if (Business.getInstance().getTheme_mode() == 2 || Business.getInstance().getTheme_mode() == 4){
                assetPath = "Privacy(zh)_dark.html";

            }else {
                assetPath = "Privacy(zh).html";

            }

            titleStr = "隐私政策";

        }else if (aTag == 1){
            if (Business.getInstance().getTheme_mode() == 2 || Business.getInstance().getTheme_mode() == 4){
                assetPath = "Protocol(zh)_dark.html";

            }else {
                assetPath = "Protocol(zh).html";
            }

            titleStr = "使用协议";

        }else if (aTag == 2){
            assetPath = "copyrights(zh).html";

            titleStr = "版权协议";

        }

        // add rather than replace keeps this fragment's view under the document, and
        // addToBackStack lets the document's own back arrow pop back to it.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        WebDocFragment docFragment = new WebDocFragment();
        // Both fields are set before commit, so they are in place when the document fragment's
        // onCreateView reads them.
        docFragment.title = titleStr;

        docFragment.assetPath = assetPath;

        transaction.add(R.id.fragment, docFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);

        backButton = view.findViewById(R.id.title_left_img);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        TextView versionLabel = view.findViewById(R.id.about_version);

        // The version name comes from Business and is appended to the label prefix with no
        // separator.
        versionLabel.setText("版本号" + Business.getInstance().getVersionName(getContext()));

        privacyItem = view.findViewById(R.id.about_privacy_view);
        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openDocument(0);

            }
        });

        protocolItem = view.findViewById(R.id.about_protocol_view);
        protocolItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openDocument(1);
            }
        });

        copyrightItem = view.findViewById(R.id.about_copyrights_view);
        copyrightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openDocument(2);
            }
        });



        return view;
    }
}
