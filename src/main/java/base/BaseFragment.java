package base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bellatia.calc.currency.R;

import dialog.DialogUtils;
import input.KeypadListener;
import platform.ScreenUtils;

/**
 * The base of the app's screens and panes. It keeps the host and its contexts, and MainActivity's
 * menu reaches the screen through the hooks here, which do nothing unless a screen overrides them.
 */
public abstract class BaseFragment extends Fragment {
    public Context appContext;
    public Activity activity;
    public Context context;

    /** The pane in the right drawer that lists this screen's history. */
    public BaseFragment2 historyFragment;

    @Override
    public void onAttach(Context context) {
        appContext = context.getApplicationContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        this.context = context;
        super.onAttach(context);
    }

    public Activity getHostActivity() {
        return activity != null ? activity : getActivity();
    }

    /**
     * The height the screen has for its content: its view's once laid out, else the display's
     * less the status and action bars.
     */
    public int getContentHeight() {
        View view = getView();
        if (view != null && view.getHeight() > 0) {
            return view.getHeight();
        }
        Activity host = getHostActivity();
        if (host == null) {
            return (int) ScreenUtils.getScreenHeight();
        }
        int height = host.getResources().getDisplayMetrics().heightPixels;
        int statusBarId = host.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId != 0) {
            height -= host.getResources().getDimensionPixelSize(statusBarId);
        }
        TypedValue actionBarSize = new TypedValue();
        if (host.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, actionBarSize, true)) {
            height -= TypedValue.complexToDimensionPixelSize(actionBarSize.data, host.getResources().getDisplayMetrics());
        }
        return height;
    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    public void applyColors() {
    }

    /** The result on screen as the screen's share button sends it; empty while there is none. */
    public String resultText() {
        return "";
    }

    /** Saves the calculation on screen as the keypad's done key does; nothing while there is no result. */
    public void archive() {
        if (this instanceof KeypadListener && !TextUtils.isEmpty(resultText())) {
            ((KeypadListener) this).onKeypadDone();
        }
    }

    public void copyToClipboard() {
        DialogUtils.copyText(getHostActivity(), getString(R.string.result), resultText());
    }

    /**
     * Shares the result as the screen's own share button does, or its result text where it has no
     * button; nothing while there is no result.
     */
    public void share() {
        if (TextUtils.isEmpty(resultText())) {
            return;
        }
        View button = getView() == null ? null : getView().findViewById(R.id.result_share_imageview);
        if (button != null) {
            button.performClick();
        } else {
            DialogUtils.shareText(getHostActivity(), getString(R.string.result), resultText());
        }
    }

    public void send() {
        share();
    }

    public void onHidden() {
    }

    public void store() {
    }

    public void shareShopping() {
    }

    public void addNewRow() {
    }

    /** Reloads what the screen or pane shows. */
    public void refresh() {
    }
}
