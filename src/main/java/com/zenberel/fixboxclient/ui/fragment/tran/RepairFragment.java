/*
 * Lets the user pick repair services from a four-column grid of skills fetched from the server.
 * Tapping a cell opens a full-width row of that skill's tips under it, and tapping a tip adds it
 * to, or removes it from, that skill's order. Tapping a cell moves that row, which holds the same
 * Skill object, to the end of the cell's grid row. The quantity listener on the selected list
 * drops orders that reach zero, and every path shares mApplianceList, selectedRepairList,
 * curSelect and malIndex. The commit button passes the order list to the next screen.
 */
package com.zenberel.fixboxclient.ui.fragment.tran;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.zenberel.fixboxclient.ui.adapter.RepairApplianceAdapter;
import com.zenberel.fixboxclient.ui.adapter.RepairCategoryAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxlib.utils.helper.SoftKeyboardStateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 选择维修项目
 */
public class RepairFragment extends BaseFragment implements RepairCategoryAdapter.OnAppItemClickListener, RepairCategoryAdapter.OnMalItemClickListener {

    /**
     * Grid data: skills with a non-zero level, plus, while a tip row is open, a second reference
     * to the tapped skill at malIndex.
     */
    private ArrayList<Skill> mApplianceList = new ArrayList<>();
    /**
     * Holds one order per skill id; an order's num is its quantity and its desc lists the chosen
     * tips.
     */
    private ArrayList<OrderInfos.Order> selectedRepairList = new ArrayList<>();
    RecyclerView listCategory;
    private RepairCategoryAdapter mApplianceAdapter;
    private RepairApplianceAdapter selectedAdapter;
    private ListView listSelected;
    private Button btnCommit;
    private TextView textSelectedNum;

    private RelativeLayout containerBottom;
    private RelativeLayout containerSelected;
    private View viewCategory, viewSelected;

    /**
     * curSelect is the grid position of the tapped skill and malIndex the position of the inserted
     * full-width tip row; -1 means none.
     */
    private int curSelect = -1;
    private int malIndex = -1;
    private SelectedItemDecoration decoration;
    /**
     * Grid width, used both by the span lookup and to find the end of the tapped cell's row.
     */
    private final int COLUMN = 4;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run here so viewCategory exists when onActivityCreated passes it to
        // setContentView.
        initView(inflater);
        return super.onCreateView(inflater, container, savedInstanceState);


    }

    private void initView(LayoutInflater inflater) {
        viewCategory = inflater.inflate(R.layout.layout_recycleview, null);
        listCategory = (RecyclerView) viewCategory.findViewById(R.id.list_category);
        initCategory();
        textSelectedNum = (TextView) viewCategory.findViewById(R.id.text_selected_num);

        containerBottom = (RelativeLayout) viewCategory.findViewById(R.id.container_bottom);
        containerBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the selected-items panel only when it is hidden and at least one order
                // exists; any other tap hides it.
                if (containerSelected.getVisibility() == View.GONE && selectedRepairList.size() > 0)
                    containerSelected.setVisibility(View.VISIBLE);
                else
                    containerSelected.setVisibility(View.GONE);
            }
        });
        containerSelected = (RelativeLayout) viewCategory.findViewById(R.id.container_selected);
        containerSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                containerSelected.setVisibility(View.GONE);
            }
        });

        listSelected = (ListView) viewCategory.findViewById(R.id.list_selected);
        listSelected.setAdapter(selectedAdapter = new RepairApplianceAdapter(selectedRepairList));
        selectedAdapter.setNumberChangeListener(partNumChangeListener);
        btnCommit = (Button) viewCategory.findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With at least one order the whole list goes to ModuleActivity; with none, a
                // toast asks the user to choose a service.
                if (selectedRepairList.size() > 0) {
                    Intent intent = new Intent(getActivity(), ModuleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("repairlist", selectedRepairList);
                    bundle.putInt("type", ModuleActivity.ORDER_SUBMIT_ACTIVITY_02);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.repair_select_service, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views built in initView are attached before initData starts the request that fills
        // the grid.
        setContentView(viewCategory);
        softInit();
        initData();

    }

    private void initCategory() {
        GridLayoutManager manager = new GridLayoutManager(getActivity(), COLUMN);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The tip row at malIndex fills all four columns; every other cell takes one.
                return position == malIndex ? COLUMN : 1;
            }
        });
        listCategory.setLayoutManager(manager);
        listCategory.setAdapter(mApplianceAdapter = new RepairCategoryAdapter(getActivity(), mApplianceList));
        listCategory.setItemAnimator(new DefaultItemAnimator());
        listCategory.addItemDecoration(decoration = new SelectedItemDecoration(getActivity(), getResources().getDimensionPixelOffset(R.dimen.tran_divider)));//设置分割线
        mApplianceAdapter.setOnAppItemClickListener(this);
        mApplianceAdapter.setOnMalItemClickListener(this);
    }

    protected void initData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("transactionId", String.valueOf(Contants.TRANSCATION_ID_REPAIR));
        addRequest(new GsonRequest<>(FixBoxApi.GET_SKILL, param, Skill.SKillInfo.class, new Response.Listener<Skill.SKillInfo>() {
            @Override
            public void onResponse(Skill.SKillInfo response) {
                // A null result still reaches showResult, leaving the grid empty.
                if (response.result != null) {
                    List<Skill> list = new ArrayList<>();
                    list.addAll(Arrays.asList(response.result));
                    sortList((ArrayList<Skill>) list);
                    mApplianceAdapter.notifyDataSetChanged();
                }
                showResult();
            }
        }));
    }

    /**
     * Keeps only skills whose level is non-zero, in server order. Each kept skill gets a new tips
     * array with one extra tip appended: id 0, skillorder 100, skillId set to the skill's id.
     */
    private void sortList(ArrayList<Skill> list) {
        for (int i = 0; i < list.size(); i++) {
            Skill skill = list.get(i);
            if (skill.level != 0) {
                SkillInputTips[] tips = new SkillInputTips[skill.tips.length + 1];
                SkillInputTips temp = new SkillInputTips();
                temp.id = 0;
                temp.skillorder = 100;
                temp.content = "其他";
                temp.skillId = String.valueOf(skill.id);
                for (int k = 0; k < skill.tips.length; k++) {
                    tips[k] = skill.tips[k];
                }
                tips[skill.tips.length] = temp;
                skill.tips = tips;
                mApplianceList.add(skill);

            }
        }
    }

    /**
     * 检查已选择的列表，保持双击下最后一个事件的状态
     */
    private void checkSelectedList() {
        // Each skill becomes SELECTED if any order has its id and SELECTING at curSelect;
        // curSelect must be a valid index here.
        int count = mApplianceList.size();
        for (int i = 0; i < count; i++) {
            Skill skill = mApplianceList.get(i);
            skill.status = Skill.NORMAL;
            for (OrderInfos.Order order : selectedRepairList) {
                if (order.skillId.equals(String.valueOf(skill.id)))
                    skill.status = Skill.SELECTED;//已选择
            }
            if (i == curSelect) {
                skill.status = Skill.SELECTING;//单击事件
            }
        }
        // The tip row at malIndex is the same object as curSelect's skill and comes later in the
        // loop, which resets it, so SELECTING is restored here.
        mApplianceList.get(curSelect).status = Skill.SELECTING;
        mApplianceAdapter.notifyList(malIndex);
    }

    /**
     * 添加已选择的项目
     */
    private void handleSelected(Skill skill) {
        // Starts from a fresh order with quantity 1, but reuses the existing order for the same
        // skill id so its quantity and list place are kept.
        OrderInfos.Order order;
        order = new OrderInfos.Order();
        order.num = 1;
        order.orderTitle = skill.applianceTitle;
        order.skillId = String.valueOf(skill.id);
        order.transactionId = Contants.TRANSCATION_ID_REPAIR;
        order.price = skill.price;
        for (OrderInfos.Order order1 : selectedRepairList) {
            if (order.skillId.equals(order1.skillId)) {
                order = order1;
                break;
            }
        }

        // desc joins the content of each selected tip, each followed by a semicolon, e.g. tips A
        // and C selected give A;C;.
        if (skill.tips != null) {
            StringBuilder title = new StringBuilder();
            for (int i = 0; i < skill.tips.length; i++) {
                if (skill.tips[i].bSelected) {
                    title.append(skill.tips[i].content);
                    title.append(";");
                }
            }
            order.desc = title.toString();
        }
        // A non-empty desc adds the order if it is absent; an empty desc removes it, so clearing
        // the last tip drops the order.
        if (!TextUtils.isEmpty(order.desc) && !selectedRepairList.contains(order))
            selectedRepairList.add(order);
        else if (TextUtils.isEmpty(order.desc) && selectedRepairList.contains(order))
            selectedRepairList.remove(order);
        selectedAdapter.notifyDataSetChanged();
        calSelectedNum();
    }

    /**
     * 点击取消时候，对选中的维修内容进行状态修改
     * @param order
     */
    private void initMal(OrderInfos.Order order) {
        // Unchecks every tip of the skill whose id matches the order, so reopening that skill's
        // row shows none chosen.
        for (Skill skill : mApplianceList) {
            if (order.skillId.equals(String.valueOf(skill.id))) {
                for (int i = 0; i < skill.tips.length; i++) {
                    skill.tips[i].bSelected = false;
                }
            }
        }
    }

    /**
     * 计算已选择的项目的内容
     */
    private void calSelectedNum() {
        // The badge shows the total quantity, e.g. orders with num 2 and 1 show 3.
        int sum = 0;
        for (OrderInfos.Order order : selectedRepairList) {
            sum += order.num;
        }
        textSelectedNum.setText(String.valueOf(sum));
        // At zero the list is also emptied, which drops any orders left with num 0, and the panel
        // and badge are hidden.
        if (sum == 0) {
            selectedRepairList.clear();
            containerSelected.setVisibility(View.GONE);
            textSelectedNum.setVisibility(View.GONE);
        } else {
            textSelectedNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnItemClick(View view, int pos) {
        // Tapping the already selected cell does nothing; curSelect stays comparable because it
        // always lies before malIndex, and removing that row shifts only later positions.
        if (pos != curSelect) {
            containerSelected.setVisibility(View.GONE);
            if (malIndex != -1) {
                mApplianceList.remove(malIndex);
                //如果点击的区域在商品项目之前，由于已经对商品项目进行了移除操作，所以需要对点击的位置减一，否则会出现重复添加的问题
                if (pos >= malIndex)
                    --pos;
            }
            // malIndex becomes the position just past the tapped cell's grid row, capped at the
            // list size. With 10 skills, pos 5 gives (5/4+1)*4 = 8, while pos 9 gives 12, which is
            // capped to 10 so the row is appended.
            malIndex = mApplianceList.size() > (pos / COLUMN + 1) * COLUMN ? (pos / COLUMN + 1) * COLUMN : mApplianceList.size();
            // Inserts the same Skill object, not a copy, so tip selections made through the row
            // change the tapped skill itself.
            mApplianceList.add(malIndex, mApplianceList.get(pos));
            curSelect = pos;
            // The decoration drops the bottom gap only at this position.
            decoration.setSelected(curSelect);
            checkSelectedList();

        }

    }

    @Override
    public void OnItemClick(View view, int posApp, int posMal) {
        // posApp indexes mApplianceList; the tip at posMal is flipped and the skill's order
        // rebuilt from all its selected tips.
        Skill skill = mApplianceList.get(posApp);
        SkillInputTips tip = skill.tips[posMal];
        if (!tip.bSelected)
            tip.bSelected = true;
        else
            tip.bSelected = false;
        handleSelected(skill);
    }

    private PartNumChangeListener partNumChangeListener = new PartNumChangeListener() {
        @Override
        public void onChange(OrderInfos.Order order) {
            // A quantity of 0 unchecks the skill's tips and removes its order; every change then
            // refreshes the count and the grid statuses.
            if (order.num == 0) {
                initMal(order);
                selectedRepairList.remove(order);
                selectedAdapter.notifyDataSetChanged();
            }
            calSelectedNum();
            checkSelectedList();
        }
    };

    private void softInit() {
        // Watches the root view for the soft keyboard; both callbacks only log.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(viewCategory.findViewById(R.id.repair_root));

        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                Log.d("Kay", "___________________________open");
            }

            @Override
            public void onSoftKeyboardClosed() {
                Log.d("Kay", "___________________________close");
            }
        });
    }
}
