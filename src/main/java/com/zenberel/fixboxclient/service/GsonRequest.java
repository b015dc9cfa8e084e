/*
 * Volley request that POSTs form parameters to an endpoint and turns the JSON reply into an object
 * of the given class with Gson. While sending, Volley calls getHeaders and getParams; it then
 * calls parseNetworkResponse on a worker thread to decode the body and passes the parsed object to
 * deliverResponse. deliverResponse dispatches on the BaseInfo success code, so only code 1 reaches
 * the caller's listener. Transport and parse failures go to the shared static errorListener, which
 * only logs and shows a toast; the headers and the retry settings are shared by every request too.
 */
package com.zenberel.fixboxclient.service;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenberel.fixboxclient.AppData;
import com.zenberel.fixboxclient.bean.BaseInfo;
import com.zenberel.fixboxclient.ui.LoginActivity;
import com.zenberel.fixboxclient.utils.PrefUtils;
import com.zenberel.fixboxlib.utils.LogUtils;
import com.zenberel.fixboxlib.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Description : 访问网络
 */
public class GsonRequest<T> extends Request<T> {

    public static String TAG = GsonRequest.class.getSimpleName();

    /**
     * 访问错误监听器
     */
    public static Response.ErrorListener errorListener;
    /**
     * 默认重试次数
     */
    public static final int DEFAULT_MAX_RETRIES = 0;
    /**
     * 默认超时时间，单位：毫秒
     */
    public static final int DEFAULT_TIMEOUT_MS = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
    /**
     * 默认变化倍数
     */
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    /**
     * 访问头
     */
    private static Map<String, String> headers = new HashMap<String, String>();
    /**
     * 参数
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Gson实例
     */
    private final Gson gson = new Gson();
    /**
     * Gson Class
     */
    private final Class<T> clazz;
    /**
     * 请求监听器
     */
    private final Response.Listener<T> listener;
    /**
     * 访问成功
     */
    public static final int SUCCESS = 1;
    /**
     * 访问Token超时
     */
    public static final int ACCESS_TOKEN_TIME_OUT = -1000;
    /**
     * 访问TOKEN为空
     */
    public static final int ACCESS_TOKEN_NULL = -1001;
    /**
     * Description ：初始化访问头
     */

    static {
        // The header values are read once, at class load, from AppData.getContext() and the
        // device, and the same map goes out with every request, so a change such as a new app
        // version shows only after a restart.
        String umengChannel = StringUtils.getMetaData(AppData.getContext()).getString("UMENG_CHANNEL");
        String mobileModel = StringUtils.getDeviceName();
        String osVersionCode = StringUtils.getDeviceOsVersion();
        String appVersionCode = StringUtils.getVersionCode(AppData.getContext());
        String mobileType = "2";
        String screen = StringUtils.getScreenSizeInPx(AppData.getContext());
        headers.put("channelId", umengChannel);
        headers.put("mobileModel", mobileModel);
        headers.put("osVersionCode", osVersionCode);
        headers.put("appVersionCode", appVersionCode);
        headers.put("mobileType", mobileType);
        headers.put("screen", screen);
        // One listener serves every request: each kind of failure is logged and shown as a long
        // toast. The constructors always pass this listener, so no request built here has an error
        // callback of its own.
        errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof ParseError) {
                    LogUtils.LOGE(TAG, volleyError.getMessage());
                    Toast.makeText(
                            AppData.getContext(),
                            "解析错误" + volleyError.getMessage(),
                            Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof NetworkError) {
                    LogUtils.LOGE(TAG, volleyError.getMessage());
                    Toast.makeText(
                            AppData.getContext(),
                            "网络错误 " + volleyError.getMessage(),
                            Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof ServerError) {
                    // For a ServerError, networkResponse holds the HTTP status and body, and the
                    // body is decoded as UTF-8 into the toast so the server's own text is visible;
                    // UTF-8 is always supported in Java, so the catch is not reached in practice.
                    try {
                        LogUtils.LOGE(TAG, volleyError.getMessage());
                        Toast.makeText(
                                AppData.getContext(),
                                "服务端错误，返回状态码为 : "
                                        + volleyError.networkResponse.statusCode + ",  : "
                                        + new String(volleyError.networkResponse.data, "UTF-8"),
                                Toast.LENGTH_LONG).show();


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else if (volleyError instanceof TimeoutError) {
                    LogUtils.LOGE(TAG, volleyError.getMessage());
                    Toast.makeText(
                            AppData.getContext(),
                            "连接超时，请稍后重试",
                            Toast.LENGTH_LONG).show();
                } else {
                    LogUtils.LOGE(TAG, volleyError.getMessage());
                    Toast.makeText(
                            AppData.getContext(),
                            "未知错误" + volleyError.getMessage(),
                            Toast.LENGTH_LONG).show();
                }

            }
        };
    }

    /**
     * Description ：Gson构造，默认无参数
     *
     * @param url           Url
     * @param clazz         Gson对应的类
     * @param listener      请求监听器
     */
    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener) {
        // Always a POST even with no parameters; this constructor keeps the empty map, so only the
        // access token, if there is one, is sent.
        super(Method.POST, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        setRetryPolicy();
    }

    /**
     * 构造函数
     *
     * @param url           Url
     * @param params        参数 用于POST,PUT之类
     * @param clazz         Gson对应的类
     * @param listener      请求监听器
     */
    public GsonRequest(String url, HashMap<String, String> params, Class<T> clazz, Response.Listener<T> listener) {
        super(Method.POST, url, errorListener);
        // The caller's map is kept as the same object, so the token that getParams adds also shows
        // up in it afterwards.
        this.params = params;
        this.clazz = clazz;
        this.listener = listener;
        setRetryPolicy();
    }

    /**
     * Description ：增加访问头
     *
     * @return Map
     * @throws AuthFailureError
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // headers is created with the class and never set to null here, so every request sends the
        // shared device map.
        return headers != null ? headers : super.getHeaders();
    }

    /**
     * Description ：增加参数
     *
     * @return Map
     * @throws AuthFailureError
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The token is added on each send, so a token stored after the request was built is still
        // used; when no token is found, the map goes out without one.
        if (PrefUtils.getString("accessToken") != null) {
            params.put("accessToken",PrefUtils.getString(AppData.getContext(),"accessToken"));
        }
        return params;

    }

    /**
     * Description : 设置重试策略
     */
    private void setRetryPolicy() {
        // Zero retries and a backoff factor of 1 mean each request is tried exactly once with
        // Volley's default timeout, so a server that stays silent past it gives one TimeoutError
        // and the timeout toast, with no second attempt.
        setRetryPolicy(new DefaultRetryPolicy(
                DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES,
                DEFAULT_BACKOFF_MULT));
    }

    /**
     * Description : 发送数据
     *
     * @param response 响应
     */
    @Override
    protected void deliverResponse(T response) {
        // T must be a BaseInfo subclass, because the reply is cast to it to read success; a null
        // reply is dropped with no callback.
        if (response != null) {
            switch (((BaseInfo) response).success) {
                // An expired token logs the user out: the user and the stored token are cleared
                // and the login screen starts as a new task that clears the back stack.
                // AppData.lauchLogin is set to false first, so when several requests fail together
                // only the first one opens the login screen.
                case ACCESS_TOKEN_TIME_OUT:
                    if (AppData.lauchLogin) {
                        AppData.lauchLogin = false;
                        AppData.setUser(null);
                        PrefUtils.putString(AppData.getContext(), "accessToken", null);
                        Intent intent = new Intent(AppData.getContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AppData.getContext().startActivity(intent);
                        Toast.makeText(AppData.getContext(), ((BaseInfo) response).msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A missing token takes the same path but leaves the user object in place; the
                // flags set in two calls give the same NEW_TASK and CLEAR_TASK combination.
                case ACCESS_TOKEN_NULL:
                    if (AppData.lauchLogin) {
                        AppData.lauchLogin = false;
                        PrefUtils.putString(AppData.getContext(), "accessToken", null);
                        Intent intent = new Intent(AppData.getContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppData.getContext().startActivity(intent);
                        Toast.makeText(AppData.getContext(), ((BaseInfo) response).msg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SUCCESS:
                    listener.onResponse(response);
                    break;
                // Any other code, 0 for example, shows the server's msg, and the caller's listener
                // is never called.
                default:
                    Toast.makeText(AppData.getContext(), ((BaseInfo) response).msg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Description :返回数据
     *
     * @param response 响应
     * @return Response
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The body is always decoded as UTF-8, whatever charset the response headers name, and
        // parsed into clazz; cache entries follow what HttpHeaderParser reads from the headers.
        try {
            String charset = "UTF-8";
            String json = new String(
                    response.data,
                    charset);
            return Response.success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failures become a ParseError, which Volley hands to errorListener for its
            // parse-error toast.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
