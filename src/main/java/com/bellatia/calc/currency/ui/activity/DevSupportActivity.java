/*
 * Developer screen that shows the app version and device identity and manages a debug log. Start
 * and stop set both the persisted "dev_logging" flag and the static Application.devLogging. The
 * view, send and remove actions each check first that the log file exists. A Handler re-posts
 * message 1001 every three seconds to refresh the status line. onStart begins that loop only while
 * logging is on, and onStop cancels it. The premium-removal row appears only for premium users.
 */
package com.bellatia.calc.currency.ui.activity;

import platform.ScreenUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.base.BaseActivity;
import com.bellatia.calc.currency.utils.Application;

import java.io.File;
import java.text.NumberFormat;

import runnable.ActionRunnable;

import dialog.DialogUtils;

import callback.DialogCallback;

import strings.StringUtils;
import settings.AppFormatUtil;

public class DevSupportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Application context stored in onCreate, used for preferences, toasts and the log header.
     */
    public Context context;

    public TextView loggingTextView;

    /**
     * Message 1001 refreshes the status and queues itself again 3000 ms later. The loop runs until
     * onStop removes pending 1001 messages, even after logging is stopped.
     */
    public final Handler logHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1001: {
                    updateLogStatus();
                    logHandler.sendEmptyMessageDelayed(1001, 3000L);
                    break;
                }
            }
            // Returning true marks every message as handled, including any other "what" value.
            return true;
        }
    });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_support);

        context = getApplicationContext();

        // the app's background under the dark overlay, as on the other screens
        ImageView bgImageView = findViewById(R.id.calc_bg_imageview);
        // Here the background color is the drawable and the theme color is the multiply filter,
        // the reverse of the widget settings screens.
        bgImageView.setImageDrawable(new ColorDrawable(AppFormatUtil.getBackgroundColor(context)));
        if (ScreenUtils.canTintBackground) {
            bgImageView.setColorFilter(AppFormatUtil.getThemeColor(context), PorterDuff.Mode.MULTIPLY);
        }

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView tv = (TextView)findViewById(R.id.version_textview);
        tv.setText(DialogUtils.getAppVersion(this));
        tv = (TextView)findViewById(R.id.device_textview);
        // Shown as model and device id joined by an underscore.
        tv.setText(Build.MODEL + "_" + ScreenUtils.getDeviceId(this));

        View view = findViewById(R.id.delete_premium_layout);
        // The click listener is attached only for premium users; everyone else never sees the row.
        if (AppFormatUtil.isPremium(this)) {
            view.setOnClickListener(this);
        } else {
            view.setVisibility(View.GONE);
        }

        loggingTextView = findViewById(R.id.logging_textview);
        // The status is filled in once now; the refresh loop starts later in onStart or on the
        // start button.
        updateLogStatus();
        view = findViewById(R.id.start_log_layout);
        view.setOnClickListener(this);
        view = findViewById(R.id.stop_log_layout);
        view.setOnClickListener(this);
        view = findViewById(R.id.view_log_layout);
        view.setOnClickListener(this);
        view = findViewById(R.id.send_log_file_layout);
        view.setOnClickListener(this);
        view = findViewById(R.id.remove_log_layout);
        view.setOnClickListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        // The loop is started only when logging is already on, so a stopped log shows a static
        // status.
        if (Application.devLogging) {
            logHandler.sendEmptyMessageDelayed(1001, 3000);
        }
        super.onStart();
    }

    @Override
    public final void onStop() {
        // Removing pending 1001 messages ends the self-posting loop while the screen is hidden.
        logHandler.removeMessages(1001);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_premium_layout:
                // Not cancelable; the confirmation is handled by ActionRunnable code 18.
                DialogUtils.showConfirmDialog(this, "Developer menu", "Delete premium version?", getString(android.R.string.ok),
                        getString(android.R.string.cancel), false, new ActionRunnable(this, 18));
                break;
            case R.id.start_log_layout:
                // The preference is written only when context is set, but the static flag is set
                // either way.
                if (this.context != null) {
                    StringUtils.putBoolean(this.context, 0, "dev_logging", true);
                }
                Application.devLogging = true;
                Context logContext = this.context;
                // The header line (device model, OS release, language and app version, tagged with
                // the package name) is framed by blank lines so each capture session stands apart
                // in the file.
                DialogUtils.appendToLog("\n\n");
                DialogUtils.log("[Log capture started] " + Build.MODEL + ", " + Build.VERSION.RELEASE + ", "
                        + DialogUtils.getLanguage() + ", " + DialogUtils.getAppVersion(logContext),
                        logContext.getPackageName());
                DialogUtils.appendToLog("\n");
                updateLogStatus();
                // Each press queues another 1001 message, which starts the refresh loop right
                // away.
                logHandler.sendEmptyMessageDelayed(1001, 3000L);
                break;
            case R.id.stop_log_layout:
                if (this.context != null) {
                    StringUtils.putBoolean(this.context, 0, "dev_logging", false);
                }
                Application.devLogging = false;
                // Refreshed once, so the line turns red with "Logging stopped" immediately.
                updateLogStatus();
                break;
            case R.id.view_log_layout: {
                String logPath = DialogUtils.getLogFilePath();
                if (!AppFormatUtil.fileExists(logPath)) {
                    Toast.makeText(context, "The log file does not exist!", Toast.LENGTH_SHORT).show();
                    break;
                }

                File logFile = new File(logPath);
                Uri logFileUri;
                try {
                    // getUriForFile throws IllegalArgumentException for a file outside the
                    // provider's configured roots, and the catch falls back to a plain file Uri.
                    logFileUri = FileProvider.getUriForFile(this, "com.bellatia.calc.currency.fileprovider", logFile);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    logFileUri = Uri.fromFile(logFile);
                }

                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setDataAndType(logFileUri, "text/plain");
                // The viewer app needs read permission on the content Uri to open the log.
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(it);
                break;
            }
            case R.id.send_log_file_layout: {
                String logPath = DialogUtils.getLogFilePath();
                if (!AppFormatUtil.fileExists(logPath)) {
                    Toast.makeText(context, "The log file does not exist!", Toast.LENGTH_SHORT).show();
                    break;
                }

                File logFile = new File(logPath);
                // There is no fallback here, so the log path must lie under a provider root or the
                // exception propagates.
                Uri logFileUri = FileProvider.getUriForFile(this, "com.bellatia.calc.currency.fileprovider", logFile);

                String device = Build.MODEL;
                String osVersion = Build.VERSION.RELEASE;
                String languageCode = DialogUtils.getLanguage();
                String language = AppFormatUtil.getLocale().getDisplayLanguage();
                String country = DialogUtils.getCountryCode(getApplicationContext());
                String deviceId = ScreenUtils.getDeviceId(getApplicationContext());

                // The subject and body carry app, language, country, model, OS and device id, so a
                // received log can be matched to its device.
                String subject = "[Log file] Currency Converter(" + getString(R.string.app_name) + "), " + languageCode;
                String text = "App name: " + getString(R.string.app_name) + "(Currency Converter)";
                text += "\nApp version: " + DialogUtils.getAppVersion(this);
                text += "\nLanguage: " + languageCode + ", " + language;
                text += "\nCountry: " + country + "\n" + "Model: " + device;
                text += "\nOS version: " + osVersion + "\n" + "Device ID: " + deviceId;
                text += "\n\nLeave your message in here:\n";

                DialogUtils.sendEmail(this, "Send log file", subject, text, logFileUri);
                break;
            }
            case R.id.remove_log_layout: {
                final String logPath = DialogUtils.getLogFilePath();
                if (!AppFormatUtil.fileExists(logPath)) {
                    Toast.makeText(context, "The log file does not exist!", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Cancelable confirmation; the removal is left to DialogCallback code 6, which
                // gets the log path.
                DialogUtils.showConfirmDialog(this, null, "Remove log file?", getString(android.R.string.ok),
                        getString(android.R.string.cancel), true, new DialogCallback(6, this, logPath));
                break;
            }
        }
    }

    /**
     * Shows the log size in KB and whether logging is on. A missing file or null path counts as 0
     * bytes. For example, 1536 bytes gives 1536 / 1024.0 = 1.5, shown as "Logging started: 1.5
     * (KB)" in green, or "Logging stopped: ..." in red.
     */
    public final void updateLogStatus() {
        String logPath = DialogUtils.getLogFilePath();
        long logFileSize = 0L;
        if (logPath != null && AppFormatUtil.fileExists(logPath)) {
            logFileSize = new File(logPath).length();
        }

        NumberFormat numberFormat = NumberFormat.getInstance();
        // NumberFormat uses the default locale, so 2,048,000 bytes (2000 KB) shows as "2,000" with
        // English grouping, and at most three fraction digits appear.
        String sizeText = numberFormat.format(logFileSize / 1024.0);

        String statusText = StringUtils.concat(Application.devLogging ? "Logging started" : "Logging stopped", ": ", sizeText, " (KB)");
        loggingTextView.setText(statusText);
        loggingTextView.setTextColor(Application.devLogging ? Color.rgb(69, 170, 53) : Color.rgb(215, 58, 58));
    }

}
