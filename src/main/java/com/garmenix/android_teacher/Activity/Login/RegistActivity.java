/*
 * Handles two flows: linking a third-party account and registering a new phone account, chosen by
 * the "isBind" extra. With isBind true the screen starts in mode 0, an account-and-password bind,
 * and the user can toggle to mode 1, which takes a phone, password and SMS code. In that flow
 * submit goes to submitBind, which calls one of two thirdLogin overloads with the union id and
 * platform. With isBind false the toggle is hidden, mode is 1 and submit goes to submitRegister.
 * Every successful reply becomes a saved, logged-in user before onLoginSuccess is called.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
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
import com.garmenix.android_teacher.views.RoundCornerLayout;
import com.lxj.xpopup.XPopup;

public class RegistActivity extends NoConnectBaseActivity {

    private TextView titleText;
    private TextView switchModeText;
    private LinearLayout thirdPartyLayout;
    private KMCustomEditText accountInput;
    private KMCustomEditText bindPasswordInput;
    private LinearLayout registerLayout;
    private KMCustomEditText registerPhoneInput;
    private KMCustomEditText registerPasswordInput;
    private KMCustomEditText codeInput;
    private TextView submitButton;

    //login
    private boolean isBind;
    /**
     * Set once from the intent. mode can change while the screen is open, but isBind alone decides
     * which submit method runs.
     */
    private String unionId;
    /**
     * Read from the "platfrom" extra, which matches the key PhoneCheckActivity writes.
     */
    private String platform;
    private String phoneNumber;

    private int mode = 0; //0绑定登录，1注册登录
    /**
     * Default area code, replaced when the phone field reports a new area. It is sent with every
     * SMS code request.
     */
    private String countryCode = "+86";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = findViewById(R.id.titleText);

        unionId = getIntent().getStringExtra("unionid");
        platform = getIntent().getStringExtra("platfrom");
        phoneNumber = getIntent().getStringExtra("phone");
        isBind = getIntent().getBooleanExtra("isBind", false);

        switchModeText = findViewById(R.id.switchModeText);
        switchModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    switchMode(1);
                } else {
                    switchMode(0);
                }
            }
        });

        thirdPartyLayout = findViewById(R.id.thirdPartyLayout);
        accountInput = findViewById(R.id.accountInput);
        bindPasswordInput = findViewById(R.id.bindPasswordInput);

        registerLayout = findViewById(R.id.registerLayout);
        // One listener is shared by the phone field and the code field. The send-code action
        // always reads registerPhoneInput, whichever field fires it.
        KMCustomEditText.TextChangeListener listener = new KMCustomEditText.TextChangeListener() {
            @Override
            public void onTextChanged(String text) {

            }
            @Override
            public void onAreaChanged(String area) {
                countryCode = area;
            }
            @Override
            public void onSendCode() {
                registerPhoneInput.clearFocus();
                // No request goes out when the number fails validation.
                if (registerPhoneInput.validate()) {
                    showLoading("");

                    String phone = registerPhoneInput.getText().replaceAll(" ", "");

                    // The code type comes from isBind, not from the current mode: "1" when binding
                    // and "3" when registering.
                    NetManager.getInstance().sendMobileCode(phone, countryCode, isBind ? "1" : "3", new KMResponseCallback() {
                        @Override
                        public void onResponse(KMResponseModel model, int tag) {
                            hideLoading();
                            // On success, focus moves to the code field and its countdown starts.
                            if (model.getRet() == 200) {
                                codeInput.requestFocus();
                                codeInput.startCountDown();
                            } else {
                                KMToastUtils.showToast(KMApplication.getAppContext(), model.getMsg(), Gravity.CENTER);
                            }
                        }
                    });
                }
            }
        };

        registerPhoneInput = findViewById(R.id.phoneInput);
        registerPhoneInput.setListener(listener);

        registerPasswordInput = findViewById(R.id.registerPasswordInput);
        codeInput = findViewById(R.id.codeInput);
        codeInput.setListener(listener);

        submitButton = findViewById(R.id.submitButton);

        // The "phone" extra must be present, because phoneNumber.length() is called without a null
        // check. An empty string leaves the field as it is.
        if (phoneNumber.length() > 0){
            registerPhoneInput.setText(Business.cutPhoneNum(this.phoneNumber,false));
        }

        RoundCornerLayout submitBar = findViewById(R.id.nextButton);
        submitBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen by isBind, not mode, so register mode inside the bind flow
                // still submits through submitBind.
                if (isBind) {
                    submitBind();
                } else {
                    submitRegister();
                }
            }
        });

        // switchMode runs last because it sets texts and visibility on views that are looked up
        // above.
        switchModeText.setVisibility(isBind ? View.VISIBLE : View.GONE);
        switchMode(isBind ? 0 : 1);
    }

    /**
     * Clears focus from all five fields, then shows one layout and sets the title, toggle text and
     * submit text to match the mode.
     */
    private void switchMode(int _mode) {
        mode = _mode;
        bindPasswordInput.clearFocus();
        accountInput.clearFocus();
        registerPhoneInput.clearFocus();
        registerPasswordInput.clearFocus();
        codeInput.clearFocus();

        if (_mode == 0) {
            thirdPartyLayout.setVisibility(View.VISIBLE);
            registerLayout.setVisibility(View.GONE);
            titleText.setText("第三方绑定");
            switchModeText.setText("还没有帐号，点击注册");
            submitButton.setText("绑定");
        } else {
            thirdPartyLayout.setVisibility(View.GONE);
            registerLayout.setVisibility(View.VISIBLE);
            titleText.setText("手机号注册");
            switchModeText.setText("已有帐号，点击绑定");
            submitButton.setText("注册");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The keyboard is requested for accountInput on every start.
        accountInput.showKeyboard(this);
    }

    private void submitBind() {
        boolean valid = true;
        String ac = "";
        String pwd = "";
        String hint = "";

        // In mode 1 all three register fields must validate, and && stops at the first field that
        // fails.
        if (mode == 1) {
            registerPhoneInput.clearFocus();
            registerPasswordInput.clearFocus();
            codeInput.clearFocus();

            valid = registerPhoneInput.validate() && registerPasswordInput.validate() && codeInput.validate();
            ac = registerPhoneInput.getText();
            pwd = registerPasswordInput.getText();
            hint = "正在注册...";;

        } else {
            accountInput.clearFocus();
            bindPasswordInput.clearFocus();

            valid = accountInput.validate() && bindPasswordInput.validate();
            ac = accountInput.getText();
            pwd = bindPasswordInput.getText();
            hint = "正在绑定...";
        }
        // Spaces are stripped from the account only. The password is kept as typed, and that same
        // value is stored on the user.
        final String ac2 = ac.replaceAll(" ", "");
        final String pwd2 = pwd;
        final Activity self = this;
        if (valid) {
            showLoading(hint);
            if (mode == 1) {
                // The overload that takes the SMS code creates the account while binding it. Its
                // reply handling covers only 200 and shows the server message otherwise.
                NetManager.getInstance().thirdLogin(ac2, pwd2, codeInput.getText(), unionId, platform, new KMResponseCallback() {
                    @Override
                    public void onResponse(KMResponseModel model, int tag) {
                        hideLoading();
                        if (model.getRet() == 200) {
                            KMUserModel user = JSON.parseObject(model.getData(), KMUserModel.class);
                            user.setLogin(true);
                            user.setPwd_str(pwd2);
                            user.saveUser();

                            onLoginSuccess();
                        } else {
                            KMToastUtils.showToast(KMApplication.getAppContext(), model.getMsg(), Gravity.CENTER);
                        }
                    }
                });
            } else {
                NetManager.getInstance().thirdLogin(ac2, pwd2, unionId, platform, new KMResponseCallback() {
                    @Override
                    public void onResponse(KMResponseModel model, int tag) {
                        hideLoading();
                        // 410 shows the account lock popup
                        if (model.getRet() == 410) {
                            KMLoginLockPopView lockPopView = new KMLoginLockPopView(self);
                            XPopup.Builder builder = new XPopup.Builder(self);
                            builder.dismissOnTouchOutside(false);
                            builder.dismissOnBackPressed(false);
                            builder.asCustom(lockPopView);
                            lockPopView.show();
                        } else if (model.getRet() == 200) {
                            // The user is saved with the entered password before onLoginSuccess
                            // runs, just as in the other branches.
                            KMUserModel user = JSON.parseObject(model.getData(), KMUserModel.class);
                            user.setLogin(true);
                            user.setPwd_str(pwd2);
                            user.saveUser();

                            onLoginSuccess();
                        } else {
                            KMToastUtils.showToast(KMApplication.getAppContext(), model.getMsg(), Gravity.CENTER);
                        }
                    }
                });
            }
        }
    }

    /**
     * Registers without third-party data. Validation order, space stripping and the success path
     * match mode 1 of submitBind, but the request goes to newRegister.
     */
    private void submitRegister() {
        registerPhoneInput.clearFocus();
        registerPasswordInput.clearFocus();
        codeInput.clearFocus();

        final boolean valid = registerPhoneInput.validate() && registerPasswordInput.validate() && codeInput.validate();
        final String ac = registerPhoneInput.getText().replaceAll(" ", "");
        final String pwd = registerPasswordInput.getText();

        if (valid) {
            showLoading("正在注册...");
            // The code is read from its field at the moment the request is sent.
            NetManager.getInstance().newRegister(ac, pwd, codeInput.getText(), new KMResponseCallback() {
                @Override
                public void onResponse(KMResponseModel model, int tag) {
                    hideLoading();
                    if (model.getRet() == 200) {
                        KMUserModel user = JSON.parseObject(model.getData(), KMUserModel.class);
                        user.setLogin(true);
                        user.setPwd_str(pwd);
                        user.saveUser();

                        onLoginSuccess();
                    } else {
                        KMToastUtils.showToast(KMApplication.getAppContext(), model.getMsg(), Gravity.CENTER);
                    }
                }
            });
        }
    }
}
