/*
 * Lists the user's messages from one server request, reloads them on pull, and marks a message
 * read when it is opened. Tapping an unread item sets isRead to 1 locally, sends READ_MESSAGE, and
 * on success posts PromptEvent so unread counts can update, then opens MessageDetailActivity with
 * the message. Each load replaces the whole list and sets the list's loading state to end or idle
 * by comparing the item count with the server total.
 */
package com.zenberel.fixboxclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.BaseInfo;
import com.zenberel.fixboxclient.bean.Message;
import com.zenberel.fixboxclient.event.PromptEvent;
import com.zenberel.fixboxclient.service.FixBoxApi;
import com.zenberel.fixboxclient.service.GsonRequest;
import com.zenberel.fixboxclient.ui.adapter.MessageAdapter;
import com.zenberel.fixboxlib.widgets.PullDownRefreshListView;
import com.zenberel.fixboxlib.widgets.PullDownRefreshSwipeListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullDownRefreshSwipeListView.OnRefreshListener{
    private PullDownRefreshListView mListView;
    private MessageAdapter mMessageAdapter;
    /**
     * Shared with the adapter; the response listener changes this same instance, and
     * notifyDataSetChanged makes the adapter redraw it.
     */
    private ArrayList<Message> messageArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessageAdapter = new MessageAdapter(this, messageArrayList);

        setContentView(R.layout.activity_message_center);
        setTitle(R.string.tip_msg);

        mListView = (PullDownRefreshListView)findViewById(R.id.listview);
        mListView.setAdapter(mMessageAdapter);
        mListView.setOnItemClickListener(this);

        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final Message msg = messageArrayList.get(position);
        // 设置消息“已读”
        if (msg.isRead == 0){
            msg.isRead = 1;
            HashMap<String, String> param = new HashMap<>();
            param.put("msgId", String.valueOf(msg.id));
            addRequest(new GsonRequest<>(FixBoxApi.READ_MESSAGE, param,
                    BaseInfo.class, new Response.Listener<BaseInfo>() {
                @Override
                public void onResponse(BaseInfo response) {
                    EventBus.getDefault().post(new PromptEvent());
                }
            }));
        }

        // Redraws the list so the item appears read before the detail screen opens.
        mMessageAdapter.notifyDataSetChanged();

        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra("message", msg);

        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * No paging parameters are sent; each call fetches the message list again and replaces what is
     * shown.
     */
    public void loadData(){
        mListView.setLoading();

        addRequest(new GsonRequest<>(FixBoxApi.GET_MY_MESSAGE,
                Message.MessageInfo.class, responseListener));
    }

    private Response.Listener<Message.MessageInfo> responseListener =
            new Response.Listener<Message.MessageInfo>() {
                @Override
                public void onResponse(Message.MessageInfo response) {
                    // A null result leaves both the list and the loading state unchanged.
                    if (response.result != null){
                        messageArrayList.clear();
                        messageArrayList.addAll(Arrays.asList(response.result.list));
                        mMessageAdapter.notifyDataSetChanged();

                        // For example, 10 items out of a total of 25 leave loading idle, while 25
                        // out of 25 mark it ended.
                        if (messageArrayList.size() >= response.result.total){
                            mListView.setLoadingEnd();
                        }else {
                            mListView.setLoadingIdle();
                        }
                    }
                }
            };
}
