/*
 * Entry screen that lets the user continue to phone login only after the agreements are accepted.
 * A pair of checked and unchecked icons records the choice both in agreementChecked and through
 * Business.setLoginCheck, and onCreate restores the stored value. The switch button opens
 * PhoneCheckActivity only when the box is checked; otherwise a toast asks the user to accept.
 * Three text links open local HTML pages in KMWebActivity, and the usage agreement page uses a
 * dark variant in some theme modes.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmenix.android_teacher.Activity.KMWebActivity;
import com.garmenix.android_teacher.Activity.NoConnectBaseActivity;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.tools.Business;
import com.garmenix.android_teacher.tools.KMToastUtils;

public class PhoneQuickLoginActivity extends NoConnectBaseActivity {

    private String phoneNumber;
    /**
     * Exactly one of the two icons is visible at a time, and the visible one matches
     * agreementChecked.
     */
    private ImageView checkedIcon;
    private ImageView uncheckedIcon;
    /**
     * Overwritten in onCreate from Business.getLoginCheck, so this false default holds only until
     * then.
     */
    private boolean agreementChecked = false;
    private TextView titleText;
    private TextView subtitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_quick_login);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = findViewById(R.id.nameText);
        TextView switchButton = findViewById(R.id.switchButton);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs before the launch, so an unchecked box shows the toast and opens
                // nothing.
                if (PhoneQuickLoginActivity.this.isAgreementChecked()) {
                    Intent intent = new Intent(PhoneQuickLoginActivity.this, PhoneCheckActivity.class);
                    intent.putExtra("phone", phoneNumber);
                    startActivityForResult(intent, 100);
                }
            }
        });

        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAgreementChecked();
            }
        });

        subtitleText = findViewById(R.id.othersText);

        checkedIcon = findViewById(R.id.checkedIcon);
        // Tapping the visible checked icon unchecks the box. The flag, both icons and the stored
        // setting change together, so they stay in step.
        checkedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementChecked = false;
                checkedIcon.setVisibility(View.GONE);
                uncheckedIcon.setVisibility(View.VISIBLE);
                Business.setLoginCheck(agreementChecked);
            }
        });

        // uncheckedIcon is assigned after checkedIcon's listener is created. That order works
        // because the listener reads the field only when it is clicked.
        uncheckedIcon = findViewById(R.id.uncheckedIcon);
        uncheckedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementChecked = true;
                checkedIcon.setVisibility(View.VISIBLE);
                uncheckedIcon.setVisibility(View.GONE);
                Business.setLoginCheck(agreementChecked);
            }
        });

        // Restores the saved choice, so the checkbox state survives leaving and reopening the
        // screen.
        agreementChecked = Business.getLoginCheck();
        if (agreementChecked) {
            checkedIcon.setVisibility(View.VISIBLE);
            uncheckedIcon.setVisibility(View.GONE);
        } else {
            checkedIcon.setVisibility(View.GONE);
            uncheckedIcon.setVisibility(View.VISIBLE);
        }


        findViewById(R.id.accountText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProtocolPage(0);
            }
        });

        findViewById(R.id.privacyText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProtocolPage(1);
            }
        });

        findViewById(R.id.buyInfoText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProtocolPage(2);
            }
        });
    }

    /**
     * Returns the flag and, when it is false, also shows the reminder toast as a side effect.
     */
    private boolean isAgreementChecked() {
        if (agreementChecked) {
            return true;
        } else {
            KMToastUtils.showToast(this, "请阅读并勾选麻吉星使用协议、隐私政策和运营商协议", Gravity.CENTER_HORIZONTAL);
            return false;
        }
    }

    /**
     * Type 0 selects the usage agreement, and types 1 and 2 both select Privacy(zh).html under the
     * privacy title in every theme mode. For type 0, theme modes 2 and 4 pick the dark page: mode
     * 4 gives Protocol(zh)_dark.html and mode 1 gives Protocol(zh).html. Any other type leaves
     * both the file name and the title empty.
     */
    private void openProtocolPage(int type) {
        String title = "";
        String model = "";
        if (type == 0) {
            int model_theme = Business.getInstance().getTheme_mode();
            if ((model_theme != 2) && (model_theme != 4)) {
                model = "Protocol(zh).html";
            } else {
                model = "Protocol(zh)_dark.html";
            }
            title = "使用协议";
        } else if (type == 1) {
            int model_theme = Business.getInstance().getTheme_mode();
            if ((model_theme != 2)) {
                model = "Privacy(zh).html";
            } else {
                model = "Privacy(zh).html";
            }
            title = "隐私政策";
        } else if (type == 2) {
            int model_theme = Business.getInstance().getTheme_mode();
            if ((model_theme != 2)) {
                model = "Privacy(zh).html";
            } else {
                model = "Privacy(zh).html";
            }
            title = "隐私政策";
        }

        // The "local" type together with the file name in "model" tells KMWebActivity which page
        // to show; the title is passed separately.
        Intent intent = new Intent(this, KMWebActivity.class);
        intent.putExtra("model", model);
        intent.putExtra("type", "local");
        intent.putExtra("title", title);
        startActivityForResult(intent, 100);
    }
}
