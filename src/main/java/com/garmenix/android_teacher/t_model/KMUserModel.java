/*
 * Keeps the signed-in user as a process-wide singleton, stored as one JSON string under the KMUser
 * key of the SP_Data_List shared preferences. getInstance loads it on first use through
 * localUserModel, which parses the JSON, marks the user logged in when a token is present and
 * decrypts the saved password. saveUser writes it back with the password encrypted, makes this
 * object the singleton and tells the listener whether a token is set. logout clears the session,
 * saves, drops the ShareSDK third-party logins and returns to the first activity. The same
 * preferences file also serves as a general string store through the static get and set helpers.
 */
package com.garmenix.android_teacher.t_model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sharesdk.dingding.friends.Dingding;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.garmenix.android_teacher.Activity.KMApplication;
import com.garmenix.android_teacher.tools.Business;
import com.garmenix.android_teacher.tools.KMAESUtils;
import com.garmenix.android_teacher.tools.KMActivityManage;

import java.io.Serializable;

public class KMUserModel implements Serializable {
    /**
     * saveUser encrypts and localUserModel decrypts the password with this key, so a stored
     * password only reads back if both use the same value.
     */
    private static String aesKey = "YOUR_AES_KEY";  //密钥
    public String company_name = "";
    public String company_nickname = "";
    /**
     * Called after each saveUser with true when the saved user has a non-empty token, false
     * otherwise.
     */
    public interface LoginStatusChange {
        void loginStatusChange(boolean success);
    }

    /**
     * Copied into the instance on the first getInstance and again at the start of every saveUser.
     */
    public static LoginStatusChange staticLoginStatusChange;
    private LoginStatusChange loginStatusChange;

    /**
     * Current user: null until the first getInstance, and replaced by synchronizedUser.
     */
    private static KMUserModel single = null;

    /**
     * Private, so other classes cannot call new and obtain models through getInstance,
     * localUserModel or JSON parsing instead.
     */
    private KMUserModel() {
    }

    /**
     * Loads the saved user lazily on the first call; later calls return that same object until
     * synchronizedUser replaces it.
     */
    public static KMUserModel getInstance() {
        if (single == null) {
            single = localUserModel();
            single.loginStatusChange = KMUserModel.staticLoginStatusChange;
        }
        return single;
    }

    //从Sharedpreferrence中读取数据
    public static String getSharedPreferences(String key) {
        // A missing key returns the string "0", not null or empty, so callers get "0" for anything
        // never stored.
        SharedPreferences sp = KMApplication.getAppContext().getSharedPreferences("SP_Data_List", Context.MODE_PRIVATE);
        String value = sp.getString(key, "0");
        return value;
    }

    /**
     * An absent KMUser entry reads as an empty string, and whenever parsing yields null a blank
     * model is created instead, so the result is never null. The login flag is set from the token:
     * a stored token "abc" gives true. A non-empty stored password is decrypted, so the returned
     * model holds it in plain form.
     */
    public static KMUserModel localUserModel() {
        SharedPreferences sp = KMApplication.getAppContext().getSharedPreferences("SP_Data_List", Context.MODE_PRIVATE);
        String value = sp.getString("KMUser", "");
        KMUserModel user = JSON.parseObject(value, KMUserModel.class);  //返回User对象
        if (user == null) {
            user = new KMUserModel();
        }
        if (user != null && user.getToken() != null && user.getToken().length() > 0) {
            user.setLogin(true);
        }
        if (user != null && user.getPassString() != null && user.getPassString().length() > 0) {
            user.setPassString(KMAESUtils.decrypt(user.getPassString(), aesKey));
        }
        return user;
    }

    //从Sharedpreferrence中保存数据
    public static void setSharedPreferences(String key, String value) {
        // commit writes synchronously and returns only after the value is stored.
        SharedPreferences.Editor sp = KMApplication.getAppContext().getSharedPreferences("SP_Data_List", Context.MODE_PRIVATE).edit();
        sp.putString(key, value);
        sp.commit();
    }

    /**
     * Replaces the singleton without loading or saving; getInstance then returns this object.
     */
    public static void synchronizedUser(KMUserModel user) {
        single = user;
    }

    public String getAccountString() {
        return AccountString;
    }

    public String getAddress() {
        return address;
    }

    public String getAge() {
        return age;
    }

    public String getAvator() {
        return avator;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCompany() {
        return company;
    }

    public String getCredits() {
        return credits;
    }

    public String getEmail() {
        return email;
    }

    public String getExpires_time() {
        return expires_time;
    }

    public int getGrade() {
        return grade;
    }

    public boolean getIs_EMail() {
        return is_EMail;
    }

    public int getIs_replace() {
        return is_replace;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public int getLevel() {
        return level;
    }

    public String getLogin_city() {
        return login_city;
    }

    public String getLogin_time() {
        return login_time;
    }

    public long getMid() {
        return mid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassString() {
        return PassString;
    }

    public String getPwd_str() {
        return pwd_str;
    }

    public String getRegister_city() {
        return register_city;
    }

    public String getRegister_ip() {
        return register_ip;
    }

    public String getRegister_time() {
        return register_time;
    }

    public String getScore() {
        return score;
    }

    public int getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public int getSubject() {
        return subject;
    }

    public String getToken() {
        // A null token is replaced by an empty string and kept, so callers can test its length
        // without a null check.
        if (token == null) {
            token = "";
        }
        return token;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public String getUid() {
        return uid;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getVip_time() {
        return vip_time;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Order matters. Fields are cleared before saveUser, so the stored copy and the listener both
     * see an empty token, which reports false. The singleton is then set to this object before
     * third-party accounts are removed and the app returns to its first activity. Fields not reset
     * here, such as level, grade, subject, sex, pwd_str and the long timestamps, keep their values
     * in the saved copy.
     */
    public void logout() {
        isLogin = false;
        AccountString = "";
        PassString = "";

        nickname = "";
        uid = "";
        sign = "";
        birthday = "";
        age = "";
        address = "";
        username = "";
        avator = "";
        credits = "";
        is_vip = 0;
        token = "";
        email = "";
        mobile = "";
        score = "";
        status = 0;
        vip_time = "";
        register_time = "";
        register_ip = "";
        register_city = "";
        update_time = "";
        login_time = "";
        login_city = "";
        name = "";
        company = "";
        url = "";
        company_nickname = "";
        company_name = "";
        expires_time = "";
        // Resets Business's last device id to empty along with the account.
        Business.setLastDeviceId("");
        saveUser();
        synchronizedUser(this);
        removeThirdAuth();
        KMActivityManage.getAppManager().toFirstActivity();
    }

    /**
     * QQ and Wechat accounts are removed unconditionally; the Dingding account is removed only
     * while its authorization is still valid.
     */
    public void removeThirdAuth() {
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        Platform plat2 = ShareSDK.getPlatform(Wechat.NAME);
        Platform plat3 = ShareSDK.getPlatform(Dingding.NAME);
        plat.removeAccount(true);
        plat2.removeAccount(true);
        if (plat3.isAuthValid()) {
            plat3.removeAccount(true);

        }
    }

    /**
     * The listener is notified only after commit and synchronizedUser, so a listener that calls
     * getInstance receives this saved object.
     */
    public void saveUser() {
        loginStatusChange = staticLoginStatusChange;
        // the stored copy holds the encrypted password, the instance keeps the plain one
        String plainPass = getPassString();
        // A null password skips encryption, and plainPass restores null, so both the JSON and this
        // object keep null.
        if (getPassString() != null) {
            setPassString(KMAESUtils.encrypt(getPassString(), aesKey));
        }
        //model转换string
        String str = JSON.toJSONString(this);
        setPassString(plainPass);
        SharedPreferences.Editor sp = KMApplication.getAppContext().getSharedPreferences("SP_Data_List", Context.MODE_PRIVATE).edit();
        sp.putString("KMUser", str);
        sp.commit();
        synchronizedUser(this);
        // token is non-null here because the serialization above reads it through getToken, which
        // replaces null with an empty string.
        if (loginStatusChange != null) {
            loginStatusChange.loginStatusChange(this.token.length() > 0);
        }
    }

    public void setAccountString(String accountString) {
        AccountString = accountString;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpires_time(String expires_time) {
        this.expires_time = expires_time;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setIs_EMail(boolean is_EMail) {
        this.is_EMail = is_EMail;
    }

    public void setIs_replace(int is_replace) {
        this.is_replace = is_replace;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * A listener set here lasts only until the next saveUser, which overwrites it with
     * staticLoginStatusChange before notifying.
     */
    public void setLoginStatusChange(LoginStatusChange loginStatusChange) {
        this.loginStatusChange = loginStatusChange;
    }

    public void setLogin_city(String login_city) {
        this.login_city = login_city;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassString(String passString) {
        PassString = passString;

    }

    public void setPwd_str(String pwd_str) {
        this.pwd_str = pwd_str;
    }

    public void setRegister_city(String register_city) {
        this.register_city = register_city;
    }

    public void setRegister_ip(String register_ip) {
        this.register_ip = register_ip;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserInfo(JSON info) {
        saveUser();
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVip_time(String vip_time) {
        this.vip_time = vip_time;
    }

    /**
     * Set to true on load whenever the stored token is non-empty; logout clears it.
     */
    private boolean isLogin;

    private String nickname;  //用户昵称
    private String uid;//系统用户id
    private String sign;//个性签名
    private String birthday;
    private String age;
    private String address;
    private String username;//用户名
    private String avator;//用户头像
    private String credits;//积分
    private int is_vip; //1.是vip 0.非vip,
    private String token;
    private String email;//用户邮箱
    private String mobile;//用户电话
    private String score;
    private int status;
    private String vip_time;//VIP会员到期时间
    private String register_time;//注册时间
    private String register_ip;//注册地址
    private String register_city;//注册城市
    private String update_time;//更新时间
    private String login_time;//login_time
    private String login_city;//login_city
    private int sex;
    private String name;
    private String company;
    private String url;
    private boolean is_EMail;
    private String expires_time;
    private int level;
    private int grade;
    private int subject;
    private String AccountString;
    private String PassString;
    private String pwd_str;
    private int is_replace;


    private long mid;
    private long startTime;
    private long tokenTime;

    /**
     * Copies profile fields from user onto the singleton and saves it. Not copied: token, uid,
     * AccountString, PassString, is_replace, mid, startTime, tokenTime, company_name,
     * company_nickname and the login flag. The singleton therefore keeps its current session and
     * credentials while its profile is refreshed.
     */
    public static void saveUser(KMUserModel user) {
        // If no singleton exists yet, this loads it from preferences, so the fields not copied
        // come from the saved copy.
        KMUserModel s = KMUserModel.getInstance();
        s.setUsername(user.getUsername());
        s.setSex(user.getSex());
        s.setIs_vip(user.getIs_vip());
        s.setAddress(user.getAddress());
        s.setAge(user.getAge());
        s.setAvator(user.getAvator());
        s.setBirthday(user.getBirthday());
        s.setCredits(user.getCredits());
        s.setNickname(user.getNickname());
        s.setSign(user.getSign());
        s.setEmail(user.getEmail());
        s.setMobile(user.getMobile());
        s.setScore(user.getScore());
        s.setStatus(user.getStatus());
        s.setVip_time(user.getVip_time());
        s.setRegister_time(user.getRegister_time());
        s.setRegister_ip(user.getRegister_ip());
        s.setRegister_city(user.getRegister_city());
        s.setUpdate_time(user.getUpdate_time());
        s.setLogin_time(user.getLogin_time());
        s.setLogin_city(user.getLogin_city());
        s.setName(user.getName());
        s.setCompany(user.getCompany());
        s.setUrl(user.getUrl());
        s.setPwd_str(user.getPwd_str());
        s.setIs_EMail(user.getIs_EMail());
        s.setExpires_time(user.getExpires_time());
        s.setLevel(user.getLevel());
        s.setGrade(user.getGrade());
        s.setSubject(user.getSubject());
        // The instance saveUser encrypts the password, persists the model and fires the listener
        // based on the singleton's own token.
        s.saveUser();
    }
}
