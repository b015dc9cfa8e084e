/*
 * Each public share method passes its platform to one private share method, which builds an
 * intent, checks it against the installed apps, starts it and reports the outcome.
 * addAllSharePlatform must run before sharing for an intent to be aimed at a particular app.
 * Without it no package is set, and the intent goes to whatever app the system resolves. The
 * listener gets onStart and then onComplete around every call, both on the calling thread.
 */
package com.zenberel.fixboxclient.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.EnumMap;

/**
 * 分享: shares a text through Android intents, aimed at each platform's app, and reports to the
 * Umeng-style SnsPostListener (onStart before, onComplete with 200 or an error code after). The
 * image id is not sent: a text share carries no picture.
 */
public class ShareController {
    private static final int CODE_OK = 200;
    /**
     * No app on the phone takes the share.
     */
    private static final int CODE_NO_APP = 40000;

    private Activity mActivity;
    /**
     * Package of the app each readied platform is shared to (SMS goes to "smsto:").
     */
    private EnumMap<SHARE_MEDIA, String> mPlatforms = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
    private SocializeListeners.SnsPostListener mListener;

    public ShareController(Activity activity) {
        mActivity = activity;
    }

    public void addAllSharePlatform() {
        mPlatforms.put(SHARE_MEDIA.WEIXIN, "com.tencent.mm");
        mPlatforms.put(SHARE_MEDIA.WEIXIN_CIRCLE, "com.tencent.mm");
        mPlatforms.put(SHARE_MEDIA.SINA, "com.sina.weibo");
        mPlatforms.put(SHARE_MEDIA.QQ, "com.tencent.mobileqq");
        mPlatforms.put(SHARE_MEDIA.QZONE, "com.tencent.mobileqq");
    }

    public void setCallbackListener(SocializeListeners.SnsPostListener listener) {
        mListener = listener;
    }

    /**
     * Clears the listener only if it is the one registered, so a caller holding an old listener
     * cannot remove a newer one.
     */
    public void unRegiesteCallbackListener(SocializeListeners.SnsPostListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }

    public void shareWeinXin(String title, String content, String targetUrl, int imageResId) {
        share(SHARE_MEDIA.WEIXIN, title, content, targetUrl);
    }

    public void shareWeiXinCircle(String title, String content, String targetUrl, int imageResId) {
        share(SHARE_MEDIA.WEIXIN_CIRCLE, title, content, targetUrl);
    }

    public void shareSina(String title, String content, String targetUrl, int imageResId) {
        share(SHARE_MEDIA.SINA, title, content, targetUrl);
    }

    public void shareQQ(String title, String content, String targetUrl, int imageResId) {
        share(SHARE_MEDIA.QQ, title, content, targetUrl);
    }

    public void shareQZone(String title, String content, String targetUrl, int imageResId) {
        share(SHARE_MEDIA.QZONE, title, content, targetUrl);
    }

    public void shareSms(String title, String content, String targetUrl, int imageResId) {
        share(SHARE_MEDIA.SMS, title, content, targetUrl);
    }

    /**
     * SMS composes a message with the text; the other platforms get a text/plain ACTION_SEND aimed
     * at their app, or a chooser when that app is not installed. With no app at all the user is
     * told so.
     */
    private void share(SHARE_MEDIA platform, String title, String content, String targetUrl) {
        if (mListener != null) {
            mListener.onStart();
        }
        // Content and link are joined by one space; a null in either becomes the text "null".
        String text = content + " " + targetUrl;
        PackageManager pm = mActivity.getPackageManager();
        Intent intent;
        boolean chooser = false;
        if (platform == SHARE_MEDIA.SMS) {
            // SMS needs no package: an empty smsto: address opens a compose screen with no
            // recipient set.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setPackage(mPlatforms.get(platform));
            // If the target app is not installed, the package is dropped and the send goes through
            // a chooser titled with the share title.
            if (intent.resolveActivity(pm) == null) {
                intent.setPackage(null);
                chooser = true;
            }
        }
        int code = CODE_OK;
        // Resolved a second time because the intent without a package, or the SMS intent, may
        // still find no app.
        if (intent.resolveActivity(pm) != null) {
            mActivity.startActivity(chooser ? Intent.createChooser(intent, title) : intent);
        } else {
            Toast.makeText(mActivity, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
            // The toast tells the user, and the listener gets CODE_NO_APP instead of CODE_OK.
            code = CODE_NO_APP;
        }
        if (mListener != null) {
            // onComplete runs as soon as startActivity returns, so CODE_OK means an app was
            // launched, not that anything was sent.
            mListener.onComplete(platform, code, null);
        }
    }
}
