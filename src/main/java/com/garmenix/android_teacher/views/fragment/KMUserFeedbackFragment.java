/*
 * Collects feedback text, an optional contact and picked images, and posts them through
 * NetManager.sendFeedback under the current user's nickname. A static helper separately dumps
 * VoteDataManager's log to a file and uploads it. Picking an image goes through a runtime
 * read-media permission check, then the gallery picker with request code 2002, then a copy of the
 * chosen image into the cache directory, whose path is appended to imagePaths. imagePaths is the
 * list ImageAdapter displays, so each change to it is followed by notifyDataSetChanged.
 */
package com.garmenix.android_teacher.views.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.adapters.ImageAdapter;
import com.garmenix.android_teacher.t_model.KMUserModel;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.tools.KMToastUtils;
import com.garmenix.android_teacher.tools.NetManager;
import com.garmenix.android_teacher.tools.VoteDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Feedback page: text, contact and up to six gallery images, sent with NetManager.sendFeedback.
 * sendLogFile shares the link log kept by VoteDataManager.
 */
public class KMUserFeedbackFragment extends Fragment {

    /**
     * Receives the result of sendLogFile: false when the log file cannot be written, otherwise
     * whether the server replied with ret 200.
     */
    public interface ResultCallback {
        void onResult(boolean result);
    }

    private EditText contentInput;
    private EditText contactInput;
    /**
     * The list is final and only changed in place, because ImageAdapter was given this same list
     * object and must see every added or removed path.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    private ImageAdapter imageAdapter;

    public KMUserFeedbackFragment() {
    }

    /** Writes getAllLog to a text file in the cache and sends it; answers whether the server took it. */
    public static void sendLogFile(FragmentActivity activity, final ResultCallback callback) {
        // The file name is fixed and FileWriter truncates, so each call overwrites the previous
        // dump.
        File file = new File(activity.getCacheDir(), "dev_log.txt");
        try (FileWriter writer = new FileWriter(file)) {
            for (KMResponseModel log : VoteDataManager.getInstance().getAllLog()) {
                // Each entry becomes one line of time, ret and data separated by spaces. For
                // example, time "t", ret 200 and data "x" are written as "t 200 x".
                writer.write(log.getTime() + " " + log.getRet() + " " + log.getData() + "\n");
            }
        } catch (Exception e) {
            // A write failure answers false at once and nothing is uploaded.
            callback.onResult(false);
            return;
        }
        NetManager.getInstance().sendDevLog(file.getPath(), Build.MODEL + " Android " + Build.VERSION.RELEASE, new KMResponseCallback() {
            @Override
            public void onResponse(KMResponseModel responseModel, int ret) {
                // Any reply that reaches onResponse is reported, and only ret 200 counts as
                // success.
                callback.onResult(responseModel.getRet() == 200);
            }
        });
    }

    private void openGallery() {
        // onActivityResult checks for request code 2002. ACTION_PICK on the images collection
        // returns the chosen image's content uri in the result data.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2002);
    }

    /** Same permission as the avatar's gallery pick. */
    private void checkGalleryPermission() {
        // On Android 13 (TIRAMISU) and later, READ_MEDIA_IMAGES grants access to images, so the
        // permission requested depends on the SDK level.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else {
            requestPermissions(new String[]{permission}, 1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, because only one permission is requested. An empty result
        // array counts as a denial and shows the settings toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        } else {
            KMToastUtils.showToast(getActivity(), "请到设置-权限管理中开启", Gravity.CENTER);
        }
    }

    /** The picked image is copied into the cache, so any content or file uri gives a file to upload. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 2002 || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The millisecond timestamp gives each copy its own name, so repeated picks do not reuse
        // one file.
        File file = new File(getActivity().getCacheDir(), "FEEDBACK_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // The loop copies in 8 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // On a read or write failure nothing is added to imagePaths, so the grid is unchanged.
            KMToastUtils.showToast(getActivity(), "图片读取失败", Gravity.CENTER);
            return;
        }
        imagePaths.add(file.getPath());
        imageAdapter.notifyDataSetChanged();
    }

    private void submit() {
        // The text is trimmed, so input made only of spaces counts as empty and is refused before
        // any request.
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            KMToastUtils.showToast(getActivity(), "请输入反馈内容", Gravity.CENTER);
            return;
        }
        String contact = contactInput.getText().toString().trim();
        ((KMApplication) getActivity().getApplication()).showProgressDialog("", getActivity(), true);
        // The cancelable loading dialog shown just before this call is closed on every reply,
        // whether it succeeded or not.
        NetManager.getInstance().sendFeedback(imagePaths, content, KMUserModel.getInstance().getNickname(), contact, new KMResponseCallback() {
            @Override
            public void onResponse(KMResponseModel responseModel, int ret) {
                KMApplication.getInstance().cancelProgressDialog();
                // isAdded guards against the page having been left while the request ran, which
                // would leave getActivity null. Other replies only close the dialog and keep the
                // input for another try.
                if (responseModel.getRet() == 200 && isAdded()) {
                    KMToastUtils.showToast(getActivity(), "反馈提交成功", Gravity.CENTER);
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Back pops the host activity's fragment back stack instead of finishing the activity.
        view.findViewById(R.id.title_left_img).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        contentInput = view.findViewById(R.id.feedback_content);
        contactInput = view.findViewById(R.id.feedback_contact);

        RecyclerView images = view.findViewById(R.id.feedback_images);
        // Three images per row.
        images.setLayoutManager(new GridLayoutManager(getContext(), 3));
        imageAdapter = new ImageAdapter(imagePaths);
        // The add slot sits at index imagePaths.size(); an image tap does nothing.
        imageAdapter.setListener(new ImageAdapter.ImageListener() {
            @Override
            public void onImageClick(int index) {
                if (index == imagePaths.size()) {
                    checkGalleryPermission();
                }
            }

            @Override
            public void onDeleteClick(int index) {
                // The index is used directly against imagePaths. Only the path is dropped, and the
                // cached copy stays on disk.
                imagePaths.remove(index);
                imageAdapter.notifyDataSetChanged();
            }
        });
        images.setAdapter(imageAdapter);

        view.findViewById(R.id.feedback_submit).setOnClickListener(v -> submit());
        return view;
    }
}
