/*
 * Adapter for the picker's three-column grid of media. When the picker's isAutoReturn flag is
 * true, position 0 is a camera cell and every image is shifted one place, so getCount,
 * getImageItem, getItemViewType and the image click handler all apply the same offset. Image cells
 * show a thumbnail, a play icon for videos, and a check box numbered by the item's selected index.
 * Tapping the check area asks the picker to check and select the item, or to deselect it, and then
 * reports the change through OnSelectionListener.
 */
package com.webank.mbank.baseui.imagepicker.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.webank.cfasdk.R;

import imagepicker.ImageLoader;
import imagepicker.ImagePicker;
import imagepicker.PickResult;
import imagepicker.model.MediaItem;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {
    private OnImageClickListener imageClickListener;
    private OnSelectionListener selectListener;
    private OnCameraClickListener cameraListener;
    private ArrayList<MediaItem> items;
    private final int columnWidth;
    private Context context;
    private ImagePicker imagePicker;

    /**
     * 初始化
     */
    public ImageGridAdapter(Context context, ArrayList<MediaItem> items, ImagePicker imagePicker) {
        // The adapter keeps its own copy of the list, so later changes to the caller's list appear
        // only after replaceImages.
        this.items = new ArrayList<>();
        this.context = context;
        this.imagePicker = imagePicker;
        this.items.clear();
        if (items != null && items.size() > 0)
            this.items.addAll(items);

        // 20 dp of horizontal spacing is converted to pixels using the screen density before the
        // column width is worked out. Each cell is then a square of columnWidth pixels.
        final int spec = 20;

        columnWidth = ImageUtils.getColumnWidth(context,
                (int) (spec * context.getResources().getDisplayMetrics().density));
    }

    /**
     * 切换选中
     */
    private void toggleSelection(ImageViewHolder holder, MediaItem item) {
        // The check box state stands for the current selection: unchecked means try to select,
        // checked means deselect. Selecting runs checkPreview first, and if that check fails its
        // message is reported and nothing changes.
        if (!holder.checkBox.isChecked())
        {
            PickResult result = imagePicker.checkPreview(context, item);
            if (!result.isSuccess()) {
                if (selectListener != null)
                    selectListener.onError(result.getMessage());
                return;
            }
            if (imagePicker.selectItem(item)) {
                // Redrawing the grid makes every cell re-read its item's selected index, which
                // sets the checked state and the number shown.
                notifyDataSetChanged();
                selectListener.onSelectionChanged(true, item);
            }
        }
        else if (imagePicker.deselectItem(item))
        {
            notifyDataSetChanged();
            selectListener.onSelectionChanged(false, item);
        }
    }

    /**
     * 获取图片项目
     */
    public MediaItem getImageItem(int position) {
        // With the camera cell on, position 0 returns null and position 3 returns items.get(2).
        // With it off, positions map one to one.
        if (imagePicker.isAutoReturn()) {
            if (position == 0) return null;
            return items.get(position - 1);
        }
        return items.get(position);
    }

    public void setImageClickListener(OnImageClickListener l) {
        imageClickListener = l;
    }

    public void setSelectListener(OnSelectionListener l) {
        this.selectListener = l;
    }

    public void setCameraListener(OnCameraClickListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    /**
     * 替换图片
     */
    public void replaceImages(ArrayList<MediaItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = items.size();
        // The extra slot is the camera cell, so five items give a count of six.
        if (imagePicker.isAutoReturn()) count++;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getImageItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (imagePicker.isAutoReturn() && position == 0) return 0;
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The camera cell is inflated anew on every call and given a null tag. Only the image
        // branch below reuses convertView, and because getViewTypeCount returns 2, a recycled
        // camera cell never reaches it.
        if (getItemViewType(position) == 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.imgpr_item_camera, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, columnWidth));
            convertView.setTag(null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraListener != null) cameraListener.onCameraClick();
                }
            });
            return convertView;
        }

        final ImageViewHolder holder;
        final MediaItem item = getImageItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.imgpr_item_image, parent, false);

            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, columnWidth));

            holder = new ImageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // Listeners are attached again on every bind, because a recycled holder would otherwise
        // keep the item and position of the cell it showed before. The reported position is the
        // index into items, with the camera offset removed.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick(v, items, item,
                            imagePicker.isAutoReturn() ? position - 1 : position);
                }
            }
        });

        if (item.isVideo())
        {
            holder.playButton.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.playButton.setVisibility(View.GONE);
        }

        holder.checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(holder, item);
            }
        });

        // The check box only displays state; taps go through checkButton. A selected index above
        // zero marks the item as selected and is shown as its number.
        holder.checkBox.setClickable(false);
        if (item.getSelectedIndex() > 0) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setText(""+item.getSelectedIndex());
            holder.maskView.setBackgroundResource(R.drawable.imgpr_image_mask_checked);
        } else {
            holder.checkBox.setChecked(false);
            holder.checkBox.setText("");
            holder.maskView.setBackgroundResource(R.drawable.imgpr_image_mask);
        }

        ImageLoader imageLoader = imagePicker.getImageLoader();
        // If the picker has no image loader set, the cell's image is not updated.
        if (imageLoader != null)
            imageLoader.loadImage(context, item, holder.imageView, columnWidth, columnWidth, 0);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public interface OnSelectionListener {
        void onError(String message);
        void onSelectionChanged(boolean selected, MediaItem item);
    }

    public interface OnImageClickListener {
        void onImageClick(View view, ArrayList<MediaItem> list, MediaItem item, int position);
    }

    public interface OnCameraClickListener {
        void onCameraClick();
    }

    /**
     * Holds the child views of one image cell, so rebinding a recycled cell needs no new
     * findViewById lookups.
     */
    private class ImageViewHolder {
        public FrameLayout checkButton;
        public ImageView imageView;
        public CheckBox checkBox;
        public View maskView;
        public ImageView playButton;
        public ImageViewHolder(View view) {
            checkButton = (FrameLayout) view.findViewById(R.id.btn_check);
            imageView = (ImageView) view.findViewById(R.id.image);
            checkBox = (CheckBox) view.findViewById(R.id.check);
            maskView = view.findViewById(R.id.mask);
            playButton = (ImageView)view.findViewById(R.id.btn_play);
        }
    }
}
