// Part of the API server replacement: shake for prizes and the checks that merchants make by
// scanning a member's code. The shake event, its prizes and their odds (in percent) come from the
// seed data; a member may shake as often a day as the event allows, and each prize is drawn until
// as many have won it as it is for.
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

class ShakeApi {

    private final ApiServer server;
    private final Random random = new Random();
    private final List<JSONObject> won = new ArrayList<>();
    /** "member:day" to the shakes made that day. */
    private final Map<String, Integer> shakes = new HashMap<>();
    private final List<String> signedIn = new ArrayList<>();

    ShakeApi(ApiServer server) {
        this.server = server;
        server.routes.put("shake/index", r -> server.data().containsKey("shake") ? server.data().getJSONObject("shake") : "");
        server.routes.put("shake/submit", this::shake);
        server.routes.put("shake/prize", r -> {
            JSONObject me = server.loggedIn(r);
            return ApiServer.page(r, won.stream().filter(p -> p.getLongValue("memberid") == me.getLongValue("memberid"))
                    .collect(Collectors.toList()));
        });
        server.routes.put("shake/prizeCheck", r -> check(r, won, "spid", "spState", "该奖品已兑换"));
        server.routes.put("activity/prizeCheck", r -> check(r, server.activityPrizes, "apid", "apstate", "该奖品已领取"));
        server.routes.put("mall/delivery", r -> {
            merchant(r);
            JSONObject order = find(server.orders, "orderid", r.need("orderid"));
            if (order.getIntValue("orderstate") == 2) {
                throw new ApiServer.ApiError(1051, "该订单已发货");
            }
            order.put("orderstate", 2);
            return order;
        });
        server.routes.put("member/mBpVerification", r -> check(r, server.boupons, "memberbouponid", "mbouponid", "bouponstate", "该优惠券已使用"));
        server.routes.put("meet/confirm", r -> {
            merchant(r);
            server.tryst.confirm(r.need("meetid"));
            return new JSONObject();
        });
        server.routes.put("signAct/index", this::signIn);
    }

    private JSONObject merchant(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        if (me.getIntValue("usertype") != 1) {
            throw new ApiServer.ApiError(1050, "您不是商户");
        }
        return me;
    }

    private static JSONObject find(List<JSONObject> rows, String key, String id) throws ApiServer.ApiError {
        return rows.stream().filter(row -> row.getString(key).equals(id)).findFirst()
                .orElseThrow(() -> new ApiServer.ApiError(1052, "无效的二维码"));
    }

    private Object check(ApiServer.Request r, List<JSONObject> rows, String key, String state, String already)
            throws ApiServer.ApiError {
        return check(r, rows, key, key, state, already);
    }

    /** A merchant takes what the code stands for: state goes from 0 to 1, once. */
    private Object check(ApiServer.Request r, List<JSONObject> rows, String key, String field, String state, String already)
            throws ApiServer.ApiError {
        merchant(r);
        JSONObject row = find(rows, key, r.need(field));
        if (row.getIntValue(state) != 0) {
            throw new ApiServer.ApiError(1053, already);
        }
        row.put(state, 1);
        return row;
    }

    private Object shake(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        JSONObject event = server.data().getJSONObject("shake");
        if (event == null || !event.getString("shakeid").equals(r.need("shakeid"))) {
            throw new ApiServer.ApiError(1030, "上轮摇奖已结束");
        }
        String day = me.getLongValue("memberid") + ":" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        int made = shakes.getOrDefault(day, 0);
        if (made >= event.getIntValue("dailytimes")) {
            throw new ApiServer.ApiError(1036, "您的摇奖次数已用完");
        }
        shakes.put(day, made + 1);
        int draw = random.nextInt(100);
        for (Object p : event.getJSONArray("psList")) {
            JSONObject prize = (JSONObject) p;
            draw -= prize.getIntValue("odds");
            if (draw < 0) {
                return prize.getIntValue("piedNum") < prize.getIntValue("piNum") ? award(me, event, prize) : "";
            }
        }
        return "";
    }

    private JSONObject award(JSONObject me, JSONObject event, JSONObject prize) {
        prize.put("piedNum", prize.getIntValue("piedNum") + 1);
        if (prize.getIntValue("prizeType") == 0) {
            server.addScore(me, prize.getIntValue("prizeNum"), 3, "摇一摇");
        } else if (prize.getIntValue("prizeType") == 1) {
            server.giveRedbag(me, prize.getDoubleValue("prizeNum"), 2);
        }
        JSONObject record = new JSONObject();
        record.put("spid", won.size() + 1);
        record.put("shakeid", event.getLongValue("shakeid"));
        record.put("piid", prize.getLongValue("piid"));
        record.put("memberid", me.getLongValue("memberid"));
        record.put("spState", 0);
        record.put("createtime", MemberApi.now());
        record.put("ps", prize);
        won.add(record);
        return record;
    }

    private Object signIn(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        JSONObject act = find(server.data().getJSONArray("signActs").toJavaList(JSONObject.class), "signactid", r.need("signactid"));
        String key = me.getLongValue("memberid") + ":" + act.getString("signactid");
        if (signedIn.contains(key)) {
            throw new ApiServer.ApiError(1054, "您已签到");
        }
        signedIn.add(key);
        return act;
    }
}
