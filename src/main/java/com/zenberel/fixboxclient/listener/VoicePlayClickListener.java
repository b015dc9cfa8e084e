/*
 * Toggles playback of one voice clip on each click of its view. onClick either starts playVoice on
 * the path given to setRecordSrc or, while the isPlaying flag is set, calls stopPlayVoice.
 * playVoice hides the views given to setPlayAnimationView and shows the other one. It then plays
 * the clip through a MediaPlayer and switches the ImageView to a frame animation. Stopping, or
 * reaching the end of the clip, releases the player and resets the image, so setRecordSrc and
 * setPlayAnimationView belong before the first click.
 */
package com.zenberel.fixboxclient.listener;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.zenberel.fixboxclient.R;

/**
 * Description : 语音播放点击类
 */
public class VoicePlayClickListener implements View.OnClickListener{

    // 播放动画
    private AnimationDrawable mVoiceAnimation = null;
    // 多媒体播放
    private MediaPlayer mMediaPlayer = null;
    // 播放语音View
    private ImageView mPlayView = null;
    // 根据歌曲状态判断是否播放
    private boolean isPlaying = false;
    // 语音地址
    private String mPath = null;
    // 动画资源ID
    private int mAnimationID = -1;
    // 播放动画
    private View mShowView;
    // 隐藏View
    private View mGoneView[];

    public VoicePlayClickListener(Activity activity, ImageView imageView) {
        this.mPlayView = imageView;
    }

    /**
     * 设置播放源
     */
    public void setRecordSrc(String path) {
        this.mPath = path;
    }

    /**
     * 设置播放动画View
     */
    public void setPlayAnimationView(View showView, int AnimationID, View... goneView) {
        this.mAnimationID = AnimationID;
        this.mShowView = showView;
        this.mGoneView = goneView;
    }

    /**
     * 停止语音播放
     */
    public void stopPlayVoice() {
        stopAnimation();
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPlaying = false;
    }

    /**
     * 语音播放
     */
    public void playVoice(String voiceUrl) {
        if (mGoneView != null) {
            for (View view : mGoneView) {
                view.setVisibility(View.GONE);
            }
        }
        if (mShowView != null)
            mShowView.setVisibility(View.VISIBLE);
        try {
            // A player exists only between a start and its release, so each play after a stop or a
            // completion builds a fresh one and points it at the URL.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(voiceUrl);
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Runs when the clip ends by itself and clears the same state as
                        // stopPlayVoice, so the next click plays again instead of stopping.
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        stopAnimation();
                        isPlaying = false;
                    }
                });
            }
            // The flag is raised before prepare, which blocks until the source is ready; if
            // prepare, start or the animation cast throws, the catch lowers it again.
            isPlaying = true;
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            showAnimation();
        } catch (Exception e) {
            // The player is let go, so the next click starts again with a new one.
            stopPlayVoice();
        }
    }

    /**
     * 停止动画
     */
    private void stopAnimation() {
        if (mVoiceAnimation != null) {
            mVoiceAnimation.stop();
            mPlayView.setImageResource(R.drawable.ic_record_animation_01);
        }
    }

    /**
     * 显示动画
     **/
    private void showAnimation() {
        // -1 means setPlayAnimationView was never called, so the clip plays without animation; any
        // other resource must be an AnimationDrawable, or the cast throws and playback stops.
        if (mAnimationID != -1) {
            mPlayView.setImageResource(mAnimationID);
            mVoiceAnimation = (AnimationDrawable) mPlayView.getDrawable();
            mVoiceAnimation.start();
        }
    }

    /**
     * 点击
     **/
    public void onClick(View view) {
        if (isPlaying) {
            stopPlayVoice();
        } else {
            playVoice(mPath);
        }
    }

    /**
     * 是否正在播放音乐
     **/
    public boolean isPlaying() {
        return isPlaying;
    }
}
