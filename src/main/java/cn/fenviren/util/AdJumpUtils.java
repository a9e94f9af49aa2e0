/*
 * Opens the screen an advertisement points to, and shows a full-screen ad ahead of a target screen
 * when one is configured. jumpWithRequestCode picks the target from the ad's jump type: type 0
 * with an http or https address opens a web page, and other types parse the address as a numeric
 * id and pass it to a detail screen. A requestCode of -99 means no result is wanted, which is how
 * jump reuses the same path. startWithAd looks through the app-wide advertisement list held by
 * YndstvApp for an ad at a given position.
 */
package cn.fenviren.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.fenviren.YndstvApp;
import cn.fenviren.mode.Advertisement;
import cn.fenviren.ui.activity.BaseActivity;
import cn.fenviren.ui.activity.FullScreenAdActivity;
import cn.fenviren.ui.activity.WebActivity;
import cn.fenviren.ui.activity.act.ActHTHDDetailActivity;
import cn.fenviren.ui.activity.act.ActOnlineDetailActivity;
import cn.fenviren.ui.activity.act.ActPVDetailActivity;
import cn.fenviren.ui.activity.enjoylife.EnjoyLifeItemActivity;
import cn.fenviren.ui.activity.mall.GoodsDetailActivity;
import cn.fenviren.ui.activity.tryst.TrystStartSecActivity;

import java.util.List;

public class AdJumpUtils {

    public static void jump(BaseActivity context, Advertisement ad) {
        // -99 makes every branch call startActivity instead of startActivityForResult.
        jumpWithRequestCode(context, ad, -99);
    }

    /**
     * Because -99 is the sentinel, a caller can't use -99 as a real request code here.
     */
    public static void jumpWithRequestCode(BaseActivity context, Advertisement ad, int requestCode) {
        // A null or empty jump address opens nothing.
        if (!TextUtils.isEmpty(ad.getJumpaddr())) {
            if (ad.getJumptype() == 0 && (ad.getJumpaddr().startsWith("http://") || ad.getJumpaddr().startsWith("https://"))) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("link", ad.getJumpaddr());
                if(requestCode == -99) {
                    context.startActivity(intent);
                } else {
                    context.startActivityForResult(intent, requestCode);
                }
            } else {
                long id;
                try {
                    // A non-numeric address such as "abc" is logged and the method returns without
                    // navigating.
                    id = Long.valueOf(ad.getJumpaddr());
                } catch (Exception e) {
                    LogUtils.error("AdJumpUitls", e.toString());
                    return;
                }
                // Type 1 passes the id as "shareid", type 2 as "activityid", type 3 as
                // "merchantid" and type 4 as "goodid"; any other type opens nothing.
                switch (ad.getJumptype()) {
                    case 1: {
                        Intent intent = new Intent(context, EnjoyLifeItemActivity.class);
                        intent.putExtra("shareid",id);
                        if(requestCode == -99) {
                            context.startActivity(intent);
                        } else {
                            context.startActivityForResult(intent, requestCode);
                        }
                        break;
                    }
                    case 2: {
                        // Only subtypes 0, 2 and 3 map to a screen; subtype 1 or any other value
                        // opens nothing.
                        if (ad.getJumpsubtype() == 0) {
                            Intent intent = new Intent(context, ActPVDetailActivity.class);
                            intent.putExtra("activityid",id);
                            if(requestCode == -99) {
                                context.startActivity(intent);
                            } else {
                                context.startActivityForResult(intent, requestCode);
                            }
                        } else if (ad.getJumpsubtype() == 2) {
                            Intent intent = new Intent(context, ActHTHDDetailActivity.class);
                            intent.putExtra("activityid",id);
                            if(requestCode == -99) {
                                context.startActivity(intent);
                            } else {
                                context.startActivityForResult(intent, requestCode);
                            }
                        } else if (ad.getJumpsubtype() == 3) {
                            Intent intent = new Intent(context, ActOnlineDetailActivity.class);
                            intent.putExtra("activityid",id);
                            if(requestCode == -99) {
                                context.startActivity(intent);
                            } else {
                                context.startActivityForResult(intent, requestCode);
                            }
                        }
                        break;
                    }
                    case 3: {
                        Intent intent = new Intent(context, TrystStartSecActivity.class);
                        intent.putExtra("merchantid",id);
                        if(requestCode == -99) {
                            context.startActivity(intent);
                        } else {
                            context.startActivityForResult(intent, requestCode);
                        }
                        break;
                    }
                    case 4: {
                        Intent intent = new Intent(context, GoodsDetailActivity.class);
                        intent.putExtra("goodid",id);
                        if(requestCode == -99) {
                            context.startActivity(intent);
                        } else {
                            context.startActivityForResult(intent, requestCode);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Only the first ad in list order with a matching position and adstate 0 is used, and the
     * target class travels with it as the extra "clazz"; with no match the target class is started
     * directly.
     */
    public static void startWithAd(Context context, Class<?> clazz, int adposition) {
        Advertisement ad = null;

        List<Advertisement> adArr = YndstvApp.getInstance().getAdvertisements();
        // A null or empty list skips the search, so the target opens with no ad.
        if (adArr != null && adArr.size() > 0) {
            for (Advertisement t : adArr) {
                if (t.getAdposition() == adposition && t.getAdstate() == 0) {
                    ad = t;
                    break;
                }
            }
        }

        if (ad != null) {
            Intent adintent = new Intent(context, FullScreenAdActivity.class);
            adintent.putExtra("clazz", clazz);
            adintent.putExtra("advertisement", ad);
            context.startActivity(adintent);
        } else {
            Intent intent = new Intent(context, clazz);
            context.startActivity(intent);
        }
    }
}
