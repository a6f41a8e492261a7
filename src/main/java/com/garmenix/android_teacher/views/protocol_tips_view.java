/*
 * A centred consent popup sets a fixed notice text and turns two character ranges of it into
 * underlined links. Each link reports a KMConstant type through the callback. The agree and
 * disagree buttons report the choice and then dismiss the popup. With a null callback, neither the
 * links nor the buttons do anything.
 */
package com.garmenix.android_teacher.views;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.tools.KMConstant;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.core.CenterPopupView;

public class protocol_tips_view extends CenterPopupView {




    /**
     * onLinkClicked receives KMConstant.PROTOCOL_TYPE or KMConstant.PRIVACYL_TYPE, and onAgreed
     * receives true for agree and false for disagree.
     */
    public interface ProtocolCallback{
        public void onLinkClicked(int type);
        public void onAgreed(boolean agreed);
    }

    private ProtocolCallback callback;
    public protocol_tips_view(Context context,ProtocolCallback cb) {
        super(context);
        callback = cb;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.center_dialog_view;
    }

    @Override
    protected int getMaxWidth() {
        return super.getMaxWidth();
    }

    @Override
    protected int getMaxHeight() {
        return super.getMaxHeight();
    }

    @Override
    protected int getPopupWidth() {
        return 0;
    }

    @Override
    protected int getPopupHeight() {
        return 0;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tipsView = findViewById(R.id.text1);
        SpannableStringBuilder spannableString = new SpannableStringBuilder("示例课重视您的个人信息和隐私保护、为了更好地保障您的个人权益，在您使用示例课的产品和服务前，我们可能会向您申请以下权限：\n" +
                "1. 为实现上传图片、视频到PC接收端，我们需要您授权相机、麦克风、相册及读取、写入外置存储器权限，您可在“设置”中变更管理权限。\n" +
                "2. 本机号码一键登录和认证及第三方登录功能。\n" +
                "请务必审慎阅读用户协议和隐私政策了解全部的条款内容。如同意，请点击“同意”开始接受服务。");

        // The offsets 158 to 162 count UTF-16 characters of the text above, so any edit to that
        // text shifts what the link covers. The parent span first zeroes the background and link
        // colours, and then this override sets the visible colour and the underline.
        spannableString.setSpan(new ColorlessClickableSpan(){
            @Override
            public void onClick(View widget) {
                if(callback!=null){
                    callback.onLinkClicked(KMConstant.PROTOCOL_TYPE);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#00BDC7"));   //设置文字颜色
                ds.setUnderlineText(true);      //设置下划线;
            }
        },158,162, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second link covers 163 to 167 and is separated from the first by a single character.
        spannableString.setSpan(new ColorlessClickableSpan(){
            @Override
            public void onClick(View widget) {
                if(callback!=null){
                    callback.onLinkClicked(KMConstant.PRIVACYL_TYPE);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#00BDC7"));   //设置文字颜色
                ds.setUnderlineText(true);      //设置下划线;
            }
        },163,167, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback the button does nothing, and dismiss() is not called either.
                if(callback!=null){
                    callback.onAgreed(false);
                    protocol_tips_view.this.dismiss();
                }

            }
        });
        // This mirrors the disagree handler with true, including the skipped dismiss when no
        // callback is set.
        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    callback.onAgreed(true);
                    protocol_tips_view.this.dismiss();
                }
            }
        });
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return super.getPopupAnimator();
    }
}
