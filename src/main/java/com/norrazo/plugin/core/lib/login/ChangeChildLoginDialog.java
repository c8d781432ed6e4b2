/*
 * Lists the sub-accounts from JYLoginManager.getSmallList and marks the one whose id matches the
 * given id. After closing, it hands the tapped one to LoginPresenter.chooseChildAccount. The
 * dialog cannot be cancelled.
 */
package com.norrazo.plugin.core.lib.login;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrazo.plugin.R;
import com.norrazo.plugin.core.data.SmallRole;
import com.norrazo.plugin.core.lib.game.JYLoginManager;
import com.norrazo.plugin.windows.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换小号：显示当前小号，选择本次登录的一个小号重新进入游戏。
 */
public class ChangeChildLoginDialog extends BaseDialog {
    /**
     * id picks which list entry gets the current mark; nickname is only shown in the header.
     */
    private String id, nickname;

    public ChangeChildLoginDialog(Context context, String id, String nickname) {
        super(context);
        this.id = id;
        this.nickname = nickname;
        setCancelable(false);
    }

    public static void showDialog(Activity activity, String id, String nickname) {
        new ChangeChildLoginDialog(activity, id, nickname).show();
    }

    @Override
    public int getLayout() {
        return R.layout.sdk007_dialog_change_child;
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(R.id.sdk007_tv_current_child)).setText("当前小号：" + nickname);
        final List<SmallRole> roles = JYLoginManager.getSmallList();
        // names is built in the same order as roles, so a tapped position indexes straight back
        // into roles.
        List<String> names = new ArrayList<>();
        for (SmallRole role : roles) {
            // Example: for roles A with id 1 and B with id 2, and id equal to 2, the rows read A
            // and B（当前）.
            names.add(role.getNickname() + (role.getId().equals(id) ? "（当前）" : ""));
        }
        ListView list = view.findViewById(R.id.sdk007_lv_child_list);
        list.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
                dismiss();
                // The marked current sub-account is passed on like any other.
                LoginPresenter.chooseChildAccount(roles.get(position));
            }
        });
    }
}
