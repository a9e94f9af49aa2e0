/*
 * Shows one activity's details, a paged grid of shared entries and the three most-praised entries,
 * and lets the user publish a new image or video for it. The detail comes either as a serialized
 * ActMode extra or is fetched by id; once it is present, showDetail fills the text views and
 * starts the entry-list and ranking requests. Every request goes through post with an integer tag
 * (0 detail, 1 entry page, 2 top three), and that tag routes the reply in parseJsonWithTag,
 * onDataLoaded and onRequestFailed. shareJoinList and pageNum are shared by the refresh listener,
 * the reply handlers and the reload after publishing, and row 0 of the list is a placeholder that
 * opens the publish menu.
 */
package cn.fenviren.ui.activity.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenviren.R;
import cn.fenviren.mode.ActMode;
import cn.fenviren.mode.ActShareJoin;
import cn.fenviren.mode.RequestListData;
import cn.fenviren.ui.adapter.ShareJoinAdapter;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.update.ActionSheetDialog;
import cn.fenviren.update.ImageLoader;
import cn.fenviren.update.UserSession;
import cn.fenviren.util.ShareUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrovik.ui.record.ImportVideoActivity;
import com.telrovik.ui.record.MediaRecorderActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActPVDetailActivity extends BaseActivity {

    /**
     * Only read when the intent carries no ActMode; -1 marks a missing id.
     */
    private long activityId;
    /**
     * Null until the detail is available; the list and ranking requests, the share button and the
     * detail screens all read it, so none of them may run before showDetail.
     */
    private ActMode actMode;

    /**
     * Holds the placeholder row followed by every page loaded so far; its total comes from the
     * latest non-empty page reply.
     */
    private RequestListData<ActShareJoin> shareJoinList;
    private ShareJoinAdapter shareJoinAdapter;
    /**
     * One-based page of 20 rows last requested; the paging tests compare pageNum * 20 with the
     * total.
     */
    private int pageNum = 1;

    /**
     * Reply of the top-three request; the three ranking image clicks index into its rows.
     */
    private RequestListData<ActShareJoin> topPraiseList;

    @ViewInject(R.id.scroll_refresh_view)
    PullToRefreshScrollView scrollRefreshView;

    @ViewInject(R.id.gridView)
    private GridView gridView;

    @ViewInject(R.id.act_title)
    private TextView titleView;
    @ViewInject(R.id.status)
    private TextView statusView;
    @ViewInject(R.id.date)
    private TextView dateView;
    @ViewInject(R.id.description)
    private TextView descriptionView;
    @ViewInject(R.id.rule)
    private TextView ruleView;

    @ViewInject(R.id.activitywelfare)
    private TextView welfareView;
    @ViewInject(R.id.activityprize)
    private TextView prizeView;

    @ViewInject(R.id.zan_tip)
    private TextView praiseTipView;
    @ViewInject(R.id.zan_ll)
    private LinearLayout praiseLayout;
    @ViewInject(R.id.iv_1)
    private ImageView firstImage;
    @ViewInject(R.id.iv_play1)
    private ImageView firstPlayIcon;
    @ViewInject(R.id.iv_2)
    private ImageView secondImage;
    @ViewInject(R.id.iv_play2)
    private ImageView secondPlayIcon;
    @ViewInject(R.id.iv_3)
    private ImageView thirdImage;
    @ViewInject(R.id.iv_play3)
    private ImageView thirdPlayIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_pv_detail);
        // Must follow setContentView so the annotated fields find their views in the inflated
        // layout.
        ViewUtils.inject(this);
        setTitleText("活动详情");
        setRightIcon(R.drawable.share_tryst);

        // A caller can pass the whole ActMode and skip the detail request, or pass only
        // "activityid"; with neither, the screen closes at once.
        actMode = (ActMode) getIntent().getSerializableExtra("actmode");
        if (actMode == null) {
            activityId = getIntent().getLongExtra("activityid", -1L);
            if (activityId == -1L) {
                finish();
            } else {
                loadActivityDetail(activityId);
            }
        } else {
            showDetail();
        }
    }

    /**
     * Can run from onCreate or from the tag-0 reply, so the refresh listener, adapter and first
     * requests are set up only once the detail is known.
     */
    private void showDetail() {
        titleView.setText(actMode.getActivitytitle());
        // Only states 0, 1 and 2 get a label; any other value leaves the status view as laid out.
        if (actMode.getActivitystate() == 0) {
            statusView.setText("未开始");
        } else if (actMode.getActivitystate() == 1) {
            statusView.setText("进行中");
        } else if (actMode.getActivitystate() == 2) {
            statusView.setText("已结束");
        }

        // An empty or null date is shown as a fixed long-term label instead of a blank field.
        if (TextUtils.isEmpty(actMode.getActivitydate())) {
            dateView.setText("长期有效");
        } else {
            dateView.setText(actMode.getActivitydate());
        }
        descriptionView.setText(actMode.getActivitydesc());
        ruleView.setText(actMode.getActivityrule());
        welfareView.setText(actMode.getActivitywelfare());
        prizeView.setText(actMode.getActivityprize());

        scrollRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                reloadShareJoins();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up only asks for another page while the pages loaded so far cover less than
                // the total, e.g. total 45 with pageNum 2 gives 40 < 45 and loads page 3.
                if ((pageNum * 20) < shareJoinList.getTotal()) {
                    pageNum++;
                    loadShareJoinList(false);
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });

        // the first grid cell is a placeholder entry for publishing new content
        shareJoinList = new RequestListData<ActShareJoin>();
        shareJoinList.setRows(new ArrayList<ActShareJoin>());
        ActShareJoin imageList = new ActShareJoin();
        // The -1 join id marks the placeholder row.
        imageList.setActivityjoinid(-1L);
        shareJoinList.getRows().add(imageList);
        shareJoinAdapter = new ShareJoinAdapter(this, shareJoinList.getRows());
        gridView.setAdapter(shareJoinAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is always the placeholder, so it opens the publish menu rather than
                // an entry.
                if (position == 0) {
                    showPublishDialog();
                    return;
                }
                // the cell as shown, which a pull-down may have cleared from the list already
                openShareJoinDetail((ActShareJoin) parent.getItemAtPosition(position));
            }
        });
        // Only this first load passes true for showPd; the pull actions and reloads pass false.
        loadShareJoinList(true);

        loadTopPraiseList();
    }

    /**
     * Each choice dismisses the sheet before starting its screen, and the request codes 105
     * (image) and 106 (recorded or imported video) are what onActivityResult checks to reload the
     * list.
     */
    private void showPublishDialog() {
        final ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.addItem("图片", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(ActPVDetailActivity.this, ActSharedImgActivity.class);
                intent.putExtra("activityid", actMode.getActivityid());
                intent.putExtra("activitytitle", actMode.getActivitytitle());
                startActivityForResult(intent, 105);
            }
        });
        dialog.addItem("视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(ActPVDetailActivity.this, MediaRecorderActivity.class);
                // The recorder and import screens take the id as "actionid" with the "activity"
                // action, while the image screen takes "activityid".
                intent.putExtra("actionid", actMode.getActivityid());
                intent.putExtra("action", "activity");
                startActivityForResult(intent, 106);
            }
        });
        dialog.addItem("本地视频", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(ActPVDetailActivity.this, ImportVideoActivity.class);
                intent.putExtra("actionid", actMode.getActivityid());
                intent.putExtra("action", "activity");
                startActivityForResult(intent, 106);
            }
        });
        dialog.show();
    }

    private void loadActivityDetail(long activityId) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("activityid", activityId + ""));
        // Tag 0: its reply either fills actMode and calls showDetail, or closes the screen on an
        // empty reply or a failure.
        post("activity/detail", params, 0);
    }

    /**
     * A pull-down or a new entry rebuilds the list with only the placeholder row, so page 1 is
     * appended after it as it was on the first load.
     */
    private void reloadShareJoins() {
        pageNum = 1;
        shareJoinList = new RequestListData<ActShareJoin>();
        shareJoinList.setRows(new ArrayList<ActShareJoin>());
        ActShareJoin imageList = new ActShareJoin();
        imageList.setActivityjoinid(-1L);
        shareJoinList.getRows().add(imageList);
        loadShareJoinList(false);
        loadTopPraiseList();
    }

    /**
     * Tag 1: the reply is appended in parseJsonWithTag and pushed to the grid in onDataLoaded.
     */
    private void loadShareJoinList(boolean showPd) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("activityid", actMode.getActivityid() + ""));
        params.add(new BasicNameValuePair("pagenum", pageNum + ""));
        params.add(new BasicNameValuePair("pagesize", "20"));
        post("activity/sharejoinList", params, 1, showPd);
    }

    /**
     * Tag 2 uses the same endpoint sorted by praise count, always page 1 with 3 rows, so at most
     * three entries come back.
     */
    private void loadTopPraiseList() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("phonenum", UserSession.getInstance().getPhoneNum()));
        params.add(new BasicNameValuePair("activityid", actMode.getActivityid() + ""));
        params.add(new BasicNameValuePair("sortname", "praisenum"));
        params.add(new BasicNameValuePair("pagenum", 1 + ""));
        params.add(new BasicNameValuePair("pagesize", 3 + ""));
        post("activity/sharejoinList", params, 2, false);
    }

    @Override
    public boolean parseJsonWithTag(String content, boolean isError, Object tag) {
        // Comparing through Integer.valueOf(...).equals keeps a null or non-Integer tag from
        // matching any branch without throwing.
        if (Integer.valueOf(0).equals(tag)) {
            // An empty reply means the detail cannot be shown, so the user is told and the screen
            // closes.
            if (TextUtils.isEmpty(content)) {
                showToast("请求活动详情失败，请重试");
                finish();
            } else {
                actMode = JSON.parseObject(content, ActMode.class);
                showDetail();
            }
        } else if (Integer.valueOf(1).equals(tag)) {
            RequestListData<ActShareJoin> rld = JSON.parseObject(content,
                    new TypeReference<RequestListData<ActShareJoin>>() {
                    });
            // An unparsable or empty page leaves both the rows and the previously stored total
            // unchanged.
            if (rld != null && rld.getRows() != null && rld.getRows().size() > 0) {
                // Rows are appended, and the reply's total is kept for paging.
                shareJoinList.setTotal(rld.getTotal());
                shareJoinList.getRows().addAll(rld.getRows());
            }
        } else if (Integer.valueOf(2).equals(tag)) {
            topPraiseList = JSON.parseObject(content,
                    new TypeReference<RequestListData<ActShareJoin>>() {
                    });
            // An empty or unparsable ranking hides the image row and shows a no-data label.
            if (topPraiseList != null && topPraiseList.getRows() != null && topPraiseList.getRows().size() > 0) {
                praiseTipView.setText("赞前三排行");
                praiseLayout.setVisibility(View.VISIBLE);
                showTopThreeImages();
            } else {
                praiseTipView.setText("赞排行（暂无数据）");
                praiseLayout.setVisibility(View.GONE);
            }
        }
        // Every tag, handled or not, still reaches the base class handling and its return value.
        return super.parseJsonWithTag(content, isError, tag);
    }

    /**
     * Play icons are reset first and then shown only for rows whose video URL ends in ".mp4"; with
     * 1 or 2 rows the unused image views are hidden, and any other row count leaves the images
     * unchanged.
     */
    private void showTopThreeImages() {
        firstPlayIcon.setVisibility(View.GONE);
        secondPlayIcon.setVisibility(View.GONE);
        thirdPlayIcon.setVisibility(View.GONE);
        if (topPraiseList.getRows().size() == 1) {
            firstImage.setVisibility(View.VISIBLE);
            secondImage.setVisibility(View.GONE);
            thirdImage.setVisibility(View.GONE);
            ImageLoader.displayImage(this, firstImage, topPraiseList.getRows().get(0).getPicurl());
            if (TextUtils.isEmpty(topPraiseList.getRows().get(0).getVideourl())
                || !topPraiseList.getRows().get(0).getVideourl().endsWith(".mp4")) {
                firstPlayIcon.setVisibility(View.GONE);
            } else {
                firstPlayIcon.setVisibility(View.VISIBLE);
            }
        } else if (topPraiseList.getRows().size() == 2) {
            firstImage.setVisibility(View.VISIBLE);
            secondImage.setVisibility(View.VISIBLE);
            thirdImage.setVisibility(View.GONE);
            ImageLoader.displayImage(this, firstImage, topPraiseList.getRows().get(0).getPicurl());
            if (TextUtils.isEmpty(topPraiseList.getRows().get(0).getVideourl())
                || !topPraiseList.getRows().get(0).getVideourl().endsWith(".mp4")) {
                firstPlayIcon.setVisibility(View.GONE);
            } else {
                firstPlayIcon.setVisibility(View.VISIBLE);
            }
            ImageLoader.displayImage(this, secondImage, topPraiseList.getRows().get(1).getPicurl());
            if (TextUtils.isEmpty(topPraiseList.getRows().get(1).getVideourl())
                || !topPraiseList.getRows().get(1).getVideourl().endsWith(".mp4")) {
                secondPlayIcon.setVisibility(View.GONE);
            } else {
                secondPlayIcon.setVisibility(View.VISIBLE);
            }
        } else if (topPraiseList.getRows().size() == 3) {
            firstImage.setVisibility(View.VISIBLE);
            secondImage.setVisibility(View.VISIBLE);
            thirdImage.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(this, firstImage, topPraiseList.getRows().get(0).getPicurl());
            if (TextUtils.isEmpty(topPraiseList.getRows().get(0).getVideourl())
                || !topPraiseList.getRows().get(0).getVideourl().endsWith(".mp4")) {
                firstPlayIcon.setVisibility(View.GONE);
            } else {
                firstPlayIcon.setVisibility(View.VISIBLE);
            }
            ImageLoader.displayImage(this, secondImage, topPraiseList.getRows().get(1).getPicurl());
            if (TextUtils.isEmpty(topPraiseList.getRows().get(1).getVideourl())
                || !topPraiseList.getRows().get(1).getVideourl().endsWith(".mp4")) {
                secondPlayIcon.setVisibility(View.GONE);
            } else {
                secondPlayIcon.setVisibility(View.VISIBLE);
            }
            ImageLoader.displayImage(this, thirdImage, topPraiseList.getRows().get(2).getPicurl());
            if (TextUtils.isEmpty(topPraiseList.getRows().get(2).getVideourl())
                || !topPraiseList.getRows().get(2).getVideourl().endsWith(".mp4")) {
                thirdPlayIcon.setVisibility(View.GONE);
            } else {
                thirdPlayIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDataLoaded(Object tag) {
        // Hands the rows gathered so far to the adapter; after a reload this is what swaps the
        // grid from the old list to the rebuilt one.
        if (Integer.valueOf(1).equals(tag)) {
            scrollRefreshView.onRefreshComplete();
            if (shareJoinList == null || shareJoinList.getRows() == null) {
                return;
            }
            shareJoinAdapter.setRows(shareJoinList.getRows());
            // With total 45, page 3 gives 60 ≥ 45, so only pull-down stays enabled; on an earlier
            // page both directions are allowed.
            if ((pageNum * 20) < shareJoinList.getTotal()) {
                scrollRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                scrollRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    @Override
    public void onRequestFailed(Object tag, int errorCode, String errorMsg) {
        super.onRequestFailed(tag, errorCode, errorMsg);
        // Without the detail the screen has nothing to show, so it closes.
        if (Integer.valueOf(0).equals(tag)) {
            finish();
        } else if (Integer.valueOf(1).equals(tag)) {
            scrollRefreshView.onRefreshComplete();
            // Undoes the increment made on pull-up so the next pull-up asks for the same page
            // again; page 1 never goes below 1.
            if (pageNum > 1) {
                pageNum--;
            }
        } else if (Integer.valueOf(2).equals(tag)) {
            praiseTipView.setText("赞排行（暂无数据）");
            praiseLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful publish from the image screen (105) or either video screen (106)
        // triggers a reload.
        if (resultCode == RESULT_OK && (requestCode == 105 || requestCode == 106)) {
            reloadShareJoins();
        }
    }

    @Override
    public void viewOnClick(View v) {
        super.viewOnClick(v);
        switch (v.getId()) {
            case R.id.ib_right:
                if (actMode == null) { // the detail has not arrived yet
                    break;
                }
                // The share uses the first activity image when the detail has any, otherwise null.
                ShareUtils.share(this, false, null, 1, actMode.getActivityid(), "活动", "#活动#" + actMode.getActivitytitle() + "#" + actMode.getActivitytitle(),
                        (actMode.getImgList() != null && actMode.getImgList().size() > 0)
                                ? actMode.getImgList().get(0).getActivityimgurl() : null);
                break;
            // These clicks assume the ranking holds at least that many rows; showTopThreeImages
            // hides the image views that have no row.
            case R.id.iv_1:
                openShareJoinDetail(topPraiseList.getRows().get(0));
                break;
            case R.id.iv_2:
                openShareJoinDetail(topPraiseList.getRows().get(1));
                break;
            case R.id.iv_3:
                openShareJoinDetail(topPraiseList.getRows().get(2));
                break;
            default:
                break;
        }
    }

    /**
     * An entry counts as a video only when its video URL ends in ".mp4" (case-sensitive); anything
     * else opens the image detail screen.
     */
    private void openShareJoinDetail(ActShareJoin actShareJoin) {
        if (TextUtils.isEmpty(actShareJoin.getVideourl()) || !actShareJoin.getVideourl().endsWith(".mp4")) {
            Intent intent = new Intent(ActPVDetailActivity.this, ActImageDetailActivity.class);
            intent.putExtra("activityjoinid", actShareJoin.getActivityjoinid());
            intent.putExtra("activitytitle", actMode.getActivitytitle());
            startActivity(intent);
        } else {
            Intent intent = new Intent(ActPVDetailActivity.this, ActVedioDetailActivity.class);
            intent.putExtra("activityjoinid", actShareJoin.getActivityjoinid());
            intent.putExtra("activitytitle", actMode.getActivitytitle());
            startActivity(intent);
        }
    }
}
