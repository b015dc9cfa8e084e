/*
 * Builds the order basket for a repair, cleaning or installation job, with the mode taken from the
 * transcation_id argument. A skill request fills an appliance grid, and taps on appliances or
 * malfunction tips become orders in mRepairList, which is shown in the list below the grids. The
 * two grids sit in the list's header, so one ListView scrolls everything. In repair mode an
 * appliance's order exists only while at least one of its tips is selected; in the other modes the
 * malfunction grid is hidden and tapping an appliance adds its order. The next button passes the
 * orders with non-zero quantity to ModuleActivity.
 */
package com.zenberel.fixboxclient.ui.fragment.createorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.OrderInfos;
import com.zenberel.fixboxclient.bean.Skill;
import com.zenberel.fixboxclient.bean.SkillInputTips;
import com.zenberel.fixboxclient.listener.PartNumChangeListener;
import com.zenberel.fixboxclient.service.Contants;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.adapter.AppliancesAdapter;
import com.zenberel.fixboxclient.ui.adapter.MalfunctionAdapter;
import com.zenberel.fixboxclient.ui.adapter.RepairApplianceAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.ui.widgets.BottmomDialog;
import com.zenberel.fixboxclient.ui.widgets.RepairGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RepairFragment extends BaseFragment implements PartNumChangeListener, View.OnClickListener {

    private View mContentView;
    private View mHeaderView;
    private View mFootererView;

    private Button mNextBtn;
    private ListView mSelectLV;
    private AppliancesAdapter mApplianceAdapter;
    private MalfunctionAdapter mMalfunctionAdapter;
    private RepairApplianceAdapter mRepairAdapter;
    private GridView mAppliancesGV;
    private GridView mMalfunctionGV;
    private TextView mMalfunctionTitle;

    /**
     * Filled by sortList from the skill response; it was handed to AppliancesAdapter in initView
     * before any data arrived, so the grid is refreshed with notifyDataSetChanged once it is
     * filled.
     */
    private ArrayList<Skill> mApplianceList = new ArrayList<Skill>();
    /**
     * Appliance whose malfunction tips are shown and edited; it stays null until a response brings
     * at least one appliance, which is why the malfunction click handler checks it.
     */
    private Skill mCurrentAppliance;
    /**
     * Defaults to repair when there are no arguments; it is sent as transactionId in the skill
     * request and picks the behaviour of every click handler.
     */
    private int mTranscationID = Contants.TRANSCATION_ID_REPAIR;
    /**
     * Holds at most one order per appliance, matched by skillId against the skill id;
     * addRepairItem adds and removes entries, and quantity edits in the list come back through
     * onChange.
     */
    private ArrayList<OrderInfos.Order> mRepairList = new ArrayList<OrderInfos.Order>();

    /**
     * Keeps only non-top-level skills through sortList, then preselects the first appliance; the
     * malfunction adapter is created here rather than in initView because it needs that
     * appliance's tips.
     */
    private Response.Listener<Skill.SKillInfo> responseListener = new Response.Listener<Skill.SKillInfo>() {
        @Override
        public void onResponse(Skill.SKillInfo response) {
            List<Skill> skill = new ArrayList<Skill>();
            skill.addAll(Arrays.asList(response.result));
            sortList((ArrayList<Skill>) skill);
            if (mApplianceList.size() > 0) {
                mCurrentAppliance = mApplianceList.get(0);
                // The first appliance is highlighted only in repair mode, where the highlight
                // marks the appliance whose tips are shown; in the other modes a highlight means
                // an order exists, and none does yet.
                if (mTranscationID == Contants.TRANSCATION_ID_REPAIR)
                    mCurrentAppliance.bSelected = true;
                else {
                    mCurrentAppliance.bSelected = false;
                }
                mApplianceAdapter.notifyDataSetChanged();
                mMalfunctionAdapter = new MalfunctionAdapter(mCurrentAppliance.tips);
                mMalfunctionGV.setAdapter(mMalfunctionAdapter);
                mMalfunctionAdapter.notifyDataSetChanged();
            }
            showResult();
        }
    };

    private AdapterView.OnItemClickListener mApplianceItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Skill skill = mApplianceList.get(position);
            skill.bSelected = true;
            mCurrentAppliance = skill;
            // In repair mode a tap only switches which tips are shown, and the highlights are
            // rebuilt from the basket plus the current appliance. In cleaning or installation mode
            // bSelected was just set true and no tips are selected, so addRepairItem adds the
            // order.
            if (mTranscationID == Contants.TRANSCATION_ID_REPAIR) {
                checkAllApplianceStatus();
                mMalfunctionAdapter.setMalfunctionList(mCurrentAppliance.tips);
            } else if (mTranscationID == Contants.TRANSCATION_ID_CLEAN || mTranscationID == Contants.TRANSCATION_ID_INSTALL) {
                addRepairItem(skill);
                checkAllApplianceStatus2();
            }

            // All three adapters are refreshed because a tap can change highlights, the shown tips
            // and the basket.
            mApplianceAdapter.notifyDataSetChanged();
            mMalfunctionAdapter.notifyDataSetChanged();
            mRepairAdapter.notifyDataSetChanged();
        }
    };
    private AdapterView.OnItemClickListener mMalfunctionItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps are ignored while no appliance is current or the position is past its tips.
            if (mCurrentAppliance != null && mCurrentAppliance.tips != null && mCurrentAppliance.tips.length > position) {
                SkillInputTips tips = mCurrentAppliance.tips[position];
                if (tips.bSelected) {
                    tips.bSelected = false;
                } else {
                    tips.bSelected = true;
                }
            }
            // The order's description is rebuilt from all selected tips, so turning off the last
            // selected tip removes the order in repair mode.
            addRepairItem(mCurrentAppliance);
            mMalfunctionAdapter.notifyDataSetChanged();
            mRepairAdapter.notifyDataSetChanged();
        }
    };

    public static RepairFragment newInstance() {
        return new RepairFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_repair, container, false);
        // Header and footer are inflated without a parent because addHeaderView and addFooterView
        // attach them to the list later.
        mHeaderView = inflater.inflate(R.layout.repair_fragment_header, null);
        mFootererView = inflater.inflate(R.layout.repair_fragment_footer, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTranscationID = bundle.getInt("transcation_id");
        }
        initView();
        // The layout is not returned here; onActivityCreated passes mContentView to
        // setContentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initView() {

        mAppliancesGV = (RepairGridView) mHeaderView.findViewById(R.id.gridview_appliances);
        mApplianceAdapter = new AppliancesAdapter(mApplianceList, mTranscationID);
        mAppliancesGV.setAdapter(mApplianceAdapter);
        mAppliancesGV.setOnItemClickListener(mApplianceItemClickListener);

        mMalfunctionTitle = (TextView) mHeaderView.findViewById(R.id.malfunction_title);
        mMalfunctionGV = (RepairGridView) mHeaderView.findViewById(R.id.gridview_malfunction);
        mMalfunctionGV.setOnItemClickListener(mMalfunctionItemClickListener);

        mSelectLV = (ListView) mContentView.findViewById(R.id.select_repair_list);
        // Passing false for isSelectable keeps the header and footer from being selectable rows.
        mSelectLV.addHeaderView(mHeaderView, null, false);
        mSelectLV.addFooterView(mFootererView, null, false);
        mRepairAdapter = new RepairApplianceAdapter(mRepairList);
        mRepairAdapter.setNumberChangeListener(this);
        mSelectLV.setAdapter(mRepairAdapter);

        mNextBtn = (Button) mContentView.findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);

        // Cleaning and installation orders take no malfunction choice, so the title and grid are
        // hidden in both modes.
        if (mTranscationID == Contants.TRANSCATION_ID_CLEAN) {
            mMalfunctionTitle.setVisibility(View.GONE);
            mMalfunctionGV.setVisibility(View.GONE);
        } else if (mTranscationID == Contants.TRANSCATION_ID_INSTALL) {
            mMalfunctionTitle.setVisibility(View.GONE);
            mMalfunctionGV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        // Loading waits until the content view is set, because the response writes into the grids
        // built in initView.
        loadData();
    }

    @Override
    public void loadData() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("transactionId", "" + mTranscationID);
        addRequest(new GsonRequest<Skill.SKillInfo>(FixBoxApi.GET_SKILL, param, Skill.SKillInfo.class, responseListener));
    }

    /**
     * 过滤二级标题
     *
     * @param skills 技能列表
     */
    private void sortList(ArrayList<Skill> skills) {
        // Skips every skill with level 0 and appends the rest to mApplianceList. Each gets a tips
        // array one slot longer, whose last slot holds a new tip with a fixed other-fault label;
        // for example, three tips become four, and the added tip is at index 3. The array is
        // replaced on the skill itself.
        for (int i = 0; i < skills.size(); i++) {
            Skill skill = skills.get(i);
            if (skill.level != 0) {
                mApplianceList.add(skill);
                SkillInputTips[] tips = new SkillInputTips[skill.tips.length + 1];
                for (int count = 0; count < skill.tips.length; count++) {
                    tips[count] = skill.tips[count];
                }
                SkillInputTips tip = new SkillInputTips();
                tip.content = "其他故障";
                tips[tips.length - 1] = tip;
                skill.tips = tips;
            }
        }
    }

    /**
     * 初始化电器状态
     */
    private void initAllApplianceStatus() {
        // Clears every appliance highlight without changing the basket.
        for (Skill skill : mApplianceList) {
            skill.bSelected = false;
        }
    }

    /**
     * 根据加入清单数据更新界面值-维修
     */
    private void checkAllApplianceStatus() {
        // An appliance is highlighted when any basket order's parsed skillId equals its id. The
        // current appliance is then forced on even without an order, which needs mCurrentAppliance
        // non-null; the click handler sets it just before calling.
        for (Skill skill : mApplianceList) {
            skill.bSelected = false;
            for (OrderInfos.Order order : mRepairList) {
                if (skill.id == Integer.parseInt(order.skillId))
                    skill.bSelected = true;
            }
        }
        mCurrentAppliance.bSelected = true;
        mApplianceAdapter.notifyDataSetChanged();
    }

    /**
     * 根据加入清单数据更新界面值 清洗 保养
     */
    private void checkAllApplianceStatus2() {
        // Same recomputation without forcing the current appliance, so in cleaning and
        // installation modes a highlight means exactly that an order exists.
        for (Skill skill : mApplianceList) {
            skill.bSelected = false;
        }
        for (OrderInfos.Order order : mRepairList) {
            for (Skill skill : mApplianceList) {
                if (skill.id == Integer.parseInt(order.skillId))
                    skill.bSelected = true;
            }
        }
        mApplianceAdapter.notifyDataSetChanged();
    }

    /**
     * 重置订单对应电器的选中状态
     */
    private void initApplianceStatus(OrderInfos.Order order) {
        // Only the first appliance whose id matches the order's skillId is cleared.
        for (Skill skill : mApplianceList) {
            if (Integer.parseInt(order.skillId) == skill.id) {
                skill.bSelected = false;
                break;
            }
        }
    }

    /**
     * 重置订单对应电器的故障选中状态
     */
    private void initMalfunctionStatus(OrderInfos.Order order) {
        // Clears every tip of the first appliance whose id matches the order; the other appliances
        // are skipped.
        for (Skill skill : mApplianceList) {
            if (Integer.parseInt(order.skillId) != skill.id) {
                continue;
            }
            SkillInputTips[] tips = skill.tips;
            for (SkillInputTips tip : tips) {
                tip.bSelected = false;
            }
            break;
        }
    }

    private void addRepairItem(Skill skill) {
        // Starts from a fresh order with quantity 1, but an existing basket order with the same
        // skill id replaces it, keeping its quantity and position while its description is
        // rebuilt.
        OrderInfos.Order containOrder = new OrderInfos.Order();
        containOrder.num = 1;
        containOrder.orderTitle = skill.applianceTitle;
        containOrder.skillId = skill.id + "";
        containOrder.transactionId = mTranscationID;

        for (OrderInfos.Order order : mRepairList) {
            if (Integer.parseInt(order.skillId) == skill.id) {
                containOrder = order;
                break;
            }
        }

        if (skill.tips != null) {
            // Each selected tip's content is followed by a semicolon: with tips A, B and C, and A
            // and C selected, the description is A;C;. With none selected it is empty.
            StringBuilder skillTitles = new StringBuilder();
            for (int i = 0; i < skill.tips.length; i++) {
                boolean select = skill.tips[i].bSelected;
                if (select) {
                    skillTitles.append(skill.tips[i].content);
                    skillTitles.append(";");
                }
            }
            containOrder.desc = skillTitles.toString();
        }

        // An empty description means no tip is selected. In repair mode the order then leaves the
        // basket; in the other modes the appliance highlight decides. A non-empty description
        // keeps the order, and the contains check stops it being added twice.
        if (containOrder.desc == null || containOrder.desc.equals("")) {
            if (mTranscationID == Contants.TRANSCATION_ID_REPAIR) {
                mRepairList.remove(containOrder);
            } else {
                if (skill.bSelected) {
                    if (!mRepairList.contains(containOrder))
                        mRepairList.add(containOrder);
                } else {
                    mRepairList.remove(containOrder);
                }
            }
        } else {
            if (!mRepairList.contains(containOrder))
                mRepairList.add(containOrder);
        }
    }

    @Override
    public void onChange(OrderInfos.Order order) {
        // Only a redraw is needed; quantities are read from the orders when next is pressed.
        mRepairAdapter.notifyDataSetChanged();
    }

    private boolean checkRepairList() {
        // Valid when at least one order has non-zero quantity: three orders with two at num 0 give
        // 3 - 2 = 1 and pass, while an empty basket gives 0 - 0 = 0 and fails.
        boolean valid = true;
        int count = 0;
        for (int i = 0; i < mRepairList.size(); i++) {
            OrderInfos.Order order = mRepairList.get(i);
            if (order.num == 0) {
                count++;
            }
        }
        if (mRepairList.size() - count < 1) {
            valid = false;
        }
        return valid;
    }

    private ArrayList<OrderInfos.Order> getValidList() {
        // Zero-quantity orders stay in the basket but are left out of what is submitted.
        ArrayList<OrderInfos.Order> list = new ArrayList<>();
        for (int i=0;i<mRepairList.size();i++){
            OrderInfos.Order order = mRepairList.get(i);
            if(order.num!=0){
                list.add(order);
            }
        }
        return list;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // An empty basket, or one where every quantity is zero, shows a toast instead of
                // moving on.
                if (checkRepairList()) {
                    Intent intent = new Intent(getActivity(), ModuleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("repairlist", getValidList());
                    bundle.putInt("type", ModuleActivity.ORDER_SUBMIT_ACTIVITY_02);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.repair_select_service, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the tip image by transaction id: 1 uses tip_repair and 2 uses tip_clean. Any other id
     * returns before the dialog is shown, and tapping the image dismisses it.
     */
    public void showBottomDlg() {
        final BottmomDialog bdg = new BottmomDialog(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_dialog_img, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        switch (mTranscationID) {
            case 1:
                img.setImageResource(R.drawable.tip_repair);
                break;
            case 2:
                img.setImageResource(R.drawable.tip_clean);
                break;
            default:
                return;
        }
        bdg.addItem(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bdg.dissmiss();
            }
        });
        bdg.show();
    }
}
