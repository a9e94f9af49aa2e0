package com.telrovik.ui.record.util;

import android.app.Application;

import com.telrovik.util.AssetCopier;

import java.io.File;
import java.io.IOException;

/**
 * Copies the recorder's themes, the files under assets/themes, into the theme cache folder, once.
 */
public class ThemeLoader {

	public static void loadThemes(Application application, File themeCacheDir) throws IOException {
		String[] themes = application.getAssets().list("themes");
		// With no themes list nothing is copied and the folder is not made.
		if (themes == null) {
			return;
		}
		// Each theme is copied only when its file is not yet in the folder, so a changed asset
		// never replaces an earlier copy.
		themeCacheDir.mkdirs();
		for (String theme : themes) {
			File target = new File(themeCacheDir, theme);
			if (!target.exists()) {
				AssetCopier.copyAsset(application, "themes/" + theme, target.getPath());
			}
		}
	}
}
