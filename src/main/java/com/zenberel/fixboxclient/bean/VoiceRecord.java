/*
 * Holds one voice recording's length together with its local and remote paths. It is Serializable
 * with a fixed serialVersionUID, and both paths start as empty strings rather than null, so
 * callers can test them for emptiness without a null check.
 */
package com.zenberel.fixboxclient.bean;

import java.io.Serializable;

/**
 * Description :语音记录
 */
public class VoiceRecord implements Serializable {

    // 序列化ID
    private static final long serialVersionUID = 1L;
    // 录音长度
    public int VoiceLen = 0;
    // 录音本地地址
    public String VoiceLocalPath = "";
    // 录音远端地址
    public String VoiceRmotePath = "";

    public int getVoiceLen() {
        return VoiceLen;
    }

    public void setVoiceLen(int voiceLen) {
        VoiceLen = voiceLen;
    }

    public String getVoiceLocalPath() {
        return VoiceLocalPath;
    }

    public void setVoiceLocalPath(String voiceLocalPath) {
        VoiceLocalPath = voiceLocalPath;
    }

    public String getVoiceRmotePath() {
        return VoiceRmotePath;
    }

    public void setVoiceRmotePath(String voiceRmotePath) {
        VoiceRmotePath = voiceRmotePath;
    }
}
