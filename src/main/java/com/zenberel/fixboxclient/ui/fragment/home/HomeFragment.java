/*
 * Builds the home screen: an advert carousel and four service entries (repair, clean, install,
 * air). onActivityCreated resets a reply counter and sends the advert and skill requests together.
 * Each reply increments the counter, and the second reply to arrive calls showResult. The advert
 * reply replaces the carousel data and starts its auto-flow timer. The skill reply groups skills
 * by category id, sets each entry's subtitle from up to three appliance titles, and hides entries
 * that have no skills. Tapping an entry opens ModuleActivity in REPAIR_ACTIVITY mode with that
 * entry's category id.
 */
package com.zenberel.fixboxclient.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Advert;
import com.zenberel.fixboxclient.bean.Skill;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.adapter.ViewFlowAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.ui.widgets.item.HomeItem;
import com.zenberel.fixboxclient.ui.widgets.viewflow.CircleFlowIndicator;
import com.zenberel.fixboxclient.ui.widgets.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Category ids compared with Skill.transactionId. They are also sent to ModuleActivity as the
     * "transcation_id" extra.
     */
    public static final int TRANSCATION_ID_REPAIR = 1; //维修
    public static final int TRANSCATION_ID_CLEAN = 2; //清洗
    public static final int TRANSCATION_ID_INSTALL = 3; //安装
    public static final int TRANSCATION_ID_AIR = 7; //空调
    private static final String TAG = HomeFragment.class.getSimpleName();
    private View mContentView;
    private ViewFlow mViewFlow;


    HomeItem btnRepair;
    HomeItem btnClean;
    HomeItem btnInstall;
    HomeItem btnAir;

    private ArrayList<Advert> mAdverts = new ArrayList<>();
    private ArrayList<Skill> listSubs = new ArrayList<>();
    // 广告和技能两个请求都返回后才显示内容
    private int count = 0;

    private Response.Listener<Advert.AdvertInfo> advertResponseListener = new Response.Listener<Advert.AdvertInfo>() {
        @Override
        public void onResponse(Advert.AdvertInfo response) {
            // The reply is counted even when result is null, so a missing advert list still lets
            // the screen show once the skill reply is in.
            count++;
            if (response.result != null) {
                mAdverts.clear();
                mAdverts.addAll(Arrays.asList(response.result.advertList));
                mViewFlow.setAdapter(new ViewFlowAdapter(getActivity(), mAdverts));
                // The side buffer is set to the number of adverts received.
                mViewFlow.setmSideBuffer(mAdverts.size());

                // Each advert reply attaches the indicator, sets the 4500 interval, returns to the
                // first advert and then starts the auto-flow timer.
                CircleFlowIndicator indic = (CircleFlowIndicator) mContentView.findViewById(R.id.home_viewflowindicctor);
                mViewFlow.setFlowIndicator(indic);
                mViewFlow.setTimeSpan(4500);
                mViewFlow.setSelection(0);
                mViewFlow.startAutoFlowTimer();
            }
            if (count == 2) {
                showResult();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_home, container, false);
        mViewFlow = (ViewFlow) mContentView.findViewById(R.id.home_viewflow);


        btnRepair = (HomeItem) mContentView.findViewById(R.id.btn_repair);
        btnClean = (HomeItem) mContentView.findViewById(R.id.btn_clean);
        btnInstall = (HomeItem) mContentView.findViewById(R.id.btn_install);
        btnAir = (HomeItem) mContentView.findViewById(R.id.btn_air);

        // These subtitles are placeholders. sortList replaces them once the skill reply arrives
        // with a result.
        btnRepair.setTitle(R.string.repair).setIcon(R.drawable.ic_repair).setSubTitle(R.string.home_subtitle);
        btnClean.setTitle(R.string.clean).setIcon(R.drawable.ic_clean).setSubTitle(R.string.home_subtitle);
        btnInstall.setTitle(R.string.install).setIcon(R.drawable.ic_install).setSubTitle(R.string.home_subtitle);
        btnAir.setTitle(R.string.air).setIcon(R.drawable.ic_air).setSubTitle(R.string.home_subtitle);


        btnRepair.setOnClickListener(this);
        btnClean.setOnClickListener(this);
        btnInstall.setOnClickListener(this);
        btnAir.setOnClickListener(this);


        // The inflated view is not returned here; onActivityCreated passes it to setContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void updateHomeAdverts() {
        addRequest(new GsonRequest<Advert.AdvertInfo>(FixBoxApi.ADVERT, Advert.AdvertInfo.class, advertResponseListener));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        // Both requests run at once; the count field, not the order of their replies, decides when
        // to show the result. A recreated view counts its own two replies again.
        count = 0;
        updateHomeAdverts();
        getItemSub();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), ModuleActivity.class);
        // Every entry opens the same REPAIR_ACTIVITY screen and differs only in the category id it
        // sends. Views with any other id start nothing.
        switch (v.getId()) {
            case R.id.btn_repair: {
                intent.putExtra("transcation_id", TRANSCATION_ID_REPAIR);
                intent.putExtra("type", ModuleActivity.REPAIR_ACTIVITY);
                startActivity(intent);
            }
            break;
            case R.id.btn_install: {
                intent.putExtra("transcation_id", TRANSCATION_ID_INSTALL);
                intent.putExtra("type", ModuleActivity.REPAIR_ACTIVITY);
                startActivity(intent);
            }
            break;
            case R.id.btn_clean: {
                intent.putExtra("transcation_id", TRANSCATION_ID_CLEAN);
                intent.putExtra("type", ModuleActivity.REPAIR_ACTIVITY);
                startActivity(intent);
            }
            break;
            case R.id.btn_air: {
                intent.putExtra("transcation_id", TRANSCATION_ID_AIR);
                intent.putExtra("type", ModuleActivity.REPAIR_ACTIVITY);
                startActivity(intent);
            }
            break;
        }
    }

    public void getItemSub() {
        // The skill request is sent with an empty parameter map.
        HashMap params = new HashMap<String, String>();
        addRequest(new GsonRequest<Skill.SKillInfo>(FixBoxApi.GET_SKILL, params, Skill.SKillInfo.class, new Response.Listener<Skill.SKillInfo>() {
            @Override
            public void onResponse(Skill.SKillInfo response) {
                count++;
                // With a null result, the four entries keep their placeholder subtitles and
                // current visibility, but the reply still counts.
                if (response.result != null) {
                    ArrayList<Skill> mList = new ArrayList<Skill>();
                    mList.addAll(Arrays.asList(response.result));
                    sortList(mList);
                }
                if (count == 2) {
                    showResult();
                }
            }
        }));
    }

    /**
     * Groups the skills by category id in list order rather than reordering them, and ignores ids
     * other than the four constants. For each category it keeps the first three appliance titles.
     * For example, repair skills titled A, B, C, D produce the subtitle "A,B,C...". It then shows
     * or hides each entry depending on whether its category had any skill.
     */
    private void sortList(ArrayList<Skill> list) {
        StringBuilder repairString = new StringBuilder();
        StringBuilder installString = new StringBuilder();
        StringBuilder cleanString = new StringBuilder();
        StringBuilder airString = new StringBuilder();
        int repairCount = 0;
        int installCount = 0;
        int cleanCount = 0;
        int airCount = 0;
        for (int i = 0; i < list.size(); i++) {
            Skill skill = list.get(i);
            switch (skill.transactionId) {
                case TRANSCATION_ID_REPAIR: {
                    repairCount++;
                    // The counter keeps rising past three, but only the first three titles are
                    // appended, each followed by a comma.
                    if (repairCount <= 3) {
                        repairString.append(skill.applianceTitle).append(",");
                    }
                }
                break;
                case TRANSCATION_ID_CLEAN: {
                    cleanCount++;
                    if (cleanCount <= 3) {
                        cleanString.append(skill.applianceTitle).append(",");
                    }
                }
                break;
                case TRANSCATION_ID_INSTALL: {
                    installCount++;
                    if (installCount <= 3) {
                        installString.append(skill.applianceTitle).append(",");
                    }
                }
                break;
                case TRANSCATION_ID_AIR: {
                    airCount++;
                    if (airCount <= 3) {
                        airString.append(skill.applianceTitle).append(",");
                    }
                }
                break;
            }
        }

        // Removes the trailing comma and appends "...". A single title "A" therefore becomes
        // "A...".
        if (repairString.length() > 0) {
            btnRepair.setSubTitle(repairString.deleteCharAt(repairString.length() - 1).append("...").toString());
            btnRepair.setVisibility(View.VISIBLE);
        } else {
            // A category with no skills in the reply hides its entry entirely.
            btnRepair.setVisibility(View.GONE);
        }

        if (cleanString.length() > 0) {
            btnClean.setSubTitle(cleanString.deleteCharAt(cleanString.length() - 1).append("...").toString());
            btnClean.setVisibility(View.VISIBLE);
        } else {
            btnClean.setVisibility(View.GONE);
        }

        if (installString.length() > 0) {
            btnInstall.setSubTitle(installString.deleteCharAt(installString.length() - 1).append("...").toString());
            btnInstall.setVisibility(View.VISIBLE);
        } else {
            btnInstall.setVisibility(View.GONE);
        }

        if (airString.length() > 0) {
            // The air entry ignores the collected titles and gets a fixed subtitle in the
            // colorMoney colour. Its titles only decide whether the entry is shown.
            btnAir.setSubTitle("(仅限上海地区)").setSubColor(getResources().getColor(R.color.colorMoney));
            btnAir.setVisibility(View.VISIBLE);
        } else {
            btnAir.setVisibility(View.GONE);
        }
    }
}
