/*
 * A grid of skills for a transaction, by default the clean one, that the user taps to build a list
 * of orders, which is then sent to the order-submit screen. The transaction id can be overridden
 * by the fragment arguments before the GET_SKILL request is sent; only skills with a non-zero
 * level are shown. Tapping a skill adds an order with quantity 1 or removes its order. Quantity
 * edits in the selected list arrive through partNumChangeListener. After each change, the grid
 * statuses are recomputed from selectedRepairList, and calSelectedNum updates the badge and clears
 * the list when the total reaches 0.
 */
package com.zenberel.fixboxclient.ui.fragment.tran;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.zenberel.fixboxclient.listener.PartNumChangeListener;
import com.zenberel.fixboxclient.service.Contants;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.ModuleActivity;
import com.zenberel.fixboxclient.ui.adapter.CleanCategoryAdapter;
import com.zenberel.fixboxclient.ui.adapter.RepairApplianceAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CleanFragment extends BaseFragment implements CleanCategoryAdapter.OnAppItemClickListener {

    /**
     * Skills shown in the grid. sortList refills this same instance, the one given to the grid
     * adapter, and each Skill's status field marks whether it is selected.
     */
    private ArrayList<Skill> mApplianceList = new ArrayList<Skill>();
    RecyclerView listCategory;
    private ListView listSelected;
    private Button btnCommit;
    private CleanCategoryAdapter mApplianceAdapter;
    private RepairApplianceAdapter selectedAdapter;
    private RelativeLayout containerBottom;
    private RelativeLayout containerSelected;
    private TextView textSelectedNum;
    private SelectedItemDecoration decoration;
    private View viewCategory;
    /**
     * Holds one Order per selected skill, matched by skillId. It is the same list object given to
     * RepairApplianceAdapter, so edits there and removals here affect one list.
     */
    private ArrayList<OrderInfos.Order> selectedRepairList = new ArrayList<OrderInfos.Order>();
    private int curSelect = -1;

    private final int COLUMN = 4;

    private int mTranscationID = Contants.TRANSCATION_ID_CLEAN;

    public CleanFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so the id is set before initData sends it and before addSelected copies
        // it into new orders. If there are no arguments or no transcation_id key, the clean
        // default stays.
        Bundle bd = getArguments();
        if (bd != null) {
            mTranscationID = bd.getInt("transcation_id", Contants.TRANSCATION_ID_CLEAN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    private void initView(LayoutInflater inflater) {
        // Must run before onActivityCreated, which passes viewCategory to setContentView.
        // initCategory runs first so the grid is ready before the bottom bar is wired.
        viewCategory = inflater.inflate(R.layout.layout_recycleview, null);
        listCategory = (RecyclerView) viewCategory.findViewById(R.id.list_category);
        initCategory();
        textSelectedNum = (TextView) viewCategory.findViewById(R.id.text_selected_num);
        containerBottom = (RelativeLayout) viewCategory.findViewById(R.id.container_bottom);
        containerBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // containerSelected is assigned just below, but it is read only on click, after
                // initView has finished. The panel opens only when it is hidden and something is
                // selected; any other click hides it.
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
        // Quantity changes made in the selected list come back through partNumChangeListener.
        selectedAdapter.setNumberChangeListener(partNumChangeListener);

        btnCommit = (Button) viewCategory.findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected list goes as a Serializable extra together with the submit-screen
                // type. With nothing selected, a toast is shown instead.
                if (selectedRepairList.size() > 0) {
                    Intent intent = new Intent(getActivity(), ModuleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("repairlist", selectedRepairList);
                    bundle.putInt("type", ModuleActivity.ORDER_SUBMIT_ACTIVITY_02);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText((getActivity()), R.string.repair_select_service, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(viewCategory);
        initData();
    }


    private void initCategory() {
        GridLayoutManager manager = new GridLayoutManager(getActivity(), COLUMN);
        listCategory.setLayoutManager(manager);
        listCategory.setAdapter(mApplianceAdapter = new CleanCategoryAdapter(getActivity(), mApplianceList));
        listCategory.setItemAnimator(new DefaultItemAnimator());
        listCategory.addItemDecoration(decoration = new SelectedItemDecoration(getActivity(), getResources().getDimensionPixelOffset(R.dimen.tran_divider)));
        mApplianceAdapter.setOnAppItemClickListener(this);
    }

    protected void initData() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("transactionId", String.valueOf(mTranscationID));

        addRequest(new GsonRequest<Skill.SKillInfo>(FixBoxApi.GET_SKILL, param, Skill.SKillInfo.class,
                new Response.Listener<Skill.SKillInfo>() {
                    @Override
                    public void onResponse(Skill.SKillInfo response) {
                        // A null result leaves the grid unchanged, but showResult is called either
                        // way.
                        if (response.result != null) {
                            List<Skill> list = new ArrayList<Skill>();
                            list.addAll(Arrays.asList(response.result));
                            // The cast holds because list was built as an ArrayList. sortList
                            // replaces the contents of mApplianceList.
                            sortList((ArrayList<Skill>) list);
                            mApplianceAdapter.notifyDataSetChanged();
                        }
                        showResult();
                    }
                })
        );
    }

    // Keeps only skills with a non-zero level
    private void sortList(ArrayList<Skill> list) {
        // Clears and refills the existing list object instead of assigning a new one, so the
        // instance passed to the grid adapter holds the data. Example: levels 0, 3 and 0 leave
        // only the second skill.
        this.mApplianceList.clear();
        for (int i = 0; i < list.size(); i++) {
            Skill skill = list.get(i);
            if (skill.level != 0)
                this.mApplianceList.add(skill);
        }
    }


    private void checkSelectedList() {
        // Each skill is reset to NORMAL and then marked SELECTED if any order's skillId equals its
        // id as a string. The grid therefore mirrors selectedRepairList after each call.
        for (int i = 0, size = mApplianceList.size(); i < size; i++) {
            Skill skill = mApplianceList.get(i);
            skill.status = Skill.NORMAL;
            for (OrderInfos.Order order : selectedRepairList) {
                if (order.skillId.equals(String.valueOf(skill.id))) {
                    skill.status = Skill.SELECTED;
                }
            }
        }
        mApplianceAdapter.notifyDataSetChanged();
    }


    /**
     * The adapter reports the changed order. One that reached 0 is removed with remove(Object).
     * The adapter is refreshed in every case, then the total is recounted and the grid resynced.
     */
    private PartNumChangeListener partNumChangeListener = new PartNumChangeListener() {
        @Override
        public void onChange(OrderInfos.Order order) {
            if (order.num == 0) {
                selectedRepairList.remove(order);
            }
            selectedAdapter.notifyDataSetChanged();
            calSelectedNum();
            checkSelectedList();
        }
    };


    private void handleSelected(Skill mCurrentAppliance) {
        OrderInfos.Order newOrder = new OrderInfos.Order();
        newOrder.num = 1;
        newOrder.orderTitle = mCurrentAppliance.applianceTitle;
        newOrder.skillId = String.valueOf(mCurrentAppliance.id);
        newOrder.transactionId = mTranscationID;
        for (OrderInfos.Order order : selectedRepairList) {
            if (newOrder.skillId.equals(order.skillId)) {
                break;
            }
        }
    }


    /**
     * Sums num over all orders for the badge. Example: quantities 1 and 4 show 5. A total of 0
     * empties the list and hides both the panel and the badge.
     */
    private void calSelectedNum() {
        int selectedNum = 0;
        for (OrderInfos.Order order : selectedRepairList) {
            selectedNum += order.num;
        }
        textSelectedNum.setText(String.valueOf(selectedNum));
        if (selectedNum == 0) {
            selectedRepairList.clear();
            containerSelected.setVisibility(View.GONE);
            textSelectedNum.setVisibility(View.GONE);
        } else {
            textSelectedNum.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnItemClick(View view, int pos) {
        Skill mCurrentAppliance = mApplianceList.get(pos);
        if (mCurrentAppliance.status == Skill.SELECTED) {
            mCurrentAppliance.status = Skill.NORMAL;
            minusSelected(mCurrentAppliance);
        } else {
            mCurrentAppliance.status = Skill.SELECTED;
            addSelected(mCurrentAppliance);
        }
        containerSelected.setVisibility(View.GONE);

        curSelect = pos;
        checkSelectedList();
        mApplianceAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        calSelectedNum();
    }


    private void addSelected(Skill mCurrentAppliance) {
        OrderInfos.Order newOrder = new OrderInfos.Order();
        // Each new selection starts at quantity 1 and copies the skill's title, price and id (as a
        // string), plus the current transaction id.
        newOrder.num = 1;
        newOrder.orderTitle = mCurrentAppliance.applianceTitle;
        newOrder.skillId = String.valueOf(mCurrentAppliance.id);
        newOrder.transactionId = mTranscationID;
        newOrder.price = mCurrentAppliance.price;
        selectedRepairList.add(newOrder);

    }


    private void minusSelected(Skill mCurrentAppliance) {
        for (OrderInfos.Order order : selectedRepairList) {
            // Removes only the first matching order. The break leaves the loop right after remove,
            // because continuing a for-each over a list just modified throws
            // ConcurrentModificationException.
            if (order.skillId.equals(String.valueOf(mCurrentAppliance.id))) {
                selectedRepairList.remove(order);
                break;
            }
        }
    }
}
