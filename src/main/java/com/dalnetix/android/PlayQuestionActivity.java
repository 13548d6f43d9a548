/*
 * Shows one quiz question fetched from a web service and scores the player's answer by how much
 * time is left. onCreate wires the views and the three answer-row listeners, plays an opening
 * sound and starts GetQuestionService. Its onPostExecute fills in the question, stores which rows
 * are correct and the question kind, then starts a Timer whose ticks write the remaining seconds
 * into the timer view. The answer handlers and Timer.onFinish share the answer flags, kind and
 * that timer text: a click parses the seconds back out of the text to set points. The continue
 * button hands points back to the caller.
 */
package com.dalnetix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnetix.android.models.ResponseModelGetQuestion;
import com.dalnetix.android.models.ResponseModelGetQuestionData;
import com.dalnetix.android.models.ResponseModelGetQuestionData2;
import com.dalnetix.android.models.ResponseModelGetQuestionData3;
import com.dalnetix.android.utils.Utils;
import com.dalnetix.android.webservices.WebServices;
import com.google.gson.Gson;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayQuestionActivity extends Activity {

	private static final String TAG = "PlayQuestionActivity";
	private WebServices webServices;
	private ProgressDialog progressDialog;
	private Intent intent;

	private TextView timer, questionText, answer1, answer2, answer3;
	private TextView answerTitle, answerText;
	private ImageView answerInfo, iconQuestion;
	private LinearLayout layoutAnswer1, layoutAnswer2, layoutAnswer3;
	private LinearLayout layoutInfo, layoutBtn;
	private Button continueBtn;

	/**
	 * Read from the "counter" extra (default 0) and sent unchanged as the last argument of
	 * GetQuestion.
	 */
	private int counter;
	/**
	 * Stays null until the question has loaded, which is why every cancel call is guarded by a
	 * null check.
	 */
	private Timer timerCount;

	// Correct answer, true or false
	private boolean answer1_bol = false, answer2_bol = false, answer3_bol = false;

	/**
	 * Stays 0 unless the clicked row is correct and time is left; it is returned to the caller
	 * under the extra "points".
	 */
	private int points = 0;
	/**
	 * Set from the response. Kinds 1 to 3 score 4 or 2 and kinds 4 and 5 score 2 or 1; any other
	 * value leaves points at 0.
	 */
	private int kind = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_play_question);

		intent = getIntent();
		counter = intent.getIntExtra("counter", 0);
		System.out.println(counter);
		questionText = (TextView)findViewById(R.id.question_text);
		answer1 = (TextView)findViewById(R.id.answer1);
		answer2 = (TextView)findViewById(R.id.answer2);
		answer3 = (TextView)findViewById(R.id.answer3);
		answerTitle = (TextView)findViewById(R.id.answer_title);
		answerText = (TextView)findViewById(R.id.answer_text);
		answerInfo = (ImageView)findViewById(R.id.answer_info);
		timer = (TextView)findViewById(R.id.timer);
		iconQuestion = (ImageView)findViewById(R.id.icon_question);
		continueBtn = (Button)findViewById(R.id.continue_btn);
		// The button label is the upper-cased text stored under "Question.Continue" in the shared
		// HomeActivity map.
		continueBtn.setText(HomeActivity.valuesMap.get("Question.Continue").toUpperCase());
		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(R.raw.close_question_win);
				// Points go on the intent that started this screen and return with result code 1,
				// so the caller reads the "points" extra from it.
				intent.putExtra("points", points);
				setResult(1, intent);
				finish();
			}
		});
		ImageView close = (ImageView)findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This stops the countdown, starts HomeActivity and closes this screen without a
				// result, which ends the quiz round.
				if (timerCount != null) timerCount.cancel();
				Intent intent = new Intent(PlayQuestionActivity.this, HomeActivity.class);
				startActivity(intent);	
				finish();
			}
		});

		layoutInfo = (LinearLayout)findViewById(R.id.layout_info);
		// The explanation and the continue button stay hidden until an answer or a timeout reveals
		// them, so the round can't be continued before it is decided.
		layoutInfo.setVisibility(View.GONE);
		layoutBtn = (LinearLayout)findViewById(R.id.layout_btn);
		layoutBtn.setVisibility(View.GONE);
		layoutAnswer1 = (LinearLayout)findViewById(R.id.layout_answer1);
		layoutAnswer2 = (LinearLayout)findViewById(R.id.layout_answer2);
		layoutAnswer3 = (LinearLayout)findViewById(R.id.layout_answer3);

		layoutAnswer1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A wrong pick turns this row red. Every correct row is then turned green, so the
				// player sees the right answer either way, and points are set only when the
				// clicked row itself is correct.
				if (!answer1_bol) { // wrong answer
					answer1.setTextColor(getResources().getColor(R.color.question_red));
					playSound(R.raw.wrong_answer);
				}
				if (answer1_bol) { // correct answer
					answer1.setTextColor(getResources().getColor(R.color.question_green));
					playSound(R.raw.good_answer);
					if (kind == 1 || kind == 2 || kind == 3) {
						// The timer text holds whole seconds left, as written by onTick. For
						// example, "20" gives kind 2 four points, "9" gives it two and "0" gives
						// none; for kind 5 the same values give 2, 1 and 0.
						if (Integer.parseInt(timer.getText().toString()) >= 15) {
							points = 4;
						} else if (Integer.parseInt(timer.getText().toString()) <= 14 && Integer.parseInt(timer.getText().toString()) > 0) {
							points = 2;
						} else {
							points = 0;
						}
					}
					if (kind == 4 || kind == 5) {
						if (Integer.parseInt(timer.getText().toString()) >= 15) {
							points = 2;
						} else if (Integer.parseInt(timer.getText().toString()) <= 14 && Integer.parseInt(timer.getText().toString()) > 0) {
							points = 1;
						} else {
							points = 0;
						}
					}
				}
				if (answer2_bol) { // correct answer
					answer2.setTextColor(getResources().getColor(R.color.question_green));
				}
				if (answer3_bol) { // correct answer
					answer3.setTextColor(getResources().getColor(R.color.question_green));
				}
				layoutInfo.setVisibility(View.VISIBLE);
				layoutBtn.setVisibility(View.VISIBLE);
				// Cancelling stops onFinish from later playing the wrong-answer sound and
				// recolouring the rows. Disabling all three rows blocks a second click that would
				// overwrite points.
				if (timerCount != null) timerCount.cancel();
				layoutAnswer1.setEnabled(false);
				layoutAnswer2.setEnabled(false);
				layoutAnswer3.setEnabled(false);
			}
		});

		layoutAnswer2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the first row's handler, with the second row as the one scored.
				if (!answer2_bol) { // wrong answer
					answer2.setTextColor(getResources().getColor(R.color.question_red));
					playSound(R.raw.wrong_answer);
				}
				if (answer1_bol) { // correct answer
					answer1.setTextColor(getResources().getColor(R.color.question_green));
				}
				if (answer2_bol) { // correct answer
					answer2.setTextColor(getResources().getColor(R.color.question_green));
					playSound(R.raw.good_answer);
					if (kind == 1 || kind == 2 || kind == 3) {
						if (Integer.parseInt(timer.getText().toString()) >= 15) {
							points = 4;
						} else if (Integer.parseInt(timer.getText().toString()) <= 14 && Integer.parseInt(timer.getText().toString()) > 0) {
							points = 2;
						} else {
							points = 0;
						}
					}
					if (kind == 4 || kind == 5) {
						if (Integer.parseInt(timer.getText().toString()) >= 15) {
							points = 2;
						} else if (Integer.parseInt(timer.getText().toString()) <= 14 && Integer.parseInt(timer.getText().toString()) > 0) {
							points = 1;
						} else {
							points = 0;
						}
					}
				}
				if (answer3_bol) { // correct answer
					answer3.setTextColor(getResources().getColor(R.color.question_green));
				}
				layoutInfo.setVisibility(View.VISIBLE);
				layoutBtn.setVisibility(View.VISIBLE);
				if (timerCount != null) timerCount.cancel();
				layoutAnswer1.setEnabled(false);
				layoutAnswer2.setEnabled(false);
				layoutAnswer3.setEnabled(false);
			}
		});
		layoutAnswer3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the first row's handler, with the third row as the one scored.
				if (!answer3_bol) { // wrong answer
					answer3.setTextColor(getResources().getColor(R.color.question_red));
					playSound(R.raw.wrong_answer);
				}
				if (answer1_bol) { // correct answer
					answer1.setTextColor(getResources().getColor(R.color.question_green));
				}
				if (answer2_bol) { // correct answer
					answer2.setTextColor(getResources().getColor(R.color.question_green));
				}
				if (answer3_bol) { // correct answer
					answer3.setTextColor(getResources().getColor(R.color.question_green));
					playSound(R.raw.good_answer);
					if (kind == 1 || kind == 2 || kind == 3) {
						if (Integer.parseInt(timer.getText().toString()) >= 15) {
							points = 4;
						} else if (Integer.parseInt(timer.getText().toString()) <= 14 && Integer.parseInt(timer.getText().toString()) > 0) {
							points = 2;
						} else {
							points = 0;
						}
					}
					if (kind == 4 || kind == 5) {
						if (Integer.parseInt(timer.getText().toString()) >= 15) {
							points = 2;
						} else if (Integer.parseInt(timer.getText().toString()) <= 14 && Integer.parseInt(timer.getText().toString()) > 0) {
							points = 1;
						} else {
							points = 0;
						}
					}
				}
				layoutInfo.setVisibility(View.VISIBLE);
				layoutBtn.setVisibility(View.VISIBLE);
				if (timerCount != null) timerCount.cancel();
				layoutAnswer1.setEnabled(false);
				layoutAnswer2.setEnabled(false);
				layoutAnswer3.setEnabled(false);
			}
		});

		playSound(R.raw.open_question_win);

		// Loads the question in the background; the text views stay empty until onPostExecute
		// fills them.
		new GetQuestionService().execute();
	}
	
	private void playSound(final int soundId) {
		// Each sound plays on its own thread, which spins until playback ends and then releases the player.
		new Thread(new Runnable() {
			public void run() {
				// MediaPlayer.create returns a player that is already prepared, so start can be
				// called at once.
				MediaPlayer mp = MediaPlayer.create(PlayQuestionActivity.this, soundId);
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setLooping(false);
				mp.start();
				while (mp.isPlaying()) {}
				// Releasing frees the player's native resources, since a new player is created for
				// every sound.
				mp.release();
			}
		}).start();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back skips the default key handling; every other key gets it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }	

	private class GetQuestionService extends AsyncTask<String, Void, ResponseModelGetQuestion> {

		/**
		 * If the WebServices constructor throws, the error is only logged and webServices is not
		 * assigned. The GetQuestion call in doInBackground then fails, and the general catch turns
		 * that into an ERROR status.
		 */
		protected void onPreExecute() {
			try {
				progressDialog = Utils.progressDialogDownload(PlayQuestionActivity.this, PlayQuestionActivity.this.getString(R.string.please_wait));
				webServices = new WebServices();
			} catch (KeyManagementException e) {
				Log.e(TAG, e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage());
			}
		}

		@Override
		protected ResponseModelGetQuestion doInBackground(String... args) {
			// A default model is built first, so every failure still returns an object whose
			// status is ERROR and whose message is the exception's. onPostExecute tells the two
			// outcomes apart by status alone.
			ResponseModelGetQuestion responseModel = new ResponseModelGetQuestion();
			try {
				// Sends the session id from LoginActivity, the quiz language from PlayActivity,
				// Utils.LNG_CODE and counter; Gson then maps the returned JSON onto the model.
				JSONObject json = webServices.GetQuestion(LoginActivity.sessionId, PlayActivity.quizLanguageCode, Utils.LNG_CODE, counter);
				responseModel = new Gson().fromJson(json.toString(), ResponseModelGetQuestion.class);
			} catch (IOException ioExc) {
				Log.e(TAG, ioExc.getMessage());
				responseModel.setStatus(Utils.ERROR);
				responseModel.setMessage(ioExc.getMessage());
			} catch (JSONException jsonExc) {
				Log.e(TAG, jsonExc.getMessage());
				responseModel.setStatus(Utils.ERROR);
				responseModel.setMessage(jsonExc.getMessage());
			} catch (Exception exc) {
				Log.e(TAG, exc.getMessage());
				responseModel.setStatus(Utils.ERROR);
				responseModel.setMessage(exc.getMessage());
			}
			return responseModel;
		}

		protected void onPostExecute(ResponseModelGetQuestion responseModel) {
			// The dialog is closed before either branch, so it also goes away on failure.
			progressDialog.cancel();
			// Status is compared with Utils.SUCCESS ignoring case. Any other status shows an alert
			// with the status and message, and no timer is started.
			if (responseModel.getStatus().equalsIgnoreCase(Utils.SUCCESS)) {

				ResponseModelGetQuestionData data = responseModel.getData();
				kind = data.getKind();

				// The kind picks the timer colour and the category icon. Kinds 4 and 5 share
				// yellow and hide the icon.
				if (kind == 1) {
					timer.setBackgroundColor(getResources().getColor(R.color.question_green));
					iconQuestion.setImageResource(R.drawable.icon_climate);
				}
				if (kind == 2) {
					timer.setBackgroundColor(getResources().getColor(R.color.question_blue));
					iconQuestion.setImageResource(R.drawable.icon_health);
				}
				if (kind == 3) {
					timer.setBackgroundColor(getResources().getColor(R.color.question_red));
					iconQuestion.setImageResource(R.drawable.icon_financial);
				}
				if (kind == 4 || kind == 5) {
					timer.setBackgroundColor(getResources().getColor(R.color.question_yellow));
					iconQuestion.setVisibility(View.GONE);
				}

				// Only the first question in the list is shown.
				ResponseModelGetQuestionData2 question = data.getQuestions().get(0);
				questionText.setText(question.getText());
				answerTitle.setText(question.getAnswerTitle());

				// The info icon is hidden when the explanation is null or empty; the answer title
				// is set in both cases.
				if (question.getAnswerText() == null || question.getAnswerText().equals("")) {
					answerInfo.setVisibility(View.GONE);
				} else {
					answerInfo.setVisibility(View.VISIBLE);
					answerText.setText(question.getAnswerText());
				}
				// Answers map to rows by position, and only the first three are used. With fewer
				// answers, the remaining rows keep their layout text and a false flag, so clicking
				// them counts as wrong.
				for (int i = 0; i < question.getAnswers().size(); i++) {
					ResponseModelGetQuestionData3 answerData = question.getAnswers().get(i);
					if (i == 0) {
						answer1.setText(answerData.getText());
						answer1_bol = answerData.isCorrect();
					}
					if (i == 1) {
						answer2.setText(answerData.getText());
						answer2_bol = answerData.isCorrect();
					}
					if (i == 2) {
						answer3.setText(answerData.getText());
						answer3_bol = answerData.isCorrect();
					}
				}

				// 31 seconds, ticking once per second
				timerCount = new Timer(31000, 1000);
				// The answer handlers parse the seconds this timer writes, so scoring depends on
				// it running.
				timerCount.start();

			} else {
				Utils.alertDialog(PlayQuestionActivity.this, responseModel.getStatus() + ":\n" + responseModel.getMessage());
			}
		}
	}

	/**
	 * onTick shows the seconds left that the answer handlers score against; onFinish is the
	 * timeout path when no row was clicked.
	 */
	public class Timer extends CountDownTimer {

		public Timer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			// On timeout every row is coloured by its flag, the explanation and continue button
			// appear and the rows are disabled. Points stay at 0.
			playSound(R.raw.wrong_answer);
			if (!answer1_bol) { // wrong answer
				answer1.setTextColor(getResources().getColor(R.color.question_red));
			}
			if (!answer2_bol) { // wrong answer
				answer2.setTextColor(getResources().getColor(R.color.question_red));
			}
			if (!answer3_bol) { // wrong answer
				answer3.setTextColor(getResources().getColor(R.color.question_red));
			}
			if (answer1_bol) { // correct answer
				answer1.setTextColor(getResources().getColor(R.color.question_green));
			}
			if (answer2_bol) { // correct answer
				answer2.setTextColor(getResources().getColor(R.color.question_green));
			}
			if (answer3_bol) { // correct answer
				answer3.setTextColor(getResources().getColor(R.color.question_green));
			}
			layoutInfo.setVisibility(View.VISIBLE);
			layoutBtn.setVisibility(View.VISIBLE);
			layoutAnswer1.setEnabled(false);
			layoutAnswer2.setEnabled(false);
			layoutAnswer3.setEnabled(false);
			// Forces the display to 0 because the last tick can leave a nonzero value showing.
			timer.setText(String.valueOf(0));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 14999 ms shows 14, which already falls in the lower
			// scoring band.
			timer.setText(String.valueOf(millisUntilFinished / 1000));
		}
	}
}
