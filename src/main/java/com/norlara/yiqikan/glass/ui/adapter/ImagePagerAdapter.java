/*
 * Pages through ImageAndText entries full screen, using one layout per entry that is inflated in
 * advance and kept in pagerViews. instantiateItem takes the page view at that position and loads
 * the large picture. It uses a file in the large-picture cache if one with that name exists,
 * otherwise the HTTP photos path on the host in Constants.ip, and shows the load progress as a
 * percentage. After a network load, writing the picture to the cache is handed to the supplied
 * ExecutorService. getItemPosition returns POSITION_NONE, so each notifyDataChanged makes the
 * pager rebuild its pages. saveState returns null and restoreState does nothing.
 */
package com.norlara.yiqikan.glass.ui.adapter;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.glass.model.ImageAndText;
import com.norlara.yiqikan.glass.net.nettyserverclient.Constants;
import com.norlara.yiqikan.glass.net.nettyserverclient.NettyUtils;
import com.norlara.yiqikan.glass.ui.activity.GlassImageActivity;
import com.norlara.yiqikan.glass.utils.GlassUtils;
import com.norlara.yiqikan.glass.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 大图轮播图片adpter
 */
public class ImagePagerAdapter extends PagerAdapter {
    /**
     * 图片加载
     */
    protected ImageLoader imageLoader = ImageLoaderUtil.mImageLoader;
    /**
     * 上下文
     */
    private GlassImageActivity mContext;

    /**
     * Large-picture cache directory, used both for the existence check that picks the source and
     * as the target for saving.
     */
    private String picCacheDir;

    private String picSaveDir;
    private String picsmallSaveDir;
    private String picsmallCacheDir;
    /**
     * Runs the cache writes queued from the load-complete callback.
     */
    ExecutorService mExecutorService;

    private LayoutInflater inflater;


    /**
     * Holds the same list object the caller passed; notifyDataChanged replaces the reference.
     */
    private ArrayList<ImageAndText> mBitmapTextList = new ArrayList<ImageAndText>();

    /**
     * Index i holds the page view for list position i; it must be at least as long as the list.
     */
    private ArrayList<View> pagerViews;

    private int mChildCount = 0;

    List<View> mViewList = new ArrayList<View>();


    /**
     * @param context 上下文
     * @param executorService 保存图片的线程池
     * @param mBitmapTextList 图片列表
     */
    public ImagePagerAdapter(GlassImageActivity context, ExecutorService executorService, ArrayList<ImageAndText> mBitmapTextList) {
        // mBitmapTextList must not be null, since initImgs reads its size during construction.
        this.mContext = context;
        mExecutorService = executorService;
        picCacheDir  = NettyUtils.getLaragePicCacheDir(mContext);
        picsmallCacheDir = NettyUtils.getSmallPicCacheDir(mContext);
        picSaveDir = NettyUtils.GLASS_LARAGE_PICTURE;
        picsmallSaveDir = NettyUtils.GLASS_SMALL_PICTURE;
        this.mBitmapTextList = mBitmapTextList;
        inflater = LayoutInflater.from(mContext);
        // Must run before the pager asks for any page, or instantiateItem would have no view to
        // return.
        initImgs();
    }

    /**
     * Replaces pagerViews entirely. instantiateItem indexes it by position, so it must hold at
     * least getCount() views. notifyDataChanged extends it when the list grows.
     */
    public ArrayList<View> initImgs() {
        pagerViews = new ArrayList<View>();
        for (int i = 0; i < mBitmapTextList.size(); i++) {
            View v = View.inflate(mContext, R.layout.item_pager_photoimage, null);
            pagerViews.add(v);
        }
        return pagerViews;
    }

    public ArrayList<View> getListView() {
        return pagerViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view from the pager only; it stays in pagerViews and is reused the next time
        // that position is shown.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mBitmapTextList == null ? 0 : mBitmapTextList.size();
    }

    /**
     * The view list only grows: with 5 views and a new list of 8, views are inflated for indices 5
     * to 7. If the list shrinks, the extra views stay but getCount hides them.
     */
    public void notifyDataChanged(ArrayList<ImageAndText> bitmapTextList){
        this.mBitmapTextList = bitmapTextList;
        for (int i = pagerViews.size(); i < getCount(); i++) {
            pagerViews.add(View.inflate(mContext, R.layout.item_pager_photoimage, null));
        }
        LogUtil.d("css_GlassImageActivity", "css_GlassImageActivity大图路径notifyDataSetChanged===");
        mChildCount = getCount();
        notifyDataSetChanged();
        LogUtil.d("css_GlassImageActivity", "css_GlassImageActivity      大图路径notifyDataSetChanged===2222222222");
    }


    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so each data change destroys and rebuilds all live pages.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {

        // The same view object always backs a given position, and every instantiation starts a
        // fresh load into it.
        View imageLayout = pagerViews.get(position);
        final ImageView imageView = (ImageView)imageLayout.findViewById(R.id.image);
        final ImageView videoIcon = (ImageView)imageLayout.findViewById(R.id.videoIcon);
        final ProgressBar spinner = (ProgressBar)imageLayout.findViewById(R.id.loading);
        final TextView progresstext = (TextView)imageLayout.findViewById(R.id.progresstext);
        progresstext.setVisibility(View.VISIBLE);
        // The item's image URL field is used as a bare file name, both for the cache file and for
        // the remote path.
        final  String picName = mBitmapTextList.get(position).getImageUrl();
        LogUtil.d("css_GlassImageActivity", "大图路径111===" + picName);
        spinner.setVisibility(View.VISIBLE);
        File file = new File(picCacheDir + "/" + picName);
        final String imageUrl;
        // A cached file is loaded from disk; otherwise the picture is fetched from the host.
        if(file.exists()){
            imageUrl  = "file://" + file.getAbsolutePath();
        }else {
            imageUrl =  "http://"+ Constants.ip+"/data/GlassData/photos/"+picName;
        }
        LogUtil.d("css_GlassImageActivity", "imageUrl===" + imageUrl);
        // Final copy of the chosen URL, so the callbacks can tell a disk load from a network load.
        final String loadUrl = imageUrl;
        ImageLoaderUtil.mImageLoader.displayImage(imageUrl,imageView, ImageLoaderUtil.mGlassPosterDisplayOption, new ImageLoadingListener() {


            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                String message = null;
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
                LogUtil.d("css_GlassImageActivity", "message===" + message+"position===" +position);
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          final Bitmap bitmap) {
                // The bitmap is also set by hand when loading completes, on top of what the loader
                // shows.
                imageView.setImageBitmap(bitmap);
                spinner.setVisibility(View.GONE);
                progresstext.setVisibility(View.INVISIBLE);

                // 网络大图加载完成后在后台缓存到本地
                if(!loadUrl.startsWith("file://") && loadUrl.startsWith("http://")){

                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            File file = new File(picCacheDir + "/" + picName);
                            // Checked again on the executor thread, so a file already written is
                            // not written a second time.
                            if(!file.exists()){
                                try {
                                    LogUtil.d("css_GlassImageActivity", "保存文件" + picName);
                                    GlassUtils.saveFile(mContext, bitmap, picCacheDir, picName);    //保存大图到本地缓存文件夹

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Whole percent of bytes loaded; 512 of 2048 gives 25.
                final int progress = Math.round(100.0f * current / total);

                LogUtil.d("css_GlassImageActivity", loadUrl + "大图下载进度===" + progress + "%" + "position==" + position);
                progresstext.setText(progress + "%");
                // The label is hidden only at exactly 100; the completion callback hides it as
                // well.
                if (progress == 100) {

                    progresstext.setVisibility(View.INVISIBLE);
                }

            }
        });
        LogUtil.d("css_GlassImageActivity", "文件本地路径111===" + file.getAbsolutePath());
        // The page is inserted at index 0 of the container.
        view.addView(imageLayout,0);
        return imageLayout;
    }

    /**
     * Throws if pos is outside the current list.
     */
    public ImageAndText getPic(int pos) {
        return mBitmapTextList.get(pos);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same instance.
        return view.equals(object);
    }

    class ViewHolder {
        ImageView imageView;

        ProgressBar progressBar;

        ImageView videoIcon;
    }


    /**
     * Nothing is restored, and saveState returns null, so the pager keeps no adapter state when it
     * is recreated.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
