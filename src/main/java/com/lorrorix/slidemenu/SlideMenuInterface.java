package com.lorrorix.slidemenu;

/**
 * Callbacks of the SlideMenu.
 */
public interface SlideMenuInterface {

	/**
	 * Receives the id of the tapped menu item.
	 */
	public interface OnSlideMenuItemClickListener {
		public void onSlideMenuItemClick(int itemId);
	}
}
