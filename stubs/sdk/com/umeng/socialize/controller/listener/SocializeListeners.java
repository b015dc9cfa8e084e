/*
 * Umeng's SocializeListeners also holds other listeners, such as UMAuthListener, absent here.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the Umeng social SDK's listener types: only the share callback.
 */
public class SocializeListeners {

    /**
     * Told when a share starts and when it has ended, with the platform and a status code.
     */
    public interface SnsPostListener {

        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }
}
