/*
 * Handles the buttons of three prompt dialogs, chosen by kind: 0 is a store-review prompt, 1 a
 * volunteer-translation invitation sent by email, and any other value a share-the-app prompt. Each
 * callback performs its kind's action and then calls listener.onDismiss if a listener is set, so
 * the caller learns the dialog closed whichever button was used. The review and share prompts
 * record the user's answer: markReviewDone for kind 0 and the no_more_share_popup flag for the
 * share prompt.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.utils.Application;

import java.util.Locale;

import format.FormatUtils;

import settings.AppFormatUtil;

import dialog.DialogUtils;

import strings.StringUtils;

import app.dialog.ShareActionListener;

public final class ShareDialogListener implements ShareActionListener {
    public final int kind;
    public final Context context;
    /**
     * Optional; every callback checks it for null before calling onDismiss.
     */
    public final DismissCallback listener;

    public ShareDialogListener(Context context, DismissCallback listener, int kind) {
        this.kind = kind;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCancel() {
        // Cancelling records nothing for any kind, so no done flag is set and only the dismiss
        // callback fires.
        switch (kind) {
            case 0:
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            case 1:
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            default:
                if (listener != null) {
                    listener.onDismiss();
                }
        }
    }

    @Override
    public void onNegative() {
        switch (kind) {
            case 0:
                // Declining the review still marks it done, just as accepting does in onPositive.
                AppFormatUtil.markReviewDone(context);
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            case 1:
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            default:
                // Declining the share prompt sets no_more_share_popup through StringUtils; the
                // write is skipped when context is null, but the dismiss still happens.
                if (context != null)
                    StringUtils.putBoolean(context, 0,
                            "no_more_share_popup", true);
                if (listener != null) {
                    listener.onDismiss();
                }
        }
    }

    @Override
    public void onPositive() {
        switch (kind) {
            case 0:
                // Opens the store first, then marks the review done with the same context.
                Application.openStore(context);
                AppFormatUtil.markReviewDone(context);
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            case 1:
                String from = DialogUtils.getLanguageTag();
                String lang = AppFormatUtil.getLocale().getDisplayLanguage();
                String toInfo = DialogUtils.getAppVersion(context);
                // The subject ends up as "[<English app name> Translation] <language tag>,
                // <display language of AppFormatUtil's locale>, <app version info>".
                StringBuilder builder = new StringBuilder("[");
                // Read the app name in English, then restore the previous locale
                Resources resources = context.getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration conf = resources.getConfiguration();
                Locale savedLocale = conf.locale;
                conf.locale = Locale.ENGLISH;
                resources.updateConfiguration(conf, dm);
                String appName = resources.getString(R.string.app_name);
                // updateConfiguration changes the shared Resources, so the saved locale must be
                // restored right after the read, or later strings from this context would load in
                // English.
                conf.locale = savedLocale;
                resources.updateConfiguration(conf, dm);
                FormatUtils.appendAll(builder, appName, " Translation] ", from, ", ");

                String subject = StringUtils.concat(builder, lang, ", ", toInfo);
                // The language comes from the device default locale, named in English, for example
                // "French" on a French device, whatever locale the app itself uses.
                String body = "I want to participate in the volunteer translation program.\n" +
                        "I am familiar with English and " + Locale.getDefault().getDisplayLanguage(Locale.ENGLISH) + ".\n";

                DialogUtils.sendEmail(context, null, subject, body, null);
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            default:
                // The share text is the localized recommend_content string followed by a fixed
                // link suffix, and the chooser title is the recommend string.
                String shareText = context.getString(R.string.recommend_content)
                        + " - http://goo.gl/prMJ4W";
                DialogUtils.shareText(context, context.getString(R.string.recommend), shareText);

                // Sharing sets no_more_share_popup in the default SharedPreferences. apply updates
                // memory at once but writes to disk in the background.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("no_more_share_popup", true);
                editor.apply();
                if (listener != null) {
                    listener.onDismiss();
                }
        }
    }

    @Override
    public void onNeutral() {
        // The neutral button only dismisses; kind 0 and every other kind behave the same.
        switch (kind) {
            case 0:
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            default:
                if (listener != null) {
                    listener.onDismiss();
                }
        }
    }
}
