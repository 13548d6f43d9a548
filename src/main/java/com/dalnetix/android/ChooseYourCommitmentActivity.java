/*
 * Lets the user choose a commitment text, either from a list of localized options or typed into a
 * free-text box, and returns it to the activity that launched this one. The list holds every
 * HomeActivity.valuesMap value whose key contains the engagement prefix, except the Other entry,
 * whose value labels the text box instead. txtChoose is the shared selection: a list tap sets it
 * and clears the box, a tap on the box clears it, and Next falls back to the typed text when it is
 * empty. Next returns result code 1 with the text under img_text, and back returns result code 2
 * with no data. Button and step images switch between French and English drawables based on
 * Utils.LNG_CODE.
 */
package com.dalnetix.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.android.adapters.ViewAdapter;
import com.dalnetix.android.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

public class ChooseYourCommitmentActivity extends Activity {

    private static final String TAG = "ChooseYourCommitmentA";
    /**
     * Current choice: null before any tap, empty after the text box is tapped, otherwise the label
     * of the tapped row.
     */
    private String txtChoose;
    private EditText otherTxt;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // just remove the title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // here I provide to make the activity to fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choose_your_commitment);

        ArrayList<String> arrListSpinner = new ArrayList<String>();
        try {
            // Options appear in the map's iteration order, not in any order set here.
            for (Map.Entry<String, String> item : HomeActivity.valuesMap.entrySet()) {
                // The match uses contains, so any key holding the prefix qualifies; the Other key
                // is excluded because its value labels the text box.
                if (item.getKey().contains("PostPictureA.DropDown.Engagement.")
                        && !item.getKey().equals("PostPictureA.DropDown.Engagement.Other"))
                    arrListSpinner.add(item.getValue());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        ViewAdapter dataAdapter = new ViewAdapter(this, arrListSpinner);

        otherTxt = (EditText) findViewById(R.id.other_text);
        listView = (ListView) findViewById(R.id.listview);
        // Assign adapter to ListView
        listView.setAdapter(dataAdapter);

        listView.setSelector(R.drawable.selector_choose);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                view.setSelected(true);
                // Relies on each row from ViewAdapter being a LinearLayout whose first child is
                // the TextView; any other row layout would throw ClassCastException here.
                LinearLayout layout = (LinearLayout) view;
                TextView tv = (TextView) layout.getChildAt(0);
                txtChoose = tv.getText().toString();

                // Clearing the box makes the list choice the one that Next returns.
                otherTxt.setText("");
            }

        });

        otherTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the list choice so that Next falls back to the typed text.
                txtChoose = "";

            }
        });

        ImageView buttonNextGroupButtonsUpB = (ImageView) findViewById(R.id.next_btn);
        buttonNextGroupButtonsUpB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A list choice takes priority; the typed text is used only when no row is chosen
                // and the box is not empty.
                if ((txtChoose == null || txtChoose.equals("")) && otherTxt.getText() != null
                        && !otherTxt.getText().toString().equals("")) {
                    txtChoose = otherTxt.getText().toString();
                }

                if (txtChoose != null && !txtChoose.equals("")) {

                    // Returns the launching Intent with img_text added, for the caller to read in
                    // onActivityResult with result code 1.
                    setResult(1, getIntent().putExtra("img_text", txtChoose));
                    finish();
                } else {
                    // Shown when neither a row nor typed text is available.
                    Utils.alertDialog(ChooseYourCommitmentActivity.this, "choose...");
                }

            }

        });
        ImageView buttonBackGroupButtonsUpB = (ImageView) findViewById(R.id.back_btn_group_buttons_up_B);
        buttonBackGroupButtonsUpB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result code 2 tells the caller the user went back; no extra is set.
                setResult(2);
                finish();
            }

        });

        ImageView chooseImg = (ImageView) findViewById(R.id.choose_btn_group_buttons_down_B);

        ImageView step2_5 = (ImageView) findViewById(R.id.step2_5);

        TextView other = (TextView) findViewById(R.id.other);
        TextView characters = (TextView) findViewById(R.id.characters);

        try {
            other.setText(HomeActivity.valuesMap.get("PostPictureA.DropDown.Engagement.Other"));
            characters.setText(HomeActivity.valuesMap.get("PostPictureA.TextBox.Comment.CharactersAtMost"));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // Only fr gets French images; every other language code gets the English ones.
        if (Utils.LNG_CODE.equals("fr")) {
            chooseImg.setImageResource(R.drawable.choose_btn_fr);
            buttonBackGroupButtonsUpB.setImageResource(R.drawable.back_fr);
            buttonNextGroupButtonsUpB.setImageResource(R.drawable.next_btn_fr);

            step2_5.setBackgroundResource(R.drawable.step2_5_fr);
        } else {
            chooseImg.setImageResource(R.drawable.choose_btn_en);
            buttonBackGroupButtonsUpB.setImageResource(R.drawable.back_en);
            buttonNextGroupButtonsUpB.setImageResource(R.drawable.next_btn_en);

            step2_5.setBackgroundResource(R.drawable.step2_5_en);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports the key as unhandled and skips super, so Activity's default Back handling
        // is not started from here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
