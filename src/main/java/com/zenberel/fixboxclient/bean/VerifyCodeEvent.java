/*
 * Carries a verification code as a plain event object between components.
 */
package com.zenberel.fixboxclient.bean;

/**
 * @description：验证码事件
 */
public class VerifyCodeEvent {

    public String code;

}
