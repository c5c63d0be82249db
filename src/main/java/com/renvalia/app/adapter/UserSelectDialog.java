/*
 * Shows the accounts in a vertical RecyclerView inside a dialog with the dialog_no_black style;
 * taps go straight to the caller's listener through MoreUserAdapter.
 */
package com.renvalia.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renvalia.app.R;
import com.renvalia.app.bean.UserEntity;

import java.util.List;

/** Lets the user choose one of several accounts; the caller dismisses it on a choice. */
public class UserSelectDialog extends Dialog {
    private final MoreUserAdapter adapter;

    public UserSelectDialog(Context context, List<UserEntity> list, MoreUserAdapter.HolderClickListener listener) {
        super(context, R.style.dialog_no_black);
        setContentView(R.layout.dialog_user_select);
        RecyclerView recyclerView = findViewById(R.id.user_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MoreUserAdapter(list, listener);
        recyclerView.setAdapter(adapter);
    }

    public void setData(List<UserEntity> list) {
        // Replaces the list the adapter reads and redraws every row; a null list leaves the dialog
        // empty.
        adapter.list = list;
        adapter.notifyDataSetChanged();
    }
}
