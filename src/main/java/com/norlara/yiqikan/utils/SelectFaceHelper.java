package com.norlara.yiqikan.utils;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.thinkive.framework.util.ScreenUtil;
import com.norlara.yiqikan.R;

/**
 * 表情选择面板
 * Fills the emoji panel (toolView, the face_panel layout) with one cell per face of
 * rc_emoji_code. A tapped face is handed to the listener as its code spanned with its image; the
 * delete key asks the listener to delete before the caret.
 */
public class SelectFaceHelper {
    private OnFaceOprateListener mFaceOpreateListener;

    public SelectFaceHelper(final Context context, View toolView) {
        final String[] codes = context.getResources().getStringArray(R.array.rc_emoji_code);
        GridView faceGrid = (GridView) toolView.findViewById(R.id.face_grid);
        faceGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return codes.length;
            }

            @Override
            public String getItem(int position) {
                return codes[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView face = (ImageView) convertView;
                if (face == null) {
                    face = new ImageView(context);
                    int size = (int) ScreenUtil.dpToPx(context, 40);
                    face.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    face.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                face.setImageResource(ParseEmojiMsgUtil.getFaceRes(context, position));
                return face;
            }
        });
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mFaceOpreateListener != null) {
                    mFaceOpreateListener.onFaceSelected(new SpannableString(
                            ParseEmojiMsgUtil.getExpressionString(context, codes[position])));
                }
            }
        });
        toolView.findViewById(R.id.face_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFaceOpreateListener != null) {
                    mFaceOpreateListener.onFaceDeleted();
                }
            }
        });
    }

    public void setFaceOpreateListener(OnFaceOprateListener listener) {
        mFaceOpreateListener = listener;
    }

    public interface OnFaceOprateListener {
        void onFaceSelected(SpannableString spanEmojiStr);

        void onFaceDeleted();
    }
}
