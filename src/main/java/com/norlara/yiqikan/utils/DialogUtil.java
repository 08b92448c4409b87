/*
 * Builds and shows bottom-anchored choice dialogs for an Android activity and reports the user's
 * pick back, mostly by posting Message objects to a Handler supplied at construction. Every show
 * method calls initDialog, which inflates a layout, shows the dialog and hands back the root view
 * and the Dialog in a map; the method then wires click listeners to that layout's buttons. The
 * date and address pickers keep the current wheel selections in the chose_* fields, which scroll
 * listeners update and the confirm button reads. The unfollow and delete dialogs instead call
 * straight back into the fragment, activity or adapter passed in.
 */
package com.norlara.yiqikan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.db.Area;
import com.norlara.yiqikan.data.db.DBhelper;
import com.norlara.yiqikan.ui.activity.FollowersListActivity;
import com.norlara.yiqikan.ui.activity.MoodsActivity;
import com.norlara.yiqikan.ui.activity.UserInfoActivity;
import com.norlara.yiqikan.ui.activity.UserSetting2Activity;
import com.norlara.yiqikan.ui.adapter.IssueAdapter;
import com.norlara.yiqikan.ui.adapter.NumericWheelAdapter;
import com.norlara.yiqikan.ui.adapter.StrericWheelAdapter;
import com.norlara.yiqikan.ui.fragment.UserListFragment;
import com.norlara.yiqikan.ui.view.OnWheelScrollListener;
import com.norlara.yiqikan.ui.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DialogUtil {
	private static String TAG = "MyDialogUtil";
	/**
	 * Year, month and day wheels of the date picker, set each time showTimepicker runs and read by
	 * scrollListener, so that listener only works once the picker has been built.
	 */
	public WheelView year = null;
	public WheelView month = null;
	public WheelView day = null;
	private Activity mActivity = null;
	/**
	 * Receives result messages; null when built with the one-argument constructor.
	 */
	private Handler mHandler = null;
	private WheelView province = null;
	private WheelView city = null;
	/**
	 * Latest wheel selections, written at picker setup and after each scroll, and read when a
	 * confirm button builds its result.
	 */
	private String chose_year;
	private String chose_month;
	private String chose_day;
	private String chose_province;
	private String chose_city;
	/**
	 * Province list given to the address picker; the province wheel's current index is used
	 * directly as an index into it.
	 */
	private ArrayList<Area> mProvinceList;
	DBhelper dBhelper ;
	private boolean isUnfollow=false;
	/**
	 * Leaves mHandler and dBhelper null; only the two-argument constructor creates dBhelper, which
	 * showAddresspicker uses to load cities.
	 */
	public DialogUtil(Activity activity) {
		mActivity = activity;
	}

	public DialogUtil(Activity activity,Handler handler) {
		mActivity = activity;
		mHandler = handler;
		dBhelper = new DBhelper(mActivity);
	}

	public void showAlertDialog(Context context) {
		new AlertDialog.Builder(context);
	}

	/**
	 * Each choice posts what = SEX_CHOSE with arg1 holding the label's string resource id and arg2
	 * a numeric code, 1 for man and 2 for woman.
	 */
	public void showSexDialog() {

		// With no activity no dialog is built and only a log line is written; most other show
		// methods follow the same pattern.
		if (mActivity != null) {
			
			Map<String,Object> map =initDialog(mActivity, R.style.transparentFrameWindowStyle, R.layout.dialog_sex_chose);
			LinearLayout layout=(LinearLayout) map.get("ViewGroup");
			final Dialog mDialog=(Dialog) map.get("Dialog");

			TextView exit = (TextView) layout
					.findViewById(R.id.diealog_sex_chose_exit);
			exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});

			TextView man = (TextView) layout
					.findViewById(R.id.diealog_sex_chose_man);
			man.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismissal sits inside the check, so with no handler these choice buttons
					// leave the dialog open.
					if (mHandler != null) {
						Message message = mHandler.obtainMessage();
						message.what = UserInfoActivity.SEX_CHOSE;
						message.arg1 = R.string.man;
						message.arg2 = 1;
						mHandler.sendMessage(message);
						mDialog.dismiss();
					}

				}

			});

			TextView woman = (TextView) layout
					.findViewById(R.id.diealog_sex_chose_woman);
			woman.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						Message message = mHandler.obtainMessage();
						message.what = UserInfoActivity.SEX_CHOSE;
						message.arg1 = R.string.woman;
						message.arg2 = 2;
						mHandler.sendMessage(message);
						mDialog.dismiss();
					}
				}
			});

		} else {
			Log.i(TAG, "The mActivity is null");
		}
	}

	/**
	 * Confirming posts an empty message with what = 2016 before dismissing, even without a
	 * handler; cancel only dismisses.
	 */
	public void showExitChoseDialog() {
		if (mActivity != null) {
			
			Map<String,Object> map =initDialog(mActivity, R.style.transparentFrameWindowStyle, R.layout.dialog_setting_exit_chose);
			LinearLayout layout=(LinearLayout) map.get("ViewGroup");
			final Dialog mDialog=(Dialog) map.get("Dialog");

			TextView exit = (TextView) layout
					.findViewById(R.id.setting_exit_chose_exit);
			exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(2016);
					}
					mDialog.dismiss();

				}
			});

			TextView man = (TextView) layout
					.findViewById(R.id.setting_exit_chose_cancle);
			man.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
						mDialog.dismiss();
				}

			});
		} else {
			Log.i(TAG, "The mActivity is null");
		}
	}
	
	/**
	 * Reuses the delete-photo layout, replacing its title text and relabelling the delete button
	 * as OK; confirming posts CLEAR_CACHE to the handler.
	 */
	public void showExitDeleteDialog() {
		if (mActivity != null) {
			Map<String,Object> map =initDialog(mActivity, R.style.transparentFrameWindowStyle, R.layout.dialog_delete_glassphoto);
			LinearLayout layout=(LinearLayout) map.get("ViewGroup");
			final Dialog mDialog=(Dialog) map.get("Dialog");
			TextView title=(TextView)layout.findViewById(R.id.glass_dialog_title);
			title.setText("您确定要清除缓存的数据吗?");
			TextView exit = (TextView) layout
					.findViewById(R.id.glass_dialog_delete);
			exit.setText(R.string.dialog_ok);
			exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(UserSetting2Activity.CLEAR_CACHE);
					}
					mDialog.dismiss();

				}
			});

			TextView man = (TextView) layout
					.findViewById(R.id.glass_dialog_cancle);
			man.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
						mDialog.dismiss();
				}

			});
		} else {
			Log.i(TAG, "The mActivity is null");
		}
	}

	/**
	 * The camera button posts what = 1 and the other choice button what = 2, so the receiving
	 * handler tells the two apart by these values; both dismiss even without a handler.
	 */
	public void showImgDialog() {

		if (mActivity != null) {
			
			Map<String,Object> map =initDialog(mActivity, R.style.transparentFrameWindowStyle, R.layout.dialog_headpicture_chose);
			LinearLayout layout=(LinearLayout) map.get("ViewGroup");
			final Dialog mDialog=(Dialog) map.get("Dialog");

			TextView exit = (TextView) layout
					.findViewById(R.id.phone_chose_exit);
			exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});

			TextView dialog_headpicture_chose_camera = (TextView) layout
					.findViewById(R.id.dialog_headpicture_chose_camera);
			dialog_headpicture_chose_camera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(1);
					}
					mDialog.dismiss();
				}
			});

			TextView dialog_headpicture_chose_phone = (TextView) layout
					.findViewById(R.id.dialog_headpicture_chose_phone);
			dialog_headpicture_chose_phone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(2);
					}
					mDialog.dismiss();
				}

			});

		} else {
			Log.i(TAG, "The mActivity is null");
		}
	}

	/**
	 * The year wheel runs from 1950 to the current year, so a year's wheel index is the year minus
	 * 1950; month items 1 to 12 sit at indices 0 to 11, which matches Calendar.MONTH being
	 * zero-based.
	 */
	public void showTimepicker() {
		if (mActivity != null) {
			Map<String,Object> map =initDialog(mActivity, R.style.transparentFrameWindowStyle, R.layout.dialog_time_picker);
			LinearLayout layout=(LinearLayout) map.get("ViewGroup");
			final Dialog mDialog=(Dialog) map.get("Dialog");

			TextView time_picker_sure = (TextView) layout
					.findViewById(R.id.time_picker_sure);
			time_picker_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						Message message = mHandler.obtainMessage();
						message.what = UserInfoActivity.TIME_CHOSE;
						// Year, month and day joined with hyphens, taken from the chose_* fields,
						// which still hold today's values if no wheel was scrolled.
						message.obj = chose_year + "-" + chose_month + "-"
								+ chose_day;
						mHandler.sendMessage(message);
					}
					mDialog.dismiss();
				}

			});

			TextView time_picker_cancel = (TextView) layout
					.findViewById(R.id.time_picker_cancel);
			time_picker_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}

			});

			Calendar c = Calendar.getInstance();
			int norYear = c.get(Calendar.YEAR);
			int norMonth = c.get(Calendar.MONTH);
			int norDay = c.get(Calendar.DATE);

			int mYear = 1950;
			int mMonth = 0;

			year = (WheelView) layout.findViewById(R.id.year);
			year.setAdapter(new NumericWheelAdapter(mYear, norYear));
			year.setLabel("年");
			year.setCyclic(true);
			year.addScrollingListener(scrollListener);
			month = (WheelView) layout.findViewById(R.id.month);
			month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
			month.setLabel("月");
			month.setCyclic(true);
			month.addScrollingListener(scrollListener);
			day = (WheelView) layout.findViewById(R.id.day);
			// Built for the current year and month, which the wheels select below.
			initDay(day, norYear, norMonth + 1);
			day.setLabel("日");
			day.setCyclic(true);
			day.addScrollingListener(scrollListener);
			// Selects today; for example in year 1952 on the 3rd of month index 1, this selects
			// year item 2, month item 1 and day item 2.
			year.setCurrentItem(norYear - mYear);
			month.setCurrentItem(norMonth);
			day.setCurrentItem(norDay - 1);

			// Seeds the selections so confirming straight away returns today's date.
			chose_year = year.getAdapter().getItem(year.getCurrentItem());
			chose_month = month.getAdapter().getItem(month.getCurrentItem());
			chose_day = day.getAdapter().getItem(day.getCurrentItem());

		} else {
			Log.i(TAG, "The mActivity is null");
		}
	}

	/**
	 * Shared by all three date wheels; after any of them stops, it rebuilds the day wheel for the
	 * chosen year and month and rereads all three selections.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			// The 1950 offset must match mYear in showTimepicker; for example year index 50 and
			// month index 1 give 2000 and 2, so initDay builds 29 days.
			int n_year = year.getCurrentItem() + 1950;// 年
			int n_month = month.getCurrentItem() + 1;// 月

			initDay(day, n_year, n_month);

			chose_year = year.getAdapter().getItem(year.getCurrentItem());
			chose_month = month.getAdapter().getItem(month.getCurrentItem());
			// Read after initDay has swapped the day adapter, so chose_day comes from the new
			// adapter.
			chose_day = day.getAdapter().getItem(day.getCurrentItem());

		}
	};

	/**
	 * Replaces the wheel's adapter with day items 1 to N, N taken from getDay.
	 */
	public void initDay(WheelView day, int year, int month) {
		day.setAdapter(new NumericWheelAdapter(1, getDay(year, month), "%02d"));
	}

	/**
	 * Returns the day count for a 1-based month; February gets 29 when year % 4 is 0 and 28
	 * otherwise, and any month outside 1 to 12 falls to the default of 30. For example
	 * getDay(1951, 2) returns 28 and getDay(1952, 2) returns 29.
	 */
	public int getDay(int year, int month) {
		boolean condition = false;
		int day_num = 0;
		switch (year % 4) {
		case 0:
			condition = true;
			break;
		default:
			condition = false;
			break;
		}

		switch (month) {
		case 1:
			day_num = 31;
			break;
		case 2:
			if (condition) {
				day_num = 29;
			} else {
				day_num = 28;
			}
			break;
		case 3:
			day_num = 31;
			break;
		case 4:
			day_num = 30;
			break;
		case 5:
			day_num = 31;
			break;
		case 6:
			day_num = 30;
			break;
		case 7:
			day_num = 31;
			break;
		case 8:
			day_num = 31;
			break;
		case 9:
			day_num = 30;
			break;
		case 10:
			day_num = 31;
			break;
		case 11:
			day_num = 30;
			break;
		case 12:
			day_num = 31;
			break;
		default:
			day_num = 30;
			break;
		}
		return day_num;
	}

	/**
	 * Shows a province and city picker, preselecting the names given; a province's cities come
	 * from dBhelper.getCity with that province's code. Confirming posts ADDRESS_CHOSE with obj set
	 * to the province and city joined by a vertical bar, which the receiver has to split.
	 */
	public void showAddresspicker(ArrayList<Area> mplist, String provinceStr,
			ArrayList<Area> mclist, String cityStr) {
		Log.d("picker",TAG +   "--- provinceStr="+provinceStr+"---cityStr="+cityStr);
		// An empty province replaces both names with fixed defaults, discarding any cityStr that
		// was passed.
		if(TextUtils.isEmpty(provinceStr)){
			provinceStr ="广东省";
			cityStr="深圳市";
		}
		// Placeholder values, overwritten further down once the wheels are built.
		chose_city ="深圳市";
		chose_province = "广东省";
		if (mActivity != null) {
			Map<String,Object> map =initDialog(mActivity, R.style.transparentFrameWindowStyle, R.layout.dialog_address_picker);
			LinearLayout layout=(LinearLayout) map.get("ViewGroup");
			final Dialog mDialog=(Dialog) map.get("Dialog");

			TextView time_picker_sure = (TextView) layout
					.findViewById(R.id.add_picker_sure);
			time_picker_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mHandler != null) {
						Message message = mHandler.obtainMessage();
						message.what = UserInfoActivity.ADDRESS_CHOSE;
						message.obj = chose_province + "|" + chose_city;
						mHandler.sendMessage(message);
					}
					mDialog.dismiss();
				}

			});

			TextView time_picker_cancel = (TextView) layout
					.findViewById(R.id.add_picker_cancel);
			time_picker_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}

			});
			
			mProvinceList=mplist;
			province = (WheelView) layout.findViewById(R.id.province);
			province.setCyclic(true);
			province.setAdapter(new StrericWheelAdapter(1,mplist.size(), mplist));
			 
			// When the province wheel stops, its index picks the entry in mProvinceList whose code
			// loads that province's cities into a new city adapter, and both selections are
			// reread; this reads the city field, which is assigned further down in this method.
			province.addScrollingListener(new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
				}

				public void onScrollingFinished(WheelView wheel) {
					int chose_province_item = province.getCurrentItem();
					chose_province =  province.getAdapter().getItem(
							chose_province_item);
					ArrayList<Area> cityList = dBhelper.getCity(mProvinceList.get(chose_province_item).getCode());
					city.setAdapter(new StrericWheelAdapter(1,cityList.size(), cityList));
					int chose_city_item = city.getCurrentItem();
					chose_city = city.getAdapter().getItem(chose_city_item);
				}
			});
			
			// Matches by prefix with startsWith and takes the first hit, so a shorter name still
			// selects a longer stored entry; with no hit the wheel keeps its initial item.
			if(!TextUtils.isEmpty(provinceStr)){
				for(int i=0;i<mProvinceList.size();i++){
					if(mProvinceList.get(i).getName().startsWith(provinceStr)){
						province.setCurrentItem(i);
						break;
					}
				}
			}
			
			int chose_province_item = province.getCurrentItem();
			chose_province = province.getAdapter().getItem(
					province.getCurrentItem());
			// Loads the cities of whichever province is now selected, so the city wheel starts in
			// step with the preselected province.
			ArrayList<Area> cityList = dBhelper.getCity(mProvinceList.get(chose_province_item).getCode());
			city = (WheelView) layout.findViewById(R.id.city);
			city.setAdapter(new StrericWheelAdapter(1,cityList.size(), cityList));
			city.setCyclic(true);
			city.addScrollingListener(addressPicker);
			// Same first-prefix-match rule as for the province; an empty cityStr leaves the city
			// wheel on its initial item.
			if(!TextUtils.isEmpty(cityStr)){
				for(int i=0;i<cityList.size();i++){
					if(cityList.get(i).getName().startsWith(cityStr)){
						city.setCurrentItem(i);
						break;
					}
				}
			}			
			chose_city = city.getAdapter().getItem(city.getCurrentItem());

		} else {
			Log.i(TAG, "The mActivity is null");
		}
	}
	

	/**
	 * Attached to the city wheel only; it rereads both names without reloading cities, as the
	 * province wheel's own listener does that.
	 */
	OnWheelScrollListener addressPicker = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			int chose_province_item = province.getCurrentItem();
			int chose_city_item = city.getCurrentItem();

			chose_city = city.getAdapter().getItem(chose_city_item);
			chose_province = province.getAdapter().getItem(
					chose_province_item);
		}
	};
	
	/**
	 * Confirming calls cancelFollowFriend with the client number and then canFollowShow with the
	 * row's view holder on the given caller; cancel only dismisses. The two overloads that follow
	 * repeat this flow for other caller types.
	 */
	public void showUnfollowChose(final UserListFragment userListFragment,final String focus_client_no,final UserListFragment.ViewHolder viewHolder) {
		if (mActivity != null) {
			
			Map<String,Object> map =initDialog(mActivity, R.style.transparentFrameWindowStyle, R.layout.dialog_unfollow_chose);
			LinearLayout linearLayout=(LinearLayout) map.get("ViewGroup");
			final Dialog mDialog=(Dialog) map.get("Dialog");
			TextView dialog_unfollow_chose_sure = (TextView) linearLayout
					.findViewById(R.id.dialog_unfollow_chose_sure);
			dialog_unfollow_chose_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isUnfollow=true;
					userListFragment.cancelFollowFriend(focus_client_no);
					userListFragment.canFollowShow(viewHolder);
					if(mDialog!=null){
						mDialog.dismiss();
					}
					
				}
			});

			TextView dialog_unfollow_chose_exit = (TextView) linearLayout
					.findViewById(R.id.dialog_unfollow_chose_exit);
			dialog_unfollow_chose_exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isUnfollow=false;
					if(mDialog!=null){
						mDialog.dismiss();
					}	
				}

			});

		} else {
			Log.i(TAG, "The mActivity is null");
		}
	}
	
	/**
	 * Same flow as the fragment overload, calling back into the followers list activity.
	 */
	public void showUnfollowChose(final FollowersListActivity followersListActivity,final String focus_client_no,final FollowersListActivity.ViewHolder viewHolder) {
		if (mActivity != null) {
			
			Map<String,Object> map =initDialog(mActivity, R.style.transparentFrameWindowStyle, R.layout.dialog_unfollow_chose);
			LinearLayout linearLayout=(LinearLayout) map.get("ViewGroup");
			final Dialog mDialog=(Dialog) map.get("Dialog");
			TextView dialog_unfollow_chose_sure = (TextView) linearLayout
					.findViewById(R.id.dialog_unfollow_chose_sure);
			dialog_unfollow_chose_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isUnfollow=true;
					followersListActivity.cancelFollowFriend(focus_client_no);
					followersListActivity.canFollowShow(viewHolder);
					if(mDialog!=null){
						mDialog.dismiss();
					}
					
				}
			});

			TextView dialog_unfollow_chose_exit = (TextView) linearLayout
					.findViewById(R.id.dialog_unfollow_chose_exit);
			dialog_unfollow_chose_exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isUnfollow=false;
					if(mDialog!=null){
						mDialog.dismiss();
					}	
				}

			});

		} else {
			Log.i(TAG, "The mActivity is null");
		}
	}
	
	/**
	 * Same flow again for MoodsActivity, whose parameter keeps the followersListActivity name.
	 */
	public void showUnfollowChose(final MoodsActivity followersListActivity,final String focus_client_no,final MoodsActivity.ViewHolder viewHolder) {
		if (mActivity != null) {
			
			Map<String,Object> map =initDialog(mActivity, R.style.transparentFrameWindowStyle, R.layout.dialog_unfollow_chose);
			LinearLayout linearLayout=(LinearLayout) map.get("ViewGroup");
			final Dialog mDialog=(Dialog) map.get("Dialog");
			TextView dialog_unfollow_chose_sure = (TextView) linearLayout
					.findViewById(R.id.dialog_unfollow_chose_sure);
			dialog_unfollow_chose_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isUnfollow=true;
					followersListActivity.cancelFollowFriend(focus_client_no);
					followersListActivity.canFollowShow(viewHolder);
					if(mDialog!=null){
						mDialog.dismiss();
					}
					
				}
			});

			TextView dialog_unfollow_chose_exit = (TextView) linearLayout
					.findViewById(R.id.dialog_unfollow_chose_exit);
			dialog_unfollow_chose_exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isUnfollow=false;
					if(mDialog!=null){
						mDialog.dismiss();
					}	
				}

			});

		} else {
			Log.i(TAG, "The mActivity is null");
		}
	}
	
	/**
	 * Reuses the unfollow layout with a new title; confirming asks the adapter to delete the item
	 * at position along with its fileId.
	 */
	public void showDeleteIssue(final IssueAdapter issueAdapter, final int position, final String fileId) {
		if (mActivity != null) {
			
			Map<String,Object> map =initDialog(mActivity, 
					R.style.transparentFrameWindowStyle, 
					R.layout.dialog_unfollow_chose);
			LinearLayout linearLayout=(LinearLayout) map.get("ViewGroup");
			final Dialog mDialog=(Dialog) map.get("Dialog");
			
			TextView title = (TextView) linearLayout
					.findViewById(R.id.title);
			title.setText("确定删除这条动态？");
			
			TextView dialog_unfollow_chose_sure = (TextView) linearLayout
					.findViewById(R.id.dialog_unfollow_chose_sure);
			dialog_unfollow_chose_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					issueAdapter.deleteIssue(position, fileId);
					if(mDialog!=null){
						mDialog.dismiss();
					}
					
				}
			});

			TextView dialog_unfollow_chose_exit = (TextView) linearLayout
					.findViewById(R.id.dialog_unfollow_chose_exit);
			dialog_unfollow_chose_exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(mDialog!=null){
						mDialog.dismiss();
					}	
				}

			});

		} else {
			Log.i(TAG, "The mActivity is null");
		}
	}

	/**
	 * The report button posts what = 2002 and the mask button what = 2001; these handlers call
	 * mHandler directly, so the instance must be built with a Handler. With a null activity
	 * nothing is shown or logged.
	 */
	public void showReport(){
		if (mActivity != null) {
			Map<String,Object> map =initDialog(mActivity, R.style.transparentFrameWindowStyle, R.layout.dialog_report_chose);
			LinearLayout linearLayout=(LinearLayout) map.get("ViewGroup");
			final Dialog mDialog=(Dialog) map.get("Dialog");
			
			TextView dialog_report_chose= (TextView)linearLayout.findViewById(R.id.dialog_report_chose);
			TextView dialog_mask_chose= (TextView)linearLayout.findViewById(R.id.dialog_mask_chose);
			TextView exit=(TextView) linearLayout.findViewById(R.id.dialog_report_chose_exit);
			dialog_report_chose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message=mHandler.obtainMessage();
					message.what=2002;
					mHandler.sendMessage(message);
					mDialog.dismiss();
				}
			});
			dialog_mask_chose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message=mHandler.obtainMessage();
					message.what=2001;
					mHandler.sendMessage(message);
					mDialog.dismiss();
				}
			});
			exit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Returns the inflated root under the key "ViewGroup" and the Dialog under "Dialog", and every
	 * caller casts by these exact keys. The dialog is already showing on return, so callers attach
	 * listeners to a visible dialog.
	 */
	private Map<String,Object> initDialog(Activity mActivity,int style,int layoutview){
		Map<String,Object> map = new HashMap<String, Object>();
		Dialog mDialog=new Dialog(mActivity, style);
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mActivity).inflate(layoutview, null);
        mDialog.setContentView(layout, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 获得window窗口
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 窗口放在屏幕底部，宽度充满全屏，高度包裹内容
        wl.x = 0;
        wl.y = mActivity.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;
        mDialog.onWindowAttributesChanged(wl);
        // 点击窗口外边窗口不消失
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        map.put("ViewGroup",layout);
        map.put("Dialog",mDialog);
        return map;
	}
	
}
