/*
 * Collects a reset code and a new password typed twice, checks them locally, and posts all three
 * as JSON to the reset-password service through Volley. A successful reply moves the horizontal
 * ViewPager two pages back. onCreateView builds the request queue once and wires the listeners.
 * onClick validates the input, shows the progress overlay and sends the request; the reply
 * listeners hide the overlay and either move the pager or show the shared error text. Focus
 * changes and the page becoming visible clear any errors, and onDestroy cancels pending requests
 * by the fragment tag.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Each layout field is assigned by onClick only when its check is reached, so after an early
     * failure the later ones keep their earlier value or stay null.
     */
    public TextInputLayout codeLayout;
    public TextInputLayout newPasswordLayout;
    public TextInputLayout confirmPasswordLayout;
    /**
     * Host context from onAttach; the reply listeners cast it to Activity to find the shared error
     * text view.
     */
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Progress overlay: hidden on inflate, shown while a request runs, and hidden by both reply
     * listeners.
     */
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

            if (codeLayout != null) {
                codeLayout.setError(null);
            }
            if (newPasswordLayout != null) {
                newPasswordLayout.setError(null);
            }
            if (confirmPasswordLayout != null) {
                confirmPasswordLayout.setError(null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(inflater.getContext()); //one queue, though the view is rebuilt
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        progressHolder = view.findViewById(R.id.progressBarHolder);
        progressHolder.setVisibility(View.GONE);
        // All three inputs share this fragment as focus listener, so focusing any of them clears
        // the shown errors.
        EditText editText = view.findViewById(R.id.resetCode);
        editText.setOnFocusChangeListener(this);
        editText = view.findViewById(R.id.resetNewPassword);
        editText.setOnFocusChangeListener(this);
        editText = view.findViewById(R.id.resetConfirmPassword);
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
        TextView codeTextView = activity.findViewById(R.id.resetCode);
        TextView confirmPasswordTextView = activity.findViewById(R.id.resetConfirmPassword);
        TextView newPasswordTextView = activity.findViewById(R.id.resetNewPassword);
        String code = codeTextView.getText().toString();
        String confirmPassword = confirmPasswordTextView.getText().toString();
        String newPassword = newPasswordTextView.getText().toString();

        //checking if data is valid
        codeLayout = activity.findViewById(R.id.resetTextInputLayoutCode);
        //checking if the field code is not empty
        if (TextUtils.isEmpty(code.trim())) {
            codeLayout.setError(getString(R.string.invalid_code));
            return;
        }

        codeLayout.setError(null);

        //checking if the newPassword text field is not empty and has more than 6 characters
        newPasswordLayout = activity.findViewById(R.id.resetTextInputLayoutNewPassword);
        // Length is counted on the untrimmed text: "abcdef" (6) fails, "abcdefg" (7) passes, and
        // seven spaces fail through the trim test.
        if (TextUtils.isEmpty(newPassword.trim()) || newPassword.length() < 7) {
            newPasswordLayout.setError(getString(R.string.invalid_password)); //atleast 7 characters
            return;
        }

        newPasswordLayout.setError(null);

        //checking if the confirmPassword text field is not empty and has more than 6 characters
        confirmPasswordLayout = activity.findViewById(R.id.resetTextInputLayoutConfirmPassword);
        if (TextUtils.isEmpty(confirmPassword.trim()) || confirmPassword.length() < 7) {
            confirmPasswordLayout.setError(getString(R.string.invalid_password)); //atleast 7 characters
            return;
        }

        confirmPasswordLayout.setError(null);

        // The comparison is exact, including case and spaces. For example, "secret12" and
        // "secret13" both pass the length checks but differ, so the mismatch error goes on the
        // confirm field.
        if (!confirmPassword.equals(newPassword)) {
            confirmPasswordLayout.setError(getString(R.string.invalid_confirm_password));
            return;
        }

        // The overlay is shown only after every check passes, so a rejected form never shows it.
        if (progressHolder != null) {
            progressHolder.setVisibility(View.VISIBLE);
        }

        String SERVICE_URL = getString(R.string.resetpassword_service_url);
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("code", code);
            sendData.put("newPassword", newPassword);
            sendData.put("confirmPassword", confirmPassword);
        } catch (JSONException e) {
            TextView t = activity.findViewById(R.id.reset_password_textview2);
            t.setVisibility(View.VISIBLE);
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                SERVICE_URL,
                sendData,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject receivedData = (JSONObject) response;
                        JSONObject result = null;
                        boolean request_success = false;

                        try {
                            // Expects {"result":{"success":...}}. The text "true" in any letter
                            // case means success. A missing key shows the error text and leaves
                            // request_success false, so the else branch runs.
                            result = (JSONObject) receivedData.get("result");
                            request_success = Boolean.parseBoolean(result.getString("success"));
                        } catch (JSONException e) {
                            TextView t = ((Activity) context).findViewById(R.id.reset_password_textview2);
                            t.setVisibility(View.VISIBLE);
                        }

                        if (request_success) {
                            ViewPager viewPager = getActivity().findViewById(R.id.horizontalViewPager);
                            // Moves the horizontal pager two pages back from the current page.
                            viewPager.setCurrentItem(viewPager.getCurrentItem() - 2);
                        } else {
                            TextView t = ((Activity) context).findViewById(R.id.reset_password_textview2);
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
                        // Network errors, and a timeout after the one retry, arrive here and show
                        // the same error text as a failed reply.
                        if (progressHolder != null) {
                            progressHolder.setVisibility(View.GONE);
                        }
                        TextView t = ((Activity) context).findViewById(R.id.reset_password_textview2);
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
            TextView t = getActivity().findViewById(R.id.reset_password_textview2);
            t.setVisibility(View.GONE);

            if (codeLayout != null)
                codeLayout.setError(null);
            if (newPasswordLayout != null) {
                newPasswordLayout.setError(null);
            }
            if (confirmPasswordLayout != null) {
                confirmPasswordLayout.setError(null);
            }
        }
    }
}
