/*
 * Shows a single-choice list of menu entries loaded from assets and announces the chosen entry
 * with a local broadcast. The list is filled from AssetsUtils.getMusicMenu, and the row at the
 * stored current index starts checked. A click on a different row broadcasts
 * ACTION_CHANGE_MENU_ITEM carrying the entry, then stores the new index through
 * AssetsUtils.setSelectedMenuItem. The adapter indents each row by its level.
 */
package com.cyravan.csn.frg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.csn.R;
import com.cyravan.csn.parcelable.MenuItemParcelable;
import com.cyravan.csn.utils.AppSetting;
import com.cyravan.csn.utils.AssetsUtils;

public class LeftMenuFragment extends ListFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setBackgroundColor(getResources().getColor(android.R.color.white));
		MusicMenuAdapter adapter = new MusicMenuAdapter(getActivity());
		adapter.addAll(AssetsUtils.getMusicMenu(getActivity()));
		setListAdapter(adapter);
		getListView().setItemChecked(AppSetting.getCurrentMenuItem(getActivity()), true);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping the row that is already stored as current does nothing, so the same entry is
		// never broadcast twice in a row.
		if (position != AppSetting.getCurrentMenuItem(getActivity())) {
			onMenuItemSelected((MenuItemParcelable) l.getItemAtPosition(position));
			AssetsUtils.setSelectedMenuItem(getActivity(), position);
		}
	}

	private void onMenuItemSelected(MenuItemParcelable menuItem) {
		// Blank entries and those whose link is "about" or "most_favourite_singer" send no
		// broadcast, though the caller still stores their index as selected.
		if (!menuItem.isBlank() && !"about".equals(menuItem.getOriginalLink()) && !"most_favourite_singer".equals(menuItem.getOriginalLink())) {
			Intent intent = new Intent("ACTION_CHANGE_MENU_ITEM");
			intent.putExtra("EXTRA_MENU_ITEM", menuItem);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
	}

	class MusicMenuAdapter extends ArrayAdapter<MenuItemParcelable> {
		private int left;
		private int top;

		public MusicMenuAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_activated_1);
			left = context.getResources().getDimensionPixelSize(R.dimen.expandable_group_padding_left);
			top = context.getResources().getDimensionPixelSize(R.dimen.menu_padding_top);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter builds a TextView from the activated list layout; only its style,
			// padding and text are changed here.
			TextView view = (TextView) super.getView(position, convertView, parent);
			view.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
			view.setBackgroundResource(R.drawable.left_menu_selector);
			MenuItemParcelable mItem = getItem(position);
			// Level 0 rows get a fixed 10-pixel left padding and bold text; deeper rows are
			// indented by level times the group padding, e.g. level 2 with a 16-pixel dimension
			// gives 32 pixels.
			if (mItem.getLevel() == 0) {
				view.setPadding(10, top, 0, top);
				view.setTypeface(null, Typeface.BOLD);
			} else {
				view.setPadding(left * mItem.getLevel(), top, 0, top);
			}
			view.setText(mItem.getTitle());
			return view;
		}
	}
}
