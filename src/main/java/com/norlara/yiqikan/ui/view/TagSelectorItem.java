/*
 * A selectable tag chip: a single-line centred text label with a delete icon laid over the label's
 * top-right corner. Tapping the label calls the DeleteListener's selected() and then marks this
 * item selected. The overridden setSelected swaps in the background and shows the icon only if
 * setEnSelected(true) came first. Deselecting clears the background and hides the icon, and
 * tapping the visible icon calls delete().
 */
package com.norlara.yiqikan.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.util.ScreenUtil;
import com.norlara.yiqikan.R;

import java.util.concurrent.atomic.AtomicInteger;

public class TagSelectorItem extends RelativeLayout {

    private Context mContext;
    private TextView tagTextView;
    private ImageView deleteIV;
    private DeleteListener deleteListener;
    /**
     * Background resource id used while selected; 0 means none was set, so setSelected falls back
     * to the default tag drawable.
     */
    private int textBackgroundColor;
    /**
     * Read only inside setSelected(true), so changing it later has no effect until the next
     * selection.
     */
    private boolean enSelected = false;

    public TagSelectorItem(Context context) {
        super(context);
        initView(context);
    }

    public TagSelectorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagSelectorItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rp.rightMargin = 10;
        this.setLayoutParams(rp);
        tagTextView = new TextView(context);
        tagTextView.setTextSize(16);
        tagTextView.setGravity(Gravity.CENTER);
        tagTextView.setSingleLine();
        tagTextView.setPadding(10, 7, 10, 7);
        tagTextView.setClickable(true);

        int tagTVid;
        // View.generateViewId exists from API 17; below that the class's own counter supplies the
        // id, which the icon's ALIGN_RIGHT rule needs to find the label.
        if (Build.VERSION.SDK_INT >= 17) {
            tagTVid = tagTextView.generateViewId();
        } else {
            tagTVid = generateViewId();
        }
        tagTextView.setId(tagTVid);

        tagTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before this item selects itself, so if it deselects every tag,
                // this one still ends up selected.
                if (deleteListener != null) {
                    deleteListener.selected();
                }
                TagSelectorItem.this.setSelected(true);
            }
        });
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.addRule(CENTER_VERTICAL);
        addView(tagTextView, params1);

        deleteIV = new ImageView(context);
        deleteIV.setImageResource(R.mipmap.ic_search_delete);
        deleteIV.setClickable(true);
        deleteIV.setPadding(20, 10, 10, 20);
        // Stays hidden until a selection made with enSelected true.
        deleteIV.setVisibility(GONE);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.topMargin = 0;
        params2.rightMargin = 0;
        // Right edge of the label plus the parent's top puts the icon over the label's top-right
        // corner.
        params2.addRule(ALIGN_RIGHT, tagTextView.getId());
        params2.addRule(ALIGN_PARENT_TOP);
        addView(deleteIV, params2);
        deleteIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("tjq","deleteIV.setOnClickListener");
                if(deleteListener !=null){
                    deleteListener.delete();
                }
            }
        });
    }

    private int dp2Px(int dp) {
        return (int) ScreenUtil.dpToPx(mContext, dp);
    }

    /**
     * Takes a resource id, not a colour value, and applies it at once even when the item is not
     * selected.
     */
    public void setTextBackgroundColor(int textBackgroundColor) {
        this.textBackgroundColor = textBackgroundColor;
        tagTextView.setBackgroundResource(textBackgroundColor);
    }

    /**
     * textColor is a colour resource id, resolved through the resources before use.
     */
    public void setTagTextColor(int textColor) {
        tagTextView.setTextColor(getResources().getColor(textColor));
    }

    public void setEnSelected(boolean enSelected) {
        this.enSelected = enSelected;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface DeleteListener{
        void selected();
        void delete();
    }

    public TextView getTagTextView() {
        return tagTextView;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            if (textBackgroundColor != 0) {
                tagTextView.setBackgroundResource(textBackgroundColor);
            } else {
                tagTextView.setBackgroundResource(R.drawable.tag_seletor_item_bg);
            }
            if (enSelected) {
                deleteIV.setVisibility(VISIBLE);
            }
        } else {
            // Resource 0 removes the background entirely.
            tagTextView.setBackgroundResource(0);
            deleteIV.setVisibility(GONE);
        }
    }

    public void setTextViewText(String text) {
        tagTextView.setText(text);
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Lock-free: reads the counter, computes the successor and retries whenever compareAndSet
     * loses to another thread. Ids stay within 1..0x00FFFFFF; when the counter holds 0x00FFFFFF,
     * that value is returned and the counter wraps to 1.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

}
