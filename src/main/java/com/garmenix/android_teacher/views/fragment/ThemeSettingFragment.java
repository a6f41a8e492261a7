/*
 * Lets the user pick the app theme from three options: follow system, option 3 and option 4. Every
 * choice goes through applyTheme. It stores the mode in Business, loads the night skin for modes 2
 * and 4 or restores the default skin otherwise, and marks exactly one option icon as selected.
 * onCreateView assigns the three icon fields before its final applyTheme call, which needs them,
 * and shows the follow-system row only on API 29 and later.
 */
package com.garmenix.android_teacher.views.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.tools.Business;

import skin.support.SkinCompatManager;
import skin.support.content.res.SkinCompatResources;

public class ThemeSettingFragment extends Fragment {

    private ImageView backButton;
    private ImageView followThemeIcon;
    private ImageView themeOption3Icon;
    private ImageView themeOption4Icon;
    /**
     * Mirrors the mode stored in Business and stops the click handlers from reapplying the option
     * that is already current.
     */
    private int themeMode = 0;

    private void applyTheme(int aMode) {

        themeMode = aMode;

        Business.getInstance().setTheme_mode(aMode);

        // The mode is read back from Business after being set, so the skin and the icons follow
        // whatever Business stores.
        int mode = Business.getInstance().getTheme_mode();

        // Modes 2 and 4 use the night skin; modes 0, 1 and 3 restore the default.
        if (mode == 2 || mode == 4){
            SkinCompatManager.getInstance().loadSkin("night", 1);
        }else {
            SkinCompatManager.getInstance().restoreDefaultTheme();
        }


        // Icons are fetched through SkinCompatResources after the skin switch, so they come from
        // the newly active resources. Mode 3 or 4 selects its own icon; any other mode, such as 0
        // or 2, marks follow-system as selected.
        if (mode == 3){
            followThemeIcon.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.theme_unselected));
            themeOption3Icon.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.theme_selected));
            themeOption4Icon.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.theme_unselected));

        }else if (mode == 4){

            followThemeIcon.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.theme_unselected));
            themeOption3Icon.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.theme_unselected));
            themeOption4Icon.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.theme_selected));

        }else {

            followThemeIcon.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.theme_selected));
            themeOption3Icon.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.theme_unselected));
            themeOption4Icon.setImageDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.theme_unselected));

        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_theme_setting, container, false);

        LinearLayout followSysLayout = view.findViewById(R.id.theme_follow_system_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            followSysLayout.setVisibility(View.VISIBLE);
        }else {
            followSysLayout.setVisibility(View.GONE);

        }


        backButton = view.findViewById(R.id.title_left_img);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        followThemeIcon = view.findViewById(R.id.theme_follow_system_select_img);
        followThemeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Follow-system applies mode 0 only when the current mode is above 2, that is 3 or
                // 4. From 0, 1 or 2 the tap does nothing.
                if (themeMode > 2){
                    applyTheme(0);
                }
            }
        });

        themeOption3Icon = view.findViewById(R.id.theme_option3_select_img);
        themeOption3Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (themeMode != 3){

                    applyTheme(3);
                }


            }
        });

        themeOption4Icon = view.findViewById(R.id.theme_option4_select_img);
        themeOption4Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (themeMode != 4){

                    applyTheme(4);
                }
            }
        });

        // Runs last, once all three icon fields are assigned; applying the stored mode also
        // reloads its skin.
        themeMode = Business.getInstance().getTheme_mode();

        applyTheme(themeMode);


        return view;
    }
}
