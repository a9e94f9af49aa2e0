// Part of the API server replacement: dates at merchants. Merchants and their rounds come from the
// seed data; the dates that members start, who takes them and what the leader decides are in its
// state. A date is open (meetstate 0) until as many takers are let in as it needs (1), and done
// (2) once the merchant confirms it. For the member asking, status is 0 for the leader, 1 when
// they may take it, then 2, 3 or 4 while their request waits, is let in or is turned down.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

class TrystApi {

    private final ApiServer server;
    private final List<JSONObject> meets = new ArrayList<>();
    private final List<JSONObject> informs = new ArrayList<>();
    private long nextJoinId = 1;

    TrystApi(ApiServer server) {
        this.server = server;
        server.routes.put("meet/merchantlist", r -> ApiServer.page(r, merchants().stream().map(m -> placed(m, r))
                .collect(Collectors.toList())));
        server.routes.put("meet/add", this::add);
        server.routes.put("meet/list", r -> {
            JSONObject me = server.loggedIn(r);
            List<JSONObject> open = new ArrayList<>();
            for (int i = meets.size() - 1; i >= 0; i--) {
                if (meets.get(i).getIntValue("meetstate") == 0) {
                    open.add(seenBy(meets.get(i), me, r));
                }
            }
            return ApiServer.page(r, open);
        });
        server.routes.put("meet/detail", r -> seenBy(meet(r.need("meetid")), server.loggedIn(r), r));
        server.routes.put("meet/take", this::take);
        server.routes.put("meet/manage", this::manage);
        server.routes.put("meet/check", this::check);
        new Comments(server, "meet/comment", "meet/commentList");
        server.routes.put("member/inform", r -> {
            JSONObject inform = new JSONObject();
            inform.put("memberid", server.loggedIn(r).getLongValue("memberid"));
            inform.put("informtype", r.need("informtype"));
            inform.put("relateid", r.need("relateid"));
            inform.put("informscene", r.need("informscene"));
            informs.add(inform);
            return inform;
        });
    }

    private List<JSONObject> merchants() {
        return server.data().getJSONArray("merchants").toJavaList(JSONObject.class);
    }

    private JSONObject merchant(long id) throws ApiServer.ApiError {
        return merchants().stream().filter(m -> m.getLongValue("merchantid") == id).findFirst()
                .orElseThrow(() -> new ApiServer.ApiError(1041, "商户不存在"));
    }

    /** Metres from the position the request gives, as the app shows them. */
    private static String distance(JSONObject place, ApiServer.Request r) {
        double lat1 = Math.toRadians(Double.parseDouble(r.fields.getOrDefault("latitude", "0")));
        double lon1 = Math.toRadians(Double.parseDouble(r.fields.getOrDefault("longitude", "0")));
        double lat2 = Math.toRadians(place.getDoubleValue("latitude"));
        double lon2 = Math.toRadians(place.getDoubleValue("longitude"));
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
        return "" + Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    private static JSONObject placed(JSONObject merchant, ApiServer.Request r) {
        JSONObject shown = new JSONObject(new HashMap<>(merchant));
        shown.put("distance", distance(merchant, r));
        return shown;
    }

    private JSONObject meet(String id) throws ApiServer.ApiError {
        return meets.stream().filter(m -> m.getString("meetid").equals(id)).findFirst()
                .orElseThrow(() -> new ApiServer.ApiError(1042, "约团不存在"));
    }

    private Object add(ApiServer.Request r) throws Exception {
        JSONObject me = server.loggedIn(r);
        JSONObject merchant = merchant(Long.parseLong(r.need("merchantid")));
        JSONObject round = merchant.getJSONObject("round");
        if (round == null) {
            throw new ApiServer.ApiError(1043, "该商户无饭局信息");
        }
        String date;
        try {
            date = new SimpleDateFormat("yyyyMMddHHmmss").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.need("meetdate")));
        } catch (ParseException e) {
            throw new ApiServer.ApiError(1001, "时间格式不对");
        }
        JSONObject meet = new JSONObject();
        meet.put("meetid", meets.size() + 1);
        meet.put("memberid", me.getLongValue("memberid"));
        for (String key : new String[] { "nickname", "headimgurl", "phonenum", "sex" }) {
            meet.put(key, me.get(key));
        }
        meet.put("meettitle", r.need("meettitle"));
        meet.put("meetdesc", r.fields.getOrDefault("meetdesc", ""));
        meet.put("meetdate", date);
        meet.put("meetrequirenum", Integer.parseInt(r.need("meetrequirenum")));
        meet.put("meetjoinnum", 0);
        meet.put("meetfee", merchant.getDoubleValue("merchantfee"));
        meet.put("meetfeetype", 0);
        meet.put("meetstate", 0);
        for (String key : new String[] { "merchantid", "merchantname", "merchantadr", "merchantpicurl", "latitude", "longitude" }) {
            meet.put(key, merchant.get(key));
        }
        for (String key : new String[] { "promotiontype", "promotionrate", "promotionfee", "promotionamt" }) {
            meet.put(key, round.get(key));
        }
        meet.put("meetjoinList", new JSONArray());
        meet.put("meetsoundurl", server.saveUpload(r, "meetsound"));
        meets.add(meet);
        return seenBy(meet, me, r);
    }

    private static JSONObject joinOf(JSONObject meet, JSONObject member) {
        for (Object join : meet.getJSONArray("meetjoinList")) {
            if (((JSONObject) join).getLongValue("memberid") == member.getLongValue("memberid")) {
                return (JSONObject) join;
            }
        }
        return null;
    }

    /** The date as this member sees it. */
    private JSONObject seenBy(JSONObject meet, JSONObject me, ApiServer.Request r) {
        JSONObject shown = new JSONObject(new HashMap<>(meet));
        shown.put("distance", distance(meet, r));
        JSONObject join = joinOf(meet, me);
        shown.put("status", meet.getLongValue("memberid") == me.getLongValue("memberid") ? 0
                : join == null ? 1 : 2 + join.getIntValue("mjstate"));
        return shown;
    }

    private Object take(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        JSONObject meet = meet(r.need("meetid"));
        if (meet.getLongValue("memberid") == me.getLongValue("memberid") || joinOf(meet, me) != null) {
            throw new ApiServer.ApiError(1044, "您已在该约团中");
        }
        if (meet.getIntValue("meetstate") != 0) {
            throw new ApiServer.ApiError(1045, "您来得太晚了");
        }
        JSONObject join = new JSONObject();
        join.put("meetjoinid", nextJoinId++);
        join.put("memberid", me.getLongValue("memberid"));
        for (String key : new String[] { "nickname", "headimgurl", "phonenum" }) {
            join.put(key, me.get(key));
        }
        join.put("mjstate", 0);
        meet.getJSONArray("meetjoinList").add(join);
        return seenBy(meet, me, r);
    }

    /** The member's latest date, led or taken. */
    private Object manage(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        for (int i = meets.size() - 1; i >= 0; i--) {
            JSONObject meet = meets.get(i);
            if (meet.getLongValue("memberid") == me.getLongValue("memberid") || joinOf(meet, me) != null) {
                return seenBy(meet, me, r);
            }
        }
        return "";
    }

    /** The leader lets a taker in (1) or turns them down (2). */
    private Object check(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        long joinId = Long.parseLong(r.need("meetjoinid"));
        int state = Integer.parseInt(r.need("mjstate"));
        for (JSONObject meet : meets) {
            for (Object j : meet.getJSONArray("meetjoinList")) {
                JSONObject join = (JSONObject) j;
                if (join.getLongValue("meetjoinid") != joinId) {
                    continue;
                }
                if (meet.getLongValue("memberid") != me.getLongValue("memberid")) {
                    throw new ApiServer.ApiError(1046, "只有盟主可以审核");
                }
                if (join.getIntValue("mjstate") != 0) {
                    throw new ApiServer.ApiError(1047, "已审核过");
                }
                join.put("mjstate", state);
                if (state == 1) {
                    meet.put("meetjoinnum", meet.getIntValue("meetjoinnum") + 1);
                    if (meet.getIntValue("meetjoinnum") >= meet.getIntValue("meetrequirenum")) {
                        meet.put("meetstate", 1);
                    }
                }
                return join;
            }
        }
        throw new ApiServer.ApiError(1048, "报名不存在");
    }

    /** The merchant confirms a date that has all its people: it is done. */
    void confirm(String meetId) throws ApiServer.ApiError {
        JSONObject meet = meet(meetId);
        if (meet.getIntValue("meetstate") != 1) {
            throw new ApiServer.ApiError(1049, meet.getIntValue("meetstate") == 2 ? "该约团已确认" : "约团尚未成功");
        }
        meet.put("meetstate", 2);
    }
}
