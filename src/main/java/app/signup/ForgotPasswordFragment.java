/*
 * Collects an email and a username, checks them locally, and posts them as JSON to the
 * new-password service through Volley. When the reply reports success, it moves the horizontal
 * ViewPager forward one page. onCreateView builds the request queue once and wires the focus and
 * click listeners. onClick validates the input, shows the progress overlay and sends the request;
 * the reply listeners hide the overlay and either advance the pager or show the shared error text.
 * Focus changes and the page becoming visible clear any errors, and onDestroy cancels pending
 * requests by the fragment tag.
 */
package app.signup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.Volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.R;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Set in onCreateView and read by onClick, so a click can only use it once the view exists.
     */
    public Pattern emailPattern;
    /**
     * Stored by onClick when it validates, then read by setMenuVisibility and onFocusChange to
     * clear errors; it is null until the first click, hence their null checks.
     */
    public TextInputLayout emailLayout;
    /**
     * Host context saved in onAttach; the reply listeners cast it to Activity to find the shared
     * error text view.
     */
    public Context context;
    public RequestQueue requestQueue;
    public TextInputLayout usernameLayout;
    /**
     * Progress overlay: hidden on inflate, shown while a request is in flight, and hidden again by
     * both reply listeners.
     */
    public FrameLayout progressHolder;

    @Override
    public void onDestroy() {
        // Cancels every request tagged with this fragment in onClick, so Volley delivers no reply
        // to the listeners of a destroyed fragment.
        requestQueue.cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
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
            // The commit runs asynchronously, so the rebuild happens later; the clearing below
            // acts on the layouts stored by the last onClick, not on the rebuilt view.
            fragmentTransaction.commit();

            if (emailLayout != null) {
                emailLayout.setError(null);
            }
            if (usernameLayout != null) {
                usernameLayout.setError(null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emailPattern = Pattern.compile("^.+[@]{1}.+[\\.]{1}[^\\.]+$");
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(inflater.getContext()); //one queue, though the view is rebuilt
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        progressHolder = view.findViewById(R.id.progressBarHolder);
        // Hidden at inflate so that a rebuilt view never starts with the spinner showing.
        progressHolder.setVisibility(View.GONE);
        // Both inputs share this fragment as focus listener; onFocusChange clears the shared error
        // text and the field errors.
        EditText editText = view.findViewById(R.id.forgotEmail);
        editText.setOnFocusChangeListener(this);
        editText = view.findViewById(R.id.forgotUsername);
        editText.setOnFocusChangeListener(this);
        ImageButton imageButton = view.findViewById(R.id.send_link);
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

        //retrieving the entered values
        TextView emailTextView = activity.findViewById(R.id.forgotEmail);
        TextView usernameTextView = activity.findViewById(R.id.forgotUsername);
        String email = emailTextView.getText().toString();
        String username = usernameTextView.getText().toString();
        //checking if data is valid
        emailLayout = activity.findViewById(R.id.forgotTextInputLayoutEmail);
        //checking if the field email is not empty
        if (TextUtils.isEmpty(email.trim())) {
            emailLayout.setError(getString(R.string.invalid_email));
            return;
        }
        //checking if the inserted email is well formatted
        if (!emailPattern.matcher(email).matches()) {
            emailLayout.setError(getString(R.string.incorrect_email));
            return;
        }

        emailLayout.setError(null);

        //checking if the username text field is not empty
        usernameLayout = activity.findViewById(R.id.forgotTextInputLayoutUsername);
        if (TextUtils.isEmpty(username.trim())) {
            usernameLayout.setError(getString(R.string.invalid_username));
            return;
        }

        usernameLayout.setError(null);

        // The overlay is shown only after every check passes, so a rejected form never shows it.
        if (progressHolder != null) {
            progressHolder.setVisibility(View.VISIBLE);
        }

        String SERVICE_URL = getString(R.string.newpassword_service_url);
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("username", username);
            sendData.put("email", email);
        } catch (JSONException e) {
            TextView t = activity.findViewById(R.id.forgot_password_textview2);
            t.setVisibility(View.VISIBLE);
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

                        try {
                            // Expects {"result":{"success":...}}. The text "true" in any letter
                            // case means success and any other text means failure. A missing key
                            // shows the error text and leaves request_success false, so the else
                            // branch below runs.
                            result = (JSONObject) receivedData.get("result");
                            request_success = Boolean.parseBoolean(result.getString("success"));
                        } catch (JSONException e) {
                            TextView t = ((Activity) context).findViewById(R.id.forgot_password_textview2);
                            t.setVisibility(View.VISIBLE);
                        }

                        if (request_success) {
                            ViewPager viewPager = getActivity().findViewById(R.id.horizontalViewPager);
                            // Moves the horizontal pager to the page after the current one.
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        } else {
                            TextView t = ((Activity) context).findViewById(R.id.forgot_password_textview2);
                            t.setVisibility(View.VISIBLE);
                        }

                        // Runs after both branches, so the overlay is hidden whatever the reply
                        // said.
                        if (progressHolder != null) {
                            progressHolder.setVisibility(View.GONE);
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors, and a timeout after the one retry, arrive here.
                        if (progressHolder != null) {
                            progressHolder.setVisibility(View.GONE);
                        }
                        TextView t = ((Activity) context).findViewById(R.id.forgot_password_textview2);
                        t.setVisibility(View.VISIBLE);
                    }
                });

        jsonObjectRequest.setRetryPolicy(policy); //60 s timeout, one retry
        jsonObjectRequest.setTag(this); //cancelled in onDestroy
        requestQueue.add(jsonObjectRequest);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus clears anything; losing focus leaves errors as they are.
        if (hasFocus) {
            TextView t = getActivity().findViewById(R.id.forgot_password_textview2);
            t.setVisibility(View.GONE);

            if (emailLayout != null)
                emailLayout.setError(null);
            if (usernameLayout != null) {
                usernameLayout.setError(null);
            }
        }
    }
}
