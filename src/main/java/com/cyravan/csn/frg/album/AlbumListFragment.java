/*
 * Lists the albums for the menu entry passed in the fragment arguments and opens a pager for the
 * album the user taps. On first creation it asks CSNQuery.findAlbumsInMenu for the albums and sets
 * the adapter once the callback delivers a non-null list. When the saved state still holds the
 * list, that list is reused and no query is made. The list is saved under EXTRA_ALBUM_LIST. Each
 * row shows title, singer, quality and a square cover, loaded over HTTP through the image loader
 * or otherwise from a local file.
 */
package com.cyravan.csn.frg.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyravan.csn.R;
import com.cyravan.csn.async.FindCallback;
import com.cyravan.csn.parcelable.AlbumParcelable;
import com.cyravan.csn.parcelable.MenuItemParcelable;
import com.cyravan.csn.ws.CSNQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AlbumListFragment extends ListFragment {
	protected Activity mActivity;
	/**
	 * Null until the query returns or state is restored; it is saved as is, so a null list leads
	 * to a fresh query after recreation.
	 */
	protected ArrayList<AlbumParcelable> albumList;
	protected MenuItemParcelable menuItem;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	/**
	 * Shared display settings for cover downloads: stub, empty and error drawables, memory and
	 * disk caching, and corners rounded with radius 20.
	 */
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setBackgroundColor(getResources().getColor(android.R.color.white));

		menuItem = getArguments().getParcelable("EXTRA_MENU_ITEM");

		// load stays true when there is no saved state or the saved bundle has no list.
		boolean load = true;
		if (savedInstanceState != null) {
			albumList = savedInstanceState.getParcelableArrayList("EXTRA_ALBUM_LIST");
			if (albumList == null) {
				load = true;
			} else {
				load = false;
			}
		}
		if (load) {
			CSNQuery.findAlbumsInMenu(mActivity, new FindCallback<ArrayList<AlbumParcelable>>() {
				public void onCompleted(ArrayList<AlbumParcelable> result, Exception ex) {
					// A null result leaves the list with no adapter.
					if (result != null) {
						albumList = result;
						setListAdapter(new AlbumArrayAdapter(mActivity, albumList));
					}
				}
			}, menuItem);
		} else {
			setListAdapter(new AlbumArrayAdapter(mActivity, albumList));
		}
		getListView().setDividerHeight(0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("EXTRA_ALBUM_LIST", albumList);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs after onViewCreated, so whenever a bundle exists albumList again takes the saved value,
	 * even a null one.
	 */
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			albumList = savedInstanceState.getParcelableArrayList("EXTRA_ALBUM_LIST");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		AlbumParcelable album = (AlbumParcelable) l.getItemAtPosition(position);
		Bundle args = new Bundle();
		args.putParcelable("EXTRA_ALBUM", album);
		// The pager is added to main_content through the parent fragment's manager, not swapped
		// in, and goes on the back stack, so Back removes it and this list shows again.
		Fragment fragment = Fragment.instantiate(mActivity, AlbumPagerFragment.class.getName(), args);
		getParentFragment().getFragmentManager().beginTransaction()
				.add(R.id.main_content, fragment, AlbumPagerFragment.class.getName())
				.addToBackStack(AlbumPagerFragment.class.getName())
				.commit();
	}

	protected class AlbumArrayAdapter extends ArrayAdapter<AlbumParcelable> {
		private int size;

		public AlbumArrayAdapter(Context context, ArrayList<AlbumParcelable> songList) {
			super(context, android.R.layout.simple_list_item_1);
			// Cover edge length: screen width minus the list padding on both sides, e.g. 1080 - 2
			// * 16 = 1048 pixels, used for both width and height so covers are square.
			size = context.getResources().getDisplayMetrics().widthPixels
					- context.getResources().getDimensionPixelSize(R.dimen.list_content_padding) * 2;
			addAll(songList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and keep their child views in a ViewHolder tag, so recycled
			// rows skip the findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.album_listitem, parent, false);
				viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
				viewHolder.singer = (TextView) convertView.findViewById(R.id.textView2);
				viewHolder.quality = (TextView) convertView.findViewById(R.id.textView3);
				viewHolder.coverImage = (ImageView) convertView.findViewById(R.id.imageView1);
				viewHolder.coverImage.getLayoutParams().width = size;
				viewHolder.coverImage.getLayoutParams().height = size;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			AlbumParcelable item = getItem(position);
			viewHolder.title.setText(item.getName());
			viewHolder.quality.setText(item.getQuality());
			viewHolder.singer.setText(item.getSinger());
			String link = item.getCoverLink();
			// Only links starting with http go through the image loader; any other value is read
			// as a local file path and fitted to the view.
			if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
				ImageLoader.getInstance().displayImage(item.getCoverLink(), viewHolder.coverImage, options,
						animateFirstListener);
			} else {
				viewHolder.coverImage.setImageURI(Uri.fromFile(new File(link)));
				viewHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			return convertView;
		}

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		class ViewHolder {
			TextView title;
			TextView singer;
			TextView quality;
			ImageView coverImage;
		}
	}

	/**
	 * Fades in a cover only the first time its URI finishes loading. displayedImages is static and
	 * synchronized, so the record is shared by every adapter and lasts for the process, and later
	 * loads of the same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
