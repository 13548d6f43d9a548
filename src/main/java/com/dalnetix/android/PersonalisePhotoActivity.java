/*
 * Lets the user pick one of three themes by tapping icons that behave as a single-choice toggle
 * group, recording the pick in the static frameId as 1, 2 or 3. Once a theme is selected, the
 * camera and avatar buttons highlight their own panel and open PostPictureActivity or
 * ChooseAvatarActivity; with none selected they only show a toast. Texts come from the localized
 * HomeActivity.valuesMap and images switch on the language code.
 */
package com.dalnetix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.android.utils.Utils;

public class PersonalisePhotoActivity extends Activity {

	private ImageView health, financial, climat;
	/**
	 * Static so later screens can read the chosen theme: 1 health, 2 financial, 3 climat;
	 * deselecting an icon leaves the last value in place.
	 */
	public static int frameId;
	/**
	 * At most one flag is true at a time, because selecting one clears the other two; the camera
	 * and avatar buttons need one to be true.
	 */
	private boolean healthFlag = false, financialFlag = false,
			climatFlag = false;
	private ImageView camera, avatar;
	private LinearLayout layoutTake, layoutChoose;
	private TextView personaliseTxt1, personaliseTxt2, personaliseTxt3,
	personaliseTxt4;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_personalise_photo);
		personaliseTxt1 = (TextView) findViewById(R.id.personalise_txt1);
		personaliseTxt2 = (TextView) findViewById(R.id.personalise_txt2);
		personaliseTxt3 = (TextView) findViewById(R.id.personalise_txt3);
		personaliseTxt4 = (TextView) findViewById(R.id.personalise_txt4);

		// A missing key makes toUpperCase throw; the catch lets onCreate go on, so texts set
		// before the failure stay and later ones are left unset, e.g. a missing "Photo.Post.Title"
		// leaves personaliseTxt3 and personaliseTxt4 untouched.
		try {
			personaliseTxt1.setText(HomeActivity.valuesMap.get("Photo.Title"));
			personaliseTxt2.setText(HomeActivity.valuesMap.get("Photo.Text"));
			personaliseTxt3.setText(HomeActivity.valuesMap.get("Photo.Post.Title").toUpperCase());
			personaliseTxt4.setText(HomeActivity.valuesMap.get("Photo.Post.Text"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		health = (ImageView) findViewById(R.id.health);
		financial = (ImageView) findViewById(R.id.financial);
		climat = (ImageView) findViewById(R.id.climat);
		health.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The first tap selects health and switches the other two icons to their _2
				// images; a second tap on health only deselects it.
				if (!healthFlag) {
					health.setImageResource(R.drawable.health_icon_1);
					healthFlag = true;
					frameId = 1;
					financial.setImageResource(R.drawable.financial_icon_2);
					climat.setImageResource(R.drawable.climat_icon_2);
					financialFlag = false;
					climatFlag = false;
				} else {
					health.setImageResource(R.drawable.health_icon_2);
					healthFlag = false;
				}
			}
		});
		financial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Same toggle pattern as health, recording frameId 2.
				if (!financialFlag) {
					financial.setImageResource(R.drawable.financial_icon_1);
					financialFlag = true;
					frameId = 2;
					health.setImageResource(R.drawable.health_icon_2);
					climat.setImageResource(R.drawable.climat_icon_2);
					healthFlag = false;
					climatFlag = false;
				} else {
					financial.setImageResource(R.drawable.financial_icon_2);
					financialFlag = false;
				}
			}
		});
		climat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Same toggle pattern, recording frameId 3.
				if (!climatFlag) {
					climat.setImageResource(R.drawable.climat_icon_1);
					climatFlag = true;
					frameId = 3;
					health.setImageResource(R.drawable.health_icon_2);
					financial.setImageResource(R.drawable.financial_icon_2);
					healthFlag = false;
					financialFlag = false;
				} else {
					climat.setImageResource(R.drawable.climat_icon_2);
					climatFlag = false;
				}
			}
		});
		layoutTake = (LinearLayout) findViewById(R.id.layout_take);
		layoutChoose = (LinearLayout) findViewById(R.id.layout_choose);
		camera = (ImageView) findViewById(R.id.camera);
		avatar = (ImageView) findViewById(R.id.avatar);
		// Both panels start dark green; tapping a button turns its own panel light green and
		// resets the other, marking the chosen path.
		layoutTake.setBackgroundColor(getResources().getColor(
				R.color.bottom_pattern_green));
		layoutChoose.setBackgroundColor(getResources().getColor(
				R.color.bottom_pattern_green));
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// With no theme selected the screen stays put and only a toast appears.
				if (!healthFlag && !financialFlag && !climatFlag) {
					Toast.makeText(PersonalisePhotoActivity.this, "error1",
							Toast.LENGTH_SHORT).show();
				} else {
					layoutTake
					.setBackgroundColor(getResources().getColor(
							R.color.bottom_pattern_light_green));
					layoutChoose.setBackgroundColor(getResources().getColor(
							R.color.bottom_pattern_green));
					final Intent intent = new Intent(
							PersonalisePhotoActivity.this,
							PostPictureActivity.class);
					startActivity(intent);
				}

			}
		});
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Same selection check as the camera button, with its own toast text.
				if (!healthFlag && !financialFlag && !climatFlag) {
					Toast.makeText(PersonalisePhotoActivity.this, "error2",
							Toast.LENGTH_SHORT).show();
				} else {
					layoutChoose.setBackgroundColor(getResources().getColor(
							R.color.bottom_pattern_light_green));
					layoutTake
					.setBackgroundColor(getResources().getColor(
							R.color.bottom_pattern_green));
					final Intent intent = new Intent(
							PersonalisePhotoActivity.this,
							ChooseAvatarActivity.class);
					startActivity(intent);
				}
			}
		});
		final ImageView close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Opens HomeActivity without finishing this activity, so it stays on the back
				// stack.
				final Intent intent = new Intent(PersonalisePhotoActivity.this,
						HomeActivity.class);
				startActivity(intent);
			}
		});
		final ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(PersonalisePhotoActivity.this,
						CareProjectsActivity.class);
				startActivity(intent);
			}
		});
		ImageView takePic = (ImageView) findViewById(R.id.take_picture);
		ImageView chooseAvatare = (ImageView) findViewById(R.id.choose_avatar);
		ImageView orIcon = (ImageView) findViewById(R.id.or_icon);
		// French gets the _fr images; every other language code uses the default ones.
		if (Utils.LNG_CODE.equals("fr")) {
			takePic.setImageResource(R.drawable.take_picture_fr);
			chooseAvatare.setImageResource(R.drawable.choose_avatar_fr);
			orIcon.setImageResource(R.drawable.or_icon_fr);
		} else {
			takePic.setImageResource(R.drawable.take_picture);
			chooseAvatare.setImageResource(R.drawable.choose_avatar);
			orIcon.setImageResource(R.drawable.or_icon);
		}
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is not passed to the superclass handler, so Back is not acted on here; other keys
		// go to the superclass as usual.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
