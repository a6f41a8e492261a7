/*
 * Password login for a number the server already knows. The screen shows the number from the
 * "phone" extra, sends the typed password with it, and acts on the reply code. A 410 reply shows a
 * lock popup that back and outside taps cannot dismiss. A 200 reply parses the user, marks it
 * logged in, stores the password, saves it and then calls onLoginSuccess. When the user's
 * is_replace flag is set, success waits for the user to confirm a tips popup. The
 * forgotten-password link opens ChangePwdActivity with the same number.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.Activity.NoConnectBaseActivity;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.t_model.KMUserModel;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.tools.Business;
import com.garmenix.android_teacher.tools.KMToastUtils;
import com.garmenix.android_teacher.tools.NetManager;
import com.garmenix.android_teacher.views.AiTipsPopView;
import com.lxj.xpopup.XPopup;

public class PhoneLoginActivity extends NoConnectBaseActivity {

    private String phoneNumber;
    private KMCustomEditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        final Activity self = this;

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The number from the extra is formatted by Business.cutPhoneNum with true for display
        // only. The raw value is what gets sent in the login request and passed to the password
        // reset screen.
        phoneNumber = getIntent().getStringExtra("phone");
        ((TextView)findViewById(R.id.phoneText)).setText("正在以" + Business.cutPhoneNum(this.phoneNumber, true) + "登录");

        findViewById(R.id.forgetPwdButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, ChangePwdActivity.class);
                intent.putExtra("phone", phoneNumber);
                startActivityForResult(intent, 100);
            }
        });

        // Despite its id, this field holds the password: its text is sent as the password and
        // stored on the saved user.
        phoneInput = findViewById(R.id.phoneInput);
        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.clearFocus();
                if (phoneInput.validate()) {
                    showLoading("正在登录...");

                    // The password is sent exactly as typed, with no space stripping.
                    NetManager.getInstance().phoneLogin(phoneNumber, phoneInput.getText(), new KMResponseCallback() {
                        @Override
                        public void onResponse(KMResponseModel model, int tag) {
                            hideLoading();
                            // 410 shows the account lock popup
                            if (model.getRet() == 410) {
                                KMLoginLockPopView lockPopView = new KMLoginLockPopView(self);
                                // The builder flags are set before asCustom, so the lock popup
                                // cannot be closed by tapping outside or pressing back.
                                XPopup.Builder builder = new XPopup.Builder(self);
                                builder.dismissOnTouchOutside(false);
                                builder.dismissOnBackPressed(false);
                                builder.asCustom(lockPopView);
                                lockPopView.show();
                            } else if (model.getRet() == 200) {
                                // Parsing, flagging and saving all happen before either success
                                // branch, so the user is already stored while the replacement
                                // popup is still waiting for confirmation.
                                KMUserModel user = JSON.parseObject(model.getData(), KMUserModel.class);
                                user.setLogin(true);
                                user.setPwd_str(phoneInput.getText());
                                user.saveUser();

                                // An is_replace value of 1 delays the success toast and
                                // onLoginSuccess until the popup is confirmed. Any other value
                                // completes at once.
                                if (user.getIs_replace() == 1) {
                                    AiTipsPopView tipsPopView = new AiTipsPopView(self, "另一台已登录的设备将自动退出");
                                    tipsPopView.setComplete(new AiTipsPopView.CompleteListener() {
                                        @Override
                                        public void onConfirm() {
                                            // runOnUiThread makes the toast and onLoginSuccess run
                                            // on the main thread, whichever thread calls
                                            // onConfirm.
                                            self.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    KMToastUtils.showToast(self, "登录成功", Gravity.CENTER_HORIZONTAL);
                                                    onLoginSuccess();
                                                }
                                            });
                                        }
                                    });
                                    XPopup.Builder builder = new XPopup.Builder(self);
                                    builder.dismissOnTouchOutside(false);
                                    builder.dismissOnBackPressed(false);
                                    builder.asCustom(tipsPopView);
                                    tipsPopView.show();
                                } else {
                                    KMToastUtils.showToast(self, "登录成功", Gravity.CENTER_HORIZONTAL);
                                    onLoginSuccess();
                                }
                            } else {
                                KMToastUtils.showToast(KMApplication.getAppContext(), model.getMsg(), Gravity.CENTER);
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
        // Raises the keyboard on every resume, so it reappears after returning from the password
        // reset screen.
        phoneInput.showKeyboard(this);
    }
}
