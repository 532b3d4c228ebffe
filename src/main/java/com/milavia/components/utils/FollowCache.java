/*
 * Keeps follow relations in a static sparse array keyed by user id and mirrors them to FollowDao.
 * Each entry carries a followed field and a meFollowed field holding yes, no or blank.
 * pullFollowings requests server pages and parseFollowList records each listed user as meFollowed
 * yes. refresh decides when to pull: after an edit, wiping memory and database first, or when the
 * last pull is more than seven days old. toggleFollow sends a follow or unfollow request and
 * records the result here. loadFromDatabase refills memory from the stored rows, and clearCache
 * empties memory only.
 */
package com.milavia.components.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemListener;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.db.FollowDao;
import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.entry.TRFollowEntry;
import com.milavia.components.entry.TRPostContentEntry;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.net.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowCache {
    static LongSparseArray<TRFollowEntry> followMap = new LongSparseArray<>();
    /**
     * Paging state for pullFollowings. It goes back to page 1 with an empty mark when a short
     * page ends the pull or a page request returns an error code.
     */
    static int page = 1;
    /**
     * A page holding exactly this many entries is treated as full and triggers a request for the
     * next page.
     */
    static int pageSize = 500;
    /**
     * Continuation mark sent with each page request; it is taken from the last response and
     * emptied when a pull ends.
     */
    static String nextMark;

    public static void parseFollowListWithFollowed(final JSONObject response) {
        if (null == response) {
            return;
        }

        JSONArray userIds = response.optJSONArray("list");
        final JSONObject mapUsers = response.optJSONObject("usersInfo");
        List<TRPostContentEntry> postContentEntries = new ArrayList<>();
        if (userIds != null && userIds.length() > 0) {
            String userId;
            for (int i = 0; i < userIds.length(); i++) {
                userId = "";
                try {
                    userId = userIds.getJSONObject(i).optString("userId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final TRBaseUserEntry user = new TRBaseUserEntry(mapUsers.optJSONObject(userId));
                user.setUserId(userId);
                // Each listed user is recorded with followed set to yes through cacheFollowEntry,
                // which merges into any existing entry.
                updateFollowed(Integer.valueOf(user.getUserId()), 1);
                user.setFollowed(getFollowStatus(Integer.valueOf(user.getUserId())));
            }
        }

    }

    public static void parseFollowList(final JSONObject response) {
        if (null == response) {
            return;
        }

        JSONArray userIds = response.optJSONArray("list");
        final JSONObject mapUsers = response.optJSONObject("usersInfo");
        if (userIds != null && userIds.length() > 0) {
            String userId;
            for (int i = 0; i < userIds.length(); i++) {
                userId = "";
                try {
                    userId = userIds.getJSONObject(i).optString("userId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final TRBaseUserEntry user = new TRBaseUserEntry(mapUsers.optJSONObject(userId));
                user.setUserId(userId);
                // Each listed user is recorded with meFollowed set to yes; pullFollowings relies
                // on this as its parsing step.
                updateMeFollowed(Integer.valueOf(user.getUserId()), 1);
                user.setFollowed(getFollowStatus(Integer.valueOf(user.getUserId())));
            }

        }

    }

    public static void cacheFollowEntry(final TRFollowEntry entry) {
        // An existing entry is refreshed from the new one and that merged object is saved, so the
        // map keeps its original instance; an unknown id stores the given entry itself.
        TRFollowEntry targetEntry = followMap.get(entry.getId());
        if (targetEntry != null) {
            targetEntry.refresh(entry);
            //更新db
            FollowDao.getInstance().save(targetEntry);
        } else {
            followMap.put(entry.getId(), entry);
            FollowDao.getInstance().save(entry);
        }
    }

    /**
     * 获取相应用户的关注状态
     */
    public static int getFollowStatus(final String userId) {
        // An empty id is looked up as user 0 instead of being parsed; a non-numeric id makes
        // Integer.valueOf throw NumberFormatException.
        if (TextUtils.isEmpty(userId)) {
            return getFollowStatus(0);
        } else {
            return getFollowStatus(Integer.valueOf(userId));
        }
    }

    /**
     * 统计我关注的用户数
     */
    public static int countMeFollowed() {
        TRFollowEntry entry;
        int countFollowing = 0;
        if (followMap != null) {
            for (int i = 0; i < followMap.size(); i++) {
                entry = followMap.valueAt(i);
                if (null != entry && entry.getMeFollowed().equals("yes")) {
                    countFollowing++;
                }
            }
        }
        return countFollowing;
    }

    /**
     * 获取相应用户的关注状态
     */
    public static int getFollowStatus(final int userId) {
        // Returns the entry's followed status, or 2 when the user has no cached entry.
        TRFollowEntry entry = followMap.get(userId);
        if (null != entry) {
            return  entry.getFollowedStatus();
        } else {
            return 2;
        }
    }

    /**
     * 更新MeFollowed字段
     */
    public static void updateMeFollowed(final int userId, int status) {
        // Any status other than 1 records no, so both 0 and 2 mean not following here;
        // updateFollowed maps its status the same way.
        if (status == 1) {
            cacheFollowEntry(new TRFollowEntry(Long.valueOf(userId), "", "yes"));
        } else {
            cacheFollowEntry(new TRFollowEntry(Long.valueOf(userId), "", "no"));
        }
    }

    /**
     * 更新Followed字段
     */
    public static void updateFollowed(final int userId, int status) {
        if (status == 1) {
            cacheFollowEntry(new TRFollowEntry(Long.valueOf(userId), "yes", ""));
        } else {
            cacheFollowEntry(new TRFollowEntry(Long.valueOf(userId), "no", ""));
        }
    }

    /**
     * 关注用户或者取关
     */
    public static void toggleFollow(final Context context, final TRBaseUserEntry user, final ItemListener itemListener) {
        // followState is 1 when the user is currently followed and 0 otherwise; on success state 0
        // records meFollowed yes and state 1 records no, so the request flips the current
        // relation.
        final int followState = user.isFollowed() ? 1 : 0;
        ServerApi.followUser(context.getApplicationContext(), user.getUserId(), followState, new ItemNotifier() {

            @Override
            public void post(ApiResponse response) {
                super.post(response);
                if (null != itemListener) {
                    itemListener.onItemAdded(response);
                }
            }

            @Override
            public void notifyAndPost(ApiResponse response) {
                super.notifyAndPost(response);
                if (response == null || null == response.toJson()) {
                    return;
                }
                String data = response.toJson().optString("data");
                int code = response.getCode();
                // Code 1401 is handled like 1000, so the local state is updated for either.
                if (code == 1000 || code == 1401) {
                    if (followState == 0) {
                        FollowCache.updateMeFollowed(Integer.valueOf(user.getUserId()), 1);
                    } else {
                        FollowCache.updateMeFollowed(Integer.valueOf(user.getUserId()), 2);
                    }
                    // Writes the cached status back onto the passed user object, so callers see
                    // the new value through it.
                    user.setFollowed(FollowCache.getFollowStatus(Integer.valueOf(user.getUserId())));
                }
                // The listener gets notifyAndPost results through onItemRemoved, after the cache
                // update, and post results through onItemAdded.
                if (null != itemListener) {
                    itemListener.onItemRemoved(response);
                }
            }
        });
    }

    /**
     * 从后台读取我关注的列表
     */
    private static void pullFollowings(final Context context) {
        // Nothing is pulled while RequestParams has no user id.
        if (StringUtils2.isBlankOrNull(RequestParams.getUserId()))
            return;
        ServerApi.getFollowList(context, page, pageSize, "", nextMark, "followings", new ItemNotifier() {
            @Override
            public void post(ApiResponse response) {
                super.post(response);
            }

            @Override
            public void notifyAndPost(ApiResponse response) {
                if (response == null)
                    return;
                // Each page answered with 1000 parses its list into the cache; a full page of 500
                // raises page and recurses. For example, 1200 followings take pages of 500, 500
                // and 200, and the short last page resets paging and stores the pull time that
                // refresh reads.
                if (response.getCode() == 1000) {
                    nextMark = response.toJson().optJSONObject("data").optString("mark");
                    int count = parseListCount(response.toJson());
                    if (count == pageSize) {
                        page++;
                        pullFollowings(context);
                    } else {
                        nextMark = "";
                        page = 1;
                        PreferenceStore.putPref("user", "follow_pull_time", Long.valueOf(System.currentTimeMillis()));
                    }
                } else {
                    // Any error code resets paging without storing a pull time, so the next
                    // refresh still sees the old time and pulls again.
                    nextMark = "";
                    page = 1;
                }
            }
        });
    }

    private static int parseListCount(JSONObject response) {
        if (response == null)
            return 0;
        JSONObject data = response.optJSONObject("data");
        if (data != null) {
            JSONArray list = data.optJSONArray("list");
            parseFollowList(data);
            if (list == null)
                return 0;
            return list.length();
        }
        return 0;
    }

    /**
     * 从数据库加载我关注的列表
     */
    public static void loadFromDatabase() {
        followMap.clear();
        List<TRFollowEntry> records = FollowDao.getInstance().queryAll();
        if (null != records && records.size() > 0) {
            for (int i = 0; i < records.size(); i++) {
                followMap.put(records.get(i).getId(), records.get(i));
            }
        }
    }

    public static void refresh(Context context, boolean isAfterEdit) {
        long now = System.currentTimeMillis();
        if (isAfterEdit) {
            // The pull only ever writes yes entries, so cache and database are wiped first so that
            // users no longer followed do not linger.
            clearAll();
            pullFollowings(context);
        } else {
            long pullTime = (Long) PreferenceStore.getPref("user", "follow_pull_time", Long.valueOf(0L));
            // Counts whole days since the last successful pull, rounded down. A stored time of 0
            // on a first run gives a large value and forces a pull, while 7.9 days yields 7 and
            // does not.
            long duration = (now - pullTime) / 1000 / 60 / 60 / 24;
            if (duration > 7) {
                pullFollowings(context);
            }
        }
    }

    private static void clearAll() {
        followMap.clear();
        FollowDao.getInstance().deleteAll();
    }

    /**
     * Unlike clearAll, this leaves FollowDao untouched, so loadFromDatabase can restore the map.
     */
    public static void clearCache() {
        followMap.clear();
    }
}
