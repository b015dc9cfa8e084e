/*
 * Builds the full URL of every server call by joining a base address with a controller/action
 * path, so request code takes one of these constants directly. The base is chosen once, when the
 * class loads: the system property fixbox.base_url if it is set, otherwise BASE_URL_ONLINE. All
 * the constants are computed while the class initializes, so changing BASE_URL later has no effect
 * on them.
 */
package com.zenberel.fixboxclient.service;

/**
 * BASE_URL is not a compile-time constant, so none of the endpoint fields are either, and other
 * classes read them at run time instead of copying the strings in when compiled.
 * USER_ADD_FAVORITE_MASTER and ADD_FAVORITE_MASTER resolve to the same URL, and so do the two
 * cancel constants.
 */
public class FixBoxApi {


    public static final String BASE_URL_TEST = "http://api.example/fixbox_app_server/appclient_index.php/";

    public static final String BASE_URL_ONLINE =
            "https://product.api.example/appclient_index.php/";
    /**
     * Static fields and the static block run in the order they are written, so BASE_URL must be
     * assigned above the endpoint constants; with the block moved below them, every URL would
     * begin with the text null. For example, the block sets BASE_URL to the online base, and
     * GET_VERIFY_CODE then becomes that base followed by User/sendVerify.
     */
    public static String BASE_URL = null;

    static {
        // System.getProperty returns its second argument when the property is absent, so without a
        // fixbox.base_url setting the online server is used. A value given there should end with a
        // slash, because the paths are appended without one.
        BASE_URL = System.getProperty("fixbox.base_url", BASE_URL_ONLINE);
    }

    /**
     * 用户发送验证码
     */
    public static final String GET_VERIFY_CODE = BASE_URL + "User/sendVerify";
    /**
     * 登录
     */
    public static final String USER_LOGIN = BASE_URL + "User/loginOrRigester";
    /**
     * 获取我的收藏师傅列表
     */
    public static final String USER_FAVORITE_MASTER = BASE_URL + "Master/getFavoriteList";
    /**
     * 取消收藏 收藏师傅
     */
    public static final String USER_CANCEL_FAVORITE_MASTER =
            BASE_URL + "Master/cancelFavoriteMaster";
    /**
     * 添加收藏 收藏师傅
     */
    public static final String USER_ADD_FAVORITE_MASTER = BASE_URL + "Master/addFavoriteMaster";
    /**
     * 用户获取个人地址列表
     */
    public static final String USER_ADDRESS_LIST = BASE_URL + "AddressCard/getMyAddressList";
    /**
     * 用户添加个人地址
     */
    public static final String USER_ADD_ADDRESS_LIST = BASE_URL + "AddressCard/addMyAddress";
    /**
     * 用户删除地址列表
     */
    public static final String USER_DELETE_ADDRESS_LIST = BASE_URL + "AddressCard/deleteMyAddress";
    /**
     * 用户修改地址列表
     */
    public static final String USER_EDIT_ADDRESS_LIST = BASE_URL + "AddressCard/editMyAddress";
    /**
     * 用户创建订单
     */
    public static final String CREATE_ORDER = BASE_URL + "Order/createOrder";
    /**
     * 获取订单列表
     */
    public static final String USER_ORDER_LIST = BASE_URL + "Order/getMyOrders";
    /**
     * 查询订单详情
     */
    public static final String ORDER_DETAIL = BASE_URL + "Order/getOrderDetail";
    /**
     * 取消订单
     */
    public static final String ORDER_CANCEL = BASE_URL + "Order/cancelOrder";
    /**
     * 搜索师傅列表
     */
    public static final String FIND_MASTER = BASE_URL + "Master/lookForList";
    /**
     * 查看师傅信息
     */
    public static final String FIND_MASTER_DETAIL = BASE_URL + "Master/masterDetail";
    /**
     * 查看师傅评论信息
     */
    public static final String FIND_MASTER_DETAIL_USER_REVIEW =
            BASE_URL + "UserReview/getMasterUserReviews";
    /**
     * 获取技能列表
     */
    public static final String SKILL = BASE_URL + "Skill/updateSkills";
    /**
     * 获取技能输入提示
     */
    public static final String SKILL_INPUT_TIPS = BASE_URL + "Skill/updateSkillInputTips";
    /**
     * 优惠券列表
     */
    public static final String COUPON = BASE_URL + "Coupon/getMyCoupons";
    /**
     * 领取优惠券优惠码
     */
    public static final String COUPON_ADD = BASE_URL + "Coupon/getCouponsByCouponCode";
    /**
     * 注销退出
     */
    public static final String USER_LOGOUT = BASE_URL + "User/logout";
    /**
     * 估算费用
     */
    public static final String ESTIMATE_PRICE = BASE_URL + "CostItem/estimateCostitems";
    /**
     * 用户反馈
     */
    public static final String FEEDBACK = BASE_URL + "Feedback/postUserFeedback";
    /**
     * 上传媒体文件
     */
    public static final String UPLOADMEDIA = BASE_URL + "Media/uploadMedia";
    /**
     * 订单付款
     */
    public static final String OREER_PAY = BASE_URL + "Order/payOrder";
    /**
     * 返回广告
     */
    public static final String ADVERT = BASE_URL + "Advert/getHomePageAdverts";
    /**
     * 添加喜爱师傅
     */
    public static final String ADD_FAVORITE_MASTER = BASE_URL + "Master/addFavoriteMaster";
    /**
     * 取消喜爱师傅
     */
    public static final String CANCEL_FAVORITE_MASTER = BASE_URL + "Master/cancelFavoriteMaster";
    /**
     * 评价师傅
     */
    public static final String ASSESS_MASTER = BASE_URL + "UserReview/postUserReview";

    /**
     * ping支付
     */
    public static final String PING_CHARGE = BASE_URL + "PingppPay/pay";
    /**
     * 获取技能
     */
    public static final String GET_SKILL = BASE_URL + "Skill/getSkills";
    /**
     * 上传Token
     */
    public static final String UPLOAD_CHANNEL_ID = BASE_URL + "User/uploadUserDeviceToken";


    /**
     * 获取用户信息
     */
    public static final String GET_USER_INFO = BASE_URL + "User/getUserInfo";
    /**
     * 获取订单费用表
     */
    public static final String GET_COSTITEM = BASE_URL + "CostItem/costItems";

    /**
     * 二维码付款
     */
    public static final String OREER_PAY_QR = BASE_URL + "PingppPay/qrPay";

    /**
     * 获取我的消息
     */
    public static final String GET_MY_MESSAGE = BASE_URL + "Advert/getMyMsgs";

    /**
     * 通知已阅读
     */
    public static final String READ_MESSAGE = BASE_URL + "Advert/readMsg";

    /**
     * 获取服务支持城市
     */
    public static final String GET_CITYS = BASE_URL + "AddressCard/serviceCities";

}
