/*
 * Runs the email and password sign-in screen. The login button clears focus from both
 * KMCustomEditText fields and validates each. Only when both pass does it show a loading indicator
 * and send the two texts through NetManager.phoneLogin. The response callback hides the indicator
 * and branches on the ret code: 410 opens a lock popup, 200 saves the returned user and finishes
 * through onLoginSuccess (sometimes after a popup about the other device), and any other code
 * toasts the server message. The forgot link opens ChangePwdActivity for a result with request
 * code 100, passing the current email text.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garmenix.android_teacher.Activity.NoConnectBaseActivity;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.t_model.KMUserModel;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.tools.KMToastUtils;
import com.garmenix.android_teacher.tools.NetManager;
import com.garmenix.android_teacher.views.AiTipsPopView;
import com.garmenix.android_teacher.views.RoundCornerLayout;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

public class EmailLoginActivity extends NoConnectBaseActivity {

    private KMCustomEditText emailInput;

    private KMCustomEditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_email_login);

        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailLoginActivity.this.finish();
            }
        });


        TextView forget = findViewById(R.id.phone_mail_forget);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // emailInput is read when the link is clicked, so the email typed so far goes
                // along with the isEmail flag.
                Intent intent = new Intent(EmailLoginActivity.this, ChangePwdActivity.class);
                intent.putExtra("email", emailInput.getText());
                intent.putExtra("isEmail", true);
                EmailLoginActivity.this.startActivityForResult(intent, 100);
            }
        });

        // Assigned after the listeners above are registered; those listeners read these fields
        // only when clicked, after onCreate has finished.
        emailInput = findViewById(R.id.email_input);

        passwordInput = findViewById(R.id.password_input);


        RoundCornerLayout loginButton = findViewById(R.id.email_login_part);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus fires each field's focus-loss check; validate() then repeats the
                // check and, unlike the focus check, also rejects empty text.
                passwordInput.clearFocus();
                emailInput.clearFocus();
                // The && short-circuits, so when the email fails, the password is not validated
                // and shows no error until the next attempt.
                if (emailInput.validate() && passwordInput.validate()) {

                    showLoading("正在登录...");

                    NetManager.getInstance().phoneLogin(emailInput.getText(), passwordInput.getText(), new KMResponseCallback() {
                        @Override
                        public void onResponse(KMResponseModel responseObject,int code) {
                            // Hidden first so every branch below leaves the loading indicator
                            // dismissed.
                            hideLoading();
                            // 410: the account is locked
                            if (responseObject.getRet() == 410) {
                                BasePopupView lockPopView = new KMLoginLockPopView(EmailLoginActivity.this);
                                XPopup.Builder popupBuilder = new XPopup.Builder(EmailLoginActivity.this);
                                // Outside touches and the back key are turned off for this popup;
                                // only its own button closes it.
                                popupBuilder.dismissOnTouchOutside(false);
                                popupBuilder.dismissOnBackPressed(false);
                                popupBuilder.asCustom(lockPopView);
                                lockPopView.show();
                            } else if (responseObject.getRet() == 200) {
                                KMUserModel userModel = JSON.parseObject(responseObject.getData(), KMUserModel.class);
                                // The login flag and password are set before saveUser so the
                                // stored user carries both.
                                userModel.setLogin(true);
                                userModel.setPwd_str(passwordInput.getText());
                                userModel.saveUser();

                                // An is_replace of 1 holds back the success toast and
                                // onLoginSuccess until the tip popup is confirmed; the user is
                                // already saved by then.
                                if (userModel.getIs_replace() == 1) {
                                    AiTipsPopView tipsPopView = new AiTipsPopView(EmailLoginActivity.this, "另一台已登录的设备将自动退出");
                                    tipsPopView.setComplete(new AiTipsPopView.CompleteListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Same toast and onLoginSuccess as the else branch,
                                            // run on the UI thread from the popup's confirm
                                            // callback.
                                            EmailLoginActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    KMToastUtils.showToast(EmailLoginActivity.this, "登录成功", Gravity.CENTER_HORIZONTAL);
                                                    onLoginSuccess();
                                                }
                                            });
                                        }
                                    });
                                    XPopup.Builder popupBuilder = new XPopup.Builder(EmailLoginActivity.this);
                                    popupBuilder.dismissOnTouchOutside(false);
                                    popupBuilder.dismissOnBackPressed(false);
                                    popupBuilder.asCustom(tipsPopView);
                                    tipsPopView.show();
                                } else {
                                    KMToastUtils.showToast(EmailLoginActivity.this, "登录成功", Gravity.CENTER_HORIZONTAL);
                                    onLoginSuccess();
                                }

                            } else {
                                // Any ret other than 200 or 410 shows the server's msg as a toast
                                // and leaves both inputs as they are.
                                KMToastUtils.showToast(EmailLoginActivity.this, responseObject.getMsg(), Gravity.CENTER_HORIZONTAL);
                            }

                        }
                    });

                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, the email field takes focus and showKeyboard requests the
        // soft keyboard after its 500 ms delay.
        emailInput.showKeyboard(this);
    }

}
