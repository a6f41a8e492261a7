/*
 * Builds the settings screen, whose rows either open a sub-screen (user info, appearance,
 * feedback, about) by replacing the fragment container on the back stack, or act on shared
 * singletons. Leaving, deleting the account and logging out each set socketManage's
 * isSocketOfflineByUser flag and then call the host BaseActivity's disconnectSilently, after
 * whatever socket, vote data and user teardown that path performs. The portrait flag computed at
 * view creation is passed to the camera activity launched from the tab bar. onResume restyles the
 * AI switch from the current skin, using the field that onCreateView stored.
 */
package com.garmenix.android_teacher.views.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.Activity.BaseActivity;
import com.garmenix.android_teacher.Activity.Login.KMTabBarView;
import com.garmenix.android_teacher.Activity.cameraActivity_new;
import com.garmenix.android_teacher.t_model.KMUserModel;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.tools.Business;
import com.garmenix.android_teacher.tools.KMToastUtils;
import com.garmenix.android_teacher.tools.NetManager;
import com.garmenix.android_teacher.tools.VoteDataManager;
import com.garmenix.android_teacher.tools.socketManage;
import com.garmenix.android_teacher.views.KMConfrimPopView;
import com.garmenix.android_teacher.views.KMLogoutPopView;
import com.kyleduo.switchbutton.SwitchButton;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import skin.support.content.res.SkinCompatResources;

public class KMUserSettingFragment extends Fragment {
    /**
     * True unless the display is wider than it is tall when the view is created; a square display
     * counts as portrait.
     */
    private  boolean isPortrait = true;

    /**
     * Kept so onResume can reapply the skin drawables; it is assigned in onCreateView, which runs
     * before onResume.
     */
    private SwitchButton switchButton;

    /**
     * Compares the display's current width and height to set isPortrait; for example, 1920 by 1080
     * gives landscape. The window is reached through getActivity, so this only works while the
     * fragment is attached.
     */
    private void updatePortraitFlag(){

        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        int width = 0;
        int height = 0;
        int rotation = display.getRotation();

        // The reported dimensions already follow the rotation, so no case swaps them
        switch (rotation) {

            case Surface.ROTATION_0:
                width = display.getWidth();
                height = display.getHeight();
                break;

            case Surface.ROTATION_90:
                width = display.getWidth();
                height = display.getHeight();
                break;

            case Surface.ROTATION_180:
                width = display.getWidth();
                height = display.getHeight();
                break;

            case Surface.ROTATION_270:
                width = display.getWidth();
                height = display.getHeight();
                break;

        }
        if (width > height) {

            isPortrait = false;

        } else {

            isPortrait = true;

        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // isPortrait is refreshed only here, once each time the view is created.
        updatePortraitFlag();


        View view = inflater.inflate(R.layout.fragment_user_setting, container, false);

        ImageView back = view.findViewById(R.id.title_left_img);

        back.setVisibility(View.VISIBLE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While connected to the PC, leaving asks for confirmation first, and cancelling
                // leaves everything as it is. When not connected, the offline flag and the silent
                // disconnect run straight away with no dialog.
                if(Business.getInstance().isConnect){
                    KMConfrimPopView confrimPopView = new KMConfrimPopView(getActivity(), "要断开与PC的连接吗？", new KMConfrimPopView.ConfirmResultListener() {
                        @Override
                        public void onResult(boolean aConfrim) {
                            if (aConfrim){
                                // Order on confirm: close the socket, clear the vote data, then
                                // mark the disconnect as user-initiated before handing over to the
                                // activity.
                                socketManage.getInstance().disconnect();
                                VoteDataManager.getInstance().resetData();
                                BaseActivity activity = (BaseActivity)getActivity();
                                socketManage.getInstance().isSocketOfflineByUser = true;
                                activity.disconnectSilently();
                            }
                        }
                    });

                    XPopup.Builder confrimBuild = new XPopup.Builder(getActivity());

                    // The dialog can only be closed through its own buttons, not by an outside tap
                    // or the back key.
                    confrimBuild.dismissOnTouchOutside(false)
                            .dismissOnBackPressed(false)
                            .hasStatusBar(false)
                            .hasNavigationBar(false);

                    // The builder's options reach the popup through asCustom, which is why it is
                    // called before show.
                    confrimBuild.asCustom(confrimPopView);
                    confrimPopView.show();

                }else {
                    BaseActivity activity = (BaseActivity)getActivity();
                    socketManage.getInstance().isSocketOfflineByUser = true;
                    activity.disconnectSilently();
                    // Passing zero for both animation resources suppresses the transition
                    // animation.
                    getActivity().overridePendingTransition(0, 0);
                }

            }
        });


        LinearLayout userInfo = view.findViewById(R.id.setting_user_info);

        userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // replace swaps this fragment out, and addToBackStack lets back return to
                // settings; the appearance, feedback and about rows follow the same pattern.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                KMUserInfoFragment userInfoFragment = new KMUserInfoFragment();
                transaction.replace(R.id.fragment, userInfoFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        LinearLayout appearance = view.findViewById(R.id.setting_appearance);

        appearance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                ThemeSettingFragment themeSetting = new ThemeSettingFragment();
                transaction.replace(R.id.fragment, themeSetting);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        SwitchButton aiSwitch = view.findViewById(R.id.setting_ai_s);

        // The listener is attached before setChecked, so restoring the stored value may fire it,
        // which only writes that same value back to VoteDataManager.
        aiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                 VoteDataManager.getInstance().setShow_ai(isChecked);
            }
        });
        aiSwitch.setChecked(VoteDataManager.getInstance().isShow_ai());
        switchButton = aiSwitch;

        LinearLayout feedback = view.findViewById(R.id.setting_feedback);

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                KMUserFeedbackFragment feedbackFragment = new KMUserFeedbackFragment();
                transaction.replace(R.id.fragment, feedbackFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // One loading popup is built per view and reused by every share tap. It cannot be
        // dismissed by an outside tap, so only the share callback closes it.
        XPopup.Builder logBuild = new XPopup.Builder(getContext());
        logBuild.dismissOnTouchOutside(false);
        BasePopupView loadingPopup = logBuild.asLoading();

        LinearLayout shareLog = view.findViewById(R.id.setting_share_log);
        shareLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is shown before the call, so it covers the whole wait until the
                // callback arrives.
                loadingPopup.show();

                KMUserFeedbackFragment.sendLogFile(getActivity(), new KMUserFeedbackFragment.ResultCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // The loading popup closes either way; a successful share also shows a toast.
                        loadingPopup.dismiss();
                        if (result){
                            KMToastUtils.showToast(getActivity(), "日志分享成功", Gravity.CENTER_HORIZONTAL);
                        }
                    }
                });

            }
        });


        LinearLayout deleteAccount = view.findViewById(R.id.setting_change_id);

        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Account deletion clears local user data via KMUserModel.logout. Unlike the exit entry, it
                // sends no NetManager.logout request.
                KMLogoutPopView logoutPopView = new KMLogoutPopView(getActivity(),"将注销当前帐号,并在注销后删除与该帐号相关联的数据,是否确认注销帐号?", new KMLogoutPopView.LogoutResultListener() {
                    @Override
                    public void onResult(boolean aResult) {
                        if (aResult){

                            // Steps on confirm run in this order: socket closed, vote data reset,
                            // local user cleared, then the offline flag raised before
                            // disconnectSilently.
                            socketManage.getInstance().disconnect();
                            VoteDataManager.getInstance().resetData();
                            KMUserModel.getInstance().logout();

                            BaseActivity activity = (BaseActivity)getActivity();
                            socketManage.getInstance().isSocketOfflineByUser = true;
                            activity.disconnectSilently();
                        }
                    }
                });

                // Unlike the other confirmation dialogs here, this builder leaves the status bar
                // and navigation bar options at their defaults.
                XPopup.Builder confrimBuild = new XPopup.Builder(getActivity());
                confrimBuild.dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false);


                confrimBuild.asCustom(logoutPopView);
                logoutPopView.show();
            }
        });

        LinearLayout aboutme = view.findViewById(R.id.setting_about_me);

        aboutme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                AboutFragment aboutFragment = new AboutFragment();
                transaction.replace(R.id.fragment, aboutFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        LinearLayout exit = view.findViewById(R.id.setting_exit);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                KMConfrimPopView confrimPopView = new KMConfrimPopView(getActivity(), "确定退出当前帐号吗？", new KMConfrimPopView.ConfirmResultListener() {
                    @Override
                    public void onResult(boolean aConfrim) {
                        if (aConfrim){
                            socketManage.getInstance().disconnect();
                            VoteDataManager.getInstance().resetData();
                            // The logout request's response is ignored; the local logout and the
                            // disconnect follow at once, without waiting for it.
                            NetManager.getInstance().logout(new KMResponseCallback() {
                                @Override
                                public void onResponse(KMResponseModel aModel, int statusCode) {

                                }
                            });
                            KMUserModel.getInstance().logout();

                            BaseActivity activity = (BaseActivity)getActivity();
                            socketManage.getInstance().isSocketOfflineByUser = true;
                            activity.disconnectSilently();

                        }
                    }
                });

                XPopup.Builder confrimBuild = new XPopup.Builder(getActivity());

                confrimBuild.dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .hasStatusBar(false)
                    .hasNavigationBar(false);

                confrimBuild.asCustom(confrimPopView);

                confrimPopView.show();

            }
        });

        // Logged-out users see neither the user-info row nor the exit row, while the
        // delete-account row stays visible either way.
        if (!KMUserModel.getInstance().isLogin()){
            userInfo.setVisibility(View.GONE);
            exit.setVisibility(View.GONE);
        }else {
            userInfo.setVisibility(View.VISIBLE);
            exit.setVisibility(View.VISIBLE);
        }

        KMTabBarView tabBar = view.findViewById(R.id.setting_bar);
        tabBar.setListener(new KMTabBarView.TabSelectListener() {
            @Override
            public void onTabSelected(int index) {

                // Tab 1 opens the camera only while connected, passing socketManage's isDefine and
                // the portrait flag, with request code 1. Tab 0 finishes the host activity without
                // a transition animation. Any other selection, or tab 1 while disconnected, does
                // nothing.
                if (index == 1 && Business.getInstance().isConnect){
                    Intent intent=new Intent ( getActivity () ,cameraActivity_new.class );
                    intent.putExtra ( "isDefine" ,socketManage.getInstance().isDefine);
                    intent.putExtra ( "is_portrait" ,isPortrait);

                    startActivityForResult ( intent ,1 );
                }
                else if(index == 0){
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });

        // When disconnected, both calls run, with the secondary tab shown first and the primary
        // tab shown after it; when connected, only the secondary one runs.
        tabBar.showSecondaryTab();

        if (!Business.getInstance().isConnect){
            tabBar.showPrimaryTab();
        }

        super.onViewCreated(view, savedInstanceState);

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the switch picks up the active skin's background drawable
        // and thumb colors, for example after returning from the appearance screen.
        switchButton.setBackDrawable(SkinCompatResources.getDrawable(getContext(), R.drawable.setting_switch_back));
        switchButton.setThumbColor(SkinCompatResources.getColorStateList(getContext(), R.color.switch_thumb));
    }

}
