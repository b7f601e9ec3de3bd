/*
 * Builds and drives the dashboard's account list, one row per AccountItem, each with a provider
 * icon, a name field, and buttons to rename, reauthenticate or open, and remove the account.
 * getView hides every icon and resets each row, then binds it; the click listeners call back into
 * the DashboardActivity that the adapter's context must be. Renaming follows a fixed order:
 * EditClickListener takes the dashboard's isEditingAccountName lock and attaches cancel and save
 * listeners. Cancel restores the row and releases the lock. Save sends a GET request through the
 * dashboard's Volley queue and hands the row's views to RenameAccountResponseListener.
 */
package app.dashboard.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.client.lib.R;
import app.dashboard.actions.RenameAccountResponseListener;
import app.dashboard.actions.ServerErrorListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class AccountAdapter extends ArrayAdapter<AccountItem> {

    /**
     * Must be a DashboardActivity, because every listener here casts it to one without checking.
     */
    public final Context context;
    /**
     * username and role are passed unchanged into the file manager intent, and username also into
     * confirmRemoveAccount.
     */
    public final String username;
    public final String role;

    public AccountAdapter(Context context, ArrayList<AccountItem> accounts, String username, String role){
        // Resource id 0 is never used to inflate, since getView inflates its own row layout.
        super(context, 0, accounts);
        this.context = context;
        this.username = username;
        this.role = role;
    }

    /**
     * Switches one row's name field into edit mode and wires its cancel and save icons; the
     * dashboard's isEditingAccountName allows only one row in edit mode at a time.
     */
    public class EditClickListener implements View.OnClickListener {
        /**
         * All of these views belong to the single row that was bound when this listener was
         * created.
         */
        private final AccountAdapter adapter;
        private final TextView nameView;
        private final ImageView editIcon;
        private final String accountName;
        private final TextInputLayout layout;
        private final String provider;
        private final ImageView cancelIcon;
        private final ImageView confirmIcon;

        public EditClickListener(AccountAdapter adapter, TextView nameView,
                                 ImageView editIcon, ImageView confirmIcon, ImageView cancelIcon, String accountName,
                                 TextInputLayout layout, String provider){
            this.adapter = adapter;
            this.nameView = nameView;
            this.editIcon = editIcon;
            this.confirmIcon = confirmIcon;
            this.cancelIcon = cancelIcon;
            this.accountName = accountName;
            this.layout = layout;
            this.provider = provider;
        }

        @Override
        public void onClick(View view) {
            DashboardActivity dashboard = (DashboardActivity) adapter.context;
            // While any row holds the lock, a click on another row's edit icon does nothing.
            if(!dashboard.isEditingAccountName) {

                dashboard.isEditingAccountName = true;

                //make edittext visible/editable
                nameView.setInputType(InputType.TYPE_CLASS_TEXT);

                //draw edittext border
                SharedPreferences pref =
                        adapter.context.getSharedPreferences(adapter.context
                                        .getString(R.string.user_pref_name),
                                Context.MODE_PRIVATE);
                // The theme preference is stored as a string, so a missing key returns null and
                // takes the light branch below.
                String usesDarkTheme =
                        pref.getString("dark_theme", null);
                // The dark theme drops the edit-box background and uses white text; the light
                // theme uses the system edit box with black text.
                if("true".equals(usesDarkTheme)){
                    nameView.setBackgroundResource(0);
                    nameView.setTextColor(Color.WHITE);
                }else{
                    nameView.setBackgroundResource(
                            android.R.drawable.editbox_background);
                    nameView.setTextColor(Color.BLACK);
                }
                nameView.setCursorVisible(true);

                //hide edit icon, show cancel and save icon
                editIcon.setVisibility(View.GONE);
                // The icons swap now, and the listeners attached at the end of this block give the
                // cancel and save icons their behaviour.
                confirmIcon.setVisibility(View.VISIBLE);
                cancelIcon.setVisibility(View.VISIBLE);

                //set listener on each icons
                class CancelEditListener implements View.OnClickListener {

                    private final EditClickListener editListener;
                    private final DashboardActivity dashboard;

                    public CancelEditListener(EditClickListener editListener,
                                              DashboardActivity dashboard){
                        this.editListener = editListener;
                        this.dashboard = dashboard;
                    }

                    @Override
                    public void onClick(View view) {
                        // The typed text is thrown away and the name captured when the row was
                        // bound is restored.
                        nameView.setText(accountName);
                        nameView.setInputType(InputType.TYPE_NULL);

                        //remove edittext borders
                        nameView.setBackgroundResource(0);

                        //hide error box
                        layout.setError(null);
                        // Any error left from an earlier failed save is cleared along with the
                        // edit state.
                        layout.setErrorEnabled(false);

                        //show edit icon, hide cancel and save icons
                        editIcon.setVisibility(View.VISIBLE);
                        confirmIcon.setVisibility(View.GONE);
                        cancelIcon.setVisibility(View.GONE);
                        // This releases the lock so that another row, or this one again, can enter
                        // edit mode.
                        dashboard.isEditingAccountName = false;

                        //hide the keyboard
                        InputMethodManager mgr = (InputMethodManager)
                                dashboard.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden using the name field's window token, so it closes
                        // even if focus is elsewhere.
                        mgr.hideSoftInputFromWindow(nameView.getWindowToken(), 0);

                    }
                }
                class SaveEditListener implements View.OnClickListener {

                    private final EditClickListener editListener;
                    public SaveEditListener(EditClickListener editListener){
                        this.editListener = editListener;
                    }

                    @Override
                    public void onClick(View view) {
                        //submit new name
                        DashboardActivity dashboard = (DashboardActivity)
                                editListener.adapter.context;
                        // The old name is the one captured at bind time, and the new name is
                        // whatever the field holds now.
                        String oldName = editListener.accountName;
                        String newName = editListener.nameView.getText().toString();
                        String providerKey = editListener.provider;

                        JSONObject body = new JSONObject();
                        try {
                            body.put("name", oldName);
                            body.put("value", newName);
                            body.put("pk", providerKey);
                        } catch (JSONException e) {
                            Log.v("DashboardActivity", e.getMessage());
                        }
                        // The request carries its data only in the query string; Uri.encode
                        // percent-encodes both names, so "My Drive" becomes "My%20Drive".
                        String url = dashboard.getString(R.string.edit_display_name_url)
                                + "?name=" + Uri.encode(oldName)
                                + "&value=" + Uri.encode(newName)
                                + "&pk=" + providerKey;
                        // The progress indicator is shown before the request is queued, and it is
                        // not hidden anywhere in this method.
                        dashboard.showProgress();
                        // The row's layout and icons go to the response listener along with both
                        // names. The edit lock is not released here.
                        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                                new RenameAccountResponseListener(dashboard, oldName, newName,
                                        editListener.layout, editListener.editIcon,
                                        editListener.cancelIcon, editListener.confirmIcon),
                                new ServerErrorListener(dashboard));
                        // A 2000 ms timeout with one retry and a multiplier of 1.0 allows at most
                        // two attempts of 2000 ms each.
                        request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0F));
                        dashboard.requestQueue.add(request);

                        //hide the keyboard
                        InputMethodManager mgr = (InputMethodManager)
                                dashboard.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(editListener.nameView.getWindowToken(), 0);

                    }
                }
                // New listeners are attached every time edit mode starts, replacing any earlier
                // ones on these icons.
                cancelIcon.setOnClickListener(new CancelEditListener(this, dashboard));
                confirmIcon.setOnClickListener(new SaveEditListener(this));
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AccountItem account = getItem(position);
        final String accountName = account.accountName;
        final String provider = account.provider;
        View view = convertView;
        // A row layout is inflated only when there is no recycled view to reuse.
        if(view == null){
            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.dashboard_accounts_list_item, parent,
                            false);
        }
        ImageView gdriveIcon = (ImageView) view.findViewById(R.id.gdriveIcon);
        ImageView onedriveIcon = (ImageView) view.findViewById(R.id.onedriveIcon);
        ImageView dropboxIcon = (ImageView) view.findViewById(R.id.dropboxIcon);
        ImageView boxIcon = (ImageView) view.findViewById(R.id.boxIcon);
        ImageView s3driveIcon = (ImageView) view.findViewById(R.id.s3driveIcon);
        ImageView mivinexIcon = (ImageView) view.findViewById(R.id.mivinexIcon);
        TextInputLayout accountNameLayout = (TextInputLayout)
                view.findViewById(R.id.accountNameLayout);
        ImageView cancelIcon = (ImageView) view.findViewById(R.id.editCancel);
        ImageView confirmIcon = (ImageView) view.findViewById(R.id.editConfirm);
        final TextView accountNameView = (TextView)
                view.findViewById(R.id.accountName);
        // A recycled row may still be in its edit form, so the field is made read-only and its
        // border removed before binding.
        accountNameView.setInputType(InputType.TYPE_NULL);
        accountNameView.setBackgroundResource(0);

        //hide all icons
        gdriveIcon.setVisibility(View.GONE);
        onedriveIcon.setVisibility(View.GONE);
        dropboxIcon.setVisibility(View.GONE);
        boxIcon.setVisibility(View.GONE);
        s3driveIcon.setVisibility(View.GONE);
        mivinexIcon.setVisibility(View.GONE);
        cancelIcon.setVisibility(View.GONE);
        // Every icon starts hidden, so the switch below shows at most one of them.
        confirmIcon.setVisibility(View.GONE);

        //show the appropriate account icon
        switch (""+provider) {
            case "onedrivebusiness":
            case "onedrive":
                onedriveIcon.setVisibility(View.VISIBLE);
                break;

            case "dropboxbusiness":
            case "dropbox":
                dropboxIcon.setVisibility(View.VISIBLE);
                break;

            case "boxbusiness":
            case "box":
                boxIcon.setVisibility(View.VISIBLE);
                break;

            case "gsuite":
            case "gdrive":
                gdriveIcon.setVisibility(View.VISIBLE);
                break;

            case "s3drive":
                s3driveIcon.setVisibility(View.VISIBLE);
                break;

            case "unix":
                mivinexIcon.setVisibility(View.VISIBLE);
                break;
        }

        accountNameView.setText(accountName);

        //edit icon click
        ImageView editIcon = (ImageView)
                view.findViewById(R.id.editDisplayName);
        // A row recycled while in edit mode ends that edit here, so the lock is released with it.
        if(editIcon.getVisibility() != View.VISIBLE) {
            ((DashboardActivity) context).isEditingAccountName = false;
        }
        editIcon.setVisibility(View.VISIBLE);
        // A fresh listener is attached on each bind, so it captures this position's name, provider
        // and views.
        editIcon.setOnClickListener(
                new EditClickListener(this, accountNameView,
                        editIcon, confirmIcon,
                        cancelIcon, accountName, accountNameLayout,
                        provider));

        Button reauthAccount =
                (Button) view.findViewById(R.id.reauthenticateAccount);
        Button openAccount = (Button) view.findViewById(R.id.openAccount);

        // Exactly one of the two buttons is visible, depending on needsReauth.
        if(account.needsReauth) {
            openAccount.setVisibility(View.GONE);
            reauthAccount.setVisibility(View.VISIBLE);

            class OnReauthenticateListener implements View.OnClickListener {
                @Override
                public void onClick(View view) {
                    DashboardActivity dashboard =
                            (DashboardActivity) context;
                    // The dashboard's reauthenticate and accountName fields are set before
                    // startAddAccount is called with the same provider key.
                    dashboard.reauthenticate = true;
                    dashboard.accountName = accountName;
                    dashboard.startAddAccount(provider);
                }
            }
            reauthAccount.setOnClickListener(
                    new OnReauthenticateListener());
        }else {
            reauthAccount.setVisibility(View.GONE);
            openAccount.setVisibility(View.VISIBLE);
            /**
             * Open the file manager for the selected account
             */
            class OnFileManagerOpenListener implements View.OnClickListener {
                @Override
                public void onClick(View v) {

                    // The dashboard chooses which activity class opens the account's files.
                    Class openFileManager = ((DashboardActivity) context).fileManagerClass();
                    Intent intent = new Intent(v.getContext(), openFileManager);
                    intent.putExtra("username", username);
                    intent.putExtra("role", role);
                    intent.putExtra("accountName", accountName);
                    intent.putExtra("provider", provider);
                    v.getContext().startActivity(intent);
                }
            }
            openAccount.setOnClickListener(new OnFileManagerOpenListener());
        }

        ImageView removeAccount = (ImageView) view.findViewById(R.id.removeAccount);

        class OnRemoveAccountListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                ((DashboardActivity) context).confirmRemoveAccount(
                        username, accountName);
            }
        }
        removeAccount.setOnClickListener(new OnRemoveAccountListener());
        // Rows with the "unix" provider, in any letter case, hide the remove icon. INVISIBLE keeps
        // its space so rows stay aligned.
        removeAccount.setVisibility("unix".equalsIgnoreCase(provider)?View.INVISIBLE:View.VISIBLE);
        return view;
    }
}
