/*
 * Shows a sectioned list of blocked users. Each element of mapList is one section: the first key
 * of its map is the header text, and the list under that key holds the BlackBean rows.
 * getSectionCount and getCountForSection size the list from that structure, and getItem resolves a
 * section and position to a bean. getItemView binds the name and avatar, wires the button to ask
 * the server to unblock, and wires the avatar to open that user's profile.
 */
package com.norlara.yiqikan.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.bean.BlackBean;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.activity.OtherPeopleActivity;
import com.norlara.yiqikan.utils.ServerDataUtil;
import com.norlara.yiqikan.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlackListAdapter extends SectionedBaseAdapter {

    private Context mContext;
    /**
     * Each map must hold at least one key, because toArray()[0] on an empty key set throws
     * ArrayIndexOutOfBoundsException. Only the key that keySet() yields first is read, so any
     * further keys in the same map are never shown.
     */
    public List<Map<String, ArrayList>> mapList;

    public BlackListAdapter(Context context, List<Map<String, ArrayList>> mapList) {
        this.mContext = context;
        this.mapList = mapList;
    }

    @Override
    public Object getItem(int section, int position) {
        // Resolves section map to first key, then to that key's ArrayList, then to the position.
        // For a section holding key "A" mapped to [x, y], getItem(0, 1) returns y.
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
        // A null section map counts as empty; the list stored under its first key must itself be
        // non-null.
        return mapList.get(section) == null ? 0 : mapList.get(section)
                .get(mapList.get(section).keySet().toArray()[0]).size();
    }

    /**
     * 设置条目项
     */
    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        //定义一个ViewHolder内部类  之后你要显示的数据如果需要布局都在这里写好
        ViewHolder_item mViewHolder_item;
        // A new row is inflated and its views are looked up once, with the holder kept in the
        // view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            mViewHolder_item = new ViewHolder_item();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root layout parameters of the item layout are
            // not applied against the list.
            convertView = inflater.inflate(R.layout.blacklist_item, null);//获取自己的布局
            //获取布局中的控件

            mViewHolder_item.blacklist_item_dis = (TextView) convertView.findViewById(R.id.blacklist_item_dis);
            mViewHolder_item.blacklist_item_follow = (Button) convertView.findViewById(R.id.blacklist_item_follow);
            mViewHolder_item.blacklist_item_img = (ImageView) convertView.findViewById(R.id.blacklist_item_img);
            mViewHolder_item.blacklist_item_name = (TextView) convertView.findViewById(R.id.blacklist_item_name);

            convertView.setTag(mViewHolder_item);//这个view存放在tag里面
        } else {//convertView不为空说明之前的item已经存在
            mViewHolder_item = (ViewHolder_item) convertView.getTag();
        }

        // The cast requires every list in mapList to hold BlackBean objects; anything else throws
        // ClassCastException here.
        final BlackBean blackBean = (BlackBean) getItem(section, position);
        mViewHolder_item.blacklist_item_name.setText(blackBean.getNickName());
        ImageLoaderUtil.mImageLoader.displayImage(StringUtil.getUrl(blackBean.getPhoto(), ServerDataManager.serverUrlPrefix), mViewHolder_item.blacklist_item_img, ImageLoaderUtil.mPosterDisplayOption);
        // Listeners are set again on every bind, not only on inflation, so that a recycled view
        // acts on the bean of its current row, captured here as the final blackBean.
        mViewHolder_item.blacklist_item_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the server has taken the user off, this removes the row from the caller's
                // own list (the adapter keeps a reference to it rather than a copy), and an emptied
                // section with it. The redraw rebinds every row with its new position.
                ServerDataManager.getInstance(mContext).deleteBlack(blackBean.getClientNo(), new ServerDataManager.CallBack() {
                    @Override
                    public void onSucceed() {
                        ServerDataUtil.deleteItemFromMapList(mapList, blackBean);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(String message) {
                        // On failure the list is left unchanged and only a short toast asks the
                        // user to retry.
                        Toast.makeText(mContext, "移除失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // Tapping the avatar opens OtherPeopleActivity, passing the user's client number under the
        // extra key "clientNo".
        mViewHolder_item.blacklist_item_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, OtherPeopleActivity.class).putExtra("clientNo", blackBean.getClientNo()));
            }
        });

        return convertView;
    }

    //自定义一个ViewHolder类
    private class ViewHolder_item {
        private ImageView blacklist_item_img;
        private TextView blacklist_item_name;
        private TextView blacklist_item_dis;
        private Button blacklist_item_follow;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        // A reused convertView must be a LinearLayout inflated from blacklist_header_item; the
        // text is the section's first key, which the "" + concatenation turns into a String.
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
