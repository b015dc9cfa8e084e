/*
 * Shows the title and body of the Message passed in the "message" serializable extra, as
 * MessageCenterActivity sends it.
 */
package com.zenberel.fixboxclient.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Message;

/**
 * 消息详情
 */
public class MessageDetailActivity extends BaseActivity {
    // Data
    private Message message;
    // Views
    private TextView mTitle;
    private TextView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because its fields are read directly below; the text is set
        // once and is not refreshed.
        message = (Message) this.getIntent().getSerializableExtra("message");

        setContentView(R.layout.activity_message_detail);
        setTitle(R.string.tip_msg_detail);

        mTitle = (TextView)findViewById(R.id.message_title);
        mContent = (TextView)findViewById(R.id.message_content);

        mTitle.setText(message.title);
        mContent.setText(message.body);
    }
}
