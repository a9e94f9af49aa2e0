// Stand-in for ShareSDK's OnekeyShare (sharing is a service, not rebuilt here): hands the share
// on to Android's own share chooser (ACTION_SEND) with its title, text and link.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private ShareContentCustomizeCallback callback;

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    /** Only for the share platforms' own pages, which the chooser has not. */
    public void setComment(String comment) {
    }

    /** Only for the share platforms' own pages, which the chooser has not. */
    public void setSite(String site) {
    }

    /** Only for the share platforms' own pages, which the chooser has not. */
    public void setSiteUrl(String siteUrl) {
    }

    /** Only for the share platforms' own pages, which the chooser has not. */
    public void setVenueName(String venueName) {
    }

    /** Only for the share platforms' own pages, which the chooser has not. */
    public void setVenueDescription(String venueDescription) {
    }

    /** The chooser always asks, so there is no silent share. */
    public void setSilent(boolean silent) {
    }

    /** The chooser has no edit page. */
    public void setEditPageBackground(View background) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        // The customize callback runs once, before the chooser opens, with the platform given to
        // setPlatform, which may be null; ShareSDK calls it for the platform the user picks.
        if (callback != null) {
            callback.onShare(new Platform(platform), params);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getTitle())
                .putExtra(Intent.EXTRA_TEXT, params.getText() + " " + params.getUrl());
        Intent chooser = Intent.createChooser(send, params.getTitle());
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
