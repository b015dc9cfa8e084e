/*
 * Keeps local database tables of adverts, skills and skill input tips filled from the server.
 * needUpdate reports whether a table is empty or unreadable, and if so queues its class in
 * mUpdateDatas. Each update method writes an empty row, then queues a Volley GsonRequest. Its
 * response listener replaces the table's rows with the server result and takes the class off the
 * queue. checkUpdateFinish waits in the background for that queue to drain, or for a time limit to
 * pass, and then calls the listener stored by updateData.
 */
package com.zenberel.fixboxclient.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zenberel.fixboxclient.bean.Advert;
import com.zenberel.fixboxclient.bean.AdvertInfo;
import com.zenberel.fixboxclient.bean.Skill;
import com.zenberel.fixboxclient.bean.SkillInputTips;
import com.zenberel.fixboxclient.bean.SkillInputTipsInfo;
import com.zenberel.fixboxclient.listener.CallBackListener;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.service.RequestManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * access internet to get data
 * <p/>
 */
public class DataUpdateUtil {

    /**
     * Static, so every instance shares it and each new construction replaces the value seen by all
     * of them, including the Toast calls in the response listeners.
     */
    private static Context mContext;

    private DbUtils db;

    public DataUpdateUtil(Context context) {
        mContext = context;
        db = DbUtils.create(mContext);
    }

    private CallBackListener mListener;

    /**
     * need to update data list
     */
    private ArrayList<Class> mUpdateDatas = new ArrayList<>();

    /**
     * Stores the listener that checkUpdateFinish calls later, and calls it at once with an empty
     * string, before any request is sent.
     */
    public void updateData(CallBackListener listener) {
        mListener = listener;

        mListener.callback("");


    }

    /**
     * Returns true when the table for clazz has no rows or cannot be queried, and then queues
     * clazz so the wait in checkUpdateFinish covers it. Each true result adds one more entry, but
     * a response listener removes only one occurrence, so checking the same class twice leaves one
     * entry after a single response.
     */
    public boolean needUpdate(Class clazz) {
        boolean result = false;
        try {
            List list = db.findAll(Selector.from(clazz));
            if (list == null || list.size() <= 0) {
                result = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
            result = true;
        }

        if (result) {
            mUpdateDatas.add(clazz);
        }

        return result;
    }

    /**
     * timer task to check data update status
     */
    private void checkUpdateFinish() {
        // mListener must already have been set through updateData, because run calls it with no
        // null check; the callback then runs on this new thread, not the main thread.
        new Thread() {
            @Override
            public void run() {

                int cnt = 0;
                while (true) {
                    // The loop ends when the queue is empty or after 75 waits of 200 ms, which is
                    // 15 seconds. The callback fires in either case, so a failed update only
                    // delays it until the limit.
                    if (mUpdateDatas.size() > 0 && cnt < 75) {
                        try {
                            sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cnt++;
                    } else {
                        break;
                    }
                }

                mListener.callback("");
            }
        }.start();
    }

    /**
     * 获取Advert广告列表响应回调
     */
    private Response.Listener<AdvertInfo> advertResponseListener = new
            Response.Listener<AdvertInfo>() {

                // Volley delivers responses on the main thread by default, which lets the Toast
                // below be shown directly.
                @Override
                public void onResponse(AdvertInfo response) {
                    try {

                        // Clears every stored Advert, including the empty one saved by
                        // updateHomeAdverts, before the server's list is inserted.
                        List<Advert> lists = db.findAll(Advert.class);
                        if (lists.size() > 0) {
                            db.deleteAll(Advert.class);
                        }

                        for (Advert bean : response.result) {
                            db.saveBindingId(bean);
                        }

                        // Taking the class off the queue is what lets the wait in
                        // checkUpdateFinish end early. On a DbException it stays queued, so that
                        // wait runs until its 15 second limit.
                        mUpdateDatas.remove(Advert.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, e + "", Toast.LENGTH_LONG).show();
                    }
                }
            };

    /**
     * update home Advert information
     */
    private void updateHomeAdverts() {
        // An empty Advert is stored before the request, so the table is not empty while it is
        // pending. A successful response deletes it together with the old rows.
        Advert advert = new Advert();
        try {
            db.saveBindingId(advert);
        } catch (DbException e) {
            e.printStackTrace();
        }


        HashMap<String, String> param = new HashMap<>();
        GsonRequest<AdvertInfo> request = new GsonRequest<>(FixBoxApi.ADVERT,
                param, AdvertInfo.class,
                advertResponseListener);
        addRequest(request);
    }

    /**
     * 获取技能列表响应回调
     */
    private Response.Listener<Skill.SKillInfo> responseListener = new
            Response.Listener<Skill.SKillInfo>() {

                // Same replace-then-dequeue steps as the advert listener, applied to the Skill
                // table.
                @Override
                public void onResponse(Skill.SKillInfo response) {
                    try {
//                        remove all
                        List<Skill> lists = db.findAll(Skill.class);
                        if (lists.size() > 0) {
                            db.deleteAll(Skill.class);
                        }

//                        insert all
                        for (Skill bean : response.result) {
                            db.saveBindingId(bean);
                        }

                        // Dequeues Skill only after every row is saved; a failure partway leaves
                        // it queued.
                        mUpdateDatas.remove(Skill.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, e + "", Toast.LENGTH_LONG).show();
                    }
                }
            };

    /**
     * update the skill list information
     */
    private void updateSkillInfo() {
        // An empty Skill row is saved first; the response listener's deleteAll removes it when the
        // list arrives.
        Skill skill = new Skill();
        try {
            db.saveBindingId(skill);
        } catch (DbException e) {
            e.printStackTrace();
        }

        HashMap<String, String> param = new HashMap<>();
        GsonRequest<Skill.SKillInfo> request = new GsonRequest<>(FixBoxApi.SKILL,
                param, Skill.SKillInfo.class,
                responseListener);
        addRequest(request);
    }

    /**
     * 获取技能列表提示信息响应回调
     */
    private Response.Listener<SkillInputTipsInfo> responseInputListener = new
            Response.Listener<SkillInputTipsInfo>() {

                // Replaces all SkillInputTips rows with the server result, then dequeues the
                // class.
                @Override
                public void onResponse(SkillInputTipsInfo response) {
                    try {
                        List<SkillInputTips> lists = db.findAll(SkillInputTips.class);
                        if (lists.size() > 0) {
                            db.deleteAll(SkillInputTips.class);
                        }

                        for (SkillInputTips bean : response.result) {
                            db.saveBindingId(bean);
                        }

                        mUpdateDatas.remove(SkillInputTips.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, e + "", Toast.LENGTH_LONG).show();
                    }
                }
            };

    /**
     * get input tips information
     */
    private void updateSkillInputTipsInfo() {
        // An empty tips row is stored before the request and cleared by the response listener when
        // the server answers.
        SkillInputTips skillInputTips = new SkillInputTips();
        try {
            db.saveBindingId(skillInputTips);
        } catch (DbException e) {
            e.printStackTrace();
        }

        HashMap<String, String> param = new HashMap<>();
        // This request uses the constructor form that takes no parameter map.
        GsonRequest<SkillInputTipsInfo> request = new GsonRequest<>(FixBoxApi
                .SKILL_INPUT_TIPS,
                SkillInputTipsInfo.class,
                responseInputListener);
        addRequest(request);
    }

    /**
     * 添加volley请求到请求队列
     */
    private void addRequest(Request request) {
        // Passes this instance along with each request to the shared RequestManager.
        RequestManager.addRequest(request, this);
    }

}
