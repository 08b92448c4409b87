/*
 * Shows video thumbnails in a grid of square cells, four per row, each loaded through Universal
 * Image Loader. A thumbnail comes either from a file URL in the small-video cache directory or
 * from an HTTP path on the host in Constants.ip, chosen by the item's file type. A thumbnail
 * fetched over HTTP is written into that cache directory once it has loaded. When an item's show
 * flag is set, its cell shows a check mark; tapping the cell flips the item's select flag, records
 * or drops its picName in the static name list, and redraws. Callers swap in a new list with
 * notifyDataSetChanged(List) and read the chosen names with getSelectNameList.
 */
package com.norlara.yiqikan.glass.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.glass.model.BitmapData;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.utils.GlassDensityUtils;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for video thumbnails. Selection is kept twice: in each BitmapData's isSelect flag
 * and, by picName, in the static mSelectedImage list. Clicks toggle by the flag.
 */
public class GlassVideoFragmentAdapter extends BaseAdapter {
    /**
     * Activity used for the window manager, layout inflation, the cache directory lookup and
     * saving thumbnails.
     */
    private FragmentActivity mContext;
    /**
     * Cache directory used both to build file URLs for Local items and as the target when
     * downloaded thumbnails are saved.
     */
    private String smallvideoCacheDir;
    private   LayoutInflater mInflator;
    private String TAG = "css_GlassVideoFragmentAdapter";
    /**
     * Gates every logcat call; while true, all of them write to the log.
     */
    boolean isDeBug = true;
    /**
     * Replaced by the caller's list in the constructor and in notifyDataSetChanged(List); the
     * adapter holds that same list object, not a copy.
     */
    private List<BitmapData> mBitmapList = new ArrayList<BitmapData>();

    ImageLoader loader;
    /**
     * Side length in pixels of each square cell, computed once in the constructor.
     */
    int width;
    int screenWidth = 0;
    /**已选择的图片*/
    public static ArrayList<String> mSelectedImage = new ArrayList<String>();
    /**
     * bitmapList must not be null, since its size is logged at once.
     */
    public GlassVideoFragmentAdapter(FragmentActivity context, List<BitmapData> bitmapList) {
        this.mContext = context;
        smallvideoCacheDir = NettyUtils.getSmallvideoCacheDir(mContext);
        mBitmapList = bitmapList;
        logcat(LogUtil.TAG,"刷新眼镜视频SIZE()=="+mBitmapList.size());

        mInflator = LayoutInflater.from(mContext);

        loader = ImageLoader.getInstance();

        WindowManager wm = context.getWindowManager();

        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();


        // Screen width minus five 2dp gaps, split into four columns with integer division; if the
        // screen is 1080 px and dip2px gives 6 px, the result is (1080 - 30) / 4 = 262.
        width = (screenWidth - GlassDensityUtils.dip2px(mContext, 2.0F)*5)/4;
        logcat(LogUtil.TAG,"手机屏幕宽度"+screenWidth);
        logcat(LogUtil.TAG,"手机屏幕宽度2"+width);
        logcat(LogUtil.TAG,"手机屏幕宽度3"+GlassDensityUtils.px2dip(mContext,width));
    }

    @Override
    public int getCount() {

        // Only this method accepts a null list; getItem and getView index the list directly.
        return mBitmapList != null ? mBitmapList.size() : 0;
    }

    /**
     * Swaps in a new list object and redraws the grid; bitmapList must be non-null because its
     * size is read first. The static name list is not changed here.
     */
    public void notifyDataSetChanged(List<BitmapData> bitmapList) {
        Log.d("css_delete", "刷新眼镜视频111==" + bitmapList.size());
        for (int i = 0; i < bitmapList.size(); i++) {
            Log.d("css_delete","bitmapData==" + bitmapList.get(i).toString());
        }
        mBitmapList = bitmapList;
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mBitmapList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items move in the list.
        return position;
    }

    public List<BitmapData> getList() {
        return mBitmapList;
    }

    /**
     * Returns the static list itself, so any change the caller makes alters the selection state
     * the click handler uses.
     */
    public ArrayList<String> getSelectNameList(){

        return mSelectedImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only a newly inflated cell gets its holder and square layout params; a recycled cell
        // keeps both from its first bind.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_glass_griditem2, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.texts);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.checkBox);
            holder.imageView = (ImageView) convertView.findViewById(R.id.images);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.progress);
            holder.videoIcon = (ImageView) convertView
                    .findViewById(R.id.videoIcon);
            convertView.setTag(holder);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
            convertView.setLayoutParams(param);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        logcat("", "当前加载的position==" +position);
        final BitmapData bitmapData = mBitmapList.get(position);
        final String picName = bitmapData.getPicName();
        String fileType = bitmapData.getFileType();
        String iamgeUrl = "";
        logcat("css_GlassImageActivity", "文件picName===" + picName+"\n position==" + position +"    isShow()=="+bitmapData.isShow()+"     isSelect()=="+bitmapData.isSelect());
        // fileType must be non-null; a value other than Local or Glass leaves the URL at its
        // initial value.
        if(fileType.equals("Local")){
                    iamgeUrl = "file://" + smallvideoCacheDir + picName;
        }else if (fileType.equals("Glass")){

            // Remote thumbnails are read from the host's thumbnails folder under the same picName.
            iamgeUrl = "http://"+Constants.ip+"/data/GlassData/.thumbnails/"+picName;
        }
        logcat("css_GlassImageActivity","GlassPhotoiamgeUrl===" + iamgeUrl);

        // Final copy so the loader callbacks and the click listener can refer to this holder.
        final ViewHolder viewHolder = holder;
        // Hidden until the loader reports a start; the failure and completion callbacks then
        // remove it with GONE.
        holder.progressBar.setVisibility(View.INVISIBLE);
        loader.displayImage(iamgeUrl,holder.imageView,
                ImageLoaderUtil.mGlassPosterDisplayOption,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                                View view,FailReason failReason) {
                        String message = null;
                        // The message only goes to the log; any failure type not listed leaves it
                        // null.
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                break;
                        }
                        logcat("css_GlassImageActivity", "message===" + message+"position===" +position);
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view,Bitmap loadedImage) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        logcat(TAG, "加载完成" + position + "imageUri" + imageUri);
                        // 网络缩略图加载完成后缓存到本地
                        if(!imageUri.startsWith("file://") && imageUri.startsWith("http://")){

                            logcat(TAG, "加载完成");
                            File file = new File(smallvideoCacheDir+"/"+picName);
                            // The existence check means each thumbnail is written at most once,
                            // however often its cell is rebound.
                            if(!file.exists()){
                                try {
                                    // Runs inside the loader callback; a write error is printed
                                    // and the cell still shows the picture.
                                    GlassUtils.saveFile(mContext,loadedImage,smallvideoCacheDir,picName);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                    }
                });

        // The show flag turns on selection mode for the cell; the select flag then chooses the
        // check icon and the overlay.
        boolean isSelect = bitmapData.isSelect();
        boolean isshow = bitmapData.isShow();
        if(isshow){
            holder.checkBox .setVisibility(View.VISIBLE);
            if(isSelect){
                    holder.checkBox.setImageResource(R.mipmap.ic_checked_pressed2);
                // Selected cells are darkened with a semi-transparent black overlay.
                holder.imageView.setColorFilter(Color.parseColor("#77000000"));
            }else{
                    holder.checkBox.setImageResource(R.mipmap.ic_checked2);
                holder.imageView.setColorFilter(null);
            }

            convertView.setClickable(true);
           // Toggles by bitmapData.isSelect, not by mSelectedImage, which keeps the names of an
           // ended selection. remove() drops only the first of duplicate picNames.
           convertView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The position captured at bind time indexes whatever list is current at click
                   // time, so a list swapped in meanwhile is the one that changes.
                   if(mBitmapList.get(position).isSelect()){
                       mSelectedImage.remove(picName);
                           viewHolder. checkBox.setImageResource(R.mipmap.ic_checked2);
                       viewHolder. imageView.setColorFilter(null);
                       mBitmapList.get(position).setIsSelect(false);
                       Log.d("css_delete",position+"=视频删除选中=="+ mBitmapList.get(position).getPicName());
                       // The icon and filter are set at once on this holder; the redraw then
                       // re-runs getView, which applies the same state from the flag.
                       notifyDataSetChanged();

                       int count = 0;
                       for (BitmapData bean:mBitmapList ) {
                           if(bean.isSelect()){
                               count++;
                           }
                       }

                   }else{
                       mSelectedImage.add(picName);
                           viewHolder.checkBox.setImageResource(R.mipmap.ic_checked_pressed2);
                       viewHolder.imageView.setColorFilter(Color.parseColor("#77000000"));
                       mBitmapList.get(position).setIsSelect(true);
                       Log.d("css_delete",position+"=视频被选中=="+ mBitmapList.get(position).getPicName());
                       notifyDataSetChanged();

                       int count = 0;
                       for (BitmapData bean:mBitmapList ) {
                           if(bean.isSelect()){
                               count++;
                           }
                       }

                   }

               }
           });

        }else{
            logcat("", "不显示选择框");
            holder.checkBox .setVisibility(View.INVISIBLE);
            holder.imageView.setColorFilter(null);
            // Without selection mode the check mark is hidden, the overlay cleared and the cell
            // made non-clickable.
            convertView.setClickable(false);
        }

        return convertView;
    }


    /**
     * The tag parameter is not used; every message goes out under this adapter's TAG.
     */
    public void logcat(String tag, String content) {

        if (isDeBug) {
            LogUtil.d(TAG, content);
        }
    }

    /**
     * Caches the cell's child views, so a recycled cell is not searched again.
     */
    class ViewHolder {
        ImageView imageView;

        TextView textView;

        ProgressBar progressBar;

        ImageView videoIcon;

        ImageView checkBox;
    }


}
