// Stand-in for xUtils' BitmapDisplayConfig: how a loaded image is shown; the stand-in loader
// shows it as it is.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
