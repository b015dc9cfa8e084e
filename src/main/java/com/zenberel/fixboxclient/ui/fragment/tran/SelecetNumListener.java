/*
 * Callbacks for plus, minus and typed quantity changes at a list position.
 */
package com.zenberel.fixboxclient.ui.fragment.tran;

/**
 * 维修项目增加减少事件的接口
 */
public interface SelecetNumListener {
    void onPlus(int pos);
    void onReduce(int pos);
    void onInput(int pos,CharSequence number);
}
