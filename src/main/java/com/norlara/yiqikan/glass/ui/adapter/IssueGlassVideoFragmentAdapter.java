/*
 * Binds a list of BitmapData video entries to square grid cells that show a thumbnail and, when
 * the item allows it, a selection checkbox. The constructor sizes every cell once from the screen
 * width. getView builds each URL from the local video cache or from the glasses' HTTP address, and
 * writes a bitmap loaded over HTTP back into that cache. Each item's isSelect flag drives drawing
 * and toggling. The class keeps its own static mSelectedImage list, separate from the photo
 * adapter's and shared by every instance of this class. The glasses thumbnail URL uses the file
 * name unchanged, and the videoIcon view keeps whatever visibility the layout gives it.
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

public class IssueGlassVideoFragmentAdapter extends BaseAdapter {

    /**
     * Static, so every instance of this class shares one list, and names stay in it until a click
     * removes them. Repeated adds of the same name are kept.
     */
    public static ArrayList<String> mSelectedImage = new ArrayList<String>();//被选中时记录名字
    private  String TAG="css_GlassVideoFragmentAdapter";
    boolean isDeBug=false;
    /**
     * Replaced by the caller's list in setBitmapList and the notifyDataSetChanged overload, not
     * copied.
     */
    private List<BitmapData> mBitmapList = new ArrayList<>(); //需要显示的数据
    int screenWidth = 0;
    private FragmentActivity mContext;
    private String smallVideoCacheDir;//本地缓存路径
    private LayoutInflater mInflator;

    ImageLoader loader;
    int width;

    public IssueGlassVideoFragmentAdapter(FragmentActivity context, List<BitmapData> bitmapList) {
        mContext = context;
        smallVideoCacheDir=NettyUtils.getSmallvideoCacheDir(mContext);
        mBitmapList = bitmapList;
        // bitmapList must not be null here, because size() runs to build the message even when
        // logging is off.
        logcat(LogUtil.TAG,"刷新眼镜相册SIZE()==" + mBitmapList.size());
        mInflator = LayoutInflater.from(mContext);
        loader = ImageLoader.getInstance();
        // 获得窗口的显示的类
        WindowManager windowManager = context.getWindowManager();
        // 获得显示的实例
        Display display = windowManager.getDefaultDisplay();

        // 获得宽度
        screenWidth = display.getWidth();
        // Four columns and five 2dp gaps. For example, 1080px wide with 2dp = 6px gives (1080 -
        // 30) / 4 = 262 after integer division.
        width = (screenWidth - GlassDensityUtils.dip2px(mContext, 2) * 5) / 4;
        logcat(LogUtil.TAG,"手机屏幕宽度" + screenWidth);
        logcat(LogUtil.TAG,"手机屏幕宽度2" + width);
        // px2dip is still called to build this message whether or not logging is enabled.
        logcat(LogUtil.TAG,"手机屏幕宽度3" + GlassDensityUtils.px2dip(mContext, width));
    }



    public void setBitmapList(List<BitmapData> bitmapList) {
        mBitmapList = bitmapList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Treats a null list as empty, while getItem and getView do not.
        return mBitmapList != null ? mBitmapList.size() : 0;
    }

    /**
     * bitmapList must not be null. The loop also builds each item's toString on every call, even
     * when isDeBug is false.
     */
    public void notifyDataSetChanged(List<BitmapData> bitmapList) {
        logcat(LogUtil.TAG,"刷新眼镜相册111==" + bitmapList.size());
        for (int i=0;i<bitmapList.size();i++){
            logcat(LogUtil.TAG,"bitmapData==" + bitmapList.get(i).toString());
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

        return position;
    }

    public List<BitmapData> getList() {

        return mBitmapList;
    }

    /**
     * 被选择的文件名字
     */
    public ArrayList<String> getSelectNameList() {

        // Hands out the static list itself, not a copy.
        return mSelectedImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only new cells are inflated, given a holder tag and set to a width-by-width square.
        // Recycled cells keep all three.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_glass_griditem2, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.texts);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.checkBox);
            holder.imageView = (ImageView) convertView.findViewById(R.id.images);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            // videoIcon is never changed in this adapter, so it stays as the layout defines it.
            holder.videoIcon=(ImageView) convertView.findViewById(R.id.videoIcon);
            convertView.setTag(holder);

            AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
            convertView.setLayoutParams(param);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        logcat("css_GlassImageActivity","当前加载的position==" + position);
        BitmapData bitmapData = mBitmapList.get(position);
        final String picName = bitmapData.getPicName();
        final String fileType = bitmapData.getFileType();
        // Stays empty if fileType is neither Local nor Glass. fileType itself must not be null.
        String iamgeUrl = "";
        logcat("css_GlassImageActivity","文件picName===" + picName + "\n position==" + position + "    isShow()==" + bitmapData.isShow()+"     isSelect()==" + bitmapData.isSelect());
        if (fileType.equals("Local")) {
            iamgeUrl = "file://" + smallVideoCacheDir + picName;
        } else if (fileType.equals("Glass")) {
            // The thumbnail is requested under the video's own name, whatever
            // Constants.glassversion is.
            iamgeUrl = "http://" + Constants.ip + "/data/GlassData/.thumbnails/" + picName;

        }
        logcat("css_GlassImageActivity","GlassPhotoiamgeUrl===" + iamgeUrl);

        final ViewHolder holder1 = holder;
        // Cleared on every bind, so a recycled cell does not keep an earlier load's spinner.
        holder.progressBar.setVisibility(View.INVISIBLE);
        loader.displayImage(iamgeUrl, holder.imageView,
                ImageLoaderUtil.mGlassPosterDisplayOption,
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                        holder1.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                        String message = null;
                        // Maps the failure type to text used only in the log below. Unlisted types
                        // leave it null.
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
                        logcat("css_GlassImageActivity","message===" + message + "position===" + position);
                        holder1.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                        holder1.progressBar.setVisibility(View.GONE);
                        if (!imageUri.startsWith("file://") && imageUri.startsWith("http://")) {
                            logcat(TAG,"加载完成");
                            // Checks for the file under picName so an already cached thumbnail is
                            // not written again.
                            File file = new File(smallVideoCacheDir + "/" + picName);
                            if (!file.exists()) {
                                try {
                                    GlassUtils.saveFile(mContext, loadedImage,smallVideoCacheDir, picName);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                });

        boolean isSelect = bitmapData.isSelect();

        boolean isshow = bitmapData.isShow();
        // isShow enables the checkbox, the selected or unselected icon and a click listener for
        // this cell.
        if (isshow) {
            holder.checkBox.setVisibility(View.VISIBLE);

            if (isSelect) {
                holder.checkBox.setImageResource(R.mipmap.ic_checked_pressed2);
                // Black at alpha 0x77, about 47% opacity, drawn over a selected thumbnail.
                holder.imageView.setColorFilter(Color.parseColor("#77000000"));
            } else {
                holder.checkBox.setImageResource(R.mipmap.ic_checked2);
                holder.imageView.setColorFilter(null);
            }
            convertView.setClickable(true);


            // Replaces any listener from an earlier binding. position is applied to whatever list
            // mBitmapList refers to when the click happens.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The item's isSelect flag decides which way the toggle goes, not mSelectedImage,
                    // which keeps the names of an ended selection. remove drops only one occurrence.
                    if (mBitmapList.get(position).isSelect()) {
                        // The same static list as mSelectedImage. remove drops one matching name.
                        IssueGlassVideoFragmentAdapter.mSelectedImage.remove(picName);
                        holder1.checkBox.setImageResource(R.mipmap.ic_checked2);
                        holder1.imageView.setColorFilter(null);
                        mBitmapList.get(position).setIsSelect(false);
                        Log.d("css", position + "=视频被选中==" + mBitmapList.get(position).getPicName());
                        // Redraws every visible cell from the isSelect flags, after the direct
                        // updates to this cell above.
                        notifyDataSetChanged();


                        int i = 0;
                        for (BitmapData bean : mBitmapList) {
                            if (bean.isSelect()) {
                                i++;
                            }
                        }


                    } else {
                        // Appends the name even if it is already in the list.
                        IssueGlassVideoFragmentAdapter.mSelectedImage.add(picName);
                        holder1.checkBox.setImageResource(R.mipmap.ic_checked_pressed2);
                        holder1.imageView.setColorFilter(Color.parseColor("#77000000"));
                        mBitmapList.get(position).setIsSelect(true);
                        // Log.d is not gated by isDeBug.
                        Log.d("css", position + "=视频被选中==" + mBitmapList.get(position).getPicName());
                        notifyDataSetChanged();


                        int i = 0;
                        for (BitmapData bean : mBitmapList) {
                            if (bean.isSelect()) {
                                i++;
                            }
                        }

                    }

                }
            });

        } else {
            logcat("", "不显示选择框");
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.imageView.setColorFilter(null);
            // A cell outside selection mode ignores touch clicks, even if a listener from an
            // earlier binding is still attached.
            convertView.setClickable(false);
        }

        return convertView;
    }

    /**
     * Always logs under TAG and ignores the tag argument. Output appears only if isDeBug is true,
     * and it starts as false.
     */
    public void logcat(String tag, String msg){
        if (isDeBug) {
            LogUtil.d(TAG, msg);
        }
    }

    /**
     * Kept as each cell's tag so rebinding reuses the looked-up child views.
     */
    class ViewHolder {
        TextView textView;
        ImageView imageView;
        ImageView checkBox;
        ProgressBar progressBar;
        ImageView videoIcon;
    }


}
