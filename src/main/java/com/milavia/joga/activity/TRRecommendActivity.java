/*
 * Shows a grid of recommended users that can be followed, seeded from the "recommend_list" extra
 * and extended page by page through ServerApi.getTopicPosts. Both sources keep only users whose
 * FollowCache status is 2 and who are not the logged-in user. The "mark" from each response, or at
 * first the "recommend_mark" extra, is sent with the next page request. pageIndex is raised before
 * each request and lowered on failure, while isLoading blocks overlapping loads. Follow buttons
 * change look at once and call FollowCache.toggleFollow, and onResume re-reads follow states for
 * every listed user.
 */
package com.milavia.joga.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.components.api.ServerApi;
import com.milavia.components.e.ItemListener;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.entry.TRBaseUserEntry;
import com.milavia.components.entry.TRRecommendEntry;
import com.milavia.components.data.SharedClient;
import com.milavia.components.data.SimpleData;
import com.milavia.components.net.ApiResponse;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.FollowCache;
import com.milavia.components.utils.ToastUtils;
import com.milavia.joga.adapter.UserListAdapter;
import com.milavia.joga.stats.event.TopicStats;
import com.milavia.joga.helper.ActivityNavigator;
import com.milavia.joga.helper.ErrorMessages;
import com.milavia.joga.manager.UserSession;
import com.milavia.joga.view.FollowButtonHelper;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.funny.joga.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TRRecommendActivity extends TRBaseActivity implements View.OnClickListener {

    private UserListAdapter recommendAdapter;
    private TRRefreshRecycleView refreshRecycler;
    private ImageView backButton;
    private TextView titleText;

    private ArrayList<TRBaseUserEntry> users = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentStatusBar(true);
        super.onCreate(savedInstanceState);
        AppState.logBase("onCreate");
        setContentView(R.layout.a6);
        // Fills users from the intent before the adapter is built from that list.
        setLandscapeMode();
        refreshRecycler = findViewById(R.id.nf);
        backButton = findViewById(R.id.hr);
        titleText = findViewById(R.id.ut);
        titleText.setText(R.string.jj);
        backButton.setOnClickListener(this);
        refreshRecycler.setGirdType(true);
        refreshRecycler.setRefreshEnable(false);
        refreshRecycler.setLoadMoreListener(loadMoreListener);
        refreshRecycler.setLoadMoreEnable(true);
        recommendAdapter = new UserListAdapter(this);
        if(users!=null){
            recommendAdapter.setUsers(users);
            recommendAdapter.setClickListener(itemClickListener);
        }

        refreshRecycler.setAdapter(recommendAdapter);
        // With fewer than 10 seeded users, load-more is marked finished right away.
        if (users.size() < 10) {
            refreshRecycler.setLoadMoreComplete(true, 3);
        }

    }

    private String recommendMark;

    /**
     * Loads the next page unless requireLogin fails or a load is running. pageIndex starts at 1,
     * so the first load asks for page 2, since the seeded list stands in for page 1.
     */
    private void setPortraitMode() {
        if(!requireLogin() || isLoading){
            return;
        }
        isLoading = true;
        // Incremented before the request; dataCallback lowers it again on failure so the same page
        // is retried.
        pageIndex++;
        ServerApi.getTopicPosts(TRRecommendActivity.this, pageIndex, pageSize, recommendMark, dataCallback);
    }

    private boolean isLoading;

    private int pageIndex = 1;
    private int pageSize = 20;

    /**
     * 加载更多
     */
    private TRRefreshRecycleView.LoadMoreListener loadMoreListener = new TRRefreshRecycleView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            AppState.logBase("loadMoreData");
            setPortraitMode();
        }
    };

    /**
     * 解析推荐用户
     */
    private List<TRBaseUserEntry> parseRecommendList(JSONObject object){
        List<TRBaseUserEntry> list = new ArrayList<>();
        List<TRRecommendEntry> tempList = new ArrayList<>();
        try {
            // The mark is stored before parsing the list, so the next request uses it even if
            // parsing later fails.
            recommendMark = object.optJSONObject("data").optString("mark");
            JSONObject data = new JSONObject(object.optString("data"));
            JSONArray jArray = data.optJSONArray("list");
            JSONObject userMap = data.optJSONObject("userInfo");
            JSONObject followStatus = data.optJSONObject("followStatus");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject item = (JSONObject) jArray.opt(i);
                String user_id = item.optInt("userId")+"";
                // The logged-in user is skipped, and users with no userName in userInfo are
                // dropped below.
                if(user_id.equals(UserSession.getUserId())){
                    continue;
                }
                JSONObject user = userMap.optJSONObject(user_id);
                JSONObject follow = null;
                try {
                    follow = followStatus.optJSONObject("" + user_id);
                } catch (Exception e) {
                }
                if (!TextUtils.isEmpty(user.optString("userName"))) {
                    tempList.add(new TRRecommendEntry(item, user, follow));
                }
            }

            for (int i = 0; i < tempList.size(); i++) {
                String currentId = String.valueOf(tempList.get(i).getUserId());
                String user = UserSession.getUserId();
                int follow = FollowCache.getFollowStatus(currentId);
                // A second pass keeps only users whose cached follow status is 2, the same filter
                // setLandscapeMode applies to the seed list.
                if (follow != 2||currentId.equals(user)) {
                    continue;
                }
                TRBaseUserEntry entry = new TRBaseUserEntry(tempList.get(i));
                list.add(entry);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse error yields null, which dataCallback treats like an empty page.
            return null;
        }
    }

    private void setLandscapeMode() {
        Intent intent = getIntent();
        if(intent!=null){
            ArrayList<TRRecommendEntry> temp = intent.getParcelableArrayListExtra("recommend_list");
            String user = UserSession.getUserId();
            if(temp!=null){
                for (int i = 0; i < temp.size(); i++) {
                    String currentUser = String.valueOf(temp.get(i).getUserId());
                    int status = FollowCache.getFollowStatus(currentUser);
                    // Same filter as parseRecommendList: status must be 2 and the user must not be
                    // the logged-in one.
                    if (status != 2 || currentUser.equals(user)) {
                        continue;
                    }
                    users.add(new TRBaseUserEntry(temp.get(i)));
                }
            }
            recommendMark = intent.getStringExtra("recommend_mark");
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.hr:
                finish();
                break;
        }
    }
    /**
     * selectedUser and v hold the user and button of the last follow tap.
     */
    private TRBaseUserEntry selectedUser;
    private View v;
    /**
     * 点击列表item事件
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Avatar and row clicks carry a TRBaseUserEntry as the view tag; the follow button
                // carries its index into users instead.
                case R.id.o_:
                case R.id.im:
                    TRBaseUserEntry info = (TRBaseUserEntry) v.getTag();
                    ActivityNavigator.startPersonalPageActivity(TRRecommendActivity.this,info);
                    break;
                case R.id.rb:
                    TopicStats.trackTopic("rec_list_follow_click");
                    if(!requireLogin()) {
                        return;
                    }
                    if(!UserSession.isLoggedIn()){
                        UserSession.showLoginDialog(TRRecommendActivity.this, v);
                        return;
                    }
                    int index = (int) v.getTag();
                    selectedUser = users.get(index);
                    // The clicked button is re-enabled by its own listener once the toggle
                    // request answers.
                    TRRecommendActivity.this.v = v;
                    TRRecommendActivity.this.v.setEnabled(false);
                    // The button is drawn with state 2 if the user is already followed and state 1
                    // otherwise, before the toggle request answers.
                    if(selectedUser.isFollowed()){
                        FollowButtonHelper.getInstance().setFollowState(2, TRRecommendActivity.this.v);
                    }else{
                        FollowButtonHelper.getInstance().setFollowState(1, TRRecommendActivity.this.v);
                    }
                    FollowCache.toggleFollow(TRRecommendActivity.this, selectedUser, followCallbackFor(v));
                    // Event 112 is posted to SharedClient right after the toggle starts, without
                    // waiting for its result.
                    SimpleData simpleData = new SimpleData(112);
                    SharedClient.getClient().post(simpleData);
                    FollowButtonHelper.getInstance().playAnimation(v);
                    break;
            }

        }
    };

    /**
     * Binds the clicked button so the answer re-enables that exact view. An added result also
     * shows the server message, or a fallback string when the response is null.
     */
    private ItemListener followCallbackFor(final View v) {
        return new ItemListener() {
            @Override
            public void onItemAdded(ApiResponse response) {
                v.setEnabled(true);

                ToastUtils.showToast(TRRecommendActivity.this,  response!=null?response.getMessage():getString(R.string.f_));
            }

            @Override
            public void onItemRemoved(ApiResponse response) {
                v.setEnabled(true);
            }
        };
    }

    protected ItemNotifier dataCallback = new ItemNotifier(){
        @Override
        public void post(ApiResponse response){
            AppState.logBase("onError");
            super.post(response);
            isLoading = false;
            refreshRecycler.setRefreshing(false);
            pageIndex--;
        }
        @Override
        public void notifyAndPost(ApiResponse response){
            super.notifyAndPost(response);

            isLoading = false;
            refreshRecycler.setRefreshing(false);
            // A null response or body is treated as a failure and rolls pageIndex back.
            if(response==null||response.toJson()==null){
                pageIndex--;
                return;
            }
            AppState.logBase(""+response.toJson());
            if(response.getCode()==1000){
                List<TRBaseUserEntry> well = parseRecommendList(response.toJson());
                // A null or empty parse marks load-more finished without rolling pageIndex back.
                if( users==null || well==null){
                    if(refreshRecycler!=null) {
                        refreshRecycler.setLoadMoreEnable(true);
                        refreshRecycler.setLoadMoreComplete(true, 3);
                    }
                    return;
                }
                if(well.size()<=0){
                    if(refreshRecycler!=null) {
                        refreshRecycler.setLoadMoreEnable(true);
                        refreshRecycler.setLoadMoreComplete(true, 3);
                    }
                    return;
                }
                // New rows are inserted after the existing ones. For example, 12 users plus 5 new
                // ones notify positions 12 through 16.
                int start = users.size();
                users.addAll(well);
                if(recommendAdapter!=null) {
                    recommendAdapter.setUsers(users);
                    try {
                        recommendAdapter.notifyItemRangeInserted(start,well.size());
                    }catch(Exception e){};
                }
            }else{
                // Any code other than 1000 rolls the page back and shows the mapped error message.
                pageIndex--;
                ToastUtils.showToast(TRRecommendActivity.this,ErrorMessages.getErrorMessage(response.getCode()));
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        enterFullscreenLayout();
    }

    /**
     * Refreshes each user's followed flag from FollowCache so toggles made on other screens show
     * on return, then redraws the whole list.
     */
    private void enterFullscreenLayout(){
        for (TRBaseUserEntry user : users) {
            user.setFollowed(FollowCache.getFollowStatus(user.getUserId()));
        }
        recommendAdapter.notifyDataSetChanged();
    }

}
