/*
 * Shows a bottom share dialog for a book through the Umeng ShareAction, offering the WEIXIN and
 * WEIXIN_CIRCLE platforms. The two shorter overloads fill in a null URL or the sentinel -100 and
 * delegate to the full one. The full method picks an optional header string, builds a target URL
 * from the book id when none is given, and prepares one ShareAction. Two dialog buttons set the
 * platform and share; a cancel button dismisses.
 */
package com.dalsaza.project.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MyApplication;
import com.dalsaza.project.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享工具类
 */

public class ShareUtils {
    /**
     * With -100 for reward and id, the header shows only when logged out with an empty URL, and
     * the given URL is never replaced.
     */
    public static void showShare(Context context, String tushu_title, String imageUrl, String introl, String targetUrl, UMShareListener umShareListener) {
        showShare(context, tushu_title, imageUrl, introl, targetUrl, -100, -100, umShareListener);
    }

    /**
     * Passes a null URL, so the full method builds it from tushu_id.
     */
    public static void showShare(Context context, String tushu_title, String imageUrl, String introl, int shareRewardNum, int tushu_id, UMShareListener umShareListener) {

        showShare(context, tushu_title, imageUrl, introl, null, shareRewardNum, tushu_id, umShareListener);
    }


    public static void showShare(Context context, String tushu_title, String imageUrl, String introl, String targetUrl, int shareRewardNum, int tushu_id, UMShareListener umShareListener) {
        String title = null;
        // First match wins: logged out with no URL shows the login prompt; otherwise a positive
        // reward shows one string and zero another. A negative reward such as -100 leaves title
        // null, which hides the header.
        if (!MyApplication.getLoginState() && TextUtils.isEmpty(targetUrl)) {
            title = context.getResources().getString(R.string.get_jinghuaka_login_str);
        } else if (shareRewardNum > 0) {
            title = context.getResources().getString(R.string.get_jinghuaka_str);
        } else if (shareRewardNum == 0) {
            title = context.getResources().getString(R.string.chongzhi_jinghuaka_str);
        }

        // With the -100 sentinel the URL stays empty.
        if (TextUtils.isEmpty(targetUrl) && tushu_id != -100) {
            targetUrl = "http://m.app.example" + "/h5/kouyu?tushu_id=" + tushu_id;
        }
        final String shareContent = "我在学" + tushu_title + "，每天10分钟，撩到老外so easy！”";

        UMImage image = new UMImage(context, imageUrl);

        // The context is cast to Activity, so callers must pass one. The platform is set only when
        // a button is tapped.
        final ShareAction shareAction = new ShareAction((Activity) context).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .withText(introl)
                .withMedia(image)
                .withTargetUrl(targetUrl)
                .withTitle(shareContent);


        if (umShareListener != null) {
            shareAction.setCallback(umShareListener);
        }


        final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
        final View share_view = LayoutInflater.from(context).inflate(R.layout.ssdk_share_dialog, null);

        LinearLayout linear_share_title = (LinearLayout) share_view.findViewById(R.id.linear_share_title);
        // Each button sets the platform on the shared ShareAction just before share(), so one
        // instance serves both choices.
        share_view.findViewById(R.id.linear_book_one).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                shareAction.share();
                dialog.dismiss();
            }
        });
        share_view.findViewById(R.id.linear_book_two).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                shareAction.share();
                dialog.dismiss();
            }
        });

        View view_share_line = share_view.findViewById(R.id.view_share_line);
        TextView text_share_title = (TextView) share_view.findViewById(R.id.text_share_title);
        Button btnCancel = (Button) share_view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The header and its divider line show or hide together.
        if (TextUtils.isEmpty(title)) {
            linear_share_title.setVisibility(View.GONE);
            view_share_line.setVisibility(View.GONE);
        } else {

            text_share_title.setText(title);
            linear_share_title.setVisibility(View.VISIBLE);
            view_share_line.setVisibility(View.VISIBLE);

        }
        dialog.setContentView(share_view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Applied after show(): the width is the screen width less 80dp, and the dialog sits at
        // the bottom, 15dp up.
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = UIUtils.getScreenWidth(context) - UIUtils.dip2px(80, context);
        wl.gravity = Gravity.BOTTOM;
        wl.y = UIUtils.dip2px(15, context);
        window.setAttributes(wl);

    }


}
