/*
 * Feeds an ExpandableListView with two levels of Skill: mGroups gives the group rows, and
 * mChildren, aligned by index with it, gives each group's children. Both row kinds are drawn by
 * one bind helper with different layouts. Ids are plain positions and hasStableIds is false, so
 * the list does not rely on ids across data changes.
 */
package com.zenberel.fixboxclient.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenberel.fixboxclient.R;
import com.zenberel.fixboxclient.bean.Skill;

import java.util.ArrayList;

/**
 * 服务类型: groups are the level-0 skills, the children of group i are children.get(i). An entry
 * of children may be null (a group with no child). Both lists are kept by reference.
 */
public class RepairTypeAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private ArrayList<Skill> mGroups;
    /**
     * Must have at least as many entries as mGroups, since getChildrenCount indexes it by group
     * position.
     */
    private ArrayList<ArrayList<Skill>> mChildren;

    public RepairTypeAdapter(Context context, ArrayList<Skill> groups, ArrayList<ArrayList<Skill>> children) {
        inflater = LayoutInflater.from(context);
        mGroups = groups;
        mChildren = children;
    }

    @Override
    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null entry counts as no children; for example, groups [A, B] with children [[x, y],
        // null] give 2 for A and 0 for B, so B expands to nothing.
        ArrayList<Skill> children = mChildren.get(groupPosition);
        return children == null ? 0 : children.size();
    }

    @Override
    public Skill getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Skill getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within its group; BaseExpandableListAdapter combines it with the group id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bind(R.layout.repair_type_group_item, getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bind(R.layout.repair_type_child_item, getChild(groupPosition, childPosition), convertView, parent);
    }

    /**
     * Both row layouts are a single TextView showing the skill's title.
     */
    private View bind(int layout, Skill skill, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as is, and only its text changes.
            convertView = inflater.inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(skill.title);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The fragment opens the next step on a child click.
        return true;
    }
}
