// Part of the API server replacement: the member's own data (profile, addresses, friends and
// fans, blacklist, recent friends, footprints, points, posts, orders, feedback).
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class MemberApi {

    private final ApiServer server;
    private final List<JSONObject> addresses = new ArrayList<>();
    /** "follower>followed" and "owner>blocked" pairs of member ids. */
    private final Set<String> concerns = new LinkedHashSet<>();
    private final Set<String> blacks = new LinkedHashSet<>();
    private final List<JSONObject> footprints = new ArrayList<>();
    private final List<JSONObject> recent = new ArrayList<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private long nextId = 1;

    MemberApi(ApiServer server) {
        this.server = server;
        server.routes.put("member/edit", this::edit);
        server.routes.put("member/modifyPwd", this::modifyPassword);
        server.routes.put("member/addrList", r -> mine(addresses, server.loggedIn(r)));
        server.routes.put("member/addrAdd", this::addAddress);
        server.routes.put("member/addrUpdate", this::updateAddress);
        server.routes.put("member/addrDelete", r -> {
            addresses.remove(address(r, server.loggedIn(r)));
            return new JSONObject();
        });
        server.routes.put("member/otherInfo", this::otherInfo);
        server.routes.put("member/concern", r -> relate(r, concerns, "关注了", "已关注"));
        server.routes.put("member/concerncancel", r -> unrelate(r, concerns));
        server.routes.put("member/black", r -> relate(r, blacks, "拉黑了", "已在黑名单中"));
        server.routes.put("member/blackcancel", r -> unrelate(r, blacks));
        server.routes.put("member/concernList", r -> ApiServer.page(r, related(server.loggedIn(r), concerns, true)));
        server.routes.put("member/fansList", r -> ApiServer.page(r, related(server.loggedIn(r), concerns, false)));
        server.routes.put("member/blackList", r -> ApiServer.page(r, related(server.loggedIn(r), blacks, true)));
        server.routes.put("member/recentFriend", this::recentFriends);
        server.routes.put("member/footprints", r -> ApiServer.page(r, mine(footprints, server.loggedIn(r))));
        server.routes.put("member/integral", r -> ApiServer.page(r, mine(server.scores, server.loggedIn(r))));
        server.routes.put("member/score", r -> {
            JSONObject reply = new JSONObject();
            reply.put("score", server.loggedIn(r).getIntValue("score"));
            return reply;
        });
        server.routes.put("member/shareList", r -> ApiServer.page(r, mine(server.shares, server.loggedIn(r))));
        server.routes.put("member/orderList", r -> ApiServer.page(r, mine(server.orders, server.loggedIn(r))));
        server.routes.put("feedback/add", this::addFeedback);
        server.routes.put("feedback/list", r -> { // a chat: oldest first
            List<JSONObject> rows = mine(feedbacks, server.loggedIn(r));
            java.util.Collections.reverse(rows);
            return rows;
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** The rows of this member, newest first. */
    private static List<JSONObject> mine(List<JSONObject> rows, JSONObject member) {
        List<JSONObject> result = rows.stream().filter(row -> row.getLongValue("memberid") == member.getLongValue("memberid"))
                .collect(Collectors.toList());
        java.util.Collections.reverse(result);
        return result;
    }

    private void footprint(JSONObject member, String desc, long relation) {
        JSONObject row = new JSONObject();
        row.put("fpid", nextId++);
        row.put("memberid", member.getLongValue("memberid"));
        row.put("fpdesc", desc);
        row.put("fptime", now());
        row.put("fptype", 1);
        row.put("fprelation", relation);
        footprints.add(row);
    }

    private Object edit(ApiServer.Request r) throws Exception {
        JSONObject member = server.loggedIn(r);
        member.put("nickname", r.need("nickname"));
        member.put("sex", Integer.parseInt(r.need("sex")));
        member.put("signature", r.fields.getOrDefault("signature", ""));
        String header = server.saveUpload(r, "headimg");
        if (header != null) {
            member.put("headimgurl", header);
        }
        footprint(member, "修改了个人资料", member.getLongValue("memberid"));
        JSONObject reply = new JSONObject();
        reply.put("headimgurl", header);
        return reply;
    }

    private Object modifyPassword(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject member = server.loggedIn(r);
        if (!member.getString("password").equals(r.need("password"))) {
            throw new ApiServer.ApiError(1006, "原密码错误");
        }
        member.put("password", r.need("newpassword"));
        return new JSONObject();
    }

    private Object addAddress(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject row = new JSONObject();
        row.put("addrid", nextId++);
        row.put("memberid", server.loggedIn(r).getLongValue("memberid"));
        addresses.add(fill(row, r));
        return row;
    }

    private Object updateAddress(ApiServer.Request r) throws ApiServer.ApiError {
        return fill(address(r, server.loggedIn(r)), r);
    }

    private static JSONObject fill(JSONObject row, ApiServer.Request r) throws ApiServer.ApiError {
        row.put("linkman", r.need("linkman"));
        row.put("phone", r.need("phone"));
        row.put("addrinfo", r.need("addrinfo"));
        row.put("postcode", r.need("postcode"));
        row.put("addrtitle", r.fields.get("addrtitle"));
        return row;
    }

    private JSONObject address(ApiServer.Request r, JSONObject member) throws ApiServer.ApiError {
        long id = Long.parseLong(r.need("addrid"));
        return mine(addresses, member).stream().filter(a -> a.getLongValue("addrid") == id).findFirst()
                .orElseThrow(() -> new ApiServer.ApiError(1011, "地址不存在"));
    }

    private JSONObject other(ApiServer.Request r) throws ApiServer.ApiError {
        long id = Long.parseLong(r.need("memberid"));
        return server.members.values().stream().filter(m -> m.getLongValue("memberid") == id).findFirst()
                .orElseThrow(() -> new ApiServer.ApiError(1005, "会员不存在"));
    }

    private static String pair(JSONObject from, JSONObject to) {
        return from.getLongValue("memberid") + ">" + to.getLongValue("memberid");
    }

    /** What the app shows of another member, with how I stand to them: 1 followed, 2 blacklisted. */
    private JSONObject info(JSONObject me, JSONObject other) {
        JSONObject info = new JSONObject();
        for (String key : new String[] { "memberid", "nickname", "headimgurl", "sex", "signature" }) {
            info.put(key, other.get(key));
        }
        info.put("relateState", blacks.contains(pair(me, other)) ? 2 : concerns.contains(pair(me, other)) ? 1 : 0);
        return info;
    }

    private Object otherInfo(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        JSONObject other = other(r);
        if (other != me) {
            recent.removeIf(v -> v.getLongValue("memberid") == me.getLongValue("memberid")
                    && v.getLongValue("other") == other.getLongValue("memberid"));
            JSONObject visit = new JSONObject();
            visit.put("memberid", me.getLongValue("memberid"));
            visit.put("other", other.getLongValue("memberid"));
            recent.add(visit);
        }
        return info(me, other);
    }

    private Object recentFriends(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        JSONArray rows = new JSONArray();
        for (JSONObject visit : mine(recent, me)) {
            long id = visit.getLongValue("other");
            server.members.values().stream().filter(m -> m.getLongValue("memberid") == id).findFirst()
                    .ifPresent(m -> rows.add(info(me, m)));
        }
        return ApiServer.page(r, rows);
    }

    private Object relate(ApiServer.Request r, Set<String> relation, String did, String already)
            throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        JSONObject other = other(r);
        if (other == me) {
            throw new ApiServer.ApiError(1012, "不能对自己操作");
        }
        if (!relation.add(pair(me, other))) {
            throw new ApiServer.ApiError(1013, already);
        }
        if (relation == blacks) {
            concerns.remove(pair(me, other));
        }
        footprint(me, did + other.getString("nickname"), other.getLongValue("memberid"));
        return new JSONObject();
    }

    private Object unrelate(ApiServer.Request r, Set<String> relation) throws ApiServer.ApiError {
        relation.remove(pair(server.loggedIn(r), other(r)));
        return new JSONObject();
    }

    /** The members I stand in this relation to (mine true), or who stand in it to me. */
    private List<JSONObject> related(JSONObject me, Set<String> relation, boolean mine) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject other : server.members.values()) {
            if (relation.contains(mine ? pair(me, other) : pair(other, me))) {
                rows.add(info(me, other));
            }
        }
        return rows;
    }

    private Object addFeedback(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        JSONObject row = new JSONObject();
        row.put("feedbackid", nextId++);
        row.put("memberid", me.getLongValue("memberid"));
        row.put("phonenum", me.getString("phonenum"));
        row.put("content", r.need("content"));
        row.put("feedbackstate", 0);
        row.put("createtime", now());
        row.put("updatetime", now());
        feedbacks.add(row);
        return row;
    }
}
