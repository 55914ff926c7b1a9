/*
 * Shows an invitation to help translate the app, on the same tinted background as the other
 * screens. The description has an English variant and a general variant, chosen from the current
 * language. Tapping the participate text composes an email whose subject names the app, language
 * and country and whose body names the device language, then records an analytics event.
 */
package com.bellatia.calc.currency.ui.activity;

import app.ui.callbacks.FinishClickListener;
import strings.StringUtils;

import platform.ScreenUtils;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.base.BaseActivity;
import com.bellatia.calc.currency.utils.Application;

import java.util.Locale;

import format.FormatUtils;

import settings.AppFormatUtil;

import dialog.DialogUtils;

public class TranslateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate and used later in the email subject.
     */
    public String appName;
    public ImageView bgImageView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_translate);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.join_translation_title);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new FinishClickListener(this, 16));

        bgImageView = findViewById(R.id.calc_bg_imageview);
        int mainColor = AppFormatUtil.getBackgroundColor(getApplicationContext());
        bgImageView.setImageDrawable(new ColorDrawable(mainColor));

        int accentColor = AppFormatUtil.getThemeColor(getApplicationContext());
        if (ScreenUtils.canTintBackground) {
            bgImageView.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
        }

        if (ScreenUtils.canColorStatusBar) {
            getWindow().setStatusBarColor(DialogUtils.scaleColor(0.1f, accentColor));
        }

        appName = getString(R.string.app_name);
        String msg;

        findViewById(R.id.participate_textview).setOnClickListener(this);

        TextView descTextView = findViewById(R.id.translation_desc_textview);
        // Any language string that contains "en" gets the English message; all others get the
        // general one.
        if (DialogUtils.getLanguage().contains("en")) {
            msg = getString(R.string.join_translation_popup_msg_en);
        } else {
            msg = getString(R.string.join_translation_popup_msg);
        }
        descTextView.setText(msg);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.participate_textview:
                // The subject is built in order: the fixed tag, the app name in brackets, then
                // language, display language and country separated by commas. With app name A,
                // "fr", "French" and "FR" it reads "[Currency Converter Translation][A] fr,
                // French, FR".
                String language = DialogUtils.getLanguage();
                String displayLanguage = AppFormatUtil.getLocale().getDisplayLanguage();
                String locationString = DialogUtils.getCountryCode(getApplicationContext());

                StringBuilder contentsSb = new StringBuilder();
                contentsSb.append("[Currency Converter Translation][");
                FormatUtils.appendAll(contentsSb, appName, "] ", language, ", ");
                String subject = StringUtils.appendAndBuild(contentsSb, displayLanguage, ", ", locationString);

                StringBuilder mainContentsSb = new StringBuilder();
                mainContentsSb.append("I want to participate in the volunteer translation program.").append("\n");
                // The body names the device default locale's language in English, which can differ
                // from the app locale whose display language goes into the subject.
                mainContentsSb.append("I am familiar with English").append(" and ").append(Locale.getDefault().getDisplayLanguage(Locale.ENGLISH)).append(".").append("\n");

                // The recipient and the last argument are null, so only the subject and body are
                // supplied.
                DialogUtils.sendEmail(this, null, subject, mainContentsSb.toString(), null);
                ((Application) getApplication()).sendEvent(1L, "setting", "button_volunteer_translation", "GOOGLEPLAY");
                break;
        }
    }
}
