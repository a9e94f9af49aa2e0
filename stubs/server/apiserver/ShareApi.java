// Part of the API server replacement: the members' "enjoy life" posts.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ShareApi {

    private final ApiServer server;
    private long nextId = 1;

    ShareApi(ApiServer server) {
        this.server = server;
        server.routes.put("share/add", this::add);
        new Comments(server, "share/comment", "share/commentList");
        // a post the server does not hold is an empty answer
        server.routes.put("share/detail", r -> server.shares.stream()
                .filter(share -> share.getString("shareid").equals(r.fields.get("shareid"))).findFirst()
                .map(share -> {
                    share.put("sharereadcount", share.getIntValue("sharereadcount") + 1);
                    return (Object) share;
                }).orElse(""));
        server.routes.put("share/list", r -> {
            List<JSONObject> rows = new ArrayList<>(server.shares);
            Collections.reverse(rows);
            return ApiServer.page(r, rows);
        });
    }

    /** A post: its text, where it was made, and its files pic1, pic2 and so on, in order. */
    private Object add(ApiServer.Request r) throws Exception {
        JSONObject me = server.loggedIn(r);
        JSONObject share = new JSONObject();
        long id = nextId++;
        share.put("shareid", id);
        share.put("memberid", me.getLongValue("memberid"));
        for (String key : new String[] { "phonenum", "nickname", "headimgurl", "sex" }) {
            share.put(key, me.get(key));
        }
        share.put("sharecontent", r.fields.getOrDefault("sharecontent", ""));
        share.put("sharetype", Integer.parseInt(r.fields.getOrDefault("sharetype", "0")));
        share.put("shareaddr", r.fields.get("shareaddr"));
        share.put("sharecoordinates", r.fields.get("sharecoordinates"));
        share.put("sharestate", 1);
        share.put("sharereadcount", 0);
        share.put("sharetime", MemberApi.now());
        JSONArray images = new JSONArray();
        for (int i = 1; r.files.containsKey("pic" + i); i++) {
            JSONObject image = new JSONObject();
            image.put("imgid", images.size() + 1);
            image.put("relateid", id);
            image.put("imgtype", 1);
            image.put("imgurl", server.saveUpload(r, "pic" + i));
            image.put("createtime", MemberApi.now());
            images.add(image);
        }
        share.put("imgList", images);
        share.put("sharepicnum", images.size());
        server.shares.add(share);
        return share;
    }
}
