/*
 * Shows each CommonRegisterBean's value with a checkbox taken from its check flag. A tap flips the
 * flag on the bean itself and redraws that row, so callers read the selection back from mList; any
 * number of rows can be checked at once.
 */
package com.renvalia.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renvalia.app.R;
import com.renvalia.app.bean.CommonRegisterBean;

import java.util.List;

/** Checkable list of the registration pickers; a tap toggles the row. */
public class TypeCommonSelectAdapter extends RecyclerView.Adapter<TypeCommonSelectAdapter.Holder> {
    public List<CommonRegisterBean> mList;

    public TypeCommonSelectAdapter(List<CommonRegisterBean> list) {
        this.mList = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_select, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final CommonRegisterBean bean = mList.get(position);
        holder.value.setText(bean.getValue());
        holder.check.setChecked(bean.getCheck());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the shared bean, not the view, so the state survives recycling and
                // rebinding.
                bean.setCheck(!bean.getCheck());
                // Uses the holder's current adapter position rather than the bind-time one, which
                // may be stale if rows moved.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView value;

        Holder(View view) {
            super(view);
            check = view.findViewById(R.id.check_box);
            value = view.findViewById(R.id.value_text);
        }
    }
}
