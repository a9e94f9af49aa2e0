// Part of the API server replacement: the comments on one kind of thing (an activity, a photo or
// video entry, a date, a post), each answered as a pair of paths, "add" and "list".
package apiserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Comments {

    private final List<JSONObject> comments = new ArrayList<>();

    Comments(ApiServer server, String addPath, String listPath) {
        server.routes.put(addPath, r -> {
            JSONObject me = server.loggedIn(r);
            String content = r.need("commentcontent");
            JSONObject comment = new JSONObject();
            comment.put("commentid", comments.size() + 1);
            comment.put("relateid", Long.parseLong(r.need("relateid")));
            comment.put("memberid", me.getLongValue("memberid"));
            comment.put("nickname", me.getString("nickname"));
            comment.put("headimgurl", me.getString("headimgurl"));
            comment.put("commentcontent", content);
            comment.put("commenttime", MemberApi.now());
            comments.add(comment);
            return comment;
        });
        server.routes.put(listPath, r -> {
            long relateId = Long.parseLong(r.need("relateid"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject comment : comments) {
                if (comment.getLongValue("relateid") == relateId) {
                    rows.add(comment);
                }
            }
            Collections.reverse(rows);
            return ApiServer.page(r, rows);
        });
    }
}
