// Part of the API server replacement: the station's activities (from the seed data) with their
// comments, online sign-ups, photo and video entries with praise, and the prizes they give: the
// first sign-ups of an activity with a sign-up prize win it, as many as the prize is for.
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class ActivityApi {

    private final ApiServer server;
    private final List<JSONObject> signups = new ArrayList<>();
    private final List<JSONObject> joins = new ArrayList<>();
    /** "member>join" of every praise given. */
    private final Set<String> praises = new HashSet<>();

    ActivityApi(ApiServer server) {
        this.server = server;
        server.routes.put("activity/detail", r -> activity(Long.parseLong(r.need("activityid"))));
        new Comments(server, "activity/comment", "activity/commentList");
        new Comments(server, "activity/pvcomment", "activity/pvcommentList");
        server.routes.put("activity/signupjoin", this::signup);
        server.routes.put("activity/signupjoinList", r -> ApiServer.page(r, newest(signups, r.need("activityid"))));
        server.routes.put("activity/sharejoin", this::shareJoin);
        server.routes.put("activity/sharejoinList", this::shareJoins);
        server.routes.put("activity/sharejoinDetail", r -> detail(join(r), server.loggedIn(r)));
        server.routes.put("activity/sharejoinPraise", r -> praise(r, true));
        server.routes.put("activity/sharejoinPraiseCancel", r -> praise(r, false));
        server.routes.put("activity/prize", r -> {
            JSONObject me = server.loggedIn(r);
            return ApiServer.page(r, server.activityPrizes.stream()
                    .filter(p -> p.getLongValue("memberid") == me.getLongValue("memberid")).collect(Collectors.toList()));
        });
    }

    private JSONObject activity(long id) throws ApiServer.ApiError {
        for (Object activity : server.data().getJSONArray("activities")) {
            if (((JSONObject) activity).getLongValue("activityid") == id) {
                return (JSONObject) activity;
            }
        }
        throw new ApiServer.ApiError(1031, "活动不存在");
    }

    private static List<JSONObject> newest(List<JSONObject> rows, String activityId) {
        List<JSONObject> found = rows.stream().filter(row -> row.getString("activityid").equals(activityId))
                .collect(Collectors.toList());
        Collections.reverse(found);
        return found;
    }

    private Object signup(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        JSONObject activity = activity(Long.parseLong(r.need("activityid")));
        for (JSONObject signup : signups) {
            if (signup.getLongValue("memberid") == me.getLongValue("memberid")
                    && signup.getLongValue("activityid") == activity.getLongValue("activityid")) {
                throw new ApiServer.ApiError(1032, "您已报名该活动");
            }
        }
        JSONObject signup = new JSONObject();
        signup.put("joinid", signups.size() + 1);
        signup.put("activityid", activity.getLongValue("activityid"));
        signup.put("memberid", me.getLongValue("memberid"));
        signup.put("name", r.need("name"));
        signup.put("mobile", r.need("mobile"));
        signup.put("remark", r.fields.get("remark"));
        signup.put("jointime", MemberApi.now());
        signups.add(signup);
        activity.put("activityjoinnum", activity.getIntValue("activityjoinnum") + 1);
        for (Object p : server.data().getJSONArray("activityPrizes")) {
            JSONObject prize = (JSONObject) p;
            if (prize.getLongValue("activityId") == activity.getLongValue("activityid") && prize.getIntValue("prizeType") == 1
                    && prize.getIntValue("nowManNum") < prize.getIntValue("prizeNum")) {
                prize.put("nowManNum", prize.getIntValue("nowManNum") + 1);
                JSONObject won = new JSONObject();
                won.put("apid", server.activityPrizes.size() + 1);
                won.put("activityid", activity.getLongValue("activityid"));
                won.put("activityTpye", prize.getString("prizeTypeStr"));
                won.put("joinid", signup.getLongValue("joinid"));
                won.put("memberid", me.getLongValue("memberid"));
                won.put("phonenum", me.getString("phonenum"));
                won.put("apstate", 0);
                won.put("apStateStr", "未领取");
                won.put("createtime", MemberApi.now());
                won.put("aps", prize);
                server.activityPrizes.add(won);
            }
        }
        return signup;
    }

    private Object shareJoin(ApiServer.Request r) throws Exception {
        JSONObject me = server.loggedIn(r);
        JSONObject activity = activity(Long.parseLong(r.need("activityid")));
        JSONObject join = new JSONObject();
        join.put("activityjoinid", joins.size() + 1);
        join.put("activityid", activity.getLongValue("activityid"));
        for (String key : new String[] { "memberid", "phonenum", "nickname", "headimgurl", "sex" }) {
            join.put(key, me.get(key));
        }
        join.put("comment", r.fields.getOrDefault("comment", ""));
        join.put("picurl", server.saveUpload(r, "pic"));
        join.put("videourl", server.saveUpload(r, "video"));
        join.put("praisenum", 0);
        join.put("jointime", MemberApi.now());
        joins.add(join);
        return join;
    }

    /** The entries of an activity, newest first or, with sortname praisenum, most praised first. */
    private Object shareJoins(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        List<JSONObject> rows = newest(joins, r.need("activityid"));
        if ("praisenum".equals(r.fields.get("sortname"))) {
            rows.sort((a, b) -> b.getIntValue("praisenum") - a.getIntValue("praisenum"));
        }
        return ApiServer.page(r, rows.stream().map(j -> detail(j, me)).collect(Collectors.toList()));
    }

    private JSONObject detail(JSONObject join, JSONObject me) {
        JSONObject shown = new JSONObject(new java.util.HashMap<>(join));
        shown.put("isPraise", praises.contains(me.getLongValue("memberid") + ">" + join.getLongValue("activityjoinid")) ? 1 : 0);
        return shown;
    }

    private JSONObject join(ApiServer.Request r) throws ApiServer.ApiError {
        long id = Long.parseLong(r.need("activityjoinid"));
        return joins.stream().filter(j -> j.getLongValue("activityjoinid") == id).findFirst()
                .orElseThrow(() -> new ApiServer.ApiError(1033, "作品不存在"));
    }

    private Object praise(ApiServer.Request r, boolean give) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        JSONObject join = join(r);
        String key = me.getLongValue("memberid") + ">" + join.getLongValue("activityjoinid");
        if (give ? !praises.add(key) : !praises.remove(key)) {
            throw new ApiServer.ApiError(1034, give ? "您已赞过" : "您还没有赞过");
        }
        join.put("praisenum", join.getIntValue("praisenum") + (give ? 1 : -1));
        return detail(join, me);
    }
}
