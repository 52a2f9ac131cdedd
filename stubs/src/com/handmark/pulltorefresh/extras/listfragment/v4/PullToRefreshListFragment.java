/*
 * Stand-in for the pull-to-refresh library's extras ListFragment (support v4), which no package
 * registry serves: a support ListFragment whose list is the served library's
 * PullToRefreshListView, and which is told of each pull through onRefresh.
 */
package com.handmark.pulltorefresh.extras.listfragment.v4;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class PullToRefreshListFragment extends ListFragment
		implements PullToRefreshBase.OnRefreshListener<ListView> {

	protected PullToRefreshListView mPullToRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		// The plain list is swapped for a pull-to-refresh one; its inner list keeps the id
		// android.R.id.list, so ListFragment still finds it.
		ListView listView = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) listView.getParent();
		int index = parent.indexOfChild(listView);
		parent.removeViewAt(index);
		mPullToRefreshListView = new PullToRefreshListView(inflater.getContext());
		mPullToRefreshListView.setOnRefreshListener(this);
		parent.addView(mPullToRefreshListView, index, listView.getLayoutParams());
		return layout;
	}

	public PullToRefreshListView getPullToRefreshListView() {
		return mPullToRefreshListView;
	}
}
