/*
 * Shows skills in an expandable list for choosing what to order: top-level skills become groups,
 * and every other skill goes under the group whose id equals its parentId. The skill request sends
 * the transaction id from the arguments, and its response fills the group and child lists behind
 * the adapter, then expands every group. In repair mode, tapping a child opens OrderEditActivity
 * with the skill; in cleaning mode it opens ModuleActivity with a one-item order.
 */
package com.zenberel.fixboxclient.ui.fragment.createorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.OrderInfos;
import com.zenberel.fixboxclient.bean.Skill;
import com.zenberel.fixboxclient.service.Contants;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.OrderEditActivity;
import com.zenberel.fixboxclient.ui.adapter.RepairTypeAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RepairTypeFragment extends BaseFragment {


    private RepairTypeAdapter mAdapter;
    private ExpandableListView mListView;
    private View mContentView;

    /**
     * Entry i of mChild holds the children of group i; both lists go to RepairTypeAdapter before
     * data arrives and are filled in place by sortList.
     */
    private ArrayList<Skill> mGroup = new ArrayList<Skill>();
    private ArrayList<ArrayList<Skill>> mChild = new ArrayList<ArrayList<Skill>>();
    /**
     * Defaults to repair and is overridden by the transcation_id argument; it is sent as
     * transactionId and picks the child-click target.
     */
    private int mTranscationID = Contants.TRANSCATION_ID_REPAIR;

    public static RepairTypeFragment newInstance() {
        return new RepairTypeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.activity_repair_type, container, false);
        mListView = (ExpandableListView) mContentView.findViewById(R.id.el_repair_type);
        mAdapter = new RepairTypeAdapter(getActivity(), mGroup, mChild);
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(mGroupClickListener);
        mListView.setOnChildClickListener(mChildClickListener);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTranscationID = bundle.getInt("transcation_id");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        loadData();
    }

    /**
     * 一级目录点击事件
     */
    private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {

            // Returning false leaves group taps to the list's own expand and collapse handling.
            return false;
        }
    };
    /**
     * 二级目录点击事件
     */
    private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {

            // Children are looked up by group index, the same pairing that sortList builds.
            Skill skill = mChild.get(groupPosition).get(childPosition);
            Bundle bundle = new Bundle();
            Intent intent = null;
            if (mTranscationID == Contants.TRANSCATION_ID_REPAIR) {
                bundle.putSerializable("skill", skill);
                intent = new Intent(getActivity(), OrderEditActivity.class); // 维修
            } else if (mTranscationID == Contants.TRANSCATION_ID_CLEAN) {
                // For cleaning, a minimal order is built from the skill id as a string and the
                // skill title, and ModuleActivity opens with type ORDER_SUBMIT_ACTIVITY.
                OrderInfos.Order order = new OrderInfos.Order();
                order.skillId = skill.id + "";
                order.orderTitle = skill.title;
                order.transactionId = Contants.TRANSCATION_ID_CLEAN;
                intent = new Intent(getActivity(), ModuleActivity.class);
                bundle.putSerializable("orderinfo", order);
                bundle.putInt("type", ModuleActivity.ORDER_SUBMIT_ACTIVITY);
            }

            intent.putExtras(bundle);
            startActivity(intent);
            return false;
        }
    };

    private Response.Listener<Skill.SKillInfo> responseListener = new Response.Listener<Skill.SKillInfo>() {
        @Override
        public void onResponse(Skill.SKillInfo response) {
            List<Skill> skill = new ArrayList<Skill>();
            skill.addAll(Arrays.asList(response.result));
            sortList((ArrayList<Skill>) skill);
            // Every group is expanded once data is in, so children show without a tap.
            for (int i = 0; i < mGroup.size(); i++) {
                mListView.expandGroup(i);
            }
            showResult();
        }
    };

    private void sortList(ArrayList<Skill> skills) {
        // Buckets non-top-level skills by parentId, then walks the groups in response order to
        // build mChild. A group with no children gets a null entry, since HashMap.get returns null
        // for a missing key. For example, groups 5 and 7 with every child under parentId 5 give
        // mChild = [children of 5, null].
        HashMap<Integer, ArrayList<Skill>> childs = new HashMap<Integer, ArrayList<Skill>>();
        for (int i = 0; i < skills.size(); i++) {
            Skill skill = skills.get(i);
            if (skill.level == 0) {
                mGroup.add(skill);
            } else {
                ArrayList<Skill> child = childs.get(skill.parentId);
                if (child == null) {
                    child = new ArrayList<Skill>();
                }
                child.add(skill);
                childs.put(skill.parentId, child);
            }
        }
        mChild.clear();
        for (int i = 0; i < mGroup.size(); i++) {
            Skill skill = mGroup.get(i);
            ArrayList<Skill> child = childs.get(skill.id);
            mChild.add(child);
        }
        Log.e("",""+mChild);
    }

    @Override
    public void loadData() {
        updateSkillInfo();
    }

    private void updateSkillInfo() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("transactionId", "" + mTranscationID);
        addRequest(new GsonRequest<Skill.SKillInfo>(FixBoxApi.GET_SKILL, param, Skill.SKillInfo.class, responseListener));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mUploadInfos is a static field of OrderSubmitFragment01, so it outlives this fragment;
        // it is emptied when this fragment is destroyed, and skipped when it was never created.
        if (OrderSubmitFragment01.mUploadInfos != null) {
            OrderSubmitFragment01.mUploadInfos.clear();
        }
    }
}
