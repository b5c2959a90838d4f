package com.gardadex.beidoucircle;

import com.gardadex.beidoucircle.model.PreferenceAppService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

/**
 * The app under test. Robolectric keeps static fields between tests while each test gets a new
 * application and new data folders, so the singletons that hold the old context start again.
 */
public class TestApp extends AppApplication {

	@Override
	public void onCreate() {
		try {
			Field field = PreferenceAppService.class.getDeclaredField("preferenceAppService");
			field.setAccessible(true);
			field.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		AppManager.getAppManager().finishAllActivity();
		UIHelper.ExitHelper.exitHelper.reset();
		nmbgAmount = 0;
		smdtAmount = 0;
		super.onCreate();
	}
}
