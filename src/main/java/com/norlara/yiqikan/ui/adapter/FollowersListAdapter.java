/*
 * Shows followers grouped into sections from mapList, using the same first-key-per-map layout as
 * the block list, with UserInfoBean rows. Follow state is kept locally in checkMap. The
 * constructor builds it once with one entry per row, each bind reads it to style the button, and a
 * button tap sets an entry to true and then triggers a full redraw. The avatar opens the user's
 * profile. The sections and row counts in mapList must keep matching checkMap, since lookups there
 * are unboxed without a null check.
 */
package com.norlara.yiqikan.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.OtherPeopleActivity;
import com.norlara.yiqikan.utils.DialogUtil;
import com.norlara.yiqikan.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Followers list with the same section layout as the block list; its rows are UserInfoBean.
 * checkMap runs parallel to mapList and records whether each row has been followed.
 */
public class FollowersListAdapter extends SectionedBaseAdapter {

    private Context mContext;
    public List<Map<String, ArrayList>> mapList;
    /**
     * Keys are row positions written as strings ("0", "1", ...), and values start false and are
     * only ever changed to true.
     */
    public List<Map<String, Boolean>> checkMap = new ArrayList<>(); //是否选中
    private DialogUtil mDialogUtil;

    public FollowersListAdapter(Context context, List<Map<String, ArrayList>> mapList) {
        this.mContext = context;
        this.mapList = mapList;
        // The context must be an Activity, or this cast throws ClassCastException.
        mDialogUtil = new DialogUtil((Activity) context);
        // Runs only here, so later changes to mapList do not resize checkMap.
        initCheckMap(mapList);
    }

    private void initCheckMap(List<Map<String, ArrayList>> mapList){
        // Needs a non-null mapList whose section maps are non-null and each have at least one key.
        // For a section whose list has 3 rows, this adds {"0"=false, "1"=false, "2"=false}.
        for(int i=0;i<mapList.size();i++){
            Map<String, Boolean> map = new HashMap<>();
            for(int j=0;j<mapList.get(i).get(mapList.get(i).keySet().toArray()[0]).size();j++){
                map.put(j+"", false);
            }
            checkMap.add(map);
        }
    }
    @Override
    public Object getItem(int section, int position) {
        // Resolves section map to first key, then to that key's ArrayList, then to the position,
        // the same way as in the block list.
        return mapList.get(section).get(mapList.get(section).keySet().toArray()[0]).get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * 分组的数量
     */
    @Override
    public int getSectionCount() {
        // A null mapList gives zero sections rather than an exception.
        return mapList == null ? 0 : mapList.size();
    }

    /**
     * 在哪一组中设置多少条item
     */
    @Override
    public int getCountForSection(int section) {
        // A null section map counts as empty; the list under its first key must be non-null.
        return mapList.get(section) == null ? 0 : mapList.get(section).
                get(mapList.get(section).keySet().toArray()[0]).size();
    }

    /**
     * 设置条目项
     */
    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        //定义一个ViewHolder内部类  之后你要显示的数据如果需要布局都在这里写好
        ViewHolder_item mViewHolder_item;
        // Views are looked up once per inflated row and cached in the tag, so recycled rows reuse
        // them.
        if (convertView == null) {
            mViewHolder_item = new ViewHolder_item();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.attentionlist_item, null);//获取自己的布局
            //获取布局中的控件

            mViewHolder_item.attentionlist_item_dis = (TextView) convertView.findViewById(R.id.attentionlist_item_dis);
            mViewHolder_item.attentionlist_item_follow = (Button) convertView.findViewById(R.id.attentionlist_item_follow);
            mViewHolder_item.attentionlist_item_img = (ImageView) convertView.findViewById(R.id.attentionlist_item_img);
            mViewHolder_item.attentionlist_item_name = (TextView) convertView.findViewById(R.id.attentionlist_item_name);

            convertView.setTag(mViewHolder_item);//这个view存放在tag里面
        } else {//convertView不为空说明之前的item已经存在
            mViewHolder_item = (ViewHolder_item) convertView.getTag();
        }

        // The cast requires every list in mapList to hold UserInfoBean objects.
        final UserInfoBean userInfoBean = (UserInfoBean) getItem(section, position);
        mViewHolder_item.attentionlist_item_name.setText(userInfoBean.getNickName());
        ImageLoaderUtil.mImageLoader.displayImage(StringUtil.getUrl(userInfoBean.getPhoto(), ServerDataManager.serverUrlPrefix), mViewHolder_item.attentionlist_item_img, ImageLoaderUtil.mPosterDisplayOption);

        // section and position are captured on each bind, so a recycled row's listener marks its
        // current row. The tap only sets the flag to true, never back to false, and makes no other
        // call. notifyDataSetChanged then redraws, so the branch below restyles the button.
        mViewHolder_item.attentionlist_item_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkMap.get(section).get(position+"")){
                    checkMap.get(section).put(position + "", true);
                }
                notifyDataSetChanged();
            }
        });

        // get() returns null for a position missing from checkMap, and unboxing that null throws
        // NullPointerException. Both branches set text, color, background and icon in full because
        // rows are recycled, and a row last shown as followed would otherwise keep that look.
        if(checkMap.get(section).get(position+"")){
            mViewHolder_item.attentionlist_item_follow.setTextColor(mContext.getResources().getColor(R.color.gray));//设置字体颜色
            mViewHolder_item.attentionlist_item_follow.setText("已关注");
            mViewHolder_item.attentionlist_item_follow.setBackgroundResource(R.drawable.moods_follow_btn_selector2);
            Drawable drawableLeft = mContext.getResources().getDrawable(R.mipmap.ic_follow_icon);
            // setCompoundDrawables draws with the bounds already on the drawable, so they are
            // first set to its minimum width and height.
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            mViewHolder_item.attentionlist_item_follow.setCompoundDrawables(drawableLeft, null, null, null);
        }else{
            mViewHolder_item.attentionlist_item_follow.setTextColor(mContext.getResources().getColor(R.color.white));//设置字体颜色
            mViewHolder_item.attentionlist_item_follow.setText("关注");
            mViewHolder_item.attentionlist_item_follow.setBackgroundResource(R.drawable.moods_follow_btn_selector);
            Drawable drawableLeft  = mContext.getResources().getDrawable(R.mipmap.ic_add_icon);
            // Same sizing as the followed branch, for the add icon.
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            mViewHolder_item.attentionlist_item_follow.setCompoundDrawables(drawableLeft, null, null, null);
        }

        // Tapping the avatar opens OtherPeopleActivity with the user's client number under
        // "clientNo".
        mViewHolder_item.attentionlist_item_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, OtherPeopleActivity.class).putExtra("clientNo", userInfoBean.getClientNo()));
            }
        });

        return convertView;
    }

    //自定义一个ViewHolder类
    private class ViewHolder_item {
        private ImageView attentionlist_item_img;
        private TextView attentionlist_item_name;
        private TextView attentionlist_item_dis;
        private Button attentionlist_item_follow;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // Uses the block list's header layout and text id, and the header shows the section's
        // first key.
        LinearLayout layout = null;
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.blacklist_header_item, null);
        } else {
            layout = (LinearLayout) convertView;
        }
        ((TextView) layout.findViewById(R.id.blacklist_header_item_text)).setText("" + mapList.get(section).keySet().toArray()[0]);
        return layout;
    }
}
