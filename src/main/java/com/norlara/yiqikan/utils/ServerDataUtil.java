/*
 * Sorts user and blacklist beans into one-letter sections for a grouped list, removes entries from
 * that structure, and produces timestamp strings. Each section header comes from getHeaderWord,
 * which runs the first nickname character through HanziToPinyin. list2MapList and list2MapList2
 * bucket beans in a HashMap and then output one single-entry map per non-empty header in the order
 * '@', 'A' to 'Z'. deleteItemFromMapList works on that output and relies on the same header rule
 * to find the right bucket. The two time methods return the current time in the millisecond
 * pattern that RelativeDateFormat parses.
 */
package com.norlara.yiqikan.utils;

import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.norlara.yiqikan.data.bean.BlackBean;
import com.norlara.yiqikan.data.bean.UserInfoBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 服务器端接口返回数据的相关工具方法类
 */
public class ServerDataUtil {
    /**
     * 从MapList中删数据后更新MapList
     * @return
     */
    public static List<Map<String,ArrayList>> deleteItemFromMapList(List<Map<String,ArrayList>> list,BlackBean item){
        // Changes the given list in place and returns that same list.
        // The header must be the same one the group was built under. If the nickname changed
        // since, the wrong group or none is searched.
        String headerWord = getHeaderWord(item);
        Iterator<Map<String,ArrayList>> it = list.iterator();
        while (it.hasNext()) {
            Map<String,ArrayList> map = it.next();
            // Only the first section map holding the header is searched; the loop breaks after it
            // whether or not a bean was removed.
            if (map.containsKey(headerWord)) {
                ArrayList<BlackBean> listBlack = map.get(headerWord);
                Iterator<BlackBean> listBlackit = listBlack.iterator();
                while (listBlackit.hasNext()) {
                    BlackBean blackBean = listBlackit.next();
                    // Every bean in the bucket with an equal client number is removed, not just
                    // the first, and each bean's getClientNo must be non-null since equals is
                    // called on it.
                    if (blackBean.getClientNo().equals(item.getClientNo())) {
                        listBlackit.remove();
                    }
                }
                // 之后判断当前值是否为空
                if (listBlack.size() <= 0) {
                    // An emptied section is dropped from the outer list so no header row is left
                    // with no entries.
                    it.remove();
                }
                break;
            }
        }
        return list;
    }

    /**
     * 黑名单列表
     * @param userList
     * @return
     */
    public static List<Map<String,ArrayList>> list2MapList2(List<BlackBean> userList){
        List<Map<String,ArrayList>> listMapList = new ArrayList<>();
        HashMap<String,ArrayList<BlackBean>> mMapList = new HashMap<>();
        String headerWord;
        ArrayList<BlackBean> list ;
        for (BlackBean userInfoBean : userList) {
            headerWord = getHeaderWord(userInfoBean);
            // getHeaderWord always returns a single character, so every bean lands in some bucket.
            if (!TextUtils.isEmpty(headerWord)) {
                if (mMapList.containsKey(headerWord)) {
                    list = mMapList.get(headerWord);
                    // Beans are appended, so within a section they keep their order from userList.
                    list.add(userInfoBean);
                } else {
                    // 之前没有首字母为key
                    // 需要创建一个
                    list = new ArrayList<>();
                    list.add(userInfoBean);
                    mMapList.put(headerWord, list);
                }
            }
        }

        // key值升序排列
        Map<String, ArrayList> map1;
        String headerWord1;
        // Codes 64 to 90 are '@' then 'A' to 'Z', so the '@' group comes first. getHeaderWord
        // keeps every header within that range.
        for (int i = 64; i < 91; i++) {
            char word = (char) i;
            headerWord1 = String.valueOf(word);
            if (mMapList.containsKey(headerWord1)) {
                // Each section gets its own one-key map, so a section's position in the returned
                // list is its display order.
                map1 = new HashMap<>();
                map1.put(headerWord1, mMapList.get(headerWord1));
                listMapList.add(map1);
            }
        }
        return listMapList;
    }

    /**
     * 根据用户昵称获得该用户昵称字段的头字母（英文）
     *
     * @return
     */
    private static String getHeaderWord(BlackBean userInfoBean) {
        // Returns '@' for an empty nickname, one that starts with a digit, or one whose header is
        // outside 'A' to 'Z'. Otherwise it returns the upper-cased first char of the pinyin of the
        // first character.
        String headerWord = null;
        String username = userInfoBean.getNickName();
        if (TextUtils.isEmpty(username)) {
            headerWord = String.valueOf('@');
        } else {
            if (Character.isDigit(username.charAt(0))) {
                headerWord = String.valueOf('@');
            } else {
                // Only the nickname's first character is converted, and only the first pinyin
                // token's target is used; a target starting with "z" puts the bean under "Z".
                headerWord = String.valueOf(HanziToPinyin.getInstance().get(username.substring(0, 1)).get(0).target.substring(0, 1)
                        .toUpperCase().charAt(0));
            }
        }
        // A header outside 'A' to 'Z', for example one starting with '_', is folded into '@'.
        return headerWord.charAt(0) >= 'A' && headerWord.charAt(0) <= 'Z' ? headerWord : String.valueOf('@');
    }
    /**
     * 将列表数据转换为mapList数据，方便构造分组listView
     *
     * @param userList
     * @return
     */
    public static List<Map<String, ArrayList>> list2MapList(List<UserInfoBean> userList) {
        List<Map<String, ArrayList>> listMapList = new ArrayList<>();
        HashMap<String, ArrayList<UserInfoBean>> mMapList = new HashMap<>();
        String headerWord;
        ArrayList<UserInfoBean> list ;
        for (UserInfoBean userInfoBean : userList) {
            headerWord = getHeaderWord(userInfoBean);
            if (!TextUtils.isEmpty(headerWord)) {
                if (mMapList.containsKey(headerWord)) {
                    // 该首字母为key已经有
                    // 直接拿出来数据集合，将新值添加进去
                    list = mMapList.get(headerWord);
                    list.add(userInfoBean);
                } else {
                    // 之前没有首字母为key
                    // 需要创建一个
                    list = new ArrayList<>();
                    list.add(userInfoBean);
                    mMapList.put(headerWord, list);
                }
            }
        }

        // key值升序排列
        Map<String, ArrayList> map1;
        String headerWord1;
        // Same '@' then 'A' to 'Z' walk as in list2MapList2, so headers outside that range would
        // never be output.
        for (int i = 64; i < 91; i++) {
            char word = (char) i;
            headerWord1 = String.valueOf(word);
            if (mMapList.containsKey(headerWord1)) {
                map1 = new HashMap<>();
                map1.put(headerWord1, mMapList.get(headerWord1));
                listMapList.add(map1);
            }
        }
        return listMapList;
    }

    /**
     * 根据用户昵称获得该用户昵称字段的头字母（英文）
     *
     * @return
     */
    private static String getHeaderWord(UserInfoBean userInfoBean) {
        // Kept the same as the BlackBean overload, so users and blacklisted entries fall into the
        // same sections.
        String headerWord = null;
        String username = userInfoBean.getNickName();
        if (TextUtils.isEmpty(username)) {
            headerWord = String.valueOf('@');
        } else {
            // Character.isDigit is true for any Unicode digit, not just '0' to '9'.
            if (Character.isDigit(username.charAt(0))) {
                headerWord = String.valueOf('@');
            } else {
                headerWord = String.valueOf(HanziToPinyin.getInstance().get(username.substring(0, 1)).get(0).target.substring(0, 1)
                        .toUpperCase().charAt(0));
            }
        }
        return headerWord.charAt(0) >= 'A' && headerWord.charAt(0) <= 'Z' ? headerWord : String.valueOf('@');
    }

    // 保证每次第一次传递进来的值是正确的,返回用于每次加载完成后回调中的initQueryTime，(本地可能没有initQueryTime或者有但是不传递)
    public static String getInitQueryTime(String initQueryTime, boolean isPullDownRefresh) {
        // 只有在isPullDownRefresh为真时，才需要修改initQueryTime(首次加载或点击刷新按钮时)
        if (isPullDownRefresh || TextUtils.isEmpty(initQueryTime)) {
            //如果本地initQueryTime为空或者这次是刷新，都重置initQueryTime
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
            Date date = new Date();
            return formatter.format(date);
        }
        // With ("t", false) the stored "t" comes back unchanged, so paged loads keep the first
        // query time; with ("", false) or any true flag the current time is returned.
        return initQueryTime;
    }

    // 获取用于每次加载完成后回调中的updateTime，及时间戳
    public static String getCurrentTime(){
        // Same pattern as getInitQueryTime and the one RelativeDateFormat.formatRelativeDate
        // parses, so these strings can be passed there.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
        Date date = new Date();
        return formatter.format(date);
    }
}
