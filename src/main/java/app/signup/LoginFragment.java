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

import b.b.k.j;
import b.k.a.k;
import b.k.a.s;
import b.v.v;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import app.R;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener {

    public Context context;
    public RequestQueue requestQueue;
    public TextInputLayout usernameLayout;
    public TextInputLayout passwordLayout;
    public FrameLayout progressHolder;

    @Override
    public void Q() {
        requestQueue.cancelAll(this);
        E = true;
    }

    @Override
    public void F(Context context) {
        super.F(context);
        this.context = context;

        Activity activity = (Activity) context;
        SharedPreferences langPref = activity.getSharedPreferences(x(R.string.lang_pref_name), Context.MODE_PRIVATE);
        if (langPref.getString("languageCode", null) == null) {
            langPref = activity.getSharedPreferences(x(R.string.lang_pref_name), Context.MODE_PRIVATE);
            langPref.edit()
                    .putString("languageCode", "en")
                    .apply();
        }
    }

    @Override
    public void f0(boolean menuVisible) {
        super.f0(menuVisible);

        if (menuVisible) {
            k fragmentManager = s;
            if (fragmentManager == null) {
                throw new NullPointerException();
            }
            // detach and re-attach this fragment so its view is rebuilt
            s fragmentTransaction = new b.k.a.a_2(fragmentManager);
            fragmentTransaction.f(this);
            fragmentTransaction.b(new s.a_2(7, this)); // 7: attach operation
            fragmentTransaction.c();

            if (usernameLayout != null) {
                usernameLayout.setError(null);
            }
            if (passwordLayout != null)
                passwordLayout.setError(null);
        }
    }

    @Override
    public View H(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences sharedPrefs = k().getSharedPreferences(x(R.string.user_pref_name), Context.MODE_PRIVATE);
        boolean darkTheme = "true".equals(sharedPrefs.getString("dark_theme", ""));
        j.p(darkTheme ? 2 : 1); // 2: night mode, 1: day mode

        CookieHandler.setDefault(new CookieManager());

        requestQueue = v.n0(inflater.getContext());
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        EditText editText = view.findViewById(R.id.loginUsername);
        editText.setOnFocusChangeListener(this);
        editText = view.findViewById(R.id.loginPassword);
        editText.setOnFocusChangeListener(this);
        progressHolder = view.findViewById(R.id.progressBarHolder);
        progressHolder.setVisibility(View.GONE);
        ImageButton imageButton = view.findViewById(R.id.loginImageButton);
        imageButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                60000,
                1,
                1
        );
        Activity activity = k();

        //retrieving the login parameters' values
        TextView textView = activity.findViewById(R.id.loginUsername);
        TextView textView1 = activity.findViewById(R.id.loginPassword);
        String username = textView.getText().toString();
        String password = textView1.getText().toString();

        //checking if data is valid
        usernameLayout = activity.findViewById(R.id.loginTextInputLayoutUsername);
        //checking if the field username is not empty
        if (TextUtils.isEmpty(username.trim())) {
            usernameLayout.setError(x(R.string.invalid_username));
            return;
        }

        usernameLayout.setError(null);

        //checking if the password text field is not empty and has more than 6 characters
        passwordLayout = activity.findViewById(R.id.loginTextInputLayoutPassword);
        if (TextUtils.isEmpty(password.trim()) || password.length() < 7) {
            passwordLayout.setError(x(R.string.invalid_password)); //atleast 7 characters
            return;
        }

        passwordLayout.setError(null);

        String SERVICE_URL = x(R.string.login_service_url);
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("username", username);
            sendData.put("password", password);
        } catch (JSONException e) {
            TextView t = activity.findViewById(R.id.loginTextView2);
            t.setVisibility(View.VISIBLE);
        }

        if (progressHolder != null) {
            progressHolder.bringToFront();
            progressHolder.setVisibility(View.VISIBLE);
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                SERVICE_URL,
                sendData,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        JSONObject receivedData = (JSONObject) response;
                        JSONObject success = null;
                        boolean request_success = false;
                        String role = x(R.string.default_role);

                        try {
                            success = (JSONObject) receivedData.get("result");
                            request_success = Boolean.parseBoolean(success.getString("success"));
                            role = success.getString("role");
                        } catch (JSONException e) {
                            TextView t = ((Activity) context).findViewById(R.id.loginTextView2);
                            t.setVisibility(View.VISIBLE);
                        }

                        if (request_success) {
                            boolean remember = ((CheckBox) k().findViewById(R.id.rememberMe)).isChecked();
                            SharedPreferences sharedPrefs;
                            if (remember) {
                                sharedPrefs = k().getSharedPreferences(x(R.string.login_pref_name), Context.MODE_PRIVATE);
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
                        hideProgress();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        Toast.makeText(k(), x(R.string.generic_error), Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                });

        jsonObjectRequest.n = policy; //60 s timeout, one retry
        requestQueue.a(jsonObjectRequest);

    }

    public void hideProgress() {
        if (progressHolder != null) {
            progressHolder.setVisibility(View.GONE);
        }
    }

    public void openDashboard(String username, String role) {
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("role", role);
        g0(intent); //starts the new activity
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            TextView t = k().findViewById(R.id.loginTextView2);
            t.setVisibility(View.GONE);
            if (usernameLayout != null)
                usernameLayout.setError(null);
            if (passwordLayout != null)
                passwordLayout.setError(null);
        }
    }
}
