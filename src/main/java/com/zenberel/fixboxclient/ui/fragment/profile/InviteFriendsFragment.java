/*
 * Offers a grid of six share targets and, on a tap, shares a fixed invitation title, text and link
 * through the matching ShareController method. onCreateView builds the target list and the grid.
 * onActivityCreated then creates the ShareController, registers all platforms and attaches the
 * share callback, which onDestroy removes. The tap handler picks the share call by comparing the
 * tapped item's label with the same string resources used to build the list, so the labels, not
 * the grid positions, decide the target. The soft keyboard is kept hidden whenever the screen
 * resumes.
 */
package com.zenberel.fixboxclient.ui.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.InviteFriendEntity;
import com.zenberel.fixboxclient.ui.adapter.InviteFriendAdapter;
import com.zenberel.fixboxclient.ui.fragment.BaseFragment;
import com.zenberel.fixboxclient.utils.ShareController;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;

public class InviteFriendsFragment extends BaseFragment {
    private View mContentView;
    private GridView mInviteView;
    private InviteFriendAdapter adapter;
    private ArrayList<InviteFriendEntity> inviteList;

    private ShareController mShareController;
    /**
     * Taps call mShareController directly, which exists only after onActivityCreated. Each branch
     * hands over the fixed share strings and the launcher icon.
     */
    private AdapterView.OnItemClickListener shareItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int size = inviteList.size();
            if (position <= size) {
                InviteFriendEntity temp = inviteList.get(position);
                // Content holds the label text set in initInviteType. A null label, or one that
                // matches no branch, makes the tap do nothing.
                String tType = temp.Content;
                    if (tType != null) {
                        if (tType.equals(getString(R.string.invite_friend_type_weixin))) {
                                mShareController.shareWeinXin(shareTitle, shareContent, shareComeFrom, R.drawable.ic_launcher);

                        } else if (tType.equals(getString(R.string.invite_friend_type_friend_circle))) {
                                mShareController.shareWeiXinCircle(shareContent, shareContent, shareComeFrom, R.drawable.ic_launcher);
                        } else if (tType.equals(getString(R.string.invite_friend_type_friend_weibo))) {
                                mShareController.shareSina(shareTitle, shareContent, shareComeFrom, R.drawable.ic_launcher);
                        } else if (tType.equals(getString(R.string.invite_friend_type_friend_qq))) {
                                mShareController.shareQQ(shareTitle, shareContent, shareComeFrom, R.drawable.ic_launcher);
                        } else if (tType.equals(getString(R.string.invite_friend_type_space))) {
                                mShareController.shareQZone(shareTitle, shareContent, shareComeFrom, R.drawable.ic_launcher);
                        } else if (tType.equals(getString(R.string.invite_friend_type_sms))) {
                                mShareController.shareSms(shareTitle, shareContent, shareComeFrom, R.drawable.ic_launcher);
                        }
                }
            }
        }
    };

    /**
     * These three constants are the title, body text and link that the click listener hands to the
     * share calls.
     */
    private final String shareTitle = "修一修";
    private final String shareContent = "修一修app找家电维修师傅太方便了，服务也非常好，价格便宜，关键是价格非常透明，用着非常放心。小伙伴们赶快安装APP体验吧！一键安装APP.";
    private final String shareComeFrom = "http://www.share.example";
    /**
     * Both callback methods are empty, so the start and completion of a share have no effect on
     * this screen. The listener is kept in a field so that the same instance can be unregistered
     * in onDestroy.
     */
    private SocializeListeners.SnsPostListener mShareCallBack = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity socializeEntity) {

        }
    };

    public InviteFriendsFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * InviteFriendsFragment
     * @return A new instance of InviteFriendsFragment
     */
    public static InviteFriendsFragment newInstance() {
        return new InviteFriendsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        mInviteView = (GridView)mContentView.findViewById(R.id.invite_friend_grid);
        inviteList = initInviteType();
        adapter = new InviteFriendAdapter(getActivity(),inviteList);
        mInviteView.setAdapter(adapter);
        mInviteView.setOnItemClickListener(shareItemClickListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        showResult();
        // The controller is created here, after the view is attached. It must exist before a tap
        // reaches the click listener, and before onDestroy unregisters the callback from it.
        mShareController = new ShareController(getActivity());
        mShareController.addAllSharePlatform();
        mShareController.setCallbackListener(mShareCallBack);
    }
    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so the keyboard stays hidden each time this screen returns to
        // the foreground.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Returns the six targets in grid order, each with an icon resource and a label from string
     * resources. The labels must stay identical to those the click listener compares against, or
     * the tap for that item matches no branch. Reordering the entries moves icons in the grid but
     * does not change which share method each one calls.
     */
    private ArrayList<InviteFriendEntity> initInviteType() {
        ArrayList<InviteFriendEntity> mInviteList = new ArrayList<InviteFriendEntity>();
        InviteFriendEntity inviteObject_3 = new InviteFriendEntity();
        InviteFriendEntity inviteObject_4 = new InviteFriendEntity();
        InviteFriendEntity inviteObject_5 = new InviteFriendEntity();
        InviteFriendEntity inviteObject_6 = new InviteFriendEntity();
        InviteFriendEntity inviteObject_7 = new InviteFriendEntity();
        InviteFriendEntity inviteObject_8 = new InviteFriendEntity();
        //weixin
        inviteObject_3.ResourceID = R.drawable.ic_invite_weixin;
        inviteObject_3.Content = getString(R.string.invite_friend_type_weixin);
        mInviteList.add(inviteObject_3);
        //weixin friend
        inviteObject_4.ResourceID = R.drawable.ic_invite_wechat_moments;
        inviteObject_4.Content = getString(R.string.invite_friend_type_friend_circle);
        mInviteList.add(inviteObject_4);
        //weibo friend
        inviteObject_5.ResourceID = R.drawable.ic_invite_weibo;
        inviteObject_5.Content = getString(R.string.invite_friend_type_friend_weibo);
        mInviteList.add(inviteObject_5);
        //qq friend
        inviteObject_6.ResourceID = R.drawable.ic_invite_qq;
        inviteObject_6.Content = getString(R.string.invite_friend_type_friend_qq);
        mInviteList.add(inviteObject_6);
        //qzone friend
        inviteObject_7.ResourceID = R.drawable.ic_invite_space;
        inviteObject_7.Content = getString(R.string.invite_friend_type_space);
        mInviteList.add(inviteObject_7);
        //sms friend
        inviteObject_8.ResourceID = R.drawable.ic_invite_sms;
        inviteObject_8.Content = getString(R.string.invite_friend_type_sms);
        mInviteList.add(inviteObject_8);
        return mInviteList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same callback instance that onActivityCreated registered, so the controller
        // no longer refers to this fragment's listener.
        mShareController.unRegiesteCallbackListener(mShareCallBack);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
