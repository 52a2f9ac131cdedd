package com.cyravan.csn;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cyravan.csn.ws.api.DataService;
import com.cyravan.csn.ws.api.WebService;
import com.cyravan.csn.ws.api.impl.ChiaSeNhacCrawler;
import com.cyravan.csn.ws.api.impl.DefaultDataService;
import com.cyravan.csn.ws.api.impl.JsonWebService;

/**
 * Sets up the image loader that the lists use, and hands out the services: the data service the
 * screens ask, the crawler of the site's pages (login, search, album details, lyrics) and the
 * REST API (lists, charts, videos, qualities).
 */
public class ChiaSeNhacApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static DataService getDataService() {
		return DefaultDataService.getInstance();
	}

	public static WebService getWebService() {
		return ChiaSeNhacCrawler.getInstance();
	}

	public static WebService getWebServiceV3() {
		return JsonWebService.getInstance();
	}
}
