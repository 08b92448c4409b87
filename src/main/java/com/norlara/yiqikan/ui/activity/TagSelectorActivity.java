/*
 * Lets the user pick tags from a server list that can be searched, and returns the chosen keys and
 * values as two string lists paired by index. initData runs the first fetch behind a progress
 * dialog; each edit of the search field fetches again with the text as keyword. Every successful
 * response replaces tagKeyList and tagValueList, which the adapter and the row-click handler both
 * read. Tapping a row, or each tag passed in by the launching intent, goes through addTextTab,
 * which puts a TagSelectorItem into tagsContainer and records it in allTagMap. The button rebuilds
 * the map from the container and returns it with RESULT_OK.
 */
package com.norlara.yiqikan.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.thinkive.framework.network.http.JsonRequest;
import com.android.thinkive.framework.util.ScreenUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norlara.yiqikan.App;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.view.TagSelectorItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagSelectorActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = TagSelectorActivity.class.getSimpleName();
    private EditText searchEditText;
    private LinearLayout tagsContainer;
    private ProgressDialog progressDialog;

    /**
     * Used both to read the tags passed in by the caller and to return the result; the key list
     * and the value list under these two names are paired by index.
     */
    public static final String TAG_SELECTOR_KEY = "tags_key";
    public static final String TAG_SELECTOR_VALUE = "tags_value";

    private ListView tagListView;
    private TagSelectorAdapter mTagSelectorAdapter;
    private Context mContext;

    private Button okBtn;
    /**
     * Maps a tag key to its shown text; addTextTab rejects a value that is already present, and
     * refreshAllTagText rebuilds the map from the container.
     */
    private HashMap<String, String> allTagMap = new HashMap<>();
    /**
     * Holds the keys from the last successful fetch; the same index in tagValueList gives that
     * tag's text.
     */
    private List<String> tagKeyList = new ArrayList<>();
    private List<String> tagValueList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIntent(getIntent());
        setContentView(R.layout.activity_tag_selector);
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        mContext = this;
        tagListView = (ListView) findViewById(R.id.tag_selector_listview);
        tagsContainer = (LinearLayout) findViewById(R.id.ll_tag_container);
        okBtn = (Button) findViewById(R.id.issue_btn);
        searchEditText = (EditText) findViewById(R.id.search_tags);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请稍等...");
        // Touching outside does not cancel the dialog, but cancelling it another way finishes the
        // activity, so abandoning the first load also closes the screen.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.d("tjq", "cancel retrieve location");
                finish();
            }
        });
    }

    @Override
    public void setupView() {
        okBtn.setOnClickListener(this);

        mTagSelectorAdapter = new TagSelectorAdapter(this);
        // Header row that holds the prompt text above the tag list.
        LinearLayout ll = new LinearLayout(this);
        AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(headerViewParams);
        TextView tagHeaderTV = new TextView(this);
        tagHeaderTV.setTextColor(getResources().getColor(R.color.issue_pic_item));
        tagHeaderTV.setText("添加标签，让大家更容易认识你哦");


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp2Px(10);
        params.topMargin = dp2Px(10);

        ll.addView(tagHeaderTV, params);
        // Added before setAdapter; the header takes list position 0, so row positions are one
        // ahead of the list indexes.
        tagListView.addHeaderView(ll);
        tagListView.setAdapter(mTagSelectorAdapter);

        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("tjq", TAG + "--position=" + position);
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                // Position 3, for example, reads index 2 of both lists; the value gets a '#'
                // prefix, while tags from the intent are added exactly as given.
                String tagkey = "" + tagKeyList.get(position - 1);
                String tagvalue = "#" + tagValueList.get(position - 1);
                addTextTab(tagkey, tagvalue);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("tjq", TAG + "--onTextChanged--s=" + s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("tjq", TAG + "--beforeTextChanged--s=" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("tjq", TAG + "--afterTextChanged--s=" + s.toString());
                // Each edit fetches again. An empty search sends "" as the keyword, which
                // fetchTagsFromServer leaves out, so clearing the field brings back the unfiltered
                // list. No progress dialog is shown for these searches.
                if (checkNetwork()) {
                    String tagKey = null;
                    String tagValue = s.toString();
                    String num = "-1";
                    fetchTagsFromServer(tagKey, tagValue, num);
                }
            }
        });
        // Runs after initData, which only starts an asynchronous fetch, so the tags passed in are
        // shown while the list is still loading.
        initTag2Container(getIntent());
    }

    @Override
    public void initData() {
        // The dialog is shown only when the network check passes, so its cancel listener cannot
        // fire otherwise.
        if (checkNetwork()) {
            progressDialog.show();
            fetchTagsFromServer(null, null, "-1");
        }
    }

    private void initTag2Container(Intent intent) {
        ArrayList<String> tagsKeyList = intent.getStringArrayListExtra(TAG_SELECTOR_KEY);
        ArrayList<String> tagsValueList = intent.getStringArrayListExtra(TAG_SELECTOR_VALUE);
        Log.d("tjq", TAG + "---initTag2Container---tagKeyList.size()=" + (tagsKeyList == null ? 0 : tagsKeyList.size())
                + ",tagValueList.size()=" + (tagsValueList == null ? 0 : tagsValueList.size()));
        // Entries with an empty value are skipped; each key is paired with the value at the same
        // index.
        if (null != tagsKeyList && tagsKeyList.size() > 0) {
            for (int i = 0; i < tagsKeyList.size(); i++) {
                String tagKey = tagsKeyList.get(i);
                String tagValue = tagsValueList.get(i);
                Log.d("tjq", TAG + "---initTag2Container---id=" + tagKey + ",text=" + tagValue);
                if (!TextUtils.isEmpty(tagValue)) {
                    addTextTab(tagKey, tagValue);
                }
            }
        }
    }

    private int dp2Px(int dp) {
        // Depends on mContext, which findView sets, so it must not run before findView; the pixel
        // result is truncated to an int.
        return (int) ScreenUtil.dpToPx(mContext, dp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.issue_btn) {
            Intent intent = new Intent();
            // Rebuilds the map from the items still in the container, so the container is what
            // gets returned.
            refreshAllTagText();

            ArrayList<String> tagsKeyList = new ArrayList<>();
            ArrayList<String> tagsValueList = new ArrayList<>();
            // HashMap order need not match the order on screen, but each key stays paired with its
            // value because both come from the same entry.
            Set<Map.Entry<String, String>> entrySet = allTagMap.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                tagsKeyList.add(entry.getKey().toString());
                tagsValueList.add(entry.getValue().toString());
            }
            intent.putStringArrayListExtra(TagSelectorActivity.TAG_SELECTOR_KEY, tagsKeyList);
            intent.putStringArrayListExtra(TagSelectorActivity.TAG_SELECTOR_VALUE, tagsValueList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void addTextTab(final String tagKey, String tagValue) {
        // Captured before the add, so the insertion index below is computed from the count without
        // the new item.
        final int tabCount = tagsContainer.getChildCount();
        // A new tag is added only while the container has fewer than four children; other taps are
        // silently ignored.
        if (tagsContainer.getChildCount() < 4) {
            // Duplicates are detected by the shown text, not by key.
            if (!allTagMap.containsValue(tagValue)) {
                final TagSelectorItem tagSelectorItem = new TagSelectorItem(mContext);
                tagSelectorItem.setTag(tagKey);
                tagSelectorItem.setEnSelected(true);
                tagSelectorItem.setTextViewText(tagValue);
                tagSelectorItem.setDeleteListener(new TagSelectorItem.DeleteListener() {
                    @Override
                    public void delete() {
                        // Removing both the view and the map entry keeps allTagMap in step with
                        // the container.
                        tagsContainer.removeView(tagSelectorItem);
                        allTagMap.remove(tagKey);
                    }

                    @Override
                    public void selected() {

                    }
                });
                final LinearLayout.LayoutParams defaultTabLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                // Ten raw pixels, not converted through dp2Px.
                defaultTabLayoutParams.rightMargin = 10;
                // With three children the new item goes in at index 2, ahead of the last child;
                // with zero or one child it goes in at index 0.
                if (tabCount > 1) {
                    tagsContainer.addView(tagSelectorItem, tabCount - 1, defaultTabLayoutParams);
                } else {
                    tagsContainer.addView(tagSelectorItem, 0, defaultTabLayoutParams);
                }
                allTagMap.put(tagKey, tagValue);
            }
        }
    }

    private void refreshAllTagText() {

        // Only TagSelectorItem children count; the key comes from each view's tag, set in
        // addTextTab, and the value from its text view.
        int count = tagsContainer.getChildCount();
        allTagMap.clear();
        for (int i = 0; i < count; i++) {
            View view = tagsContainer.getChildAt(i);
            if (view instanceof TagSelectorItem) {
                TagSelectorItem tagSelectorItem = (TagSelectorItem) view;
                String tagValue = tagSelectorItem.getTagTextView().getText().toString();
                allTagMap.put(tagSelectorItem.getTag().toString(), tagValue);
            }
        }
    }

    class TagSelectorAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public TagSelectorAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts only the fetched tags; the ListView itself accounts for the header.
            return tagValueList.size();
        }

        @Override
        public Object getItem(int i) {
            return tagValueList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Always 0; the click handler uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and builds a holder only for a new row; a recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_tag_selector, parent, false);
                holder = new ViewHolder();
                holder.tagTV = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tagTV.setText(tagValueList.get(position));
            return convertView;
        }

    }

    public class ViewHolder {
        TextView tagTV;

    }

    private void fetchTagsFromServer(String tagKey, String keyWord, String num) {
        // Pending requests are cancelled under TAG, the same tag this request is queued with
        // below.
        App.getInstance().cancelPendingRequests(TAG);
        HashMap<String, String> cmd = new HashMap<>();
        cmd.put("funcNo", "1102014");
        // Null or empty arguments are left out of the request; callers here always pass "-1" as
        // num.
        if (!TextUtils.isEmpty(tagKey)) {
            cmd.put("tagTypeNo", tagKey);
        }
        if (!TextUtils.isEmpty(keyWord)) {
            cmd.put("keyWord", keyWord);
        }
        if (!TextUtils.isEmpty(num)) {
            cmd.put("num", num);
        }

        final JSONObject requestJson = new JSONObject(cmd);
        JsonRequest getTagsRequest = new JsonRequest(ServerDataManager.getInstance(mContext).serverUrl, Request.Method.POST, requestJson, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d("tjq", TAG + "---fetchTagsFromServer---onResponse---jsonObject=" + jsonObject);
                String errorNo = jsonObject.optString("error_no");
                // Only error_no "0" replaces the lists; any other response keeps the previous
                // list.
                if (!TextUtils.isEmpty(errorNo) && errorNo.equals("0")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("results");
                    try {
                        // Both lists are cleared before they are refilled; if an element fails to
                        // parse, the items read before it stay.
                        tagKeyList.clear();
                        tagValueList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = (JSONObject) jsonArray.get(i);
                            tagKeyList.add(jo.optString("tagNo"));
                            tagValueList.add(jo.optString("tagValue"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTagSelectorAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // Dismissed after any response, whether or not it was accepted.
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "网络好像出了点问题，检查下网络吧", Toast.LENGTH_LONG).show();
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
        );
        // Fifteen-second timeout, with Volley's default retry count and backoff multiplier.
        getTagsRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        App.getInstance().addToRequestQueue(getTagsRequest, TAG);
    }
}
