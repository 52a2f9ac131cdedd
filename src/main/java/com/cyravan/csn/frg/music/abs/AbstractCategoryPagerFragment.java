/*
 * Builds a pager whose tabs come from categories loaded at runtime. On first show, FakeAdapter
 * holds a single loading page. When that page asks to load, an async task calls the subclass's
 * loadCategories, stores the result in categories and swaps in MediaCategoryAdapter, which has one
 * tab per category carrying that category's playlist. The categories are kept in the saved
 * instance state, so a recreated view skips the load and installs the real adapter at once.
 */
package com.cyravan.csn.frg.music.abs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.handmark.pulltorefresh.extras.listfragment.v4.PullToRefreshListFragment;
import com.cyravan.csn.async.AbstractAsyncTask;
import com.cyravan.csn.frg.music.bxh.OnReceiverUpdatePlaylistFromArgumentsFragment;
import com.cyravan.csn.parcelable.MediaCategory;
import com.cyravan.csn.utils.MultiLanguagesUtils;

import java.util.ArrayList;

public abstract class AbstractCategoryPagerFragment extends AbstractMusicPagerFragment {

	/**
	 * Null until a load succeeds or a saved list is restored; MediaCategoryAdapter reads it on
	 * every call, so it is only installed once this is set.
	 */
	private ArrayList<MediaCategory> categories;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		boolean needLoad = true;
		if (savedInstanceState != null) {
			categories = savedInstanceState.getParcelableArrayList("EXTRA_CATEGORIES");
			// A bundle saved before loading finished holds null under this key, so that screen
			// still shows the placeholder and loads again.
			needLoad = categories == null;
		}

		if (needLoad)
			pager.setAdapter(new FakeAdapter(mActivity, getChildFragmentManager()));
		else
			pager.setAdapter(new MediaCategoryAdapter(mActivity, getChildFragmentManager()));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// This may store null when loading has not finished, which is why the restore side checks
		// for null.
		outState.putParcelableArrayList("EXTRA_CATEGORIES", categories);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null) {
			categories = savedInstanceState.getParcelableArrayList("EXTRA_CATEGORIES");
		}
	}

	/**
	 * Subclasses fetch the tabs here; it is only called from the loading page's task, and its
	 * result replaces the placeholder adapter.
	 */
	protected abstract ArrayList<MediaCategory> loadCategories() throws Exception;

	class MediaCategoryAdapter extends FragmentStatePagerAdapter {

		private Context context;

		public MediaCategoryAdapter(Context context, FragmentManager fm) {
			super(fm);
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			// The position indexes categories directly, so page 2 shows categories.get(2)'s
			// playlist.
			args.putParcelableArrayList("EXTRA_PLAYLIST", categories.get(position)
					.getPlaylist());

			return Fragment.instantiate(context, OnReceiverUpdatePlaylistFromArgumentsFragment.class.getName(), args);
		}

		@Override
		public int getCount() {
			// An empty category list gives a pager with no pages.
			return categories.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Category titles pass through MultiLanguagesUtils.translate before they are shown on
			// the tab strip.
			return MultiLanguagesUtils.translate(categories.get(position).getTitle());
		}
	}

	// Single placeholder page that loads the categories, then swaps in the real adapter
	class FakeAdapter extends FragmentStatePagerAdapter {

		private Context context;

		public FakeAdapter(Context context, FragmentManager fm) {
			super(fm);
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			// The cast holds because instantiate is given FakeLoadingFragment's own class name.
			FakeLoadingFragment fragment = (FakeLoadingFragment) Fragment.instantiate(context, FakeLoadingFragment.class.getName());
			fragment.setFakeLoader(new FakeLoadingFragment.FakeLoader() {
				@Override
				public void onLoad(PullToRefreshListFragment fakeFragment) {
					new AbstractAsyncTask<Context, Void, ArrayList<MediaCategory>>(mActivity, false) {

						@Override
						protected ArrayList<MediaCategory> run(Void params) throws Exception {
							return loadCategories();
						}

						@Override
						protected void succeed(ArrayList<MediaCategory> result) {
							// A screen left or turned while loading has no pager to fill; its
							// replacement loads again.
							if (!isAdded())
								return;
							categories = result;
							// A new adapter replaces the single loading page with one page per
							// loaded category.
							pager.setAdapter(new MediaCategoryAdapter(mActivity, getChildFragmentManager()));
						}

					}.execute();
				}
			});

			return fragment;
		}

		@Override
		public int getCount() {
			// Exactly one placeholder page, titled with the menu item's title, until the real
			// adapter replaces this one.
			return 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return menuItem.getTitle();
		}
	}
}
