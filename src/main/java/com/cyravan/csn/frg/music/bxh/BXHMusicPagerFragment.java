/*
 * A category pager whose categories come from the data service for the menu item's original link;
 * loadCategories declares Exception, so failures go to its caller.
 */
package com.cyravan.csn.frg.music.bxh;

import com.cyravan.csn.ChiaSeNhacApplication;
import com.cyravan.csn.frg.music.abs.AbstractCategoryPagerFragment;
import com.cyravan.csn.parcelable.MediaCategory;

import java.util.ArrayList;

public class BXHMusicPagerFragment extends AbstractCategoryPagerFragment {

	@Override
	protected ArrayList<MediaCategory> loadCategories() throws Exception {
		return ChiaSeNhacApplication.getDataService().getBXHParcelable(mActivity,
				menuItem.getOriginalLink());
	}
}
