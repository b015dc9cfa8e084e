/*
 * One page of a photo viewer: inflates an ImageView and has Glide load the file at the photo_url
 * argument into it.
 */
package com.zenberel.fixboxclient.ui.fragment.createorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenberel.fixboxclient.R;

import java.io.File;

/**
 * 大图浏览的一页：整屏显示参数 photo_url 给出的本地图片
 */
public class PhotoReviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView photo = (ImageView) inflater.inflate(R.layout.fragment_photo_review, container, false);
        // Glide.with(this) ties the load to this fragment's lifecycle; photo_url is wrapped in a
        // File, so it must be a local path, not a web address.
        Glide.with(this).load(new File(getArguments().getString("photo_url"))).into(photo);
        return photo;
    }
}
