/*
 * A pull-to-refresh list fragment that loads nothing itself: on view creation and on every pull it
 * calls the FakeLoader given to setFakeLoader, passing itself so the callback can fill the list.
 */
package com.cyravan.csn.frg.music.abs;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.extras.listfragment.v4.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class FakeLoadingFragment extends PullToRefreshListFragment {

	private FakeLoader fakeLoader;

	public interface FakeLoader {
		void onLoad(PullToRefreshListFragment fragment);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		onRefresh(getPullToRefreshListView());
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without a loader set before the view is created, the first load does nothing and nothing
		// happens until the next pull.
		if (fakeLoader != null)
			fakeLoader.onLoad(this);
	}

	public void setFakeLoader(FakeLoader fakeLoader) {
		this.fakeLoader = fakeLoader;
	}
}
