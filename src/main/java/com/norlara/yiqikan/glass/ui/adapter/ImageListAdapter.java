/*
 * Shows ImageAndText items in a grid, loading each picture with Universal Image Loader and showing
 * a video badge when the URL contains .3gp or .mp4. Each cell's CheckBox mirrors the item's select
 * flag. Checking or unchecking writes the flag back, redraws the grid, counts the selected items
 * and passes that count to an optional onSelecterLintenter. The show flag only decides whether the
 * box is visible.
 */
package com.norlara.yiqikan.glass.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.glass.model.ImageAndText;
import com.norlara.yiqikan.glass.utils.LogUtil;

import java.util.List;

public class ImageListAdapter extends BaseAdapter {

    private GridView gridView;
    private Context context;
    private List<ImageAndText> mList;

    ImageLoader loader;

    /**
     * The list is kept as the same object the caller passed, so getList returns it directly.
     */
    public ImageListAdapter(Context context, List<ImageAndText> imageAndTexts, GridView gridView) {
        this.context = context;
        this.gridView = gridView;
        this.mList = imageAndTexts;

        loader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     *
     * 返回图片列表
     */
    public List<ImageAndText> getList() {
        return mList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.griditem, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.texts);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.imageView = (ImageView) convertView.findViewById(R.id.images);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.progress);
            holder.videoIcon = (ImageView) convertView
                    .findViewById(R.id.videoIcon);
            // The badge starts hidden on a new cell; it is set per item only when the item has a
            // URL.
            holder.videoIcon.setVisibility(View.INVISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ImageAndText imageAndText = mList.get(position);
        //根据imageAndText获取图片显示路径
        String imageUrl = imageAndText.getImageUrl();
        // With a null URL no picture is loaded; the checkbox below is still bound to this item.
        if(imageUrl==null){
            LogUtil.i(LogUtil.TAG, "图片路径==Null");
        }else{


            LogUtil.d(LogUtil.TAG,"imageUrl==="+ imageUrl);
            // Tags the image view with the URL it is loading.
            holder.imageView.setTag(imageUrl);
            // Both checks run; a URL containing either extension shows the video badge.
            if(imageUrl.contains(".3gp")|imageUrl.contains(".mp4")){
                holder.videoIcon.setVisibility(View.VISIBLE);
            }else{
                holder.videoIcon.setVisibility(View.INVISIBLE);
            }

            final ViewHolder viewHolder = holder;
            loader.displayImage(imageUrl,holder.imageView,ImageLoaderUtil.mGlassPosterDisplayOption,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // Progress is reset to zero and shown for each new load; every finishing
                    // callback hides it with GONE.
                    viewHolder.progressBar.setProgress(0);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            });
        }

        // Hidden boxes use GONE, so they take no space in the cell.
        if(imageAndText.isShow()){
            holder.checkBox .setVisibility(View.VISIBLE);

        }else{
            holder.checkBox .setVisibility(View.GONE);
        }
        // The listener is attached before setChecked below. If a recycled box's old state differs
        // from this item, the change then fires this item's listener, which writes back the item's
        // own value, instead of a listener bound to an earlier position.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is captured at bind time, so the flag is written to the item this
                // cell was last bound to.
                mList.get(position).setSelect(isChecked);
                notifyDataSetChanged();

                // Counts every selected item in the whole list, not just the visible cells; with 3
                // of 10 checked the listener gets 3.
                int count = 0;
                for (ImageAndText bean:mList ) {
                    if(bean.isSelect()){
                        count++;
                    }
                }

                // The listener is optional; with none set the count is dropped.
                if(mSelecterLintenter!=null){
                    mSelecterLintenter.onSelecter(count);
                }

            }
        });

        holder.checkBox.setChecked(imageAndText.isSelect());

        return convertView;
    }

    /**
     * Stays null until setOnSelecterLintenter is called.
     */
    private onSelecterLintenter mSelecterLintenter;

    public interface onSelecterLintenter{
        void onSelecter(int count);
    }

    public void setOnSelecterLintenter(onSelecterLintenter  selecterLintenter){
        mSelecterLintenter = selecterLintenter;
    }
    class ViewHolder {
        ImageView imageView;

        TextView textView;

        ProgressBar progressBar;

        ImageView videoIcon;

        CheckBox checkBox;
    }

}
