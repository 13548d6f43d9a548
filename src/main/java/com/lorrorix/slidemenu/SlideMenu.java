package com.lorrorix.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrorix.slidemenu.SlideMenuInterface.OnSlideMenuItemClickListener;

import java.util.ArrayList;

/**
 * Side menu of a screen. The view itself stays empty in the screen's layout; show() lays the
 * slidemenu panel (header image and item list) with a dimmed overlay over the activity's content.
 */
public class SlideMenu extends LinearLayout {

	/**
	 * One menu entry; id is passed to the listener when the entry is tapped.
	 */
	public static class SlideMenuItem {
		public int id;
		public Drawable icon;
		public String label;
	}

	private Activity act;
	private OnSlideMenuItemClickListener callback;
	private int slideDuration;
	private Drawable headerImage;
	private ArrayList<SlideMenuItem> menuItemList = new ArrayList<SlideMenuItem>();
	private View menu;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * menuResource is not read: the items come from addMenuItem. Any items added before are
	 * dropped.
	 */
	public void init(Activity act, int menuResource, OnSlideMenuItemClickListener cb, int slideDuration) {
		this.act = act;
		this.callback = cb;
		this.slideDuration = slideDuration;
		menuItemList = new ArrayList<SlideMenuItem>();
	}

	public void setHeaderImage(Drawable d) {
		headerImage = d;
	}

	public void addMenuItem(SlideMenuItem i) {
		menuItemList.add(i);
	}

	/**
	 * Adds the panel on top of the activity's content and slides it in from the left.
	 */
	public void show() {
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		menu = act.getLayoutInflater().inflate(R.layout.slidemenu, content, false);

		ListView listView = (ListView) menu.findViewById(R.id.menu_listview);
		// The panel holds the header image first, then the list.
		ViewGroup panel = (ViewGroup) listView.getParent();
		((ImageView) panel.getChildAt(0)).setImageDrawable(headerImage);

		listView.setAdapter(new ArrayAdapter<SlideMenuItem>(act, R.layout.slidemenu_listitem, menuItemList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null) {
					row = act.getLayoutInflater().inflate(R.layout.slidemenu_listitem, parent, false);
				}
				SlideMenuItem item = getItem(position);
				((ImageView) row.findViewById(R.id.menu_icon)).setImageDrawable(item.icon);
				((TextView) row.findViewById(R.id.menu_label)).setText(item.label);
				return row;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hide();
				callback.onSlideMenuItemClick(menuItemList.get(position).id);
			}
		});

		menu.findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		content.addView(menu);

		TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		slide.setDuration(slideDuration);
		panel.startAnimation(slide);
	}

	/**
	 * Takes the panel and the overlay off the screen.
	 */
	public void hide() {
		((ViewGroup) menu.getParent()).removeView(menu);
		menu = null;
	}
}
