/*
 * Binds a list of permission titles into rows, choosing each row's icon and description string by
 * position, not by the title text, and passes a tapped row's title and description to a registered
 * listener.
 */
package com.renvalia.app.viewpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvalia.app.R;

import java.util.List;

public class AdapterGrantHas extends RecyclerView.Adapter<AdapterGrantHas.MyViewHolder> {
    private List<String> list;
    private LayoutInflater mInflater;
    private HolderClickListener mClickListener;

    public AdapterGrantHas(Context context, List<String> list) {
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_grant_has, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.textView.setText(list.get(position));
        String desc;
        // Position fixes the meaning: 0 is location, 1 file, 2 camera, 3 phone, and any position
        // above 3 also falls to the location icon and text, so the caller's list order must match.
        switch (position){
            case 3:
                holder.imageView.setImageResource(R.drawable.ic_grant_phone);
                desc = mInflater.getContext().getString(R.string.grant_local_call);
                break;
            case 2:
                holder.imageView.setImageResource(R.drawable.ic_grant_camera);
                desc = mInflater.getContext().getString(R.string.grant_local_camera);
                break;
            case 1:
                holder.imageView.setImageResource(R.drawable.ic_grant_file);
                desc = mInflater.getContext().getString(R.string.grant_local_file);
                break;
            default:
                holder.imageView.setImageResource(R.drawable.ic_grant_location);
                desc = mInflater.getContext().getString(R.string.grant_local_desc);
                break;
        }
        // The click handler is set again on each bind so a recycled row reports its current title
        // and description.
        bindViewClick(holder,list.get(position),desc);
    }

    public void setHolderClickListener(HolderClickListener listener){
        this.mClickListener = listener;
    }

    private void bindViewClick(MyViewHolder holder, final String title, final String desc){
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so taps before setHolderClickListener do
                // nothing and a listener set after binding still gets later taps.
                if(mClickListener != null){
                    mClickListener.onDetail(title,desc);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is kept by reference, so its size is read fresh on each call.
        return list.size();
    }

    /**
     * Looks up the text and icon views once per inflated row so binding does not search the layout
     * again.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        MyViewHolder(View view) {
            super(view);
            textView =  view.findViewById(R.id.user_name);
            imageView = view.findViewById(R.id.iv_type);
        }
    }

    public interface HolderClickListener{
        void onDetail(String title,String desc);
    }
}
