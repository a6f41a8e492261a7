/*
 * Builds a compound input field from km_custom_edit_text: an EditText with an area-code selector,
 * a clear button, a hint line that swaps with an error line, and a send-code button. Mode flags,
 * chosen by XML attributes in initView or by setKeyboardType, decide the input type, the length
 * filter and the validation rule. Validation runs in two places: the focus listener checks
 * non-empty text when focus leaves, and validate() checks on demand and also rejects empty text;
 * both report through setErrorTips. The owner hears about edits, send-code taps and area changes
 * through TextChangeListener, and starts or cancels the resend countdown.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zhouwei.library.CustomPopWindow;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.tools.Business;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KMCustomEditText extends LinearLayout {

    /**
     * Events the owner receives: every text change after it happens, each send-code tap, and the
     * new area code text after an area is picked.
     */
    public interface TextChangeListener {
        void onTextChanged(String text);
        void onSendCode();
        void onAreaChanged(String area);
    }

    /**
     * Maximum length of the code-mode length filter, matching the four characters checkCode
     * requires.
     */
    private int codeLength = 4;

    /**
     * Maximum length of the password-mode length filter, the same upper bound as the 8 to 16
     * character password pattern.
     */
    private int passwordLength = 16;

    private EditText editText;

    private LinearLayout areaLayout;

    private TextView areaCodeText;

    private ImageView clearButton;


    private TextView errorText;

    private TextView hintText;

    private TextView sendCodeButton;

    private Context context;

    /**
     * validate() tests these flags in the order phone, email, password, code, plain, so the first
     * true flag decides the check; with none set, validate() returns true.
     */
    private boolean codeMode = false;

    /**
     * Set only from the km_phone_mode attribute, since setKeyboardType never changes it. While
     * true, checkPhone accepts the formats of all four areas whatever area code is shown.
     */
    private boolean phoneMode = false;

    /**
     * Phone mode that checks the number against the shown area code; set by km_phone_area_mode or
     * by keyboard types 0 and 4.
     */
    private boolean phoneNumberMode = false;

    private boolean emailMode = false;

    private boolean passwordMode = false;

    private boolean plainMode = false;

    /**
     * Recreated on each tap of the area selector and kept so the selection callback can dismiss
     * it.
     */
    private CustomPopWindow areaPopup;

    private TextChangeListener listener;

    private String tipsText = "";

    /**
     * Null until startCountDown; cancelCountDown acts only on the most recent timer.
     */
    private VerifyCodeTimer countDownHelper;

    public KMCustomEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public KMCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public KMCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public String getText() {
        return this.editText.getText().toString();
    }

    /**
     * Checks the field when it loses focus, using the same patterns as the check methods. It
     * returns early on empty text, so leaving an empty field shows no error; plain mode has no
     * focus check.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                String text = editText.getText().toString();
                if (text.length() == 0) {
                    return;
                }

                if (phoneNumberMode || phoneMode) {
                    checkPhone();
                } else if (emailMode) {
                    Pattern pattern = Pattern.compile("^[A-Za-z0-9_\\u4e00-\\u9fa5]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
                    Matcher matcher = pattern.matcher(text);
                    if (matcher.matches()) {
                        setErrorTips("");
                    } else {
                        setErrorTips(getResources().getString(R.string.email_invalid_tips));
                    }

                } else if (passwordMode) {
                    // 8 to 16 ASCII letters or digits, with the lookaheads rejecting all-digit and
                    // all-letter input: abc12345 passes, while 12345678, abcdefgh and anything
                    // with a symbol fail.
                    Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
                    Matcher matcher = pattern.matcher(text);
                    if (matcher.matches()) {
                        setErrorTips("");
                    } else {
                        setErrorTips(getResources().getString(R.string.password_invalid_tips));
                    }
                } else if (codeMode){
                    // The code must be exactly 4 characters; the length filter already stops input
                    // past codeLength.
                    if (text.length() != 4){
                        setErrorTips(getResources().getString(R.string.code_invalid_tips));
                    } else {
                        setErrorTips("");
                    }
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keep phone numbers formatted while typing
            if (phoneNumberMode || phoneMode) {
                // Spaces are stripped before Business.cutPhoneNum, and setText runs only when the
                // result differs. setText fires this watcher again, and the equality check is what
                // ends that re-entry; the cursor then goes to the end.
                String text = editText.getText().toString();
                text = text.replaceAll(" ", "");
                text = Business.cutPhoneNum(text, false);
                if (!editText.getText().toString().equals(text)) {
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The listener hears every change, including the empty text left by clearText.
            if (listener != null) {
                listener.onTextChanged(s.toString());
            }
            // The clear button shows only while there is text.
            if (s.length() == 0) {
                clearButton.setVisibility(GONE);
            } else {
                clearButton.setVisibility(VISIBLE);
            }
        }
    };

    private View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearText();
        }
    };

    private View.OnClickListener areaClickListener = new View.OnClickListener() {
        @SuppressLint("RestrictedApi")
        @Override
        public void onClick(View v) {
            // A fresh menu and popup window are built on every tap and dropped below the area
            // layout. Picking an area updates the code, runs checkPhone and closes the popup.
            KMLoginAreaPopupMenu areaMenu = new KMLoginAreaPopupMenu(context, new KMLoginAreaPopupMenu.AreaSelectListener() {
                @Override
                public void onAreaSelected(int areaIndex) {
                    setPhoneArea(areaIndex);
                    areaPopup.dissmiss();
                }
            });

            CustomPopWindow.PopupWindowBuilder popBuilder = new CustomPopWindow.PopupWindowBuilder(context);
            popBuilder.setView(areaMenu);
            areaPopup = popBuilder.create();
            areaPopup.showAsDropDown(areaLayout);
        }
    };

    private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSendCode();
            }
        }
    };

    /**
     * Focuses the inner EditText right away and asks the input method to show the soft keyboard
     * 500 ms later, using the context passed in rather than the field.
     */
    public void showKeyboard(Context context) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 500);

    }

    public void cancelCountDown() {
        if (countDownHelper != null) {
            countDownHelper.cancel();
        }
    }

    public void setErrorTips(String errorTips) {
        // A non-empty message replaces the hint line with the error line, while an empty string
        // hides the error and brings the hint back. A null argument throws at length().
        if (errorTips.length() > 0) {
            errorText.setVisibility(VISIBLE);
            hintText.setVisibility(GONE);
            errorText.setText(errorTips);
        } else {
            errorText.setVisibility(GONE);
            hintText.setVisibility(VISIBLE);
        }
    }

    public void setKeyboardType(int type) {
        // Both extras are hidden first, so each case shows only what it needs. Types: 0 phone with
        // the area selector, 1 email, 2 password, 3 code, 4 phone without the selector, -1 plain.
        // Any other value only hides both and leaves the flags unchanged.
        areaLayout.setVisibility(GONE);
        this.sendCodeButton.setVisibility(GONE);
        switch (type) {
            // Cases that set no input type or filter leave the ones already on the EditText in
            // place.
            case 0: {
                areaLayout.setVisibility(VISIBLE);
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneNumberMode = true;
                passwordMode = false;
                codeMode = false;
                emailMode = false;
                plainMode = false;
                break;
            }
            case 1: {
                emailMode = true;
                phoneNumberMode = false;
                passwordMode = false;
                codeMode = false;
                plainMode = false;
                break;
            }
            case 2: {
                passwordMode = true;
                emailMode = false;
                phoneNumberMode = false;
                codeMode = false;
                plainMode = false;

                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                InputFilter[] filters = {new InputFilter.LengthFilter(passwordLength)};
                editText.setFilters(filters);
                break;
            }
            case 3: {
                codeMode = true;
                emailMode = false;
                phoneNumberMode = false;
                passwordMode = false;
                plainMode = false;
                this.sendCodeButton.setVisibility(VISIBLE);
                InputFilter[] filters = {new InputFilter.LengthFilter(codeLength)};
                editText.setFilters(filters);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            }
            case 4: {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneNumberMode = true;
                passwordMode = false;
                codeMode = false;
                emailMode = false;
                plainMode = false;
                break;
            }
            case -1: {
                codeMode = false;
                emailMode = false;
                phoneNumberMode = false;
                passwordMode = false;
                plainMode = true;
            }
        }

    }

    public void setListener(TextChangeListener listener) {
        this.listener = listener;
    }

    public void setPhoneArea(int areaIndex) {
        // Index 0 is +86, 1 is +886, 2 is +852 and 3 is +853, as KMLoginAreaPopupMenu sends them.
        // An unknown index leaves the code text unchanged but still notifies and revalidates.
        switch (areaIndex) {
            case 0: {
                areaCodeText.setText("+86");
                break;
            }
            case 1: {
                areaCodeText.setText("+886");
                break;
            }
            case 2: {
                areaCodeText.setText("+852");
                break;
            }
            case 3: {
                areaCodeText.setText("+853");
                break;
            }
        }

        if (listener != null) {
            listener.onAreaChanged(areaCodeText.getText().toString());
        }
        // Revalidates right away, so picking an area while the field is empty shows the
        // empty-input tip.
        checkPhone();
    }

    public void setPlaceHolder(String placeHolder) {
        editText.setHint(placeHolder);
    }


    public void setShowAreaView(boolean showAreaView) {
        if (showAreaView) {
            areaLayout.setVisibility(VISIBLE);
        } else {
            areaLayout.setVisibility(GONE);
        }
    }

    public void setText(String text) {
        editText.setText(text);
        // The cursor goes to the end of the new text; a null text throws at length().
        editText.setSelection(text.length());
    }

    public boolean validate() {

        // Unlike the focus check, each check method below also fails on empty text, with the
        // empty-input tip.
        if (phoneNumberMode || phoneMode) {
            return checkPhone();
        } else if (emailMode) {
            return checkEmail();
        } else if (passwordMode) {
            return checkPassword();
        } else if (codeMode) {
            return checkCode();
        } else if (plainMode) {
            return checkNotEmpty();
        }

        return true;
    }

    private boolean checkNotEmpty() {

        if (getText().length() == 0) {
            setErrorTips(getResources().getString(R.string.input_empty_tips));
            return false;
        } else {
            setErrorTips("");
        }

        return true;
    }

    private boolean checkPhone() {
        if (getText().length() == 0) {
            setErrorTips(getResources().getString(R.string.input_empty_tips));
            return false;
        }

        String area = areaCodeText.getText().toString();
        Pattern pattern = null;

        if (phoneMode) {
            // Accepts a number from any of the supported areas
            String allPattern = "[1]\\d{10}$|([6|9])\\d{7}$|0?[9]\\d{8}$|6\\d{7}$";
            pattern = Pattern.compile(allPattern);
        } else {
            // Otherwise the pattern follows the shown area code: +86 needs a 1 plus ten digits (11
            // in all), +852 eight digits starting with 6 or 9, +853 eight digits starting with 6,
            // and +886 nine digits starting with 9, with an optional leading 0.
            if (area.equals("+86")) {
                pattern = Pattern.compile("[1]\\d{10}$");
            } else if (area.equals("+852")) {
                pattern = Pattern.compile("([6|9])\\d{7}$");
            } else if (area.equals("+853")) {
                pattern = Pattern.compile("6\\d{7}$");
            } else if (area.equals("+886")) {
                pattern = Pattern.compile("0?[9]\\d{8}$");
            }
        }

        // Spaces are removed before matching, and matches() requires the whole number to fit the
        // pattern.
        Matcher matcher = pattern.matcher(getText().replace(" ", ""));

        if (!matcher.matches()) {
            setErrorTips(getResources().getString(R.string.phone_invalid_tips));
            return false;
        } else {
            setErrorTips("");
        }

        return true;
    }

    private boolean checkEmail() {

        if (getText().length() == 0) {
            setErrorTips(getResources().getString(R.string.input_empty_tips));
            return false;
        }

        Pattern pattern = Pattern.compile("^[A-Za-z0-9_\\u4e00-\\u9fa5]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
        Matcher matcher = pattern.matcher(getText());
        if (matcher.matches()) {
            setErrorTips("");
            return true;
        } else {
            setErrorTips(getResources().getString(R.string.email_invalid_tips));
            return false;
        }

    }

    private boolean checkPassword() {

        if (getText().length() == 0) {
            setErrorTips(getResources().getString(R.string.input_empty_tips));
            return false;
        }

        Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
        Matcher matcher = pattern.matcher(getText());
        if (matcher.matches()) {
            setErrorTips("");
            return true;
        } else {
            setErrorTips(getResources().getString(R.string.password_invalid_tips));
            return false;
        }


    }

    private boolean checkCode() {

        if (getText().length() == 0) {
            setErrorTips(getResources().getString(R.string.input_empty_tips));
            return false;
        }

        // Only a length of exactly 4 passes; the characters themselves are not checked.
        if (getText().length() != 4) {
            setErrorTips(getResources().getString(R.string.code_invalid_tips));
            return false;
        } else {
            setErrorTips("");
        }

        return true;
    }

    public void clearText() {
        // The tip is cleared first; setText then fires the text watcher, which hides the clear
        // button and passes the empty text to the listener.
        setErrorTips("");
        editText.setText("");
    }

    public void setPasswordInputType() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }


    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.km_custom_edit_text, this, true);

        areaLayout = view.findViewById(R.id.area_layout);
        areaCodeText = view.findViewById(R.id.area_code);

        clearButton = view.findViewById(R.id.clear_button);

        editText = view.findViewById(R.id.edit_input);

        errorText = view.findViewById(R.id.error_tips);

        hintText = view.findViewById(R.id.hint_text);

        sendCodeButton = view.findViewById(R.id.send_code_button);


        // Reads the KMLoginEditText attributes; the array is recycled once all values are taken.
        TypedArray uiTypeArray = this.context.obtainStyledAttributes(attrs, R.styleable.KMLoginEditText);

        editText.setHint(uiTypeArray.getString(R.styleable.KMLoginEditText_km_text_hint));


        boolean codeMode = uiTypeArray.getBoolean(R.styleable.KMLoginEditText_km_sms_code_mode, false);
        boolean phoneMode = uiTypeArray.getBoolean(R.styleable.KMLoginEditText_km_phone_mode, false);
        boolean emailMode = uiTypeArray.getBoolean(R.styleable.KMLoginEditText_km_email_mode, false);
        boolean passwordMode = uiTypeArray.getBoolean(R.styleable.KMLoginEditText_km_pwd_mode, false);
        boolean plainMode = uiTypeArray.getBoolean(R.styleable.KMLoginEditText_km_normal_mode, false);

        boolean passwordInputMode = uiTypeArray.getBoolean(R.styleable.KMLoginEditText_km_pwd_type, false);
        boolean phoneAreaMode = uiTypeArray.getBoolean(R.styleable.KMLoginEditText_km_phone_area_mode, false);
        uiTypeArray.getBoolean(R.styleable.KMLoginEditText_km_show_eye, false);
        String hintTips = uiTypeArray.getString(R.styleable.KMLoginEditText_km_tips_text);
        uiTypeArray.recycle();
        tipsText = hintTips;
        hintText.setText(hintTips);

        // km_pwd_type masks the input on its own, apart from the password validation mode.
        if (passwordInputMode) {
            setPasswordInputType();
        }

        // The flags start as the raw attribute values. The setKeyboardType calls below then
        // rewrite all of them but phoneMode, so when several modes are set, the last matching call
        // wins, in the order code, area phone, password, email, plain, phone.
        this.phoneMode = phoneMode;
        this.codeMode = codeMode;
        this.phoneNumberMode = phoneAreaMode;
        this.emailMode = emailMode;
        this.passwordMode = passwordMode;
        this.plainMode = plainMode;

        if (codeMode) {
            setKeyboardType(3);
        }
        if (phoneAreaMode) {
            setKeyboardType(0);
        }
        if (passwordMode) {
            setKeyboardType(2);
        }
        if (emailMode) {
            setKeyboardType(1);
        }
        if (plainMode) {
            setKeyboardType(-1);
        }
        if (phoneMode) {
            setKeyboardType(4);
        }

        // Listeners are attached only after the mode setup, so nothing above fires the watcher or
        // the focus check.
        editText.addTextChangedListener(textWatcher);

        clearButton.setOnClickListener(clearClickListener);

        editText.setOnFocusChangeListener(focusListener);

        areaLayout.setOnClickListener(areaClickListener);

        sendCodeButton.setOnClickListener(sendCodeClickListener);

    }

    public void startCountDown() {
        // A new 60 second timer that ticks every second is bound to the send-code button and
        // started. Its finish callback does nothing, and the reference is replaced on each call.
        countDownHelper = new VerifyCodeTimer(context, sendCodeButton, 60000, 1000, new VerifyCodeTimer.TimerFinishListener() {
            @Override
            public void onFinished() {

            }
        });

        countDownHelper.start();

    }

}
