package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's share entity: only the type the share callback names.
 */
public class SocializeEntity {
}
