/*
 * Binds a list of UserEntity rows, showing account name, member name and mobile, and reports the
 * tapped row's entity to the listener. The list is package-visible so UserSelectDialog.setData can
 * replace it; a null list shows no rows.
 */
package com.renvalia.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvalia.app.R;
import com.renvalia.app.bean.UserEntity;

import java.util.List;

/** The accounts of one phone or WeChat, one row each; a tap chooses the account. */
public class MoreUserAdapter extends RecyclerView.Adapter<MoreUserAdapter.Holder> {
    List<UserEntity> list;
    private final HolderClickListener listener;

    public interface HolderClickListener {
        void onDetail(UserEntity entity);
    }

    public MoreUserAdapter(List<UserEntity> list, HolderClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_user, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so the click listener holds this row's entity; the listener is rebuilt on each
        // bind, so a recycled row reports its current entity.
        final UserEntity entity = list.get(position);
        holder.accountName.setText(entity.getAccountName());
        holder.memberName.setText(entity.getMemberName());
        holder.mobile.setText(entity.getMobile());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so the constructor needs a non-null
                // one.
                listener.onDetail(entity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView accountName;
        final TextView memberName;
        final TextView mobile;

        /**
         * Looks up the three text views once per inflated row; the item_more_user layout must
         * contain these ids.
         */
        Holder(View view) {
            super(view);
            accountName = view.findViewById(R.id.account_name);
            memberName = view.findViewById(R.id.member_name);
            mobile = view.findViewById(R.id.mobile);
        }
    }
}
