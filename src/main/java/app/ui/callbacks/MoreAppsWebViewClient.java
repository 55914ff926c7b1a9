/*
 * Runs the WebView of MoreAppsActivity. Links matching any of four listed URL fragments are sent
 * out as ACTION_VIEW intents for another app to open, other links load through the default
 * WebViewClient behaviour, and the progress spinner is hidden when a page finishes.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellatia.calc.currency.ui.activity.MoreAppsActivity;

public final class MoreAppsWebViewClient extends WebViewClient {
    public final MoreAppsActivity activity;

    public MoreAppsWebViewClient(MoreAppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean shouldDelegate;
        // Matching uses contains, so a fragment found anywhere in the URL counts, including inside
        // a query string.
        shouldDelegate = url.contains("https://play.google.com/store/apps/details")
                || url.contains("http://tsto.re")
                || url.contains("http://nstore.naver.com/appstore/web/detail.nhn?productNo")
                || url.contains("http://app.mi.com/detail");
        if (shouldDelegate) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Returning true tells the WebView not to load the URL itself.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        activity.progressSpinner.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }
}
