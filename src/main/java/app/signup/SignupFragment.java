/*
 * Collects email, username and password from the signup form, checks them on the device, and posts
 * them with the device type and app version as JSON to a signup service through a Volley queue.
 * Checking stops at the first bad field and shows its error on that field's TextInputLayout. On a
 * successful reply, the role is passed to openDashboard, which either lets a hosting MainActivity
 * route the user or starts DashboardActivity. The error view and layouts are static, so
 * clearErrors can reset them without an instance. The queue and email pattern are created in
 * onCreateView, so a signup attempt needs the view built first.
 */
package app.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.main.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the signup form and registers a new account.
 */
public class SignupFragment extends Fragment implements View.OnClickListener,
		View.OnFocusChangeListener {

	/**
	 * Set in onAttach; openDashboard uses it both to choose the route and as the Intent context.
	 */
	public Context c;
	public FrameLayout progressHolder;
	public RequestQueue requestQueue;
	public Pattern emailPattern;
	/* Static elements used to input/output information */
	public static TextView errorView;
	/**
	 * Static fields stay null until attemptSignup has looked them up, which is why clearErrors and
	 * onFocusChange null-check them.
	 */
	public static TextInputLayout emailLayout;
	public static TextInputLayout usernameLayout;
	public static TextInputLayout passwordLayout;

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Cancels only requests tagged with this fragment, which is the signup request; the crash
		// report is untagged and keeps running.
		requestQueue.cancelAll(this);
		super.onDestroy();
	}

	public final void attemptSignup() {

		Activity a = getActivity();

		/* Layout variables used to store user input */
		TextView usernameTextView = a
				.findViewById(ViewIds.signupUsername);
		TextView emailTextView = a.findViewById(ViewIds.signupEmail);
		TextView passwordTextView = a.findViewById(ViewIds.signupPassword);

		/* The values input by the users -> Programmatic purpose */
		final String email = emailTextView.getText().toString();
		final String username = usernameTextView.getText().toString();
		final String password = passwordTextView.getText().toString();
		final String appVersion = getAppVersion(a);

		/* Checks email user input -> Not empty/null and uses a regular exp. */
		/* Layout reports corresponding errors */
		emailLayout = (TextInputLayout) a
				.findViewById(ViewIds.signupTextInputLayoutSignupEmail);
		// Fields are checked in order email, username, password, and each failure returns before
		// any request is built.
		if (TextUtils.isEmpty(email.trim())) {
			emailLayout.setError(getString(StringResources.invalid_email));
			return;
		} else if (!emailPattern.matcher(email).matches()) {
			emailLayout.setError(getString(StringResources.incorrect_email));
			return;
		} else {
			emailLayout.setError(null);
		}

		/* Checks username user input -> Not empty/null */
		/* Layout reports corresponding errors */
		usernameLayout = (TextInputLayout) a
				.findViewById(ViewIds.signupTextInputLayoutSignupUsername);
		if (TextUtils.isEmpty(username.trim())) {
			usernameLayout.setError(getString(StringResources.invalid_username));
			return;
		} else {
			usernameLayout.setError(null);
		}

		/*
		 * Checks password user input -> Length >= 7 / Not empty/null Layout
		 * reports corresponding errors
		 */
		passwordLayout = (TextInputLayout) a
				.findViewById(ViewIds.signupTextInputLayoutSignupPassword);
		// Length is counted after trimming: "  abc123 " trims to six characters and is rejected.
		// The value sent is still the untrimmed password.
		if (TextUtils.isEmpty(password.trim()) || password.trim().length() < 7) {
			passwordLayout.setError(getString(StringResources.invalid_password));
			return;
		} else {
			passwordLayout.setError(null);
		}

		/* Retrieves URL address */
		/* Creates Json object with user input */
		String serviceUrl = getString(StringResources.signup_service_url);
		JSONObject object = new JSONObject();
		Request request;

		try {
			object.put("email", email);
			object.put("username", username);
			object.put("password", password);
			object.put("device_type", "android");
			object.put("app_version", appVersion);
		} catch (JSONException e1) {
			// When a field cannot be added, the generic error line is shown, but execution still
			// goes on to send the request.
			errorView = (TextView) getActivity().findViewById(
					ViewIds.signupTextView2);
			errorView.setVisibility(View.VISIBLE);
		}

		/* Shows progress bar while retrieving info from server */
		if (progressHolder != null) {
			progressHolder.setVisibility(View.VISIBLE);
		}

		/* Request successful -> Moves on to Dashboard Activity */
		/* Request not successful -> Presents error message to the user */
		request = new JsonObjectRequest(Method.POST, serviceUrl, object,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						JSONObject json = (JSONObject) response;
						try {
							// This is the fallback role, kept if the reply has no "role" field.
							String defaultRole = getString(StringResources.default_role);
							boolean success = false;
							try {
								// Expects a body shaped like {"result": {"success": "...", "role":
								// "..."}}. A missing key throws before success is set, so the
								// error line is shown and success stays false.
								json = (JSONObject) json.get("result");
								// The flag is read as a string, and only a case-insensitive "true"
								// counts as success.
								success = Boolean.parseBoolean(json
										.getString("success"));
								defaultRole = json.getString("role");
							} catch (JSONException e) {
								errorView.setVisibility(View.VISIBLE);
							}
							if (success) {
								openDashboard(username, defaultRole);
							} else {
								errorView.setVisibility(View.VISIBLE);
							}
						} catch (Throwable t) {
							// Any other failure while handling the reply, including one in
							// openDashboard, shows a toast and sends the full stack trace as a
							// crash report.
							Toast.makeText(a,
									getString(StringResources.app_crash_error),
									Toast.LENGTH_LONG).show();
							StringWriter sw = new StringWriter();
							PrintWriter pw = new PrintWriter(sw);
							t.printStackTrace(pw);
							sendCrashReport("register", sw.toString());
						} finally {
							// The finally block hides the progress bar on every path through the
							// success listener.
							hideProgress();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(a,
								getString(StringResources.generic_error),
								Toast.LENGTH_LONG).show();
						// The error listener also hides the progress bar, so the spinner does not
						// stay up after a network failure.
						hideProgress();

					}
				});
		// Zero retries, so a failed signup is not sent again automatically.
		request.setRetryPolicy(new DefaultRetryPolicy(0, 0,
				(float) 1.0));
		request.setTag(this); // cancelled in onDestroy
		requestQueue.add(request);
	}

	/**
	 * Reports are sent without waiting for the result, and both listeners ignore what comes back.
	 */
	public void sendCrashReport(final String context, final String cause) {
		FragmentActivity activity = getActivity();
		String serviceUrl = getString(StringResources.crash_report_url);
		final String appVersion = getAppVersion(activity);
		JSONObject object = new JSONObject();
		Request request;

		try {
			object.put("deviceType", "android");
			object.put("appVersion", appVersion);
			// The context label and the trace are joined by a tab, for example
			// "register\t<trace>".
			object.put("stackTrace", context + "\t" + cause);
		} catch (JSONException e) {
		}

		request = new JsonObjectRequest(Method.POST, serviceUrl, object,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						JSONObject json = (JSONObject) response;

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		// Allows one minute per attempt and one retry with a backoff multiplier of 1.0.
		request.setRetryPolicy(new DefaultRetryPolicy(
				(int) TimeUnit.MINUTES.toMillis(1), 1,
				(float) 1.0));
		requestQueue.add(request);
	}

	public static void clearErrors() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}

		if (emailLayout != null) {
			emailLayout.setError(null);
		}

		if (usernameLayout != null) {
			usernameLayout.setError(null);
		}

		if (passwordLayout != null) {
			passwordLayout.setError(null);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onAttach(android.content.Context)
	 */
	@Override
	public void onAttach(Context c) {
		super.onAttach(c);
		this.c = c;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.
	 * LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle bundle) {
		// Compiled each time the view is created. attemptSignup relies on it being set.
		emailPattern = Pattern.compile("^.+[@]{1}.+[\\.]{1}[^\\.]+$");
		// Keeping a single queue means requests added before the view is rebuilt are still reached
		// by cancelAll in onDestroy.
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(inflater.getContext()); // one queue, though the view is rebuilt
		/* Retrieves layout */
		View v = inflater.inflate(LayoutRes.fragment_signup, parent, false);

		/* Keeps the progress bar hidden at first */
		progressHolder = (FrameLayout) v
				.findViewById(ViewIds.progressBarHolder);
		progressHolder.setVisibility(View.GONE);

		/* Clears the error messages when one of the fields gains focus */
		((EditText) v.findViewById(ViewIds.signupEmail))
				.setOnFocusChangeListener(this);
		((EditText) v.findViewById(ViewIds.signupUsername))
				.setOnFocusChangeListener(this);
		((EditText) v.findViewById(ViewIds.signupPassword))
				.setOnFocusChangeListener(this);

		/* Alternative way for the user to sign up -> Pressing the enter key */
		EditText password = (EditText) v.findViewById(ViewIds.signupPassword);
		// Both fields are wired to the same listener instance. An error therefore clears as soon
		// as the user returns to any field.
		password.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Consumes the enter key down event
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					// Consuming the Enter key-down stops the EditText from acting on it, so only
					// the matching key-up starts a signup.
					return true;
				}

				if (event.getAction() == KeyEvent.ACTION_UP
						&& (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Enter or D-pad center on release submits the form, like tapping the arrow
					// button.
					attemptSignup();
					return true;
				} else {
					return false;
				}

			}
		});

		/* Attempts signup when the arrow button is pressed */
		ImageButton signup = (ImageButton) v
				.findViewById(ViewIds.signupImageButton);
		// The button cannot take focus, so tapping it does not move focus away from the fields or
		// fire their focus listener.
		signup.setFocusable(false);
		signup.setOnClickListener(this);

		return v;
	}

	/* @param a Activity to grab app version. */
	/* @return String corresponding to app version of parameter activity. */
	public String getAppVersion(Activity a) {
		// Stays empty when the package lookup fails, and that empty string is then sent as the app
		// version.
		String appVersion = "";
		try {
			PackageInfo pInfo = a.getPackageManager().getPackageInfo(
					a.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		return appVersion;
	}

	public void hideProgress() {
		if (progressHolder != null) {
			progressHolder.setVisibility(View.GONE);
		}
	}

	/**
	 * Both routes receive the username and the role from the server reply.
	 */
	public void openDashboard(String username, String role) {
		// When the host is a MainActivity, including a subclass that overrides routeAfterLogin,
		// the decision of where to go is left to it.
		if (c instanceof MainActivity) { // the start screen routes a signup
			((MainActivity) c).routeAfterLogin(username, role);
			return;
		}
		Intent intent = new Intent(c, DashboardActivity.class);
		intent.putExtra("username", username);
		intent.putExtra("role", role);
		startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		attemptSignup();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view
	 * .View, boolean)
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Errors are cleared only when a field gains focus; losing focus leaves them as they are.
		if (hasFocus) {
			// The error view is looked up again here, so later calls to clearErrors can hide it
			// even if no signup has been attempted.
			errorView = (TextView) getActivity().findViewById(
					ViewIds.signupTextView2);
			errorView.setVisibility(View.GONE);
			if (emailLayout != null) {
				emailLayout.setError(null);
			}

			if (usernameLayout != null) {
				usernameLayout.setError(null);
			}

			if (passwordLayout != null) {
				passwordLayout.setError(null);
			}
		}
	}
}
