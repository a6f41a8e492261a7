/*
 * Two-step password reset screen for either a phone number or an e-mail address, with the mode
 * chosen once from the isEmail intent extra. In the first step the user requests a verification
 * code and confirms it. A successful check stores the returned expires_time and swaps the phone
 * layout for the password layout. In the second step the new password is checked against its
 * confirmation and sent with the account and that stored expires_time; on success a popup that
 * can't be closed by Back or an outside tap finishes the activity. Every network callback hides
 * the loading indicator first, then either advances on ret 200 or toasts the server message.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmenix.android_teacher.Activity.NoConnectBaseActivity;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.tools.Business;
import com.garmenix.android_teacher.tools.KMToastUtils;
import com.garmenix.android_teacher.tools.NetManager;
import com.garmenix.android_teacher.views.RoundCornerLayout;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

public class ChangePwdActivity extends NoConnectBaseActivity {

    /** 改变密码**/
    private LinearLayout phoneLayout;
    private KMCustomEditText phoneInput;
    private KMCustomEditText verifyCodeInput;

    private LinearLayout passwordLayout;
    private KMCustomEditText newPasswordInput;
    private KMCustomEditText confirmPasswordInput;
    private KMCustomEditText emailInput;
    /**
     * Raw phone number from the intent; phoneInput shows only the form returned by
     * Business.cutPhoneNum.
     */
    private String phone;
    /**
     * Dialing code sent with code requests; it keeps this default until onAreaChanged from one of
     * the listened inputs replaces it.
     */
    private String countryCode = "+86";

    private String email;
    /**
     * Set only by a successful verify step, from the expires_time field of the response data, and
     * sent back with the new password; it stays null until that step succeeds.
     */
    private String expiresTime;
    /**
     * Fixed for the activity's lifetime; every branch below reads it to pick the e-mail or the
     * phone inputs and requests.
     */
    private boolean isEmailMode;
    private TextView titleText;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        phoneLayout = findViewById(R.id.phone_layout);
        passwordLayout = findViewById(R.id.pwd_layout);

        ImageView backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePwdActivity.this.finish();
            }
        });

        titleText = findViewById(R.id.title_text);

        // Both extras are read, but only the one matching isEmailMode is shown. isEmail defaults
        // to false, so a missing extra means phone mode.
        phone = getIntent().getStringExtra("phone");
        email = getIntent().getStringExtra("email");
        isEmailMode = getIntent().getBooleanExtra("isEmail", false);

        phoneInput = findViewById(R.id.phone_input);
        emailInput = findViewById(R.id.email_input);
        if(isEmailMode){
            emailInput.setText(email);
            phoneInput.setVisibility(View.GONE);
            emailInput.setVisibility(View.VISIBLE);
        }
        else{
            phoneInput.setText(Business.cutPhoneNum(phone, false));
            phoneInput.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.GONE);
        }

        verifyCodeInput = findViewById(R.id.verify_code_input);

        // One listener is shared by phoneInput and verifyCodeInput. emailInput gets no listener
        // here, so a code is sent from whichever of those two fires onSendCode, with isEmailMode
        // choosing the channel.
        KMCustomEditText.TextChangeListener textChangeListener = new KMCustomEditText.TextChangeListener() {
            // Text edits need no handling here; only code sending and area changes matter.
            @Override
            public void onTextChanged(String text) {

            }

            // Sends a verification code to the entered e-mail address or phone number
            @Override
            public void onSendCode() {

                // Only the input for the current mode is validated. A failed validate() stops
                // here, with no request and no loading indicator.
                if(isEmailMode) {
                    emailInput.clearFocus();

                    if (emailInput.validate()) {
                        showLoading("");
                        NetManager.getInstance().sendEmailCode(emailInput.getText(), "2", new KMResponseCallback() {
                            @Override
                            public void onResponse(KMResponseModel responseModel, int from) {

                                // hideLoading runs before the result check, so the indicator
                                // clears on both success and failure.
                                hideLoading();

                                if (responseModel.getRet() == 200) {
                                    verifyCodeInput.requestFocus();
                                    // On success focus moves to the code field and its countdown
                                    // starts; on failure the server's message is shown.
                                    verifyCodeInput.startCountDown();
                                } else {
                                    KMToastUtils.showToast(ChangePwdActivity.this, responseModel.getMsg(), Gravity.CENTER_HORIZONTAL);
                                }

                            }
                        });
                    }
                }
                else{
                    phoneInput.clearFocus();

                    if (phoneInput.validate()) {
                        showLoading("");
                        // Spaces are removed from the field text before sending. The verify and
                        // final requests strip them the same way, so every request sends the same
                        // account string.
                        NetManager.getInstance().sendMobileCode(phoneInput.getText().replaceAll(" ", ""), countryCode, "2", new KMResponseCallback() {
                            @Override
                            public void onResponse(KMResponseModel responseModel, int from) {

                                hideLoading();

                                if (responseModel.getRet() == 200) {
                                    verifyCodeInput.requestFocus();
                                    verifyCodeInput.startCountDown();
                                } else {
                                    KMToastUtils.showToast(ChangePwdActivity.this, responseModel.getMsg(), Gravity.CENTER_HORIZONTAL);
                                }

                            }
                        });
                    }
                }
            }

            @Override
            public void onAreaChanged(String areaStr) {
                // Stored for later sendMobileCode calls only; the retrievePassword calls below
                // take no country code.
                countryCode = areaStr;
            }
        };

        phoneInput.setListener(textChangeListener);
        verifyCodeInput.setListener(textChangeListener);

        RoundCornerLayout sureChangePwdBtn = findViewById(R.id.btn_change_pwd_ok);
        sureChangePwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Step one confirms the code. The account is validated before the code, and ||
                // stops at the first invalid field, so the code field is not checked while the
                // account is invalid.
                if(isEmailMode){
                    emailInput.clearFocus();
                    verifyCodeInput.clearFocus();

                    if (!emailInput.validate() || !verifyCodeInput.validate()) return;

                    showLoading("");
                    NetManager.getInstance().retrievePasswordByEmail(emailInput.getText(), verifyCodeInput.getText(), new KMResponseCallback() {
                        @Override
                        public void onResponse(KMResponseModel responseModel, int from) {

                            hideLoading();

                            if (responseModel.getRet() == 200) {
                                // The data is parsed as JSON and only expires_time is kept,
                                // because the new-password request needs it later.
                                JSONObject object = JSON.parseObject(responseModel.getData());
                                expiresTime = object.getString("expires_time");

                                showSetPasswordStep();
                            } else {
                                KMToastUtils.showToast(ChangePwdActivity.this, responseModel.getMsg(), Gravity.CENTER_HORIZONTAL);
                            }

                        }
                    });
                }
                else{

                    phoneInput.clearFocus();
                    verifyCodeInput.clearFocus();

                    if (!phoneInput.validate() || !verifyCodeInput.validate()) return;

                    showLoading("");
                    // Phone-mode verify sends the stripped number and the code, without
                    // countryCode.
                    NetManager.getInstance().retrievePassword(phoneInput.getText().replaceAll(" ", ""), verifyCodeInput.getText(), new KMResponseCallback() {
                        @Override
                        public void onResponse(KMResponseModel responseModel, int from) {

                            hideLoading();

                            if (responseModel.getRet() == 200) {
                                JSONObject object = JSON.parseObject(responseModel.getData());
                                expiresTime = object.getString("expires_time");

                                showSetPasswordStep();
                            } else {
                                KMToastUtils.showToast(ChangePwdActivity.this, responseModel.getMsg(), Gravity.CENTER_HORIZONTAL);
                            }

                        }
                    });

                }
            }
        });

        newPasswordInput = findViewById(R.id.et_new_password);
        confirmPasswordInput = findViewById(R.id.et_confirm_password);

        RoundCornerLayout sureBtn =findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                newPasswordInput.clearFocus();
                confirmPasswordInput.clearFocus();

                // Step two: both password fields must pass their own validate() before they are
                // compared.
                if (!newPasswordInput.validate() || !confirmPasswordInput.validate()) return;

                // A mismatch shows the tip on the confirmation field and returns before
                // showLoading, so no indicator is left showing.
                if (!newPasswordInput.getText().equals(confirmPasswordInput.getText())) {
                    confirmPasswordInput.setErrorTips("输入密码不一致");
                    return;
                }

                showLoading("");

                // The account is read again from the same input as in step one, with spaces
                // stripped in phone mode as before.
                String accountStr;
                if(isEmailMode){
                    accountStr = emailInput.getText();
                }else{
                    accountStr = phoneInput.getText().replaceAll(" ", "");
                }

                if(isEmailMode){
                    // This overload takes the stored expiresTime where step one passed the
                    // verification code.
                    NetManager.getInstance().retrievePasswordByEmail(accountStr, expiresTime, newPasswordInput.getText(), new KMResponseCallback() {
                        @Override
                        public void onResponse(KMResponseModel responseModel, int from) {

                            hideLoading();

                            // On ret 200 the success popup is built with a listener that finishes
                            // this activity.
                            if (responseModel.getRet() == 200) {
                                BasePopupView popup = new KMChangePwdSuccessPopView(ChangePwdActivity.this, new KMChangePwdSuccessPopView.ChangeSuccessListener() {
                                    @Override
                                    public void onSuccess() {
                                        ChangePwdActivity.this.finish();
                                    }
                                });

                                XPopup.Builder builder = new XPopup.Builder(ChangePwdActivity.this);
                                // Outside taps and Back are both disabled, which leaves the
                                // popup's own controls, whose listener finishes this activity, as
                                // the way out.
                                builder.dismissOnTouchOutside(false);
                                builder.dismissOnBackPressed(false);
                                builder.asCustom(popup);
                                popup.show();
                            } else {
                                KMToastUtils.showToast(ChangePwdActivity.this, responseModel.getMsg(), Gravity.CENTER_HORIZONTAL);
                            }

                        }
                    });
                }
                else{
                    // Same flow as the e-mail branch, using the phone account.
                    NetManager.getInstance().retrievePassword(accountStr, expiresTime, newPasswordInput.getText(), new KMResponseCallback() {
                        @Override
                        public void onResponse(KMResponseModel responseModel, int from) {

                            hideLoading();

                            if (responseModel.getRet() == 200) {
                                BasePopupView popup = new KMChangePwdSuccessPopView(ChangePwdActivity.this, new KMChangePwdSuccessPopView.ChangeSuccessListener() {
                                    @Override
                                    public void onSuccess() {
                                        ChangePwdActivity.this.finish();
                                    }
                                });

                                XPopup.Builder builder = new XPopup.Builder(ChangePwdActivity.this);
                                builder.dismissOnTouchOutside(false);
                                builder.dismissOnBackPressed(false);
                                builder.asCustom(popup);
                                popup.show();
                            } else {
                                KMToastUtils.showToast(ChangePwdActivity.this, responseModel.getMsg(), Gravity.CENTER_HORIZONTAL);
                            }

                        }
                    });
                }

            }
        });

    }

    /**
     * Called after a successful verify step in either mode. It stops the code countdown, hides the
     * phone layout, shows the password layout under a new title and focuses the first password
     * field.
     */
    private void showSetPasswordStep(){

        // Cancelled here because the code step is no longer visible once the password layout is
        // shown.
        verifyCodeInput.cancelCountDown();

        phoneLayout.setVisibility(View.GONE);
        passwordLayout.setVisibility(View.VISIBLE);

        titleText.setText("设置新密码");

        newPasswordInput.requestFocus();
    }
}
