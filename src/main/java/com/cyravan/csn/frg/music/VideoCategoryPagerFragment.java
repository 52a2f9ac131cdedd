/*
 * Supplies a category pager's tabs by having the data service read video clip categories from the
 * menu item's original link; each returned category becomes one page.
 */
package com.cyravan.csn.frg.music;

import com.cyravan.csn.ChiaSeNhacApplication;
import com.cyravan.csn.frg.music.abs.AbstractCategoryPagerFragment;
import com.cyravan.csn.parcelable.MediaCategory;

import java.util.ArrayList;

public class VideoCategoryPagerFragment extends AbstractCategoryPagerFragment {

	@Override
	protected ArrayList<MediaCategory> loadCategories() throws Exception {
		return ChiaSeNhacApplication.getDataService().getVideoClips(mActivity, menuItem.getOriginalLink());
	}
}
