package com.norlara.yiqikan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.ui.activity.TagActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the tags a content search found, as "#tag" rows; a row opens that tag's TagActivity.
 * Results arrive from SearchActivity through setTagValueList.
 */
public class SearchContentFragment extends Fragment {

    private ListView listView;
    private ArrayAdapter<String> mAdapter;
    private List<String> tagValueList = new ArrayList<String>();
    private List<String> tagNoList = new ArrayList<String>();
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_content, container, false);
        mContext = getActivity();
        listView = (ListView) view.findViewById(R.id.search_content_listview);
        mAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, tagValueList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setText("#" + getItem(position));
                return textView;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, TagActivity.class);
                intent.putExtra(TagActivity.TAG_NAME, tagValueList.get(position));
                intent.putExtra(TagActivity.TAG_ID, tagNoList.get(position));
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Replaces the shown tags; tagNos holds each tag's number at the same index. Must be called
     * after onCreateView.
     */
    public void setTagValueList(List<String> tagValues, List<String> tagNos) {
        tagValueList.clear();
        tagValueList.addAll(tagValues);
        tagNoList.clear();
        tagNoList.addAll(tagNos);
        mAdapter.notifyDataSetChanged();
    }
}
