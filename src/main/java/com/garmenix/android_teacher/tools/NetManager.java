/*
 * Client for the app's server API: each endpoint method fills a JSON parameter object and passes
 * it to request, or builds a file list for uploadFile. Both methods encrypt the parameters into an
 * "encryption" field, add the user's token header and send asynchronously with OkHttp. Replies
 * arrive on an OkHttp thread in handleResponse, which decrypts a quoted body, parses it into
 * KMResponseModel, stores model and callback in the static map under a per-request UUID tag and
 * posts a message code to mHandler. mHandler runs on the main looper, looks up the tag, invokes
 * the callback, shows toasts for failure codes and removes the entry. Upload progress takes the
 * same tag-and-handler path.
 */
package com.garmenix.android_teacher.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.t_model.KMUserModel;
import com.garmenix.android_teacher.t_model.net.AesCrypto;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.t_model.net.ProgressRequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Used as a singleton through getInstance; every endpoint method routes through
 * getInstance().request, so all requests share the one mHandler and the static map.
 */
public class NetManager {

    /**
     * 获取学科年级阶段列表
     */
    private static String getSubjectGradeLevelReferToListUrl = "/teaching/getSubjectGradeLevelReferToList";
    /**
     *获取用户信息
     */
    private static String getUserInfoUrl = "/user_action/getUserInfo2";
    /**
     * 设置用户信息
     */
    private static String setUserInfoUrl = "/user_action/setUserInfo2";
    /**
     * 获取学校课堂
     */
    private static String getRosterListUrl = "/teacher_roster/getRosterList";
    /**
     * 获取最后课堂信息
     * */
    private static String getLastRosterInfoUrl = "/teacher_roster/getLastRosterInfo";
    /**
     * 获取教师学科信息
     */
    private static String getUserSpecialityInfoUrl = "/login/getUserSpecialityInfo";
    /**
     *添加作品
     */
    private static String addUserProjectUrl = "/user_project/addUserProject";
    /**
     * 上传
     */
    private static String uploadZipUrl = "/file_transfer/fileUpload";
    /**
     * 上传校验
     */
    private static String checkZipUrl = "/user_project/checkUserProject";
    /**
     * 项目列表
     */
    private static String getProjectUrl = "/user_project/getUserProjectList";

    /**
     * 作品列表
     */
    private static String getWorksUrl = "/user_works/getUserWorksList";

    /**
     * 单独修改头像
     */
    private static String uploadAvatarUrl = "/user_action/uploadAvatar";
    /**
     *更改用户信息
     */
    private static String editUserInfoUrl = "/user_action/setUserInfo";

    /**
     * 修改密码接口
     */
    private static String editUserPwdUrl = "/user_action/modifyPassword";


    /**
     * 意见反馈接口
     */
    private static String feedbackUrl = "/Message_b/addFeedback2";

    /**
     * 日志上传接口
     */
    private static String logUploadUrl = "/Message_b/addFeedback3";


    /**
     * cdkey激活接口
     */
    private static String bindCDKEYUrl = "/Activation_cdkey/mxjBindCdkey";
    /**
     * 兑换界面数据接口
     */
    private static String getCdkeyGoodsInfo = "/shop_goods/getCdkeyGoodsInfo";

    /**
     * 微信支付接口
     */
    private static String goWechatPay = "/payment/goWechatPay";

    /**
     * 查询交易状态
     */
    private static String checkWechatPay = "/payment/checkWechatPay";

    /**
     * 支付宝支付接口
     */
    private static String goAliPay = "/payment/goAliPay";

    /**
     * 查询支付宝交易状态
     */
    private static String checkAliPay = "/payment/checkAliPay";


    /**
     * 升级服务
     */
    private static String upgradeURL = "/online_upgrade/getAppUpgrade";

    /**
     * 获取学校信息
     */
    private static String companyInfoUrl = "/user_action/getUserSchoolInfo";

    /**
     * 登录
     */
    private static String loginUrl = "/login/login";
    /**
     * 第三方登录
     */
    private static String thirdLoginUrl = "/login/unionidLogin";
    /**
     * Relative path used by checkPhone; like every path here it starts with a slash and is
     * appended to baseUrl.
     */
    private static String isExistUsername = "/login/isExistUsername";
    private static String loginOutUrl = "/login/logout";
    private static String registerUrl = "/login/register";
    /**
     * 是否需要上传大作
     */
    private static String checkVideoUrl = "/user_works/checkUserWorks";
    /**
     * 上传大作
     */
    private static String uploadVideoUrl = "/user_works/uploadUserWorks";
    /**
     * Used by phoneLogin in place of loginUrl.
     */
    private static String NEW_LOGIN_URL = "/login/newLogin2";
    /**
     * 验证手机号，邮箱，微信是否被注册
     */
    private static String CHECK_MOBIL_EMAIL_REGISTER_URL
            = "/login/checkMobileOrEmail";

    /**
     * 验证手机号，邮箱，微信是否被注册
     */
    private static String CHECK_MOBIL_EMAIL_RESET_PWD_URL
            = "/login/isExistMobileOrEmail";

    /**
     * 新注册接口
     */
    private static String NEW_REGISTER_URL = "/login/newRegister2";

    /**
     * 手机验证码
     */
    private static String SEND_MOBIL_CODE_URL = "/send_check_sms/sendMobileCode";
    /**
     * 邮箱验证码
     */
    private static String SEND_EMAIL_CODE_URL = "/send_check_sms/sendEmailCode";
    /**
     * 绑定老账号
     */
    private static String BIND_OLD_ACCOUNT_URL = "/login/userBinding";
    /**
     * 重置密码
     */
    private static String RESET_PWD_URL = "/login/retrievePassword";
    /**
     * 获取教具信息
     */
    private static String getTeachingDeviceInfo = "/teaching/getTeachingDeviceInfo";

    /**
     * Requested with null parameters, so the body carries only the placeholder encryption value.
     */
    private static String getNewAiModelAndDecisionListUrl = "/teaching/getNewAiModelAndDecisionList";

    private static String getAiDecisionUrl = "/teaching/getAiDecision";

    private static String addMagicMobileDeviceInfo = "/teaching/addMagicMobileDeviceInfo";

    private static String QRcodeMagicAuthLogin = "/login/QRcodeMagicAuthLogin";


    private static String aliyunAuthMobile = "/auth_mobile/aliyunAuthMobile";

    private static String aliAuthMobileLogin = "/login/aliAuthMobileLogin";

    /**
     * Media type of the JSON body built in request.
     */
    public static final MediaType createMediaType = MediaType.get("application/json; charset=utf-8");
    private static final MediaType FROM_DATA = MediaType.parse("multipart/form-data");
    /**
     * Every file part in uploadFile is sent with this type, whatever the file's extension.
     */
    private static final MediaType FILETYPE = MediaType.parse("application/octet-stream");

        // the system property "teacher.api.url" (e.g. a local server) overrides the two defaults
        private static String baseUrl = System.getProperty("teacher.api.url", Business.isApkInDebug(KMApplication.getAppContext())?
                "http://testapi.teacher.example/api": "https://api.teacher.example/api");

    /**
     * The instance is created when SingletonHolder is first loaded, which the JVM does once, so
     * every caller gets the same object.
     */
    public static NetManager getInstance() {
        return NetManager.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final NetManager instance = new NetManager();
    }

    /**
     * Private so that no second instance exists; this keeps mHandler, an instance field, unique.
     */
    private NetManager() {

    }

    /**
     * 发送手机验证码
     * <p>
     * #type ,发送验证码用途，1：注册，2：重置密码
     * #inter_code ,手机所在国家的编码
     */
    public void sendMobileCode(String mobile, String inter_code, String type, KMResponseCallback callback) {
        // The three strings are sent exactly as given; none is validated or hashed here.
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("inter_code", inter_code);
        params.put("type", type);
        // getInstance() returns this same object, so this is equivalent to calling request
        // directly.
        NetManager.getInstance().request(SEND_MOBIL_CODE_URL, params, callback);
    }

    /**
     * 手机号是否已被注册
     * <p>
     * # $username 手机号或者邮箱
     */
    public void checkPhone(String username, final KMResponseCallback callback) {
        // The username, a phone number or email, is posted unchanged to isExistUsername.
        JSONObject params = new JSONObject();
        params.put("username", username);
        NetManager.getInstance().request(isExistUsername, params, callback);
    }

    /**
     * 第三方登录
     * <p>
     * # $unionid 微信用户标志唯一ID
     * # $third_type 1:QQ,2:微信,3:新浪微博
     */
    public void thirdLogin(String unionid, String third_type, final KMResponseCallback callback) {
        // login_type is hard-coded to "11", so callers cannot pick another client type; this
        // overload sends no password or register flag.
        JSONObject params = new JSONObject();
        params.put("unionid", unionid);
        params.put("third_type", third_type);
        params.put("login_type", "11");
        NetManager.getInstance().request(thirdLoginUrl, params, callback);
    }

    /**
     * 微信登录
     * <p>
     * # $mobile 手机号
     * # $password 密码md5加密
     * # $sms_code int 短信验证码
     * # $unionid 微信用户标志唯一ID
     * # $third_type 1:QQ,2:微信,3:新浪微博
     * # $login_type 登录类型，11:教师 pad app
     * # is_register 1:注册,2:绑定
     * # role 1：老师，2：学生
     */
    public void thirdLogin(String mobile, String password, String sms_code, String unionid, String third_type, final KMResponseCallback callback) {
        // Binding variant: the password goes through md5 with its fixed wrapping before sending,
        // is_register is "2" and role "1"; the overloads share thirdLoginUrl and differ only in
        // the fields present.
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("password", md5(password));
        params.put("sms_code", sms_code);
        params.put("unionid", unionid);
        params.put("third_type", third_type);
        params.put("login_type", "11");
        params.put("is_register", "2");
        params.put("role", "1");
        NetManager.getInstance().request(thirdLoginUrl, params, callback);
    }

    /**
     * 微信登录
     * <p>
     * # $username 用户名：手机号/邮箱/三方登录返回用户名
     * # $password 密码md5加密
     * # $unionid 微信用户标志唯一ID
     * # $third_type 1:QQ,2:微信,3:新浪微博
     * # $login_type 登录类型，11:教师 pad app
     * # is_register 1:注册,2:绑定
     */
    public void thirdLogin(String username, String password, String unionid, String third_type, final KMResponseCallback callback) {
        // Registration variant keyed by username instead of mobile and SMS code; is_register is
        // "1" and no role is sent.
        JSONObject params = new JSONObject();
        params.put("username", username);
        params.put("password", md5(password));
        params.put("unionid", unionid);
        params.put("third_type", third_type);
        params.put("login_type", "11");
        params.put("is_register", "1");
        NetManager.getInstance().request(thirdLoginUrl, params, callback);
    }

    /**
     * 发送邮箱验证码
     * <p>
     * # $email 邮箱
     */
    public void sendEmailCode(String email, String type, final KMResponseCallback callback) {
        // type is forwarded as given and has the same meaning as in sendMobileCode.
        JSONObject params = new JSONObject();
        params.put("email", email);
        params.put("type", type);
        NetManager.getInstance().request(SEND_EMAIL_CODE_URL, params, callback);
    }

    /**
     * 手机号注册
     * <p>
     * # $mobile 手机号 # $password 密码 # $sms_code 短信验证码 # $login_type 登录类型，11:教师
     * pad app
     */
    public void newRegister(String mobile, String password, String sms_code, KMResponseCallback callback) {
        // Only the md5 form of the password leaves the device; role "1" and login_type "11" are
        // fixed.
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("password", md5(password));
        params.put("sms_code", sms_code);
        params.put("login_type", "11");
        params.put("role", "1");
        NetManager.getInstance().request(NEW_REGISTER_URL, params, callback);
    }

    /**
     * 登录
     * <p>
     * $username 用户名：手机号/邮箱/三方登录返回用户名 $password 密码 $login_type 登录类型，11:教师
     * pad app
     */
    public void phoneLogin(String username, String password, KMResponseCallback callback) {
        // The raw password is never sent; md5 hashes it together with fixed surrounding text
        // first.
        JSONObject params = new JSONObject();
        params.put("username", username);
        params.put("password", md5(password));
        params.put("login_type", "11");
        NetManager.getInstance().request(NEW_LOGIN_URL, params, callback);
    }

    /**
     * 重置密码
     * <p>
     * #$mobile 手机号 #$sms_code 验证码
     */
    public void retrievePassword(String mobile, String sms_code, KMResponseCallback callback) {
        // First step of a reset: sends the code only; the second overload then sends the token
        // returned here with the new password to the same path.
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("sms_code", sms_code);
        NetManager.getInstance().request(RESET_PWD_URL, params, callback);
    }

    /**
     * 重置密码
     * <p>
     * #$mobile 手机号 #$expires_time 重置令牌 #$password 重置密码
     */
    public void retrievePassword(String mobile, String expires_time, String password, KMResponseCallback callback) {
        // Second step: expires_time is the token from the first call and the password is hashed
        // with md5 before sending.
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("expires_time", expires_time);
        params.put("password", md5(password));
        NetManager.getInstance().request(RESET_PWD_URL, params, callback);
    }


    /**
     * 重置邮箱
     * <p>
     * #$email 邮箱 #$sms_code 验证码
     */
    public void retrievePasswordByEmail(String email, String sms_code, KMResponseCallback callback) {
        // Email counterpart of the first reset step; the field "email" replaces "mobile" on the
        // same reset path.
        JSONObject params = new JSONObject();
        params.put("email", email);
        params.put("sms_code", sms_code);
        NetManager.getInstance().request(RESET_PWD_URL, params, callback);
    }

    /**
     * 重置密码
     */
    public void retrievePasswordByEmail(String email, String expires_time, String password, KMResponseCallback callback) {
        // Email counterpart of the second reset step, hashing the new password the same way.
        JSONObject params = new JSONObject();
        params.put("email", email);
        params.put("expires_time", expires_time);
        params.put("password", md5(password));
        NetManager.getInstance().request(RESET_PWD_URL, params, callback);
    }


    /**
     * ids is forwarded as one string under "device_ids"; any list formatting is up to the caller.
     */
    public void getTeachingDeviceInfo(String ids, final KMResponseCallback callback) {
        JSONObject params = new JSONObject();
        params.put("device_ids", ids);
        NetManager.getInstance().request(getTeachingDeviceInfo, params, callback);
    }


    public void getNewAiModelAndDecisionList(final KMResponseCallback callback) {
        NetManager.getInstance().request(getNewAiModelAndDecisionListUrl, null, callback);
    }

    /**
     * data is wrapped under the single key "data" and then encrypted with the rest of the body.
     */
    public void getAiDecision(String data, KMResponseCallback callback) {
        JSONObject params = new JSONObject();
        params.put("data", data);
        NetManager.getInstance().request(getAiDecisionUrl, params, callback);
    }

    /**
     * The caller's object is encrypted and sent as-is; no fields are added.
     */
    public void setMagicMobileDeviceInfo(JSONObject params, KMResponseCallback callback) {

        NetManager.getInstance().request(addMagicMobileDeviceInfo, params, callback);
    }

    /**
     * Both values are sent unchanged; unlike the other login methods, login_type here comes from
     * the caller.
     */
    public void QRcodeMagicAuthLogin(String majixing_code, String login_type, KMResponseCallback callback) {
        JSONObject params = new JSONObject();
        params.put("majixing_code", majixing_code);
        params.put("login_type", login_type);
        NetManager.getInstance().request(QRcodeMagicAuthLogin, params, callback);
    }

    public void aliyunAuthMobile(String access_token, KMResponseCallback callback) {
        Log.e("TAG", "aliyunAuthMobile");
        JSONObject params = new JSONObject();
        params.put("access_token", access_token);
        NetManager.getInstance().request(aliyunAuthMobile, params, callback);
    }

    /**
     * Sends mobile and code with the fixed login_type "11".
     */
    public void aliAuthMobileLogin(String mobile, String sms_code, KMResponseCallback callback) {
        Log.e("TAG", "aliAuthMobileLogin: "+mobile );
        JSONObject params = new JSONObject();
        params.put("mobile", mobile);
        params.put("sms_code", sms_code);
        params.put("login_type",  "11");
        NetManager.getInstance().request(aliAuthMobileLogin, params, callback);
    }

    /**
     * 退出
     *
     * @param callback
     */
    public void logout(KMResponseCallback callback) {
        // Only tells the server; local user state is cleared elsewhere, in handleResponse when a
        // reply carries ret 401.
        JSONObject params = new JSONObject();
        params.put("login_type", "11");
        NetManager.getInstance().request(loginOutUrl, params, callback);
    }

    /**
     * Shared between OkHttp threads, which put entries, and the main thread, which reads and
     * removes them; the synchronized wrapper serialises single calls. Keys are per-request UUID
     * tags; values are JSONObjects holding "callback" and, once a reply arrives, "responseModel".
     */
    private static Map map = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Bound to the main looper, so every callback, toast and dialog change below runs on the UI
     * thread even though the messages come from network threads.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 300 reply delivered, 301 reply with another ret, 401 expired login found in
            // the fallback parse, 302 upload progress, 303 network failure, 304 unparseable reply;
            // any other code, including the 320 that request posts, falls to default and does
            // nothing.
            switch (msg.what) {
                case 300:
                case 401: {

                    // The tag links this message to the map entry stored by handleResponse; the
                    // message carries only the tag, not the model.
                    String tag = msg.getData().getString("tag");
                    JSONObject object = (JSONObject) map.get(tag);
                    if (object != null) {
                        KMResponseCallback callback = (KMResponseCallback) object.get("callback");
                        KMResponseModel responseModel = (KMResponseModel) object.get("responseModel");
                        if (callback != null) {
                            // The second argument is always 0 from this class.
                            callback.onResponse(responseModel,0);
                        }
                        // Shared case: 300 delivers silently, while 401 also shows the server's
                        // msg as a toast.
                        if (msg.what == 401) {
                            KMToastUtils.showToast(KMApplication.getAppContext(), responseModel.getMsg(),
                                    Gravity.CENTER);
                        }
                    }

                    // Removed even when no entry was found, so each tag is handled at most once.
                    map.remove(tag);

                    break;
                }
                case 301: {

                    // Entry for ret codes outside the accepted list; the callback still gets the
                    // model.
                    String tag = msg.getData().getString("tag");
                    JSONObject object = (JSONObject) map.get(tag);
                    if (object != null) {
                        KMResponseModel responseModel = (KMResponseModel) object.get("responseModel");
                        KMResponseCallback callback = (KMResponseCallback) object.get("callback");
                        if (callback != null) {
                            callback.onResponse(responseModel,0);
                        }
                        // Unlike 300, the server's message is always toasted here.
                        KMToastUtils.showToast(KMApplication.getAppContext(), responseModel.getMsg(),
                                Gravity.CENTER);
                    }
                    map.remove(tag);
                    break;
                }
                case 302: {
                    // Progress entries are not removed here; the final reply replaces the entry
                    // under the same tag and 300/301 removes it.
                    String tag = msg.getData().getString("tag");
                    JSONObject object = (JSONObject) map.get(tag);
                    if (object != null) {
                        KMResponseCallback callback = (KMResponseCallback) object.get("callback");
                        if (callback != null) {
                            // progress is a fraction from 0 to 1 and fileTotal the body size in
                            // bytes, both computed in uploadFile's listener.
                            callback.inProgress(msg.getData().getFloat("progress"), msg.getData().getLong("fileTotal"),0);
                        }
                    }
                    break;
                }
                case 303: {
                    // Network failure: no callback is invoked, so the caller sees only the
                    // dismissed dialog and the toast.
                    KMApplication.getInstance().cancelProgressDialog();
                    KMToastUtils.showToast(KMApplication.getAppContext(), "系统繁忙，稍后重试",
                            Gravity.CENTER);
                    break;
                }
                // Parse failure: as with 303, the callback is not invoked.
                case 304: {
                    KMToastUtils.showToast(KMApplication.getAppContext(), "系统繁忙，稍后重试",
                            Gravity.CENTER);
                    KMApplication.getInstance().cancelProgressDialog();
                    break;
                }
                default:
                    break;
            }

        }
    };

    private void cancelProgressDialog() {
        KMApplication.getInstance().cancelProgressDialog();
    }

    /**
     * The three keys are read back in uploadFile: "params" becomes the form field name, "name" the
     * file name sent and "path" the file that is read.
     */
    private JSONObject createFileObject(String key, String name, String filePath) {
        JSONObject mObject = new JSONObject();
        mObject.put("params", key);
        mObject.put("name", name);
        mObject.put("path", filePath);
        return mObject;
    }

    /**
     * 最获课堂信息
     * */

    public void getLastRosterInfo(final KMResponseCallback callback) {
        // Sends no parameters; the token header alone tells the server which user is asking.
        NetManager.getInstance().request(getLastRosterInfoUrl, null, callback);
    }

    /**
     * 获取学科年级阶段全部相关信息
     * */
    public void getSubjectGradeLevelReferToList(final KMResponseCallback callback) {
        NetManager.getInstance().request(getSubjectGradeLevelReferToListUrl, null, callback);
    }

   /** 获取用户信息
     * */
    public void getUserInfo(final KMResponseCallback callback) {
        NetManager.getInstance().request(getUserInfoUrl, null, callback);
    }

    /**
     * 设置用户信息
     * */
    public void setUserInfo(JSONObject params, final KMResponseCallback callback) {
        // The caller's object is encrypted and posted unchanged.
        NetManager.getInstance().request(setUserInfoUrl, params, callback);
    }

    /** 获取课堂列表
     * */
    public void getRosterList(final KMResponseCallback callback) {
        NetManager.getInstance().request(getRosterListUrl, null, callback);
    }
    /** 获取教学学科
     * */
    public void getUserSpecialityInfo(final KMResponseCallback callback) {
        NetManager.getInstance().request(getUserSpecialityInfoUrl, null, callback);
    }

    /**
     * 修改图标
     */
    public void uploadAvatar(String path, final KMResponseCallback responseCallback) {
        // A missing file returns at once without calling responseCallback, so the caller gets no
        // reply at all.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        ArrayList<JSONObject> list = new ArrayList<>();
        // Sent in the form field "image" with a timestamp-based .jpg name, whatever the real file
        // type.
        JSONObject object = createFileObject("image", System.currentTimeMillis() + ".jpg", path);
        list.add(object);
        uploadFile(uploadAvatarUrl, null, list, responseCallback);
    }

    /**
     * 意见反馈
     *
     * @param mPath 图片路径
     * @param text  内容
     */
    public void sendFeedback(ArrayList<String> mPath, String text, String contact_person, String phone, final KMResponseCallback callback) {
        // The phone argument is stored under the key "email" and repeat_time is always empty.
        JSONObject params = new JSONObject();
        params.put("content", text);
        params.put("repeat_time", "");
        params.put("name", contact_person);
        params.put("email", phone);

        ArrayList<JSONObject> list = new ArrayList<>();
        // i advances only for files that exist, so indices stay contiguous: with paths [missing,
        // b, c], b is sent as image[0] and c as image[1].
        int i = 0;
        for (String path : mPath) {
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            // Names come from currentTimeMillis, so files added in the same millisecond share a
            // name; the indexed field names still differ.
            JSONObject object = createFileObject(String.format("image[%d]", i), System.currentTimeMillis() + ".jpg", path);
            list.add(object);
            i++;
        }
        Log.e("TAG", "sendFeedback: " + baseUrl);

        uploadFile(feedbackUrl, params, list, callback);
    }

    /**
     * Sends a single file as image[0] with a .txt name; the file is not checked here, but
     * uploadFile skips it if missing.
     */
    public void sendDevLog(String path, String text, final KMResponseCallback callback) {
        JSONObject params = new JSONObject();
        params.put("content", text);
        ArrayList<JSONObject> list = new ArrayList<>();
        int i = 0;
        JSONObject object = createFileObject(String.format("image[%d]", i), System.currentTimeMillis() + ".txt", path);
        list.add(object);

        uploadFile(logUploadUrl, params, list, callback);
    }

    /**
     * Builds one multipart form from the files in list plus an "encryption" field, posts it with
     * progress reporting and hands the reply to handleResponse.
     */
    public void uploadFile(String url, JSONObject params, final ArrayList<JSONObject> list, final KMResponseCallback callback) {
        //每个请求一个唯一标记
        final String tag = UUID.randomUUID().toString();

        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);


        Iterator<JSONObject> iterator = list.iterator();

        while (iterator.hasNext()) {
            JSONObject mObject = iterator.next();
            String path = mObject.getString("path");
            File file = new File(path);
            // Missing files are skipped silently; the request is still sent with whatever parts
            // remain.
            if (!file.exists()) {
                continue;
            }
            RequestBody fileBody = RequestBody.create(file, FILETYPE);
            requestBodyBuilder.addFormDataPart(mObject.getString("params"), mObject.getString("name"), fileBody);
        }

        // For null params the field holds the two-character text of a quoted empty string,
        // matching what request sends.
        requestBodyBuilder.addFormDataPart("encryption", params != null ? NetManager.paramsEncode(params) : "\"\"");

        // Read once when the call is built, so a token that changes later does not affect this
        // upload.
        final String token = KMUserModel.getInstance().getToken();

        final MultipartBody requestBody = requestBodyBuilder.build();

        // The wrapper reports bytes written as OkHttp streams the body; the listener runs on the
        // upload thread.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(long total, long written) {

                Log.i("TAG", "onProgress: " + total + ":" + written);
                // Each progress call replaces the map entry for this tag with one holding only the
                // callback.
                JSONObject object = new JSONObject();
                object.put("callback", callback);
                NetManager.map.put(tag, object);
                Message msg = Message.obtain();
                msg.what = 302;
                Bundle bundle = new Bundle();
                bundle.putString("tag", tag);
                // Fraction written: 512 of 2048 bytes gives 0.25; a total of 0 gives NaN (0.0/0).
                bundle.putFloat("progress", (float) (written * 1.0 / total));
                bundle.putLong("fileTotal", total);

                msg.setData(bundle);
                mHandler.sendMessage(msg);

            }
        });


        // A new client per upload: connecting and each read wait at most 30 seconds, while writes
        // and the whole call may take up to 10000 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10000L, TimeUnit.SECONDS)
                .callTimeout(10000L, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        Request.Builder mBuilder = new Request.Builder();
        // baseUrl has no trailing slash and each path starts with one, giving a single slash.
        mBuilder = mBuilder.url(baseUrl + url);
        mBuilder.post(progressRequestBody);
        mBuilder.addHeader("token", token);
        mBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");

        Request request = mBuilder.build();


        // enqueue returns at once; both callbacks below run on an OkHttp worker thread, not the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("onFailure", "onFailure: ");
                // Failure posts 303 only; the callback stored for this tag is not called.
                mHandler.sendEmptyMessage(303);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleResponse(call, response, callback, tag);
            }
        });
    }

    public void break_uploadFile(String url, JSONObject params, final ArrayList<JSONObject> list, final KMResponseCallback callback) {
    }

    /**
     * Reads the whole body as text, decrypts it if needed, maps the ret code to a handler message
     * and parks model and callback in the map under tag for the main thread.
     */
    private void handleResponse(Call call, Response response, final KMResponseCallback callback, String tag) throws IOException {
        String responseDataOri = response.body().string();

        // 带引号的响应是加密数据，需先去掉引号和转义再解密
        if (responseDataOri.startsWith("\"") && responseDataOri.endsWith("\"")) {
            String jsonSubstring = responseDataOri.substring(1, responseDataOri.length() - 1);
            // Strips every backslash from the escaped string: the body text "ab\/cd" becomes ab/cd
            // before decryption.
            responseDataOri = jsonSubstring.replace("\\", "");
            responseDataOri = AesCrypto.decrypt(responseDataOri);
        }

        Log.e("TAG", "handleResponse: " + responseDataOri);
        try {
            KMResponseModel responseModel = JSON.parseObject(responseDataOri, KMResponseModel.class);
            int ret = responseModel.getRet();

            // These seven codes count as delivered and go to 300 with no toast; callers must check
            // getRet themselves to tell success from the 4xx values.
            if (ret == 200
                    || ret == 400
                    || ret == 403
                    || ret == 422
                    || ret == 412
                    || ret == 201
                    || ret == 410) {
                // The reply's data is logged under code "91" before dispatch.
                VoteDataManager.getInstance().addLog("91", responseModel.getData());
                JSONObject object = new JSONObject();
                object.put("responseModel", responseModel);
                object.put("callback", callback);
                map.put(tag, object);
                Message msg = Message.obtain();
                msg.what = 300;
                Bundle bundle = new Bundle();
                bundle.putString("tag", tag);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } else {
                // The local session is cleared before the message is posted, so the callback
                // already sees the user logged out.
                if (ret == 401) {
                    KMUserModel.getInstance().logout();
                }

                // Only a non-empty message is logged; the toast in 301 is shown either way.
                if (responseModel.getMsg() != null && responseModel.getMsg().length() > 0) {
                    VoteDataManager.getInstance().addLog("92", "请求失败:" + responseModel.getMsg());
                }
                JSONObject object = new JSONObject();
                object.put("responseModel", responseModel);
                object.put("callback", callback);
                map.put(tag, object);
                Message msg = Message.obtain();
                msg.what = 301;
                Bundle bundle = new Bundle();
                bundle.putString("tag", tag);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

        } catch (Exception e) {
            try {
                JSONObject object = JSON.parseObject(responseDataOri, JSONObject.class);
                // A missing ret reads as 0, which falls to the else branch and becomes 304.
                int ret = object.getIntValue("ret");
                if (ret == 401) {
                    KMUserModel.getInstance().logout();
                    // Builds a model holding only ret and msg, so the callback gets no data for an
                    // expired login.
                    KMResponseModel responseModel = new KMResponseModel();
                    responseModel.setRet(ret);
                    responseModel.setMsg(object.getString("msg"));
                    JSONObject mobject = new JSONObject();
                    mobject.put("responseModel", responseModel);
                    mobject.put("callback", callback);
                    map.put(tag, mobject);
                    Message msg = Message.obtain();
                    msg.what = 401;
                    Bundle bundle = new Bundle();
                    bundle.putString("tag", tag);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                } else {
                    // Still parseable but not a 401: logged as a parse error and reported by toast
                    // only.
                    VoteDataManager.getInstance().addLog("92", "请求失败:数据解析错误");
                    mHandler.sendEmptyMessage(304);
                }
            } catch (Exception e2) {
                // Body is not JSON at all: same outcome as the branch above.
                VoteDataManager.getInstance().addLog("92", "请求失败:数据解析错误");
                mHandler.sendEmptyMessage(304);
            }
        }
    }

    /**
     * Fetches an absolute URL, not one under baseUrl, with no token header, and saves it only if
     * it decodes as an image; the caller is never notified of the outcome.
     */
    public void downImg(String filePath, final String saveFileStr) {
        Request.Builder builder = new Request.Builder();
        builder.get();
        Request request = builder
                .url(filePath)
                .build();
        OkHttpClient.Builder builder2 = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(10000L, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .callTimeout(10000L, TimeUnit.SECONDS);
        OkHttpClient client = builder2.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream inputStream = response.body().byteStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // The stream is fully consumed by the decode, so the response can be closed before
                // the file is written.
                response.close();
                // A body that is not a decodable image leaves nothing written.
                if (bitmap == null) {
                    return;
                }

                File file = new File(saveFileStr);
                // createNewFile does nothing if the file exists; the output stream then truncates
                // it.
                file.createNewFile();

                FileOutputStream out = new FileOutputStream(file);
                // Every download is re-encoded as JPEG at quality 60, whatever its original
                // format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                out.flush();
                out.close();
            }
        });

    }

    /**
     * 获取学校信息
     */
    public void companyInfo(KMResponseCallback callback) {

        // Sends no parameters; the server resolves the school from the token header.
        NetManager.getInstance().request(companyInfoUrl, null, callback);
    }

    /**
     * Returns 32 lowercase hex characters of the MD5 of the input wrapped in fixed text, so the
     * result differs from a plain MD5 of the same string.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            // getBytes uses the platform default charset, so the same password must encode
            // identically on each device for the hash to match.
            hash = MessageDigest.getInstance("MD5").digest(("<SALT_PREFIX>" + string + "<SALT_SUFFIX>").getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string is returned if MD5 is unavailable, and the caller would then send it
            // as the password.
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte aHash : hash) {
            // Masking with 0xFF turns the signed byte into 0 to 255: byte -1 gives "ff"; byte 10
            // gives "a", padded below to "0a".
            String h = Integer.toHexString(0xFF & aHash);
            if (h.length() == 1) {
                hex.append("0");
            }
            hex.append(h);
        }
        return hex.toString();
    }

    /**
     * 参数和返回数据加密
     *
     * @return
     */
    public static String paramsEncode(JSONObject object) {
        // A null object yields an empty string, while uploadFile and request pass their own quoted
        // placeholder instead of calling this with null.
        String encryption = "";
        if (object != null) {
            encryption = JSON.toJSONString(object);
        } else {
            return encryption;
        }
        return AesCrypto.encrypt(encryption);

    }

    /**
     * Streams the file through MD5 and returns 32 hex characters, or null for a non-file or any
     * read error.
     */
    public static String fileMD5(File file) {
        // 判断其是否是文件
        if (!file.isFile()) {
            return null;
        }
        try {
            MessageDigest digest;
            FileInputStream in;
            byte buffer[] = new byte[1024];//缓冲区的字节数组
            int length;
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads 1024 bytes at a time, so large files are never held in memory whole.
            while ((length = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, length);
            }
            in.close();
            // Signum 1 keeps the digest positive; %032x pads leading zeros so a digest beginning
            // 0x0a still gives 32 characters.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return String.format("%032x", bigInt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 请求(异步)
     * <p>
     * $url 访问目标方法 $param 参数(需要把参数转成JSON) $callback 请求结束后返回回来的数据
     */
    public void request(String url, JSONObject param, final KMResponseCallback callback) {

        Message msg = Message.obtain();
        // Code 320 matches no case in mHandler, so this message has no effect.
        msg.what = 320;
        mHandler.sendMessage(msg);
        //每个请求一个唯一标记
        final String tag = UUID.randomUUID().toString();

        // With null param the field holds a quoted empty string, so the body becomes
        // {"encryption":"\"\""}.
        String encryption = "\"\"";
        if (param != null) {
            encryption = JSON.toJSONString(param);
            encryption = AesCrypto.encrypt(encryption);//加密
        }
        JSONObject object = new JSONObject();
        object.put("encryption", encryption);// 数据加密
        // Only the wrapper object is plain JSON; the parameters inside are the output of
        // AesCrypto.encrypt.
        String json = JSON.toJSONString(object);


        // Read when the call is built, so a later login or logout does not change this request.
        final String token = KMUserModel.getInstance().getToken();


        // Each request start is logged under code "93" with its relative path.
        VoteDataManager.getInstance().addLog("93", "请求开始:" + url);

        // A fresh client per request; only the connect timeout is set here, the rest keep OkHttp's
        // defaults.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();
        Request.Builder mBuilder = new Request.Builder();
        mBuilder = mBuilder.url(baseUrl + url);

        // The body is typed JSON through createMediaType.
        mBuilder.post(RequestBody.create(json, createMediaType));
        mBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        mBuilder.addHeader("token", token);

        Request request = mBuilder.build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the dialog is dismissed, a "92" log is written and 303
                // shows a toast; the callback is not called.
                cancelProgressDialog();
                VoteDataManager.getInstance().addLog("92", "请求失败:和服务交互错误");
                mHandler.sendEmptyMessage(303);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // handleResponse only queues a handler message, so the callback runs later on the
                // main thread, after the dialog has been cancelled here.
                handleResponse(call, response, callback, tag);
                cancelProgressDialog();
            }
        });
    }
}
