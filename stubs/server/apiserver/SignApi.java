// Part of the API server replacement: the daily sign-in. Days signed one after another make a run
// of up to seven; the day's points are the run's place in the scoreSign setting of the seed, and
// every seventh day in a run also gives a red bag of the signRedbag setting.
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class SignApi {

    private final ApiServer server;

    SignApi(ApiServer server) {
        this.server = server;
        server.routes.put("member/getSign", r -> {
            JSONObject me = server.loggedIn(r);
            JSONObject reply = new JSONObject();
            if (day(0).equals(me.getString("signday"))) {
                reply.put("signflag", "-1");
            } else if (me.getString("signday") == null) {
                reply.put("signflag", ""); // never signed in: no count
                return reply;
            } else {
                reply.put("signflag", "0");
            }
            reply.put("signcount", run(me) + 1);
            return reply;
        });
        server.routes.put("member/sign", this::sign);
    }

    private static String day(int offset) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    /** The days signed in a row up to yesterday, 0 once the run is broken. */
    private static int run(JSONObject member) {
        return day(-1).equals(member.getString("signday")) ? member.getIntValue("signrun") : 0;
    }

    private String setting(String id) {
        for (Object param : server.data().getJSONArray("params")) {
            if (id.equals(((JSONObject) param).getString("paramId"))) {
                return ((JSONObject) param).getString("value");
            }
        }
        return null;
    }

    private Object sign(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        if (day(0).equals(me.getString("signday"))) {
            throw new ApiServer.ApiError(1061, "今天已经签到过了");
        }
        int place = run(me) % 7 + 1;
        me.put("signrun", run(me) + 1);
        me.put("signday", day(0));
        server.addScore(me, Integer.parseInt(setting("scoreSign").split(",")[place - 1]), 1, "签到");
        if (place == 7) {
            return server.giveRedbag(me, Double.parseDouble(setting("signRedbag")), 1);
        }
        return "";
    }
}
