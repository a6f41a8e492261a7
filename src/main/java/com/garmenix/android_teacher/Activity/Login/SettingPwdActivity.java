/*
 * Lets the user set and confirm a password, then submits it with the mobile number and
 * verification code that the launching intent supplies as extras. The confirm button clears focus
 * on both inputs, validates each, and requires that they match. It then shows a loading state and
 * calls newRegister. On ret 200 the returned user is marked logged in, stores the typed password,
 * is saved, and onLoginSuccess runs. Any other ret shows the server message in a centered toast.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.Activity.NoConnectBaseActivity;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.t_model.KMUserModel;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.tools.KMToastUtils;
import com.garmenix.android_teacher.tools.NetManager;
import com.garmenix.android_teacher.views.RoundCornerLayout;

public class SettingPwdActivity extends NoConnectBaseActivity {

    private KMCustomEditText passwordInput;
    private KMCustomEditText confirmInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_pwd);

        ImageView backImg = findViewById(R.id.back_img);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingPwdActivity.this.finish();
            }
        });

        // Either extra is null if the launching intent did not put it, and it is passed as-is to
        // the request.
        final String verify_code = getIntent().getStringExtra("verify_code");
        final String mobileStr = getIntent().getStringExtra("mobile");

        this.passwordInput = findViewById(R.id.password_input);
        this.confirmInput = findViewById(R.id.confirm_input);

        RoundCornerLayout confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                passwordInput.clearFocus();
                confirmInput.clearFocus();

                // Read once into a final local so the async callback stores exactly what was
                // submitted.
                final String password = passwordInput.getText();
                // The || short-circuits, so confirmInput is not validated when passwordInput
                // already fails.
                if (!passwordInput.validate() || !confirmInput.validate()) {
                    return;
                } else {
                    if (!passwordInput.getText().equals(confirmInput.getText())) {
                        // A mismatch is reported on the confirm field only.
                        confirmInput.setErrorTips("输入密码不一致");
                        return;
                    }
                }

                showLoading("");
                NetManager.getInstance().newRegister(mobileStr, password, verify_code, new KMResponseCallback() {
                    @Override
                    public void onResponse(KMResponseModel response, int tag) {
                        // Dismissed before checking ret, so the loading state ends on both the
                        // success and the error path.
                        dismissLoading();
                        if (response.getRet() == 200) {
                            // The response data is parsed as a user. The password is set on it
                            // before saveUser so that it is stored too.
                            KMUserModel userModel = JSON.parseObject(response.getData(), KMUserModel.class);
                            userModel.setLogin(true);
                            userModel.setPwd_str(password);
                            userModel.saveUser();

                            onLoginSuccess();

                        } else {
                            // The application context is used for the toast.
                            KMToastUtils.showToast(KMApplication.getAppContext(), response.getMsg(), Gravity.CENTER);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
