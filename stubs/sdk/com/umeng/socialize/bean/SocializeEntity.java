// Stand-in for the Umeng social SDK: types only.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
