/*
 * Shows MyFriendActivity's followed users or fans in a pull-to-refresh list, chosen by the type
 * given to the constructor. Pull-down and pull-up call the activity's concern or fans loader for
 * the current page. The activity reports back through setLoadDataSuccess or setLoadDataFail.
 * Follow and unfollow taps in a row go straight to the activity, and tapping a row opens a user
 * info dialog for that member.
 */
package cn.fenviren.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.update.UserInfoDialog;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.mode.UserInfo;
import cn.fenviren.ui.adapter.ConcernAdapter;
import cn.fenviren.ui.adapter.ConcernAdapter.OnConcernListener;
import cn.fenviren.ui.activity.user.MyFriendActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * Followed users or fans, chosen by type: activity.concernData or activity.fansData.
 */
public class MyConcernView extends LinearLayout {
	@ViewInject(R.id.gridView)
	private PullToRefreshListView listView;
	private MyFriendActivity activity;
	private ConcernAdapter adapter;

	/**
	 * 1-based page of 20 users, moved by the refresh callbacks and rolled back on failure.
	 */
	public int page = 1;
	/**
	 * 0 selects the follow list and concernData, 1 the fans list and fansData; any other value
	 * loads nothing on refresh.
	 */
	private int type;

	public MyConcernView(MyFriendActivity _activity,int witch) {
		super(_activity);
		activity = _activity;
		type = witch;
		LayoutInflater.from(_activity).inflate(R.layout.view_myconcern, this);
		ViewUtils.inject(this);

		setupListeners();
	}

	private void setupListeners() {
		adapter = new ConcernAdapter(activity, new ArrayList<UserInfo>());
		adapter.setListener(new OnConcernListener(){

			@Override
			public void onFollow(long memberid) {
				// Row buttons pass only the member id, and the activity handles the rest.
				activity.concern(memberid);
			}

			@Override
			public void onUnfollow(long memberid) {
				activity.cancelConcern(memberid);
			}
			
		});
		listView.getRefreshableView().setAdapter(adapter);
		
		// 下拉刷新
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts over: reset to page 1 and give the activity a fresh, empty
				// list of this type before loading.
				page = 1;
				RequestListData<UserInfo> fresh = new RequestListData<UserInfo>();
				fresh.setRows(new ArrayList<UserInfo>());
				if(type==0){
					activity.concernData = fresh;
					activity.loadConcernList(page, false);
				}else if(type==1){
					activity.fansData = fresh;
					activity.loadFansList(page, false);
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The total is read from the data of this view's type: with page 1 and 25 fans, 20
				// < 25, so page 2 loads.
				if ((page * 20) < (type == 1 ? activity.fansData : activity.concernData).getTotal()) {
					page++;
					if(type==0){
						activity.loadConcernList(page, false);
					}else if(type==1){
						activity.loadFansList(page, false);
					}
					
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});

		listView.getRefreshableView()
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterViewid,
							View list_tip, int position, long l) {
						// The row as shown: click positions run one ahead of the row index for
						// the list's header.
						UserInfoDialog userInfoDialog = new UserInfoDialog(
								activity, ((UserInfo) adapterViewid.getItemAtPosition(position))
										.getMemberid());
						userInfoDialog.show();
					}

				});

	}
	public void setLoadDataSuccess(RequestListData<UserInfo> data) {
		listView.onRefreshComplete();
		// Null or empty data clears the rows and shows the tip, leaving the refresh mode as it
		// was.
		if (data != null && data.getRows() != null && data.getRows().size() > 0) {
			((TextView)findViewById(R.id.list_tip)).setVisibility(View.GONE);
			adapter.setUsers(data.getRows());

			// Both directions stay on while page * 20 is below the total, as with page 1 of 21
			// users.
			if ((page * 20) < data.getTotal()) {
				listView.setMode(Mode.BOTH);
			} else {
				listView.setMode(Mode.PULL_FROM_START);
			}
		} else {
			adapter.setUsers(new ArrayList<UserInfo>());
			((TextView)findViewById(R.id.list_tip)).setVisibility(View.VISIBLE);
		}
	}

	public void setLoadDataFail() {
		// Returns to the previous page after a failed pull-up so the next pull retries it.
		if (page > 1)
			page--;
		listView.onRefreshComplete();
	}

}
