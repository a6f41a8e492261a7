/*
 * First step of phone login: the user enters a number, the server checks it, and the reply code
 * decides what happens next. The reply opens registration, opens password login, or keeps the user
 * here with the server's message. A number passed in as the "phone" extra is prefilled. Both
 * follow-up screens are started for result with request code 100 and receive the number with its
 * spaces stripped.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.Activity.NoConnectBaseActivity;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.tools.KMToastUtils;
import com.garmenix.android_teacher.tools.NetManager;

public class PhoneCheckActivity extends NoConnectBaseActivity {

    private KMCustomEditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_check);
        final Activity self = this;
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phoneInput = findViewById(R.id.phoneInput);
        String phone = getIntent().getStringExtra("phone");
        // Only a non-empty extra is copied, so an absent or empty value leaves the field as the
        // layout defines it.
        if (phone != null && phone.length() > 0) {
            phoneInput.setText(phone);
        }

        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.clearFocus();
                // The request is sent only when the field validates. Otherwise nothing happens
                // beyond whatever validate shows.
                if (phoneInput.validate()) {
                    showLoading("");

                    // Spaces are removed before sending, so "138 0000 0000" becomes "13800000000".
                    // The same stripped value is forwarded to the next screen.
                    final String phone = phoneInput.getText().replace(" ", "");
                    NetManager.getInstance().checkPhone(phone, new KMResponseCallback() {
                        @Override
                        public void onResponse(KMResponseModel model, int tag) {
                            // The loading indicator is hidden before branching, so every reply,
                            // including error codes, dismisses it.
                            hideLoading();
                            // 400 leads to registration, 200 to password login
                            if (model.getRet() == 400) {
                                // Opens registration as a plain phone registration, with isBind
                                // false and an empty union id and platform. RegistActivity reads
                                // these extras to start in register mode.
                                Intent intent = new Intent(self, RegistActivity.class);
                                intent.putExtra("isBind", false);
                                intent.putExtra("phone", phone);
                                intent.putExtra("unionid", "");
                                intent.putExtra("platfrom", "");
                                startActivityForResult(intent, 100);
                            } else if (model.getRet() == 200) {
                                Intent intent = new Intent(self, PhoneLoginActivity.class);
                                intent.putExtra("phone", phone);
                                startActivityForResult(intent, 100);
                            } else {
                                // Any other code shows the server's message using the application
                                // context.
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
        // The keyboard is raised on every resume, including when the user returns from the next
        // screen.
        phoneInput.showKeyboard(this);
    }
}
