/*
 * Shows and edits the signed-in teacher's profile: the avatar, the account, the nickname, and a
 * school level, grade and subject picked from lists the server supplies. When the view is created,
 * the three option lists are fetched first and then the user record, so the stored ids can be
 * mapped to list positions in the selected-index fields. The pickers change those indexes, and
 * submitting turns them back into ids for the server. A new avatar goes through a permission
 * check, then the camera or gallery, then onActivityResult, which turns the result into a local
 * file path that is shown at once and uploaded. Request codes 1001/1002 route permission results
 * and 2001/2002 route activity results to the camera and gallery branches.
 */
package com.garmenix.android_teacher.views.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.adapters.VoteOptionAdapter;
import com.garmenix.android_teacher.t_model.KMUserModel;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.tools.KMToastUtils;
import com.garmenix.android_teacher.tools.NetManager;
import com.garmenix.android_teacher.views.GroupNameSelectedPopView;
import com.garmenix.android_teacher.views.PermissionPopView;
import com.lxj.xpopup.XPopup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment holding the profile form; network callbacks write back into this instance's views and
 * selection state, and some of them check isAdded before touching the UI.
 */
public class KMUserInfoFragment extends Fragment {

    private ImageView backButton;
    private ImageView avatarView;
    private TextView accountText;

    private EditText nicknameInput;
    private ImageView clearNicknameButton;

    private TextView levelText;
    private TextView gradeText;
    private TextView subjectText;

    private Button submitButton;
    private View loadingView;

    /**
     * Option lists as rotated by rotateListToEnd; the selected indexes below are positions in
     * these rotated lists, not server ids.
     */
    private List<JSONObject> levelList = new ArrayList<>();
    private List<JSONObject> gradeList = new ArrayList<>();
    private List<JSONObject> subjectList = new ArrayList<>();

    /**
     * -1 means nothing chosen yet; saveUserInfo refuses to submit while any of the three is still
     * -1.
     */
    private int selectedLevelIndex = -1;
    private int selectedGradeIndex = -1;
    private int selectedSubjectIndex = -1;

    /**
     * Each picker popup is created lazily on its first open, then kept and shown again on later
     * clicks.
     */
    private GroupNameSelectedPopView levelPopup;
    private GroupNameSelectedPopView gradePopup;
    private GroupNameSelectedPopView subjectPopup;

    /**
     * Content Uri the camera writes to; it is set in openCamera and read back in onActivityResult,
     * because the camera result Intent is not used for the photo.
     */
    private Uri cameraPhotoUri;
    /**
     * Kept so onRequestPermissionsResult can dismiss the explanation once the system dialog
     * answers.
     */
    private PermissionPopView permissionPopup;

    private TextWatcher nicknameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // The clear button shows only while the field has text; setText calls made by fillUserInfo
        // and the clear button also pass through here.
        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.length() == 0) {
                clearNicknameButton.setVisibility(View.GONE);
            } else {
                clearNicknameButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener clearNicknameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Emptying the field fires the watcher above, which then hides this button.
            nicknameInput.setText("");
        }
    };

    /**
     * Besides the ideograph blocks, this accepts the CJK symbol, half/full-width and general
     * punctuation blocks, so such marks also pass as the first character in isValidNickname.
     */
    private boolean isCjkChar(int ch) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /**
     * Rules: non-null, non-empty, at most 16 UTF-16 units, first code point a letter, digit or one
     * of the isCjkChar blocks, later code points may also be one of the listed ASCII or full-width
     * marks. Example: "李a-1" passes, "-abc" fails on its first character, and "a b" fails because
     * a space is not listed.
     */
    private boolean isValidNickname(String name) {
        if (name == null || name.isEmpty()) return false;
        if (name.length() > 16) return false;

        // Steps by code point, so a surrogate pair (such as an Extension B ideograph) is tested as
        // one character, while the length limit above still counts both of its units.
        for (int i = 0; i < name.length(); i += Character.charCount(name.codePointAt(i))) {
            int ch = name.codePointAt(i);
            if (i == 0) {
                if (!Character.isLetterOrDigit(ch) && !isCjkChar(ch)) {
                    return false;
                }
            } else {
                // An empty if-branch means accept; anything matching none of the three tests
                // rejects the whole name.
                if (Character.isLetterOrDigit(ch)
                        || isCjkChar(ch)
                        || "-,.'!！。“”，、".indexOf(ch) != -1) {
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The pick result comes back to onActivityResult under request code 2002.
     */
    private void openGallery() {
        Intent pick = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pick, 2002);
    }

    /**
     * Moves the first entry to the end and keeps the rest in order, e.g. [A, B, C] becomes [B, C,
     * A]. The source must hold at least one entry, since get(0) is called unconditionally.
     */
    private ArrayList<JSONObject> rotateListToEnd(List<JSONObject> source) {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 1; i < source.size(); i++) {
            list.add(source.get(i));
        }
        list.add(source.get(0));
        return list;
    }

    /**
     * The option lists are filled before the user record is requested, because fillUserInfo maps
     * the user's ids to indexes in these lists and would find nothing if they were still empty.
     */
    private void loadOptionsAndUserInfo() {
        NetManager.getInstance().getSubjectGradeLevelReferToList(new KMResponseCallback() {
            @Override
            public void onResponse(KMResponseModel responseModel, int ret) {
                if (responseModel.getRet() == 200) {
                    String data = responseModel.getData();
                    JSONObject jsonObject = JSON.parseObject(data);
                    JSONArray levelArray = jsonObject.getJSONArray("level_list");
                    JSONArray gradeArray = jsonObject.getJSONArray("grade_list");
                    JSONArray subjectArray = jsonObject.getJSONArray("subject_list");

                    levelList.clear();
                    // Lists are cleared and refilled in place, so the picker callbacks and
                    // saveUserInfo always index the latest data.
                    levelList.addAll(rotateListToEnd(levelArray.toJavaList(JSONObject.class)));

                    gradeList.clear();
                    gradeList.addAll(rotateListToEnd(gradeArray.toJavaList(JSONObject.class)));

                    subjectList.clear();
                    subjectList.addAll(rotateListToEnd(subjectArray.toJavaList(JSONObject.class)));

                    NetManager.getInstance().getUserInfo(new KMResponseCallback() {
                        @Override
                        public void onResponse(KMResponseModel userResponse, int ret) {
                            if (userResponse.getRet() == 200) {
                                String data = userResponse.getData();
                                // The fresh record is saved as the local user, with the login
                                // flag, password string and token copied from the current
                                // singleton.
                                KMUserModel userModel = JSON.parseObject(data, KMUserModel.class);
                                userModel.setLogin(true);
                                userModel.setPwd_str(KMUserModel.getInstance().getPwd_str());
                                userModel.setToken(KMUserModel.getInstance().getToken());
                                userModel.saveUser();
                                // The reply may arrive after the fragment has been removed; the
                                // views are filled only while it is still attached.
                                if (isAdded()) {
                                    fillUserInfo(userModel);
                                }
                            }
                            // Loading is dismissed whatever the outcome, on every path of both
                            // requests.
                            hideLoading();
                        }
                    });
                } else {
                    hideLoading();
                }
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 85 into the app cache dir and returns the file, or
     * null on any exception after deleting a partly written file. Names resolve to the second, so
     * two saves within one second use the same name.
     */
    private File saveBitmapToCache(Bitmap bitmap) {
        File file = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String fileName = "AVATAR_" + timeStamp + ".jpg";
            File cacheDir = getActivity().getCacheDir();
            file = new File(cacheDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            if (null != file && file.exists()) {
                file.delete();
            }
            return null;
        }
    }

    private void showGradePicker() {
        ArrayList<String> options = new ArrayList<>();
        for (JSONObject gradeInfo : gradeList) {
            options.add(gradeInfo.getString("grade_title"));
        }

        // The popup is built once and reused, so its options and initial selection come from the
        // first time it opens with loaded entries; one opened before they load is not kept.
        if (null == gradePopup) {
            // The adapter reports -1 when nothing is chosen; only a real position updates the
            // index and label.
            gradePopup = new GroupNameSelectedPopView(getActivity(), "选择年级", selectedGradeIndex, options, new VoteOptionAdapter.ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    if (position >= 0) {
                        JSONObject gradeInfo = gradeList.get(position);
                        selectedGradeIndex = position;
                        gradeText.setText(gradeInfo.getString("grade_title"));
                    }
                }
            });
        }
        showPopup(gradePopup);
        // Cleared when no grades were loaded, so the next open builds a new popup with whatever
        // options exist by then.
        if (gradeList.isEmpty()) gradePopup = null;

    }

    private void showAvatarSourceDialog() {
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
                    if (which == 0) {
                        checkCameraPermission();
                    } else {
                        checkGalleryPermission();
                    }
                })
                .show();
    }

    private void showLevelPicker() {
        ArrayList<String> options = new ArrayList<>();
        for (JSONObject levelInfo : levelList) {
            options.add(levelInfo.getString("level_title"));
        }

        if (null == levelPopup) {
            levelPopup = new GroupNameSelectedPopView(getActivity(), "选择学段", selectedLevelIndex, options, new VoteOptionAdapter.ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    if (position >= 0) {
                        JSONObject levelInfo = levelList.get(position);
                        selectedLevelIndex = position;
                        levelText.setText(levelInfo.getString("level_title"));
                    }
                }
            });
        }
        showPopup(levelPopup);
        // Same rebuild rule as the grade picker: an empty level list does not keep the popup.
        if (levelList.isEmpty()) levelPopup = null;

    }

    /**
     * Uses the application-wide progress dialog, which hideLoading closes through the
     * KMApplication singleton.
     */
    private void showLoading(String message) {
        KMApplication application = (KMApplication) (getActivity().getApplication());
        application.showProgressDialog(message, getActivity(), true);
    }

    private void showPermissionDeniedHint(int type) {
        KMToastUtils.showToast(getActivity(), "请到设置-权限管理中开启", Gravity.CENTER);
    }

    /**
     * The popup explains why the permission is needed and stays up until
     * onRequestPermissionsResult dismisses it; outside taps and Back are disabled.
     */
    private void showPermissionExplanation(String message) {
        permissionPopup = new PermissionPopView(getActivity(), message);

        XPopup.Builder builder = new XPopup.Builder(getActivity());
        builder.dismissOnTouchOutside(false);
        builder.dismissOnBackPressed(false);
        builder.asCustom(permissionPopup);

        permissionPopup.show();
    }

    /**
     * asCustom applies the builder's settings to the given view, which is then shown directly.
     */
    private void showPopup(GroupNameSelectedPopView popupView) {
        XPopup.Builder builder = new XPopup.Builder(getActivity());
        builder.dismissOnTouchOutside(false);
        builder.dismissOnBackPressed(false);
        builder.asCustom(popupView);

        popupView.show();

    }

    private void showSubjectPicker() {
        ArrayList<String> options = new ArrayList<>();
        for (JSONObject subjectInfo : subjectList) {
            options.add(subjectInfo.getString("subject_title"));
        }

        if (null == subjectPopup) {
            subjectPopup = new GroupNameSelectedPopView(getActivity(), "选择学科", selectedSubjectIndex, options, new VoteOptionAdapter.ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    if (position >= 0) {
                        JSONObject subjectInfo = subjectList.get(position);
                        selectedSubjectIndex = position;
                        subjectText.setText(subjectInfo.getString("subject_title"));
                    }
                }
            });
        }
        showPopup(subjectPopup);
        // Same rebuild rule as the other pickers when the subject list is empty.
        if (subjectList.isEmpty()) subjectPopup = null;
    }

    /**
     * Shows the loading view, then pops the fragment after 1000 ms if it is still attached, which
     * prevents using a detached activity.
     */
    private void showSuccessAndPop() {
        loadingView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }, 1000);
    }

    private void showToast(String msg) {
        KMToastUtils.showToast(getActivity(), msg, Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Creates a private file, exposes it through the FileProvider and asks the camera app to write
     * there; the result comes back under request code 2001.
     */
    private void openCamera() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePhotoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // 创建用于存储照片的文件
            File photoFile = createImageFile();
            if (photoFile != null) {
                try {
                    // 删除旧的图片文件（如果存在）
                    if (cameraPhotoUri != null) {
                        // Deletes the file behind the previous capture Uri so repeated captures do
                        // not pile up; the Uri is replaced just below.
                        getActivity().getContentResolver().delete(cameraPhotoUri, null, null);
                    }

                    // 重新生成 Uri
                    cameraPhotoUri = FileProvider.getUriForFile(
                            getActivity(),
                            getActivity().getApplicationContext().getPackageName() + ".fileprovider",
                            photoFile
                    );

                    // The grant flags let the camera app read and write the Uri without storage
                    // permission of its own.
                    takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePhotoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri);

                    startActivityForResult(takePhotoIntent, 2001);
                } catch (Exception e) {
                    e.printStackTrace();
                    KMToastUtils.showToast(getActivity(), "启动相机失败", Gravity.NO_GRAVITY);
                }
            }
        } else {
            KMToastUtils.showToast(getActivity(), "没有可用的相机应用", Gravity.NO_GRAVITY);
        }
    }



    /**
     * The checks run in order: empty nickname, format, level, grade, subject; the first failure
     * shows a toast and stops, so only one message appears per tap.
     */
    private void saveUserInfo() {
        String nickname = nicknameInput.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            showToast("昵称不能为空");
            return;
        }
        if (!isValidNickname(nickname)) {
            showToast("昵称格式不正确，符号仅支持空格-,.'!！。“”，、");
            return;
        }
        if (selectedLevelIndex == -1) {
            showToast("请选择学段");
            return;
        }
        if (selectedGradeIndex == -1) {
            showToast("请选择年级");
            return;
        }
        if (selectedSubjectIndex == -1) {
            showToast("请选择学科");
            return;
        }

        // The server takes ids, so each selected position is turned back into the matching *_id
        // field of the rotated list.
        JSONObject changeVO = new JSONObject();
        changeVO.put("nickname", nickname);
        JSONObject levelJson = levelList.get(selectedLevelIndex);
        changeVO.put("level", levelJson.getIntValue("level_id"));

        JSONObject gradeJson = gradeList.get(selectedGradeIndex);
        changeVO.put("grade", gradeJson.getIntValue("grade_id"));

        JSONObject subjectJson = subjectList.get(selectedSubjectIndex);
        changeVO.put("subject", subjectJson.getIntValue("subject_id"));

        showLoading("");
        NetManager.getInstance().setUserInfo(changeVO, new KMResponseCallback() {
            @Override
            public void onResponse(KMResponseModel responseModel, int ret) {
                hideLoading();
                // Only a 200 reply leads to the success display and back navigation; any other
                // reply just closes the loading dialog.
                if (responseModel.getRet() == 200) {
                    showSuccessAndPop();
                }
            }
        });
    }

    /**
     * Loads the avatar as a circle with a placeholder, shows the mobile number or else the email,
     * and leaves the account label unchanged when both are empty.
     */
    private void fillUserInfo(KMUserModel userInfo) {
        Glide.with(this)
                .load(userInfo.getAvator())
                .placeholder(R.mipmap.icon_holder_image_full)
                .transform(new CircleCrop())
                .into(avatarView);
        if (userInfo.getMobile() != null && userInfo.getMobile().length() > 0) {
            accountText.setText(userInfo.getMobile());
        } else if (userInfo.getEmail() != null && userInfo.getEmail().length() > 0) {
            accountText.setText(userInfo.getEmail());
        }
        nicknameInput.setText(userInfo.getNickname());

        // A linear search matches the user's id to a position; if no entry matches, the index
        // keeps its previous value, which is -1 on first load, and the label is left as it was.
        for (int i = 0; i < levelList.size(); i++) {
            JSONObject levelJson = levelList.get(i);
            if (levelJson.getIntValue("level_id") == userInfo.getLevel()) {
                selectedLevelIndex = i;
                levelText.setText(levelJson.getString("level_title"));
                break;
            }
        }

        for (int i = 0; i < gradeList.size(); i++) {
            JSONObject gradeJson = gradeList.get(i);
            if (gradeJson.getIntValue("grade_id") == userInfo.getGrade()) {
                selectedGradeIndex = i;
                gradeText.setText(gradeJson.getString("grade_title"));
                break;
            }
        }

        for (int i = 0; i < subjectList.size(); i++) {
            JSONObject subjectJson = subjectList.get(i);
            if (subjectJson.getIntValue("subject_id") == userInfo.getSubject()) {
                selectedSubjectIndex = i;
                subjectText.setText(subjectJson.getString("subject_title"));
                break;
            }
        }
    }

    /**
     * Uploads the local file; on a 200 reply the new avatar address from the "avator" field is
     * saved into the local user singleton. The dialog closes on either outcome.
     */
    private void uploadAvatar(String path) {
        showLoading("");
        NetManager.getInstance().uploadAvatar(path, new KMResponseCallback() {
            @Override
            public void onResponse(KMResponseModel responseModel, int ret) {
                if (responseModel.getRet() == 200) {
                    String data = responseModel.getData();
                    JSONObject jsonObject = JSON.parseObject(data);
                    String newAvatar = jsonObject.getString("avator");
                    KMUserModel userModel = KMUserModel.getInstance();
                    userModel.setAvator(newAvatar);
                    userModel.saveUser();
                }
                hideLoading();
            }
        });
    }

    /**
     * Below API 23 permissions are granted at install, so the flag stays true and the camera opens
     * at once.
     */
    private void checkCameraPermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED);
        }
        if (hasPermission) {
            openCamera();
        } else {
            // The explanation popup is shown before the system dialog so both are visible
            // together; the answer arrives in onRequestPermissionsResult with code 1001.
            showPermissionExplanation("相机权限使用说明:用于拍照进行头像上传");
            String[] permissions = {android.Manifest.permission.CAMERA};
            requestPermissions(permissions, 1001);
        }
    }

    private void checkGalleryPermission() {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 33 image access is READ_MEDIA_IMAGES; earlier versions use
            // READ_EXTERNAL_STORAGE. The request below picks the same permission for code 1002.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                hasPermission = (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES)
                        == PackageManager.PERMISSION_GRANTED);
            } else {
                hasPermission = (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED);
            }
        }
        if (hasPermission) {
            openGallery();
        } else {
            showPermissionExplanation("存储权限使用说明:用于读取相册照片进行头像上传");
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                    : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, 1002);
        }
    }

    // 压缩图片
    private Bitmap decodeScaledBitmap(Uri uri) throws IOException {
        // The first pass sets inJustDecodeBounds, which fills only outWidth and outHeight and
        // allocates no pixels; the stream is then reopened for the real decode.
        InputStream is = getActivity().getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int maxSize = 800; // 压缩后最大尺寸
        int scale = 1;

        // Doubles the sample size until both sides fit in 800. Example: 3000x2000 tries 1 (3000),
        // 2 (1500), then stops at 4 (750x500). A power of two matches how inSampleSize is applied.
        while (outWidth / scale > maxSize || outHeight / scale > maxSize) {
            scale *= 2;
        }

        BitmapFactory.Options outOptions = new BitmapFactory.Options();
        outOptions.inSampleSize = scale;

        is = getActivity().getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, outOptions);
        is.close();
        return bitmap;
    }

    /**
     * The file lives in the app's external Pictures/Photos folder; createTempFile adds a unique
     * part after the timestamp prefix, so names never collide. On IOException it returns null and
     * openCamera does nothing.
     */
    private File createImageFile() {
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File storageDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Photos");
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            return File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Queries the content Uri and returns its MediaStore DATA column path, or null when no row or
     * no such column exists.
     */
    @SuppressLint("Range")
    private String queryDataColumn(Uri contentUri, String selection) {
        Cursor cursor = getActivity().getContentResolver().query(contentUri, null, selection, null, null);
        return getPathFromCursor(cursor);
    }

    private String getPathFromCursor(Cursor cursor) {
        String path = null;
        if (cursor != null) {
            // The column check keeps getString from being called with -1 when the provider does
            // not expose DATA.
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Turns a picked Uri into a file path. For a media document id such as "image:42", the part
     * after ':' becomes the _ID selection. A downloads document id must be numeric to append to
     * the public downloads Uri. Plain content Uris are queried directly, and file Uris give their
     * path. When no path results, nothing happens.
     */
    private void handlePickedImage(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(getActivity(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId)
                );
                imagePath = queryDataColumn(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = queryDataColumn(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        if (imagePath != null) {
            showAvatar(imagePath);
        }
    }

    /**
     * The chosen image shows locally at once, before the upload replies, and the same path goes to
     * uploadAvatar.
     */
    private void showAvatar(String imagePath) {
        Glide.with(getActivity())
                .load(imagePath)
                .transform(new CircleCrop())
                .into(avatarView);
        uploadAvatar(imagePath);
    }


    private void hideLoading() {
        KMApplication.getInstance().cancelProgressDialog();
    }

    private void initOptionLabels() {
        String[] optionList = {"帐号", "昵称", "学段", "年级", "学科"};
        List<String> labels = Arrays.asList(optionList);
    }

    /**
     * Binds views and click handlers; the loading view starts hidden and is shown only by
     * showSuccessAndPop.
     */
    private void initViews(View rootView) {
        accountText = rootView.findViewById(R.id.account_text);
        avatarView = rootView.findViewById(R.id.avatar_view);
        avatarView.setOnClickListener(view -> showAvatarSourceDialog());

        nicknameInput = rootView.findViewById(R.id.nickname_input);
        clearNicknameButton = rootView.findViewById(R.id.clear_nickname_button);
        nicknameInput.addTextChangedListener(nicknameWatcher);
        clearNicknameButton.setOnClickListener(clearNicknameListener);

        levelText = rootView.findViewById(R.id.level_text);
        gradeText = rootView.findViewById(R.id.grade_text);
        subjectText = rootView.findViewById(R.id.subject_text);

        levelText.setOnClickListener(view -> showLevelPicker());
        gradeText.setOnClickListener(view -> showGradePicker());
        subjectText.setOnClickListener(view -> showSubjectPicker());

        submitButton = rootView.findViewById(R.id.submit_button);

        loadingView = rootView.findViewById(R.id.loading_view);

        submitButton.setOnClickListener(view -> saveUserInfo());
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera or picker returns without changes; for the camera the empty file made
        // in openCamera stays until the next capture deletes it.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 2001: // 拍照
                // The photo is read from the saved Uri, not from data, because with EXTRA_OUTPUT
                // the camera writes to that Uri.
                if (cameraPhotoUri != null) {
                    // 读取并压缩拍照图片
                    Bitmap photoBitmap = null;
                    try {
                        photoBitmap = decodeScaledBitmap(cameraPhotoUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (photoBitmap != null) {
                        // 保存压缩后的图片（存到缓存目录，方便后续上传）
                        File compressedFile = saveBitmapToCache(photoBitmap);
                        if (compressedFile == null) break;
                        String path = compressedFile.getPath();
                        Log.e("TAG", "onActivityResult: "+path);
                        showAvatar(path);
                    }
                }
                break;
            case 2002: //相册
                // The picker may return no Uri; handlePickedImage dereferences it, so both null
                // cases are filtered out here.
                if (data != null && data.getData() != null) {
                    handlePickedImage(data);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_kmuser_info, container, false);
        backButton = rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply pops this fragment; unsaved edits are dropped.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        initOptionLabels();
        initViews(rootView);
        // Starts both requests; the form stays empty until the option and user replies fill it.
        loadOptionsAndUserInfo();

        View touchView = rootView.findViewById(R.id.touch_view);
        // A tap on the background area closes the soft keyboard.
        touchView.setOnClickListener(view -> hideKeyboard());

        return rootView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The explanation popup is closed whatever the answer.
        if (permissionPopup != null) {
            permissionPopup.dismiss();
        }
        // Only the first result is checked, since each request asks for a single permission; a
        // denial with either code shows the same hint to enable it in settings.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1001:
                    openCamera();
                    break;
                case 1002:
                    openGallery();
                    break;
            }
        } else {
            showPermissionDeniedHint(requestCode);
        }
    }

    // 隐藏键盘
    protected void hideKeyboard() {
        // Without a focused view there is no window token to close the keyboard against, so
        // nothing is done; otherwise focus is also cleared so the cursor leaves the field.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));

            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            view.clearFocus();
        }
    }
}
