package com.lorrorix.slidemenu;

/**
 * Resource ids used by the SlideMenu.
 */
public final class R {
	
	public static final class id{
		public static final int challenge_layout =  2131558535;
		
		public static final int overlay = 2131558760;
		public static final int menu_listview = 2131558759;
		public static final int menu_icon = 2131558761;
		public static final int menu_label = 2131558762;
	}

	public static final class layout {
		public static final int slidemenu = 2130968649;
		public static final int slidemenu_listitem = 2130968650;
	}

	public static final class color {
		public static final int header_light_grey = 2131492911;
		public static final int white = 2131492951;
		public static final int counter_digits_blue = 2131492891;
	}
}
