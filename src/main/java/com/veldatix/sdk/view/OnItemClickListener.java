/*
 * Callback for clicks on list items; the action constant says what was tapped (default, delete,
 * preview, add or select), together with the view and position.
 */
package com.veldatix.sdk.view;

import android.view.View;

public interface OnItemClickListener {
    /**
     * 默认item
     */
    int ACTION_DEFAULT=0;
    /**
     * 点击删除
     */
    int ACTION_DELETE  =1;
    /**
     * 点击预览
     */
    int ACTION_REVIEW  =2;
    /**
     * 点击加号
     */
    int ACTION_ADD =3;
    /**
     * 点击选中
     */
    int ACTION_SELECT =4;

    public void onItemClick(int action, View view, int position);
}
