package app.calc.ui;

import com.bellatia.calc.currency.utils.Application;

import app.dialog.ShareActionListener;

/**
 * The drawer's install prompt for a companion app, chosen by mode. 1: OK opens the store page of
 * com.bellatia.<name>, in the store app or else on the store's web site.
 */
public final class AppLinkListener implements ShareActionListener {
    public final MainMenuFragment fragment;
    public final String name;
    public final int mode;

    public AppLinkListener(MainMenuFragment fragment, String name, int mode) {
        this.fragment = fragment;
        this.name = name;
        this.mode = mode;
    }

    @Override
    public void onConfirm() {
        switch (mode) {
            case 1:
                Application.openStore(fragment.requireContext(), "com.bellatia." + name);
                break;
        }
    }
}
