package com.dalnetix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalnetix.android.adapters.ViewAdapter;

import java.util.ArrayList;

/**
 * The quiz: the user picks the quiz language, then answers questions 1 to 5 in
 * PlayQuestionActivity one after the other. The points are added up and BonusActivity opens with
 * the total.
 */
public class PlayActivity extends Activity {

	/**
	 * "name - code" entries, filled by HomeActivity.
	 */
	public static ArrayList<String> languagesArray = new ArrayList<String>();
	/**
	 * Code of the chosen quiz language, read by PlayQuestionActivity.
	 */
	public static String quizLanguageCode;

	// Question type id of the current question, 1 to 5.
	private int counter;
	private int points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_play);

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ViewAdapter(this, languagesArray));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String language = languagesArray.get(position);
				quizLanguageCode = language.substring(language.lastIndexOf(" - ") + 3);
				counter = 0;
				points = 0;
				nextQuestion();
			}
		});
	}

	private void nextQuestion() {
		counter++;
		Intent intent = new Intent(this, PlayQuestionActivity.class);
		intent.putExtra("counter", counter);
		startActivityForResult(intent, counter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only Continue (result code 1) goes on. Any other result ends this round; picking a
		// language starts a new one.
		if (resultCode != 1)
			return;
		points += data.getIntExtra("points", 0);
		if (counter < 5) {
			nextQuestion();
		} else {
			Intent intent = new Intent(this, BonusActivity.class);
			intent.putExtra("points", points);
			startActivity(intent);
			finish();
		}
	}
}
