/*
 * Handles the main drawer menu of a MainMenuFragment, using that fragment's context, adapter and
 * host activity. handleMenuKey acts on a string key. The key "close" sends non-premium users to
 * the purchase screen and asks premium users to confirm removing the entry. Any other key launches
 * a sibling app, or offers it through a dialog when it is not installed. handleMenuItem maps a
 * list position to an action and then asks a MainActivity host to update its menu. The class is
 * also the listener for its own premium dialog, where onConfirm stores a flag and reloads the
 * adapter's items.
 */
package app.calc.ui;

import android.content.Intent;

import com.bellatia.calc.currency.R;
import com.bellatia.calc.currency.ui.activity.InfoActivity;
import com.bellatia.calc.currency.ui.activity.MainActivity;
import com.bellatia.calc.currency.ui.activity.MyIabActivity;
import com.bellatia.calc.currency.ui.activity.SettingsActivity;
import com.bellatia.calc.currency.utils.Application;

import app.calc.adapter.MenuAdapter;
import com.bellatia.calc.currency.db.MenuTable;
import app.dialog.ShareActionListener;
import settings.AppFormatUtil;
import dialog.DialogUtils;

public final class MainMenuHandler implements ShareActionListener {
    public final MainMenuFragment fragment;

    public MainMenuHandler(final MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Hides the drawer's purchase entry, then reloads the history store so the menu adapter shows its
     * current rows.
     */
    @Override
    public final void onConfirm() {
        // The flag is stored first, then MenuTable reloads and the adapter gets the fresh list;
        // refresh is needed because only the adapter's items field was replaced.
        AppFormatUtil.setPurchaseMenuShown(fragment.appContext, false);

        final MenuTable db = MenuTable.getInstance(fragment.appContext);
        db.load(fragment.appContext);

        final MenuAdapter adapter = fragment.menuAdapter;
        adapter.items = db.getMenus();
        adapter.refresh();
    }

    @Override
    public final void onCancel() {

    }

    @Override
    public final void onDismiss() {

    }

    public final void handleMenuKey(final String name) {
        if (name.equals("close")) {
            if (!AppFormatUtil.isPremium(fragment.appContext)) {
                final Intent intent = new Intent(fragment.getHostActivity(), MyIabActivity.class);
                fragment.startActivity(intent);
            } else {
                final String title = fragment.getString(R.string.premium_version);
                final String message = fragment.getString(R.string.premium_delete_this_menu);
                final String positiveBtnName = fragment.getString(R.string.menu_delete);
                final String negativeBtnName = fragment.getString(android.R.string.no);
                // A new handler on the same fragment listens to the dialog, so the positive button
                // runs onConfirm, while cancel and dismiss do nothing.
                final ShareActionListener listener = new MainMenuHandler(fragment);
                DialogUtils.showConfirmDialog(fragment.activity, title, message,
                        positiveBtnName, negativeBtnName, false, listener);
            }
        } else {
            // Any other key is appended to a fixed package prefix, and that app is launched when
            // it is installed.
            String pkgName = "com.bellatia." + name;
            boolean isInstalled = DialogUtils.isPackageInstalled(fragment.appContext, pkgName);
            if (isInstalled) {
                Intent intent = fragment.appContext.getPackageManager().getLaunchIntentForPackage(pkgName);
                fragment.startActivity(intent);
            } else {
                // Otherwise the dialog title comes from a string resource named app_name_ followed
                // by the key, so each such key needs that resource; AppLinkListener receives the
                // fragment and the key.
                String appNameKey = "app_name_" + name;
                int resId = fragment.getResources().getIdentifier(appNameKey, "string", fragment.appContext.getPackageName());
                DialogUtils.showConfirmDialog(fragment.getHostActivity(), fragment.getString(resId),
                        fragment.getString(R.string.link_app_desc),
                        fragment.getString(android.R.string.ok),
                        fragment.getString(android.R.string.cancel),
                        true,
                        new AppLinkListener(fragment, name, 1));
            }
        }
    }

    public final void handleMenuItem(final int position) {
        // 0 stands for no menu item
        if (position == 0) {
            throw null;
        }

        // Positions are one-based. Position 1 opens more apps, 2 the purchase screen, 3 the info
        // screen and 4 settings; larger values fall to default and still reach updateMenu below.
        switch (position - 1) {
            case 0: {
                Application.openMoreApps(fragment.getHostActivity());

                Application application = (Application) fragment.getActivity().getApplication();
                application.sendEvent(0L, "mainmenu", "more_apps", "GOOGLEPLAY");
                break;
            }
            case 1: {
                final Intent intent = new Intent(fragment.getHostActivity(), MyIabActivity.class);
                fragment.startActivity(intent);

                Application application = (Application) fragment.getActivity().getApplication();
                application.sendEvent(0L, "mainmenu", "buy_premium", "GOOGLEPLAY");
                break;
            }
            case 2: {
                final Intent i = new Intent(fragment.getHostActivity(), InfoActivity.class);
                fragment.startActivityForResult(i, 1003);
                break;
            }
            case 3: {
                Intent intent = new Intent(fragment.getHostActivity(), SettingsActivity.class);
                // Started from the host activity rather than the fragment, so request code 1002
                // returns to the activity's onActivityResult, while 1003 above returns to the
                // fragment.
                fragment.activity.startActivityForResult(intent, 1002);
                break;
            }
            default:
                break;
        }

        // Runs after every position past zero, including those that hit the default branch.
        if (fragment.getHostActivity() instanceof MainActivity) {
            ((MainActivity) fragment.getHostActivity()).updateMenu();
        }
    }
}
