// Part of the API server replacement: the mall (goods and their specs from the seed data; carts,
// orders, coupons and red bags in its state, a coupon or red bag 0 while unused and 1 once used). Goods of type 1 are paid with points, the others
// with money; a points order is paid at once, a money order stays unpaid until it is delivered.
package apiserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class MallApi {

    private final ApiServer server;
    private final List<JSONObject> carts = new ArrayList<>();
    private long nextId = 1;

    MallApi(ApiServer server) {
        this.server = server;
        server.routes.put("mall/goods", r -> ApiServer.page(r, goods().stream()
                .filter(g -> g.getString("goodtype").equals(r.fields.get("goodtype"))).collect(Collectors.toList())));
        server.routes.put("mall/goodDetail", r -> good(Long.parseLong(r.need("goodid"))));
        server.routes.put("mall/bouponList", this::usable);
        server.routes.put("mall/addtocar", this::addToCart);
        server.routes.put("mall/car", r -> {
            List<JSONObject> rows = mine(carts, server.loggedIn(r));
            return "false".equals(r.fields.get("usepager")) ? ApiServer.page(withAll(r, rows), rows) : ApiServer.page(r, rows);
        });
        server.routes.put("mall/remove", r -> {
            carts.remove(cartRow(r.need("orderid"), server.loggedIn(r)));
            return new JSONObject();
        });
        server.routes.put("mall/confirm", this::confirm);
        server.routes.put("mall/buy", this::buy);
        server.routes.put("member/bouponList", r -> ApiServer.page(r, mine(server.boupons, server.loggedIn(r))));
        server.routes.put("member/redbagList", r -> ApiServer.page(r, mine(server.redbags, server.loggedIn(r))));
    }

    private static ApiServer.Request withAll(ApiServer.Request r, List<?> rows) {
        r.fields.put("pagenum", "1");
        r.fields.put("pagesize", "" + Math.max(1, rows.size()));
        return r;
    }

    private List<JSONObject> goods() {
        return server.data().getJSONArray("goods").toJavaList(JSONObject.class);
    }

    private JSONObject good(long id) throws ApiServer.ApiError {
        for (Object good : server.data().getJSONArray("goods")) {
            if (((JSONObject) good).getLongValue("goodid") == id) {
                return (JSONObject) good;
            }
        }
        throw new ApiServer.ApiError(1021, "商品不存在");
    }

    private static List<JSONObject> mine(List<JSONObject> rows, JSONObject member) {
        return rows.stream().filter(row -> row.getLongValue("memberid") == member.getLongValue("memberid"))
                .collect(Collectors.toList());
    }

    /** The coupons and red bags a member can still use at the merchant that sells a good. */
    private Object usable(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        long merchant = Long.parseLong(r.need("memberid"));
        JSONObject reply = new JSONObject();
        reply.put("bouponList", mine(server.boupons, me).stream().filter(b -> b.getIntValue("bouponstate") == 0
                && b.getLongValue("merchantid") == merchant).collect(Collectors.toList()));
        reply.put("redbagList", mine(server.redbags, me).stream().filter(b -> b.getIntValue("redbagstate") == 0)
                .collect(Collectors.toList()));
        return reply;
    }

    /** A line as the app sends it for the cart or for buying at once, priced by the server. */
    private JSONObject line(ApiServer.Request r, JSONObject me) throws ApiServer.ApiError {
        JSONObject good = good(Long.parseLong(r.need("goodid")));
        JSONObject spec = null;
        if (r.fields.get("goodspecid") != null) {
            long specId = Long.parseLong(r.fields.get("goodspecid"));
            for (Object s : good.getJSONArray("goodspecList")) {
                if (((JSONObject) s).getLongValue("goodspecid") == specId) {
                    spec = (JSONObject) s;
                }
            }
            if (spec == null) {
                throw new ApiServer.ApiError(1022, "商品规格不存在");
            }
        }
        int num = Integer.parseInt(r.need("ordernum"));
        if (num <= 0) {
            throw new ApiServer.ApiError(1001, "请选择数量");
        }
        JSONObject priced = spec == null ? good : spec;
        JSONObject row = new JSONObject();
        row.put("orderid", nextId++);
        row.put("memberid", me.getLongValue("memberid"));
        row.put("goodid", good.getLongValue("goodid"));
        row.put("goodname", good.getString("goodname"));
        row.put("goodimgurl", good.getJSONArray("goodimgList").getJSONObject(0).getString("goodimgurl"));
        row.put("goodspecid", spec == null ? null : spec.getLong("goodspecid"));
        row.put("goodspecnames", r.fields.get("goodspecnames"));
        row.put("paytype", good.getIntValue("goodtype") == 1 ? 0 : 1);
        row.put("ordernum", num);
        row.put("goodprice", priced.getDoubleValue(spec == null ? "goodprice" : "goodspecprice"));
        row.put("goodscore", priced.getIntValue("goodscore"));
        reprice(row);
        return row;
    }

    private static void reprice(JSONObject row) {
        int num = row.getIntValue("ordernum");
        row.put("orderAmt", row.getIntValue("paytype") == 0 ? row.getIntValue("goodscore") * num
                : row.getDoubleValue("goodprice") * num);
    }

    private Object addToCart(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject row = line(r, server.loggedIn(r));
        carts.add(row);
        return row;
    }

    private JSONObject cartRow(String orderId, JSONObject me) throws ApiServer.ApiError {
        return mine(carts, me).stream().filter(c -> c.getString("orderid").equals(orderId)).findFirst()
                .orElseThrow(() -> new ApiServer.ApiError(1023, "购物车中没有该商品"));
    }

    /** "orderid-ordernum,..." of the cart: each line becomes an order. */
    private Object confirm(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        List<JSONObject> lines = new ArrayList<>();
        for (String item : r.need("param").split(",")) {
            String[] parts = item.split("-");
            JSONObject row = cartRow(parts[0], me);
            row.put("ordernum", Integer.parseInt(parts[1]));
            reprice(row);
            lines.add(row);
        }
        int points = lines.stream().filter(l -> l.getIntValue("paytype") == 0).mapToInt(l -> l.getIntValue("orderAmt")).sum();
        if (points > me.getIntValue("score")) {
            throw new ApiServer.ApiError(1024, "积分不足");
        }
        for (JSONObject row : lines) {
            order(row, me);
            carts.remove(row);
        }
        return new JSONObject();
    }

    /** Takes the stock and, for points, the points; the line is then an order. */
    private void order(JSONObject row, JSONObject me) throws ApiServer.ApiError {
        JSONObject good = good(row.getLongValue("goodid"));
        List<JSONObject> stocks = new ArrayList<>();
        stocks.add(good);
        if (row.get("goodspecid") != null) {
            for (Object s : good.getJSONArray("goodspecList")) {
                if (((JSONObject) s).getLongValue("goodspecid") == row.getLongValue("goodspecid")) {
                    stocks.add((JSONObject) s);
                }
            }
        }
        int num = row.getIntValue("ordernum");
        for (JSONObject stock : stocks) {
            if (stock.getIntValue("goodsalenum") + num > stock.getIntValue("goodtotalnum")) {
                throw new ApiServer.ApiError(1025, "库存不足");
            }
        }
        for (JSONObject stock : stocks) {
            stock.put("goodsalenum", stock.getIntValue("goodsalenum") + num);
        }
        if (row.getIntValue("paytype") == 0) {
            server.addScore(me, -row.getIntValue("orderAmt"), 2, "兑换" + row.getString("goodname"));
            row.put("orderstate", 1);
        } else {
            row.put("orderstate", 4);
        }
        row.put("createtime", MemberApi.now());
        server.orders.add(row);
    }

    /** Buying one good at once, with a coupon or a red bag taken off a money price. */
    private Object buy(ApiServer.Request r) throws ApiServer.ApiError {
        JSONObject me = server.loggedIn(r);
        JSONObject row = line(r, me);
        if (row.getIntValue("paytype") == 0 && row.getIntValue("orderAmt") > me.getIntValue("score")) {
            throw new ApiServer.ApiError(1024, "积分不足");
        }
        JSONObject discount = null;
        String amount = null;
        if (r.fields.get("memberbouponid") != null) {
            discount = owned(server.boupons, "memberbouponid", r.fields.get("memberbouponid"), me, "bouponstate");
            amount = "bouponamt";
        } else if (r.fields.get("memberredbagid") != null) {
            discount = owned(server.redbags, "memberredbagid", r.fields.get("memberredbagid"), me, "redbagstate");
            amount = "redbagamt";
        }
        if (discount != null) {
            row.put("orderAmt", Math.max(0, row.getDoubleValue("orderAmt") - discount.getDoubleValue(amount)));
        }
        order(row, me);
        if (discount != null) {
            discount.put(amount.equals("bouponamt") ? "bouponstate" : "redbagstate", 1);
        }
        return row;
    }

    private static JSONObject owned(List<JSONObject> rows, String key, String id, JSONObject me, String state)
            throws ApiServer.ApiError {
        return mine(rows, me).stream().filter(b -> b.getString(key).equals(id) && b.getIntValue(state) == 0).findFirst()
                .orElseThrow(() -> new ApiServer.ApiError(1026, "优惠已使用或不存在"));
    }
}
