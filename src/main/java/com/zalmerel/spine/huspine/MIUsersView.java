/*
 * Account picker screen inside a navigated view. It lists accounts saved on the device in
 * MIStorage under localAccounts, newest first, lets the user delete one or sign in with the
 * selected one, and links to sign-up and help screens. toggleView must run before viewWillApprear,
 * because the spinner field is looked up there; viewWillApprear then loads the list and wires the
 * adapter. Submitting sends the selected account map through MIUsersController.signin. On success
 * the result handler updates the stored accounts and current account id, then notifies the menu
 * controller's user listener.
 */
package com.zalmerel.spine.huspine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MIUsersView extends MINavigatedView {

    /**
     * Assigned only in toggleView and null until then, so viewWillApprear cannot run first without
     * failing at the width lookup.
     */
    private Spinner mAccountView;
    /**
     * Replaced with a fresh list on every loadDataSource call; loadDataSource builds it as an
     * ArrayList, which the adapter construction casts to.
     */
    public List<Map<String, Object>> dataSource;
    private Activity context;

    public MIUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Requires an Activity; any other Context fails this cast. Unlike the constructor below,
        // this one inflates no layout.
        this.context = (Activity) context;
    }

    public MIUsersView(Activity context) {
        super(context);
        this.context = context;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        // The ids later looked up in toggleView and loadDataSource are resolved by name at runtime
        // and must exist in this mispine_users layout, or the lookups return null.
        LinearLayout subView = (LinearLayout) View.inflate(context,
                MIUtils.getResourceIdByName(context.getPackageName(), "layout",
                        "mispine_users"), null);
        this.addView(subView, layoutParams);
    }

    @Override
    public void viewWillApprear(boolean animated) {
        // Loads first so the adapter gets the current accounts and the notice dot is refreshed
        // before display.
        loadDataSource();
        final MIDropdownAdapter adapter = new MIDropdownAdapter(
                this.context,
                MIUtils.getResourceIdByName(context.getPackageName(), "layout",
                        "mispine_spinner"), MIUtils.getResourceIdByName(
                context.getPackageName(), "id", "mispine_titleLabel"),
                (ArrayList) dataSource);
        // The dropdown takes the spinner's declared layout width, read from mAccountView, which
        // toggleView must already have set.
        adapter.dropdownWidth = mAccountView.getLayoutParams().width;
        // Tapping an item's accessory button asks for confirmation before removing that account
        // from the device.
        adapter.accessoryButtonListener = new MIAccessoryButtonListener() {
            @Override
            public void onClick(int position) {
                final Map obj = adapter.items.get(position);
                if (obj != null) {
                    final String display = (String) obj.get("display");
                    String title = "Alert";
                    String message = "Are you sure to delete account "
                            + display + " from this device?";
                    // The dialog is attached to the menu controller's activity rather than this
                    // view's context field.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                            MIMenuViewController.sharedManager().activity)
                            .setTitle(title).setMessage(message);
                    dialogBuilder.setIcon(
                            MIUtils.getResourceIdByName(MIStorage.sharedManager().context
                                    .getPackageName(), "drawable",
                                    "mispine_icon_default_small"))
                            .setNegativeButton("NO, keep it", null)
                            .setPositiveButton("Yes, delete anyway",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // Accounts are keyed by uid in localAccounts, so
                                            // removing that key drops the account; the map is then
                                            // written back and storage saved.
                                            String uid = (String) obj
                                                    .get("uid");
                                            Map<String, Map> localAccounts = (Map<String, Map>) MIStorage
                                                    .sharedManager().storage
                                                    .get("localAccounts");
                                            localAccounts.remove(uid);
                                            MIStorage.sharedManager().storage
                                                    .put("localAccounts",
                                                            localAccounts);
                                            MIStorage.sharedManager()
                                                    .save();
                                            // Reloading rebuilds dataSource from storage and
                                            // re-evaluates the notice dot. The adapter's items are
                                            // then replaced with the new list and redrawn.
                                            loadDataSource();
                                            adapter.items.clear();
                                            adapter.items.addAll(dataSource);
                                            adapter.reloadData();
                                        }
                                    }).show();
                }
            }
        };
        mAccountView.setAdapter(adapter);
        // setDropDownWidth exists only from API 16 (Jelly Bean); older devices keep the default
        // dropdown width.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mAccountView.setDropDownWidth(adapter.dropdownWidth);
        }
        if (navigationView != null)
            navigationView.toggleButton(false);
    }

    /**
     * Rebuilds dataSource from the stored localAccounts map, treating a missing map as empty. It
     * shows the notice dot when a DEFAULT account's email fails the check below.
     */
    private void loadDataSource() {
        Map<String, Map> localAccounts = new HashMap<String, Map>();
        if (MIStorage.sharedManager().storage
                .containsKey("localAccounts")) {
            localAccounts = (Map<String, Map>) MIStorage
                    .sharedManager().storage.get("localAccounts");
        }
        boolean showNotice = false;
        List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
        for (Map account : localAccounts.values()) {
            String identifier = (String) account.get("identifier");
            // Each account gets an image resource id from its identifier; for example, DEFAULT
            // resolves the drawable mispine_icon_default. identifier must be non-null.
            account.put("image", MIUtils.getResourceIdByName(
                    context.getPackageName(), "drawable",
                    "mispine_icon_" + identifier.toLowerCase()));
            accounts.add(account);
            // A default account with a stored email that is not a valid address gets the notice dot
            if (identifier.equalsIgnoreCase("DEFAULT") && account.containsKey("email")) {
                // Example: a@b keeps the dot hidden, while x fails the length test and name has no
                // @, so either shows it. Once set, showNotice stays true for the rest of the loop.
                String email = (String) account.get("email");
                if (email.length() > 1 && email.contains("@"))
                    continue;
                else
                    showNotice = true;
            }
        }
        // Sorts ascending by parsed date, and the reverse below makes the newest account first.
        // Every account needs a date string that dateFromString turns into a non-null Date for
        // compareTo to run.
        Collections.sort(accounts, new Comparator<Map>() {
            @Override
            public int compare(Map m1, Map m2) {
                String d1 = (String) m1.get("date");
                String d2 = (String) m2.get("date");
                Date date1 = MIUtils.dateFromString(d1);
                Date date2 = MIUtils.dateFromString(d2);
                return date1.compareTo(date2);
            }
        });
        Collections.reverse(accounts);
        dataSource = accounts;
        // When no account qualifies, the dot is set to GONE so it takes no space in the layout.
        ImageView noticeDot = (ImageView) this.findViewById(MIUtils
                .getResourceIdByName(context.getPackageName(), "id",
                        "mispine_notice_dot"));
        if (showNotice)
            noticeDot.setVisibility(View.VISIBLE);
        else
            noticeDot.setVisibility(View.GONE);
    }

    /**
     * Binds mAccountView and the three buttons and sets their click handlers; must run before
     * viewWillApprear.
     */
    public void toggleView() {
        this.mAccountView = (Spinner) this.findViewById(MIUtils
                .getResourceIdByName(context.getPackageName(), "id", "mispine_email"));
        final Button toggleButton = (Button) this
                .findViewById(MIUtils
                        .getResourceIdByName(context.getPackageName(), "id",
                                "mispine_toggle_button"));
        Button submitButton = (Button) this
                .findViewById(MIUtils
                        .getResourceIdByName(context.getPackageName(), "id",
                                "mispine_submit_button"));
        Button helpButton = (Button) this
                .findViewById(MIUtils
                        .getResourceIdByName(context.getPackageName(), "id",
                                "mispine_help_button"));

        // Replaces the button text's paint flags with only the underline flag.
        toggleButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        if (this.mAccountView != null) {
        }
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new view, calls its toggleView so its controls are wired, then
                // pushes it on the navigation stack; the help button follows the same pattern.
                MISignUpInView signUpInView = new MISignUpInView(context);
                signUpInView.toggleView();
                navigationView.pushView(signUpInView);
            }
        });
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The selected item is one of the account maps from dataSource and is sent
                // unchanged as the sign-in parameters.
                Map<String, String> current = (Map<String, String>) mAccountView
                        .getSelectedItem();
                attemptSubmit(current);
            }
        });

        helpButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                MIToolsView toolsView = new MIToolsView(context);
                toolsView.toggleView();
                navigationView.pushView(toolsView);
            }
        });
    }

    /**
     * Signs in with the given account map and handles the reply, which carries a status code under
     * c, data under d and a message under m. Progress is shown first and hidden at the start of
     * both callbacks.
     */
    public void attemptSubmit(Map<String, String> params) {
        hideKeyboard(context);
        MIMenuViewController.sharedManager().showProgress();

        MIUsersController controller = new MIUsersController();
        MIResultHandler result = new MIResultHandler() {

            @Override
            public void onSuccess(HashMap data, Throwable error) {
                MIMenuViewController.sharedManager().hideProgress();
                // c must be present as an Integer. Code 400 diverts to HUSpine.askPrivilege and
                // skips every other branch.
                Integer c = (Integer) data.get("c");
                int code = c.intValue();
                if (code == 400) {
                    HUSpine.askPrivilege(context, null);
                } else {
                    Map<String, Object> d = (Map<String, Object>) data.get("d");
                    String msg = (String) data.get("m");
                    if (msg == null)
                        msg = "Unknown error occurred";
                    msg = MIUtils.translateMessage(msg);
                    // Codes below 300 count as success. For example, 200 stores the account, 1001
                    // shows a dialog and 404 shows a long toast.
                    if (code < 300) {
                        // d must be non-null whenever the code signals success.
                        Object muid = d.get("muid");
                        if (muid != null) {
                            MIStorage.sharedManager().storage.put("muid", muid);
                        }
                        // user stays empty when the reply has no account, and the listener still
                        // receives it.
                        HashMap user = new HashMap();
                        if (d.containsKey("account")) {
                            Map<String, Map> localAccounts = new HashMap<String, Map>();
                            if (MIStorage.sharedManager().storage
                                    .containsKey("localAccounts")) {
                                localAccounts = (Map<String, Map>) MIStorage
                                        .sharedManager().storage.get("localAccounts");
                            }
                            Map account = (Map) d.get("account");
                            String uid = (String) account.get("uid");
                            String ts = (String) account.get("ts");
                            user.put("uid", uid);
                            user.put("ts", ts);
                            String identifier = (String) account.get("identifier");
                            // Only DEFAULT accounts derive secure from email validity; any other
                            // identifier always gets true.
                            if (identifier.equals("DEFAULT")) {
                                user.put("secure", MIUtils.validateEmail((String) account.get("email")));
                            } else
                                user.put("secure", true);
                            // The verifier comes from MIUtils.verify over uid and ts and is passed
                            // to the listener alongside them.
                            user.put("verifier", MIUtils.verify(uid, ts));

                            // The account replaces any stored entry with the same uid and becomes
                            // the current account.
                            localAccounts.put(uid, account);
                            MIStorage.sharedManager().storage.put(
                                    "localAccounts", localAccounts);
                            MIStorage.sharedManager().storage.put(
                                    "currentAccountId", uid);
                        }

                        // Saved on every success, so a new muid is persisted even when no account
                        // came back.
                        MIStorage.sharedManager().save();

                        Toast toast = Toast.makeText(context,
                                msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                                0, 0);
                        toast.show();
                        // The users screen is dismissed before the listener is called.
                        MIMenuViewController.sharedManager().dismissUsers();
                        if (MIMenuViewController.sharedManager().huUserListener != null)
                            MIMenuViewController.sharedManager().huUserListener.onSuccess(user);
                    } else
                        if (code > 1000) {
                            // Codes above 1000 show a dialog with the translated message and
                            // translated NO and YES labels.
                            DialogInterface.OnClickListener ok = null;
                            String alert = MIUtils.translateMessage("Alert");
                            String no = MIUtils.translateMessage("NO");
                            String yes = MIUtils.translateMessage("YES");
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                    context).setTitle(alert).setMessage(msg);
                            dialogBuilder.setIcon(
                                    MIUtils.getResourceIdByName(MIStorage
                                                    .sharedManager()
                                                    .context.getPackageName(), "drawable",
                                            "mispine_icon_default_small"))
                                    .setNegativeButton(no, null).setPositiveButton(yes, ok)
                                    .show();
                        } else {
                            // The remaining codes, 300 to 1000 except 400, show the message as a
                            // long toast.
                            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                }
            }

            @Override
            public void onFailure(Object data, Throwable error) {
                MIMenuViewController.sharedManager().hideProgress();
                // A null message falls back to a fixed text which, unlike in onSuccess, is not
                // passed through translateMessage.
                String msg = error.getMessage();
                if (msg == null)
                    msg = "Unknown error occurred";
                Toast toast = Toast.makeText(context,
                        msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                        0, 0);
                toast.show();
            }
        };
        controller.signin(params, result);
    }

    /**
     * Does nothing when the window has no focused view, because the input method manager needs
     * that view's window token.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }
}
