/*
 * Validates a username and password, posts them as JSON to the login service through Volley, and
 * on a successful reply may store the credentials before handing the user on. onAttach seeds a
 * default language preference. onCreateView applies the saved theme, installs a cookie store and
 * builds the request queue once. onClick runs the checks and sends the request; its listeners hide
 * the progress overlay and either route onward or report the failure. Focus changes and the page
 * becoming visible clear the field errors, and onDestroy cancels pending requests by the fragment
 * tag.
 */
package app.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.appcompat.app.AppCompatDelegate;
import com.android.volley.toolbox.Volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.R;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.main.MainActivity;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Host context from onAttach; the listeners cast it to Activity, and openDashboard checks
     * whether it is a MainActivity.
     */
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Stored by onClick and read by setMenuVisibility and onFocusChange; it is null until the
     * first click, hence their null checks.
     */
    public TextInputLayout usernameLayout;
    public TextInputLayout passwordLayout;
    public FrameLayout progressHolder;

    @Override
    public void onDestroy() {
        // Cancels every request tagged with this fragment in onClick, so no reply reaches a
        // destroyed fragment.
        requestQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        Activity activity = (Activity) context;
        SharedPreferences langPref = activity.getSharedPreferences(getString(R.string.lang_pref_name), Context.MODE_PRIVATE);
        // Writes "en" only when no languageCode exists yet, so a language chosen earlier is kept;
        // apply() saves in the background.
        if (langPref.getString("languageCode", null) == null) {
            langPref = activity.getSharedPreferences(getString(R.string.lang_pref_name), Context.MODE_PRIVATE);
            langPref.edit()
                    .putString("languageCode", "en")
                    .apply();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // A true value is treated as the page coming into view; a false value does nothing beyond
        // the superclass call.
        if (menuVisible) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager == null) {
                // Without a fragment manager the fragment is not added, and the detach and attach
                // below could not run.
                throw new NullPointerException();
            }
            // detach and re-attach this fragment so its view is rebuilt
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.detach(this);
            fragmentTransaction.attach(this);
            // The commit runs asynchronously; the clearing below acts on the layouts stored by the
            // last onClick, not on the rebuilt view.
            fragmentTransaction.commit();

            if (usernameLayout != null) {
                usernameLayout.setError(null);
            }
            if (passwordLayout != null)
                passwordLayout.setError(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(getString(R.string.user_pref_name), Context.MODE_PRIVATE);
        // Only the exact text "true" selects night mode; a missing key gives "" and so light mode.
        // The mode is set app-wide on every view build.
        boolean darkTheme = "true".equals(sharedPrefs.getString("dark_theme", ""));
        AppCompatDelegate.setDefaultNightMode(darkTheme ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);

        // Installs a process-wide cookie store that HttpURLConnection, which Volley uses here,
        // consults, so cookies from the login reply are kept for later requests. Each view build
        // installs a new, empty store in place of the previous one.
        CookieHandler.setDefault(new CookieManager());

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(inflater.getContext()); //one queue, though the view is rebuilt
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        EditText editText = view.findViewById(R.id.loginUsername);
        editText.setOnFocusChangeListener(this);
        editText = view.findViewById(R.id.loginPassword);
        editText.setOnFocusChangeListener(this);
        progressHolder = view.findViewById(R.id.progressBarHolder);
        // Hidden at inflate so that a rebuilt view never starts with the spinner showing.
        progressHolder.setVisibility(View.GONE);
        ImageButton imageButton = view.findViewById(R.id.loginImageButton);
        imageButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Timeout 60000 ms, one retry, backoff multiplier 1. Volley adds timeout times multiplier
        // on each retry, so the retry waits up to 120 s.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                60000,
                1,
                1
        );
        Activity activity = getActivity();

        //retrieving the login parameters' values
        TextView usernameTextView = activity.findViewById(R.id.loginUsername);
        TextView passwordTextView = activity.findViewById(R.id.loginPassword);
        String username = usernameTextView.getText().toString();
        String password = passwordTextView.getText().toString();

        //checking if data is valid
        usernameLayout = activity.findViewById(R.id.loginTextInputLayoutUsername);
        //checking if the field username is not empty
        if (TextUtils.isEmpty(username.trim())) {
            usernameLayout.setError(getString(R.string.invalid_username));
            return;
        }

        usernameLayout.setError(null);

        //checking if the password text field is not empty and has more than 6 characters
        passwordLayout = activity.findViewById(R.id.loginTextInputLayoutPassword);
        // Length is counted on the untrimmed text: "abcdef" (6) fails, "abcdefg" (7) passes, and
        // seven spaces fail through the trim test.
        if (TextUtils.isEmpty(password.trim()) || password.length() < 7) {
            passwordLayout.setError(getString(R.string.invalid_password)); //atleast 7 characters
            return;
        }

        passwordLayout.setError(null);

        String SERVICE_URL = getString(R.string.login_service_url);
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("username", username);
            sendData.put("password", password);
        } catch (JSONException e) {
            TextView t = activity.findViewById(R.id.loginTextView2);
            t.setVisibility(View.VISIBLE);
        }

        if (progressHolder != null) {
            // Raises the overlay above its sibling views so it covers the form while the request
            // runs.
            progressHolder.bringToFront();
            progressHolder.setVisibility(View.VISIBLE);
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                SERVICE_URL,
                sendData,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The listener is raw, so the body arrives as Object; JsonObjectRequest
                        // delivers a JSONObject, hence the cast.
                        JSONObject receivedData = (JSONObject) response;
                        JSONObject result = null;
                        boolean request_success = false;
                        // Fallback role, replaced only if the role lookup below succeeds.
                        String role = getString(R.string.default_role);

                        // Keys are read in order. For {"result":{"success":"true"}},
                        // request_success becomes true and then the missing role throws: the error
                        // text appears, yet the dashboard still opens with the fallback role.
                        try {
                            result = (JSONObject) receivedData.get("result");
                            request_success = Boolean.parseBoolean(result.getString("success"));
                            role = result.getString("role");
                        } catch (JSONException e) {
                            TextView t = ((Activity) context).findViewById(R.id.loginTextView2);
                            t.setVisibility(View.VISIBLE);
                        }

                        if (request_success) {
                            // Credentials are saved only when the box is checked; an unchecked box
                            // leaves any earlier saved values untouched.
                            boolean remember = ((CheckBox) getActivity().findViewById(R.id.rememberMe)).isChecked();
                            SharedPreferences sharedPrefs;
                            if (remember) {
                                sharedPrefs = getActivity().getSharedPreferences(getString(R.string.login_pref_name), Context.MODE_PRIVATE);
                                sharedPrefs.edit()
                                        .putString("username", username)
                                        .putString("password", password)
                                        .apply();
                            }

                            //starting Dashboard activity
                            openDashboard(username, role);
                        } else {
                            TextView t = ((Activity) context).findViewById(R.id.loginTextView2);
                            t.setVisibility(View.VISIBLE);
                        }
                        // Runs after both branches, so the overlay is hidden whatever the reply
                        // said.
                        hideProgress();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        // Network errors and a timeout after the retry report through a toast, not
                        // through the shared error text.
                        Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                });

        jsonObjectRequest.setRetryPolicy(policy); //60 s timeout, one retry
        jsonObjectRequest.setTag(this); //cancelled in onDestroy
        requestQueue.add(jsonObjectRequest);

    }

    public void hideProgress() {
        // The null check covers calls made before onCreateView has set the overlay.
        if (progressHolder != null) {
            progressHolder.setVisibility(View.GONE);
        }
    }

    public void openDashboard(String username, String role) {
        if (context instanceof MainActivity) { // the start screen routes a login
            ((MainActivity) context).routeAfterLogin(username, role);
            return;
        }
        // Any other host starts DashboardActivity directly, passing username and role as extras.
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("role", role);
        startActivity(intent); //starts the new activity
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus clears anything; losing focus leaves the errors shown.
        if (hasFocus) {
            TextView t = getActivity().findViewById(R.id.loginTextView2);
            t.setVisibility(View.GONE);
            if (usernameLayout != null)
                usernameLayout.setError(null);
            if (passwordLayout != null)
                passwordLayout.setError(null);
        }
    }
}
