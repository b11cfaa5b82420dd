/*
 * Edits three display preferences: the language, the date format and the time format. Each one is
 * read from AppPreferences to set its radio buttons, and is written back as soon as the user
 * changes it. Date and time use RadioGroup listeners that map the checked button id to a short
 * code string. The language buttons share one listener that unchecks all of them, re-checks the
 * tapped one and saves a two-letter code. When that code differs from the stored one, it also
 * relaunches MenuActivity. Listeners are attached only after the initial checks are set, so
 * restoring the saved state writes nothing.
 */
package au.com.alrirex.activity.admin;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.MenuActivity;

import app.util.LogUtil;
import app.util.AppPreferences;

import net.alrirex.tapbiz.R;

public class RegionLanguageActivity extends BaseActivity {

    RadioGroup dateFormatGroup;
    RadioGroup timeFormatGroup;
    RadioButton englishButton;
    RadioButton japaneseButton;
    RadioButton germanButton;
    RadioButton frenchButton;
    RadioButton italianButton;
    RadioButton russianButton;
    RadioButton spanishButton;
    RadioButton chineseButton;
    RadioButton koreanButton;
    RadioButton arabicButton;
    RadioButton portugueseButton;

    /**
     * Used only by the language listener to uncheck every language button before re-checking the
     * tapped one. Its order does not matter, only that it holds all eleven buttons.
     */
    RadioButton[] languageButtons;

    @Override
    protected void setupContent() {
        setTitle(R.string.display_option);
        setContentView(R.layout.display_option);

        // language
        englishButton = (RadioButton) findViewById(R.id.radio_button_english);
        japaneseButton = (RadioButton) findViewById(R.id.radio_button_japanese);
        germanButton = (RadioButton) findViewById(R.id.radio_button_german);
        frenchButton = (RadioButton) findViewById(R.id.radio_button_french);
        italianButton = (RadioButton) findViewById(R.id.radio_button_italian);
        russianButton = (RadioButton) findViewById(R.id.radio_button_russian);
        spanishButton = (RadioButton) findViewById(R.id.radio_button_spanish);
        chineseButton = (RadioButton) findViewById(R.id.radio_button_chinese);
        koreanButton = (RadioButton) findViewById(R.id.radio_button_korean);
        portugueseButton = (RadioButton) findViewById(R.id.radio_button_portuguese);
        arabicButton = (RadioButton) findViewById(R.id.radio_button_arabic);

        languageButtons = new RadioButton[] {englishButton,
                japaneseButton,
                germanButton,
                koreanButton,
                frenchButton,
                italianButton,
                russianButton,
                spanishButton,
                chineseButton,
                portugueseButton,
                arabicButton};

        // Maps the stored code to its button. A stored value outside the ten codes tested here
        // falls through to English, so "pt" checks Portuguese while "nl" would check English.
        if ("ja".equals(AppPreferences.getLanguageCode())) {
            japaneseButton.setChecked(true);
        } else if ("de".equals(AppPreferences.getLanguageCode())) {
            germanButton.setChecked(true);
        } else if ("es".equals(AppPreferences.getLanguageCode())) {
            spanishButton.setChecked(true);
        } else if ("fr".equals(AppPreferences.getLanguageCode())) {
            frenchButton.setChecked(true);
        } else if ("it".equals(AppPreferences.getLanguageCode())) {
            italianButton.setChecked(true);
        } else if ("ru".equals(AppPreferences.getLanguageCode())) {
            russianButton.setChecked(true);
        } else if ("zh".equals(AppPreferences.getLanguageCode())) {
            chineseButton.setChecked(true);
        } else if ("ko".equals(AppPreferences.getLanguageCode())) {
            koreanButton.setChecked(true);
        } else if ("pt".equals(AppPreferences.getLanguageCode())) {
            portugueseButton.setChecked(true);
        } else if ("ar".equals(AppPreferences.getLanguageCode())) {
            arabicButton.setChecked(true);
        } else { // default english
            englishButton.setChecked(true);
        }

        // Attached after the setChecked calls above. If it were attached earlier, restoring the
        // saved language would run the listener and could save and relaunch the menu.
        englishButton.setOnCheckedChangeListener(languageChangeListener);
        japaneseButton.setOnCheckedChangeListener(languageChangeListener);
        germanButton.setOnCheckedChangeListener(languageChangeListener);
        koreanButton.setOnCheckedChangeListener(languageChangeListener);
        frenchButton.setOnCheckedChangeListener(languageChangeListener);
        italianButton.setOnCheckedChangeListener(languageChangeListener);
        russianButton.setOnCheckedChangeListener(languageChangeListener);
        spanishButton.setOnCheckedChangeListener(languageChangeListener);
        chineseButton.setOnCheckedChangeListener(languageChangeListener);
        portugueseButton.setOnCheckedChangeListener(languageChangeListener);
        arabicButton.setOnCheckedChangeListener(languageChangeListener);

        // date format
        dateFormatGroup = (RadioGroup) findViewById(R.id.radio_group_date_format);
        // Stored date codes are "0" for year-month-day and "2" for month-day-year. Any other
        // value, including "1", shows day-month-year.
        if ("0".equals(AppPreferences.getDateFormatCode())) {
            dateFormatGroup.check(R.id.radio_button_format_ymd);
        } else if ("2".equals(AppPreferences.getDateFormatCode())) {
            dateFormatGroup.check(R.id.radio_button_format_mdy);
        } else {
            dateFormatGroup.check(R.id.radio_button_format_dmy);
        }
        // The group sets its checked button before calling this listener, so the id read here is
        // already the new choice. The id is read again from the group rather than from checkedId.
        dateFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (dateFormatGroup.getCheckedRadioButtonId() == R.id.radio_button_format_ymd) {
                    AppPreferences.setDateFormatCode("0");
                } else if (dateFormatGroup.getCheckedRadioButtonId() == R.id.radio_button_format_mdy) {
                    AppPreferences.setDateFormatCode("2");
                } else {
                    // Day-month-year is saved as "1", the same code the loading branch treats as
                    // its default.
                    AppPreferences.setDateFormatCode("1");
                }
                Toast.makeText(RegionLanguageActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
            }
        });

        // time format
        LogUtil.logDebug(logTag, "timeFormat : " + AppPreferences.getTimeFormatCode());
        timeFormatGroup = (RadioGroup) findViewById(R.id.radio_group_time_format);
        // Only "1" means 12-hour; every other stored value, including none, shows 24-hour.
        if ("1".equals(AppPreferences.getTimeFormatCode())) {
            timeFormatGroup.check(R.id.radio_button_format_12hr);
        } else {
            timeFormatGroup.check(R.id.radio_button_format_24hr);
        }
        // The checked button is saved as "1" for 12-hour or "0" for 24-hour, and a toast confirms
        // the save.
        timeFormatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (timeFormatGroup.getCheckedRadioButtonId() == R.id.radio_button_format_12hr) {
                    AppPreferences.setTimeFormatCode("1");
                } else {
                    AppPreferences.setTimeFormatCode("0");
                }
                Toast.makeText(RegionLanguageActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * A field initialiser, so it already exists when setupContent attaches it to the buttons.
     */
    CompoundButton.OnCheckedChangeListener languageChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {

            // Calls with isChecked false are ignored. These include the ones fired while the loop
            // below unchecks the other buttons, so those calls do no work.
            if (isChecked) {
                LogUtil.logDebugFormat(logTag, "lang onCheckedChange %b", isChecked);

                // Enforces a single checked language by hand. Every button is cleared, then only
                // the tapped one is set back on.
                for (RadioButton rb : languageButtons) {
                    rb.setChecked(false);
                }
                button.setChecked(true);

                String lang;
                // Maps the tapped button's id back to the same codes used when loading. An id not
                // listed here maps to "en".
                if (button.getId() == R.id.radio_button_japanese) {
                    lang = "ja";
                } else if (button.getId() == R.id.radio_button_german) {
                    lang = "de";
                } else if (button.getId() == R.id.radio_button_french) {
                    lang = "fr";
                } else if (button.getId() == R.id.radio_button_italian) {
                    lang = "it";
                } else if (button.getId() == R.id.radio_button_russian) {
                    lang = "ru";
                } else if (button.getId() == R.id.radio_button_spanish) {
                    lang = "es";
                } else if (button.getId() == R.id.radio_button_chinese) {
                    lang = "zh";
                } else if (button.getId() == R.id.radio_button_korean) {
                    lang = "ko";
                } else if (button.getId() == R.id.radio_button_portuguese) {
                    lang = "pt";
                } else if (button.getId() == R.id.radio_button_arabic) {
                    lang = "ar";
                } else {
                    lang = "en";
                }

                // Only a real change saves, shows a toast and restarts. For example, with "en"
                // stored, tapping German saves "de" and opens MenuActivity, but tapping English
                // again does nothing.
                if (!lang.equals(AppPreferences.getLanguageCode())) {
                    AppPreferences.setLanguageCode(lang);
                    Toast.makeText(RegionLanguageActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(RegionLanguageActivity.this, MenuActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                    // MenuActivity in the task, so this screen is closed as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }
    };
}
