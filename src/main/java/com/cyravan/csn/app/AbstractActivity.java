/*
 * Builds a base activity with sliding menus on both sides: the left menu comes from the
 * behind-content layout and the right from a secondary layout, both with the same shadow drawable.
 * It also sets the action bar so the home-as-up control shows a menu icon and the app icon is
 * blanked out. Subclasses get all of this by calling super.onCreate.
 */
package com.cyravan.csn.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.cyravan.csn.R;

@SuppressLint("NewApi")
public class AbstractActivity extends SlidingFragmentActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBehindContentView(R.layout.leftmenu_frg);
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		// LEFT_RIGHT mode is what lets the secondary menu set below appear as a right-hand panel.
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setFadeDegree(0.35f);
		sm.setSecondaryMenu(R.layout.right_menu);
		sm.setSecondaryShadowDrawable(R.drawable.shadow);
		sm.setTouchModeAbove(2);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// setHomeAsUpIndicator exists only from API 18, so older devices keep the default up
		// arrow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_action_view_menu);
		}
		actionBar.setDisplayUseLogoEnabled(false);
		// A transparent colour as the icon hides it without removing its slot.
		actionBar.setIcon(android.R.color.transparent);
	}
	
}
