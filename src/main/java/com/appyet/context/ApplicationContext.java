package com.appyet.context;

import android.app.Application;
import android.net.Uri;
import android.view.View;

import com.appyet.manager.AnalyticsManager;
import com.appyet.manager.ConfigManager;
import com.appyet.manager.Preferences;
import com.appyet.manager.ThemeManager;
import com.appyet.view.BottomBar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.io.File;

import app.core.service.ForumManager;
import app.data.forum.ForumSession;

/**
 * The application: it builds the managers that the screens share. One configuration object
 * answers for modules, metadata, menus and settings.
 */
public class ApplicationContext extends Application {
	public ConfigManager configManager;
	public ConfigManager moduleManager;
	public ConfigManager metadataRepository;
	public ConfigManager menuManager;
	public ConfigManager settings;
	public ThemeManager themeManager;
	public ForumManager forumManager;
	public Preferences preferences;
	public AnalyticsManager analyticsManager;
	public ForumSession forumSession;
	public BottomBar bottomBar;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco runs without its native code, which the JVM host does not have.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true)
				.build(), null, false);
		configManager = new ConfigManager(this);
		moduleManager = configManager;
		metadataRepository = configManager;
		menuManager = configManager;
		settings = configManager;
		themeManager = new ThemeManager(configManager);
		forumManager = new ForumManager(this);
		preferences = new Preferences(this);
		analyticsManager = new AnalyticsManager();
	}

	public boolean isRightToLeft() {
		return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Where a media item's thumbnail is kept, by its name.
	 */
	public String getThumbnailUri(String name) {
		return Uri.fromFile(new File(new File(getCacheDir(), "thumbnails"), name + ".jpg")).toString();
	}
}
