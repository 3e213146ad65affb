/*
 * Survey screen with seven spinner questions and a send button. onCreate widens side padding on
 * landscape tablets, creates the answer flags, fills each spinner from a string-array resource and
 * attaches a listener built with this activity. The send button stays disabled and dimmed while
 * any flag in answers is still true; updateSendButton recomputes that state and must be called
 * again after a flag changes. Pressing send disables the button and gathers the selected answers,
 * survey type, a random salt and a date into an ordered map. submitSurvey turns that map into
 * key=value strings signed with a SHA-512 hash and hands them to an EnqueteSendTask.
 */
package jp.co.pelvodex.nfc.allinone;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class QuestionnaireActivity extends AppCompatActivity implements android.view.View.OnClickListener {
    /**
     * One flag per question, true while that question counts as unanswered. All seven start true
     * through resetFlags, and the send button needs every one of them false.
     */
    class AnswerState{
        boolean areaUnset;

        boolean jobUnset;

        boolean usewariUnset;

        boolean seibetsuUnset;

        boolean nenreiUnset;

        boolean nensyuUnset;

        boolean hobbyUnset;
        AnswerState(){
            resetFlags();
        }

        /**
         * Sets all seven flags back to true, which leaves the send button disabled the next time
         * updateSendButton runs.
         */
        public void resetFlags(){
            areaUnset = true;
            jobUnset = true;
            usewariUnset = true;
            seibetsuUnset = true;
            nenreiUnset = true;
            nensyuUnset = true;
            hobbyUnset = true;

        }

    }
    AnswerState answers;
    /**
     * onClick does not write these fields, because its locals of the same names shadow them.
     */
    String usewari, area, job, nenrei, seibetsu,nensyu,hobby;
    /**
     * Produces param.size() + 1 strings: one "key=value" per entry in the map's iteration order,
     * then a trailing "hash=" entry. Returns null in every case.
     */
    public String submitSurvey(Map<String,String> param){
        String strId = null;
        EnqueteSendTask task = new  EnqueteSendTask(this);
        // The extra slot holds the hash; if SHA-512 is unavailable it stays null and the array is
        // still sent.
        String [] taskParam = new String[param.size() + 1];
        int n = 0;
        StringBuilder paramString = new StringBuilder();
        for(Map.Entry<String, String> entry : param.entrySet()){
            String key, value;
            value = entry.getValue();
            // A null value, such as a spinner with nothing selected, is sent as an empty string,
            // e.g. "hobby=".
            if (value == null){ value = "";};
            key =entry.getKey();
            taskParam[n] = key +"=" +value;
            paramString.append(taskParam[n]).append(",");
            n++;
        }
        // The hashed text is each pair followed by a comma, then "AllInOne", e.g. {a=1, b=null}
        // hashes "a=1,b=,AllInOne". The hash therefore depends on the insertion order of the
        // LinkedHashMap built in onClick.
        paramString.append("AllInOne");
        // the last parameter carries a SHA-512 hash over all the others
        try {
            String hash = "";
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            // getBytes uses the platform default charset, so the hash of non-ASCII answers depends
            // on that charset.
            byte[] result = digest.digest(paramString.toString().getBytes());
            for (int i = 0; i < result.length; i++) {
                // Masking with 0xff turns each signed byte into 0 to 255, so it prints as two
                // lowercase hex digits, e.g. -1 becomes "ff"; 64 digest bytes give 128 characters.
                hash += String.format("%02x",(byte)result[i] & 0xff);
            }
            taskParam[n] = "hash=" + hash ;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The task runs asynchronously, so this method returns before the send completes.
        task.execute(taskParam);
        return (strId);
    }
    /**
     * Enables the button at full opacity only when all seven flags are false; otherwise it
     * disables the button and draws it at half opacity.
     */
    public void updateSendButton(){
        Button sendButton = (Button) findViewById(R.id.buttonSend);
        boolean buttonEnabled = false;
        if (!answers.areaUnset && !answers.jobUnset && !answers.usewariUnset && !answers.seibetsuUnset
                && !answers.nenreiUnset && !answers.nensyuUnset && !answers.hobbyUnset){
            buttonEnabled = true;
        }
        if (buttonEnabled){
            sendButton.setEnabled(true);
            sendButton.setAlpha(1.0f);
        }else{
            sendButton.setEnabled(false);
            sendButton.setAlpha(0.5f);
        }
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.buttonSend){
            Button sendButton = (Button)findViewById(R.id.buttonSend);
            // The button is disabled first so repeated taps do not start a second send; nothing
            // here enables it again.
            sendButton.setEnabled(false);
            sendButton.setAlpha(0.5f);
            String area, job, usewari, seibetsu, nenrei,nensyu,hobby;

            Spinner spinnerEnqueteArea      = (Spinner) findViewById(R.id.spinnerEnqueteArea);
            area = (String) spinnerEnqueteArea.getSelectedItem();

            Spinner spinnerEnqueteJob         = (Spinner) findViewById(R.id.spinnerEnqueteJob);
            job =  (String) spinnerEnqueteJob.getSelectedItem();

            Spinner spinnerEnqueteUsewari      = (Spinner) findViewById(R.id.spinnerEnqueteUsewari);
            usewari =  (String) spinnerEnqueteUsewari.getSelectedItem();

            Spinner spinnerEnqueteSeibetsu      = (Spinner) findViewById(R.id.spinnerEnqueteSeibetsu);
            seibetsu =  (String) spinnerEnqueteSeibetsu.getSelectedItem();

            Spinner spinnerEnqueteNenrei      = (Spinner) findViewById(R.id.spinnerEnqueteNenrei);
            nenrei     =  (String) spinnerEnqueteNenrei.getSelectedItem();

            Spinner spinnerEnqueteNensyu      = (Spinner) findViewById(R.id.spinnerEnqueteNensyu);
            nensyu =  (String) spinnerEnqueteNensyu.getSelectedItem();

            Spinner spinnerEnqueteHobby      = (Spinner) findViewById(R.id.spinnerEnqueteHobby);
            hobby      =  (String) spinnerEnqueteHobby.getSelectedItem();


            // A LinkedHashMap keeps insertion order, which fixes both the order of the sent pairs
            // and the text fed to the hash.
            Map<String,String> param = new LinkedHashMap<>();
            param.put("chiiki", area);
            param.put("syokugyo", job);
            param.put("usewari", usewari);
            param.put("seibetsu", seibetsu);
            param.put("nenrei", nenrei);
            param.put("nensyu", nensyu);
            param.put("hobby", hobby);
            // The survey type is always "2" for this screen.
            param.put("enquete_type", Integer.toString(2) );
            // The same random value goes into the request and to the reader through setSalt, so
            // both hold one salt per send.
            long rand = Math.abs(new Random().nextLong());
            param.put("salt", Long.toString(rand));
            MainActivity.nfcReader.setSalt(rand);
            // The date comes from the reader's getDate(false) and is sent as its decimal text.
            int ef = MainActivity.nfcReader.getDate(false);
            param.put("date", Integer.toString(ef));
            submitSurvey(param);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts the pixel width to dp, e.g. 1920 px at density 2.0 gives 960 dp, which falls in
        // the first landscape band.
        float dpiWidth = dm.widthPixels / dm.density;
        Configuration conf = getResources().getConfiguration() ;

        // Both landscape branches pad each side by 100 times scaledDensity pixels, since 200/2 and
        // 100 are equal; e.g. scaledDensity 2 gives 200 px. Portrait screens, or widths under 720
        // dp, keep the layout's own padding.
        if ((1280 > dpiWidth) &&(dpiWidth >= 720) && conf.orientation == Configuration.ORIENTATION_LANDSCAPE){
            LinearLayout layout = (LinearLayout)findViewById(R.id.layoutEnquete);
            int padding_px = (int)(200*getResources().getDisplayMetrics().scaledDensity/2);
            layout.setPadding(padding_px, 0, padding_px, 0);
        } else if (dpiWidth >= 1280 && conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int px_100Ddp = (int)(100*getResources().getDisplayMetrics().scaledDensity);
            LinearLayout layout = (LinearLayout)findViewById(R.id.layoutEnquete);
            layout.setPadding(px_100Ddp, 0, px_100Ddp, 0);
        }
        // answers must exist before updateSendButton, which reads its flags and would otherwise
        // throw a NullPointerException. As a result the button starts disabled.
        answers = new AnswerState();
        updateSendButton();


        // Each spinner repeats the same setup. An adapter over a string-array resource uses the
        // item layout for the closed view and the dropdown layout for the list, and the spinner
        // gets its own selection listener built with this activity.
        ArrayAdapter<CharSequence> adapterChiiki = ArrayAdapter.createFromResource(
                getApplicationContext(),
                R.array.question_chiiki,
                R.layout.activity_questionnaire_spinnter_item
        );
        adapterChiiki.setDropDownViewResource(R.layout.activity_questionnaire_spinnter_dropdown);
        Spinner spinnerEnqueteArea      = (Spinner) findViewById(R.id.spinnerEnqueteArea);
        spinnerEnqueteArea.setAdapter(adapterChiiki);

        spinnerEnqueteArea.setOnItemSelectedListener(new EnqueteSpinnerListener(this));

        ArrayAdapter<CharSequence> adapterSyokugyo = ArrayAdapter.createFromResource(
                getApplicationContext(),
                R.array.question_syokugyo,
                R.layout.activity_questionnaire_spinnter_item
        );
        adapterSyokugyo.setDropDownViewResource(R.layout.activity_questionnaire_spinnter_dropdown);
        Spinner spinnerEnqueteJob         = (Spinner) findViewById(R.id.spinnerEnqueteJob);
        spinnerEnqueteJob.setAdapter(adapterSyokugyo);
        spinnerEnqueteJob.setOnItemSelectedListener(new EnqueteJobListener(this));

        ArrayAdapter<CharSequence> adapterUsewari = ArrayAdapter.createFromResource(
                getApplicationContext(),
                R.array.question_usewari,
                R.layout.activity_questionnaire_spinnter_item
        );
        adapterUsewari.setDropDownViewResource(R.layout.activity_questionnaire_spinnter_dropdown);
        Spinner spinnerEnqueteUsewari         = (Spinner) findViewById(R.id.spinnerEnqueteUsewari);
        spinnerEnqueteUsewari.setAdapter(adapterUsewari);
        spinnerEnqueteUsewari.setOnItemSelectedListener(new EnqueteUsewariListener(this));

        ArrayAdapter<CharSequence> adapterSeibetsu = ArrayAdapter.createFromResource(
                getApplicationContext(),
                R.array.question_seibetsu,
                R.layout.activity_questionnaire_spinnter_item
        );
        adapterSeibetsu.setDropDownViewResource(R.layout.activity_questionnaire_spinnter_dropdown);
        Spinner spinnerEnqueteSeibetsu      = (Spinner) findViewById(R.id.spinnerEnqueteSeibetsu);
        spinnerEnqueteSeibetsu.setAdapter(adapterSeibetsu);
        spinnerEnqueteSeibetsu.setOnItemSelectedListener(new EnqueteOptionListener(this));

        ArrayAdapter<CharSequence> adapterNenrei = ArrayAdapter.createFromResource(
                getApplicationContext(),
                R.array.question_nenrei,
                R.layout.activity_questionnaire_spinnter_item
        );
        adapterNenrei.setDropDownViewResource(R.layout.activity_questionnaire_spinnter_dropdown);
        Spinner spinnerEnqueteNenrei = (Spinner) findViewById(R.id.spinnerEnqueteNenrei);
        spinnerEnqueteNenrei.setAdapter(adapterNenrei);
        spinnerEnqueteNenrei.setOnItemSelectedListener(new EnqueteChoiceListener(this));

        ArrayAdapter<CharSequence> adapterNensyu = ArrayAdapter.createFromResource(
                getApplicationContext(),
                R.array.question_nensyu,
                R.layout.activity_questionnaire_spinnter_item
        );
        adapterNensyu.setDropDownViewResource(R.layout.activity_questionnaire_spinnter_dropdown);
        Spinner spinnerEnqueteNensyu = (Spinner) findViewById(R.id.spinnerEnqueteNensyu);
        spinnerEnqueteNensyu.setAdapter(adapterNensyu);
        spinnerEnqueteNensyu.setOnItemSelectedListener(new EnqueteNensyuListener(this));


        ArrayAdapter<CharSequence> adapterHobby = ArrayAdapter.createFromResource(
                getApplicationContext(),
                R.array.question_hobby,
                R.layout.activity_questionnaire_spinnter_item
        );
        adapterHobby.setDropDownViewResource(R.layout.activity_questionnaire_spinnter_dropdown);
        Spinner spinnerEnqueteHobby = (Spinner) findViewById(R.id.spinnerEnqueteHobby);
        spinnerEnqueteHobby.setAdapter(adapterHobby);
        spinnerEnqueteHobby.setOnItemSelectedListener(new EnqueteSpinnerSelectionListener(this));

        // The activity itself handles the click, and onClick acts only when the view is the send
        // button.
        Button buttonSend = (Button) findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(this);

    }


    /**
     * The home entry is the up arrow enabled in onCreate and closes this screen; every other item
     * goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
