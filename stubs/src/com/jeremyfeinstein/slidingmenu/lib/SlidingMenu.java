/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no package
 * registry serves. It holds only the members that the app calls and works plainly, without
 * gestures or animation: the left (behind) menu, its shadow and the secondary (right) menu sit
 * beside the content and are shown or hidden.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {
	public static final int LEFT_RIGHT = 2;

	private final FrameLayout menu;
	private final View shadow;
	private final FrameLayout content;
	private final FrameLayout secondaryMenu;
	private final View secondaryShadow;
	private int mode;
	private int behindOffset;
	private float fadeDegree;
	private int touchModeAbove;

	public SlidingMenu(Context context) {
		super(context);
		menu = new FrameLayout(context);
		shadow = new View(context);
		content = new FrameLayout(context);
		secondaryMenu = new FrameLayout(context);
		secondaryShadow = new View(context);
		addView(menu, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(content, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(secondaryShadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(secondaryMenu, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		showMenus(false, false);
	}

	public FrameLayout getMenu() {
		return menu;
	}

	public FrameLayout getContent() {
		return content;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** The open menu leaves this many pixels of the content in view. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		int width = Math.max(0, getResources().getDisplayMetrics().widthPixels - behindOffset);
		menu.getLayoutParams().width = width;
		secondaryMenu.getLayoutParams().width = width;
	}

	public void setShadowWidthRes(int resId) {
		int width = getResources().getDimensionPixelSize(resId);
		shadow.getLayoutParams().width = width;
		secondaryShadow.getLayoutParams().width = width;
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadow.setBackgroundResource(resId);
	}

	/** The content is dimmed by this fraction while a menu is open. */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setSecondaryMenu(int layoutRes) {
		LayoutInflater.from(getContext()).inflate(layoutRes, secondaryMenu, true);
	}

	public boolean isMenuShowing() {
		return menu.getVisibility() == VISIBLE;
	}

	public boolean isSecondaryMenuShowing() {
		return secondaryMenu.getVisibility() == VISIBLE;
	}

	/** Opens the left menu when no menu is open, else closes the open one. */
	public void toggle() {
		boolean open = !isMenuShowing() && !isSecondaryMenuShowing();
		showMenus(open, false);
	}

	public void showSecondaryMenu() {
		showMenus(false, true);
	}

	private void showMenus(boolean left, boolean right) {
		menu.setVisibility(left ? VISIBLE : GONE);
		shadow.setVisibility(left ? VISIBLE : GONE);
		secondaryMenu.setVisibility(right ? VISIBLE : GONE);
		secondaryShadow.setVisibility(right ? VISIBLE : GONE);
		content.setAlpha(left || right ? 1 - fadeDegree : 1);
	}
}
