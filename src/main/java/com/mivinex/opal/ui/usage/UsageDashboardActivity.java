/*
 * Shows per-drive storage usage for a user's active accounts and falls back to a login pager.
 * onCreate applies night mode, reads the comma-separated account views and the default Volley
 * timeout from resources, and attaches a DriveUsageAdapter to the list. It then posts
 * getActiveAccountsByProvider with provider "all" and hands the reply and the spinner to
 * DriveSpinnerCallback. Choosing a spinner item posts the matching driveNames entry to the usage
 * URL, with DriveUsageCallback and UsageFailureCallback receiving the outcome. authenticate logs
 * in with stored credentials and opens the business dashboard or the login pager. showLoginPager
 * replaces the whole content view and reports its own failures.
 */
package com.mivinex.opal.ui.usage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatDelegate;
import com.android.volley.toolbox.Volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import app.locale.LocaleActivity;
import app.subscription.ui.BusinessLoginPagerAdapter;
import usage.dashboard.callbacks.DriveSpinnerCallback;
import usage.dashboard.callbacks.DriveUsageCallback;
import usage.dashboard.callbacks.IgnoreFailureCallback;
import usage.dashboard.callbacks.IgnoreSuccessCallback;
import usage.dashboard.callbacks.NetworkErrorCallback;
import usage.dashboard.callbacks.UsageFailureCallback;
import app.filemanager.adapters.DriveInfo;
import app.filemanager.adapters.DriveUsageAdapter;

import com.mivinex.opal.R;
import com.mivinex.opal.ui.dashboard.DashboardActivityBusiness;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageDashboardActivity extends LocaleActivity
{
   /**
    * Filled in onCreate with one entry per comma-separated piece of the resource, untrimmed; "a,
    * b" gives "a" and " b".
    */
   public ArrayList <String> accountViews=new ArrayList<>();
   /**
    * Static, so it is shared by every instance. It stays 0 until onCreate parses the resource, and
    * it is the initial timeout in milliseconds for the login, account and crash-report requests.
    */
   public static int volleyTimeout;
   public Activity activity;
   /**
    * Backing list passed to DriveUsageAdapter in onCreate.
    */
   public ArrayList <DriveInfo> usageItems=new ArrayList<>();
   /**
    * Indexed by spinner position, so it needs an entry for every spinner item, in the same order.
    */
   public ArrayList <String> driveNames=new ArrayList<>();
   public DriveUsageAdapter usageAdapter=null;
   public ViewGroup progressHolder;
   /**
    * Created in onCreate; the active-accounts request there goes through a separate local queue,
    * not this field.
    */
   public RequestQueue requestQueue;

   /**
    * Reads the stored username and password from the login preferences; if either is missing, the
    * login pager is shown without a request. On a true success flag it starts
    * DashboardActivityBusiness with the username and role. A missing result, a false flag or a
    * network error all lead to the login pager. It relies on onCreate having set activity,
    * requestQueue and volleyTimeout.
    */
   public void authenticate()
   {
      SharedPreferences sharedPreferences=getSharedPreferences(
         getString(R.string.login_pref_name), Context.MODE_PRIVATE);
      final String username=sharedPreferences.getString("username",
         null);
      final String password=sharedPreferences.getString("password",
         null);
      if(username!=null && password!=null)
      {
         String url=this.getString(R.string.login_service_url);
         JSONObject jsonObject=new JSONObject();
         try
         {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
         }
         catch(JSONException e)
         {
            showLoginPager();
         }

         final UsageDashboardActivity obj=this;
         JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST,
            url, jsonObject, new Response.Listener <JSONObject>()
            {
               @Override
               public void onResponse(JSONObject jsonObject)
               {
                  boolean success=false;
                  // Falls back to the default_role resource when the response has no role.
                  String role=getString(R.string.default_role);
                  try
                  {
                     JSONObject resultObject=(JSONObject)jsonObject.get("result");
                     success=Boolean.parseBoolean(resultObject.getString("success"));
                     // optString keeps the fallback when the role key is absent, instead of
                     // throwing.
                     role=resultObject.optString("role", role);
                  }
                  catch(JSONException e)
                  {
                     openLoginPager(obj);
                  }

                  if(success)
                  {
                     // The username comes from preferences, not from the intent, so the next
                     // screen gets the account that just logged in.
                     Intent intent=new Intent(activity, DashboardActivityBusiness.class);
                     intent.putExtra("username", username);
                     intent.putExtra("role", role);
                     startActivity(intent);
                  }
                  else
                  {
                     openLoginPager(obj);
                  }
               }
            }, new Response.ErrorListener()
            {
               @Override
               public void onErrorResponse(VolleyError volleyError)
               {
                  openLoginPager(obj);
               }
            });
         jsonRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
         requestQueue.add(jsonRequest);
      }
      else
      {
         showLoginPager();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      SharedPreferences sharedPreferences=getSharedPreferences(
         getString(R.string.user_pref_name), Context.MODE_PRIVATE);
      String darkTheme=sharedPreferences.getString("dark_theme",
         null);
      // Set before super.onCreate so the first inflation already uses the chosen mode; any value
      // other than "true" means light.
      if("true".equals(darkTheme))
         AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.
         MODE_NIGHT_YES);
      else
         AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.
         MODE_NIGHT_NO);
      super.onCreate(savedInstanceState);

      activity=this;
      String accountViewString=getString(R.string.multi_account_views);
      // split keeps empty pieces in the middle, for example "a,,b" gives "a", "", "b", but drops
      // trailing empty ones.
      String[] accountViewArray=accountViewString.split(",");
      for(String chartView:accountViewArray)
         accountViews.add(chartView);
      // A non-integer resource throws NumberFormatException here and stops onCreate.
      volleyTimeout=Integer.parseInt(getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
      requestQueue=Volley.newRequestQueue(this);
      setContentView(R.layout.activity_usage_dashboard);
      progressHolder=findViewById(R.id.progressBarHolder);

      ListView usageChartListView=findViewById(R.id.usageChartListView);
      usageAdapter=new DriveUsageAdapter(this,
         usageItems);
      // The adapter is attached before any data arrives, so the list starts empty.
      usageChartListView.setAdapter(usageAdapter);

      AppCompatSpinner activeAccountsSpinner=(AppCompatSpinner)findViewById(R.id.activeAccountsSpinner);
      final UsageDashboardActivity obj=this;
      activeAccountsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
         {
            // Throws IndexOutOfBoundsException if driveNames has fewer entries than the spinner
            // shows.
            String driveName=driveNames.get(position);
            String url=obj.getString(R.string.usage_dashboard_url);
            JSONObject jsonObject=new JSONObject();
            try
            {
               jsonObject.put("driveName", driveName);
            }
            catch(JSONException e)
            {
               Log.v("UsageDashboardActivity", e.getMessage());
            }

            if(progressHolder!=null)
            {
               // bringToFront draws the overlay above the list, which comes later in the layout.
               progressHolder.bringToFront();
               progressHolder.setVisibility(View.VISIBLE);
            }
            JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST, url,
               jsonObject, new DriveUsageCallback(obj),
               new UsageFailureCallback(obj));
            // An initial timeout of 0 with 0 retries, so a usage query is never resent, unlike the
            // other requests here.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0,
               DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent)
         {
         }
      });
      // This local queue shadows the field, so the active-accounts request does not go through
      // requestQueue.
      RequestQueue requestQueue=Volley.newRequestQueue(this);
      String url=this.getString(R.string.dashboard_service_url);
      String username=getIntent().getStringExtra("username");
      JSONObject jsonObject=new JSONObject();
      try
      {
         jsonObject.put("action", "getActiveAccountsByProvider");
         jsonObject.put("username", username);
         // "all" asks for active accounts from every provider at once.
         jsonObject.put("provider", "all");
      }
      catch(JSONException ex)
      {
         Log.v("UsageDashboardActivity", "Error: "+ex.getMessage());
      }

      if(progressHolder!=null)
      {
         progressHolder.bringToFront();
         // The overlay is shown before the request is sent; this method never hides it.
         progressHolder.setVisibility(View.VISIBLE);
      }
      JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST, url,
         jsonObject, new DriveSpinnerCallback(this, activeAccountsSpinner),
         new NetworkErrorCallback(this));
      jsonRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout,
         DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
         DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      requestQueue.add(jsonRequest);
   }

   /**
    * Replaces the current layout with the login pager, locks portrait orientation and pans the
    * window for the soft keyboard. If the intent extra keyed by the display_login_message resource
    * equals the display_login resource, it moves one page forward. Any Throwable leads to a toast
    * and a crash report that carries the raw stack trace with no method prefix.
    */
   @SuppressLint("SourceLockedOrientationActivity")
   public final void showLoginPager()
   {
      try
      {
         setContentView(R.layout.activity_main);
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
         getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
         ViewPager horizontalViewPager=findViewById(R.id.horizontalViewPager);
         BusinessLoginPagerAdapter loginPagerAdapter=new BusinessLoginPagerAdapter(getSupportFragmentManager());
         horizontalViewPager.setAdapter(loginPagerAdapter);
         String nextPage=getIntent().getStringExtra(getString(
            R.string.display_login_message));
         if(nextPage!=null && nextPage.equals(getString(
            R.string.display_login)))
         {
            // Right after setAdapter the current item is page 0, so this opens page 1.
            horizontalViewPager.setCurrentItem(horizontalViewPager.
               getCurrentItem()+1);
         }
      }
      catch(Throwable error)
      {
         final UsageDashboardActivity obj=this;
         Toast.makeText(obj.activity, getString(R.string.app_crash_error),
            Toast.LENGTH_LONG).show();
         StringWriter errorWriter=new StringWriter();
         error.printStackTrace(new PrintWriter(errorWriter));
         String stackTrace=errorWriter.toString();
         String url=this.getString(R.string.crash_report_url);
         // Stays empty if the package lookup fails.
         String versionName="";
         try
         {
            versionName=activity.getPackageManager().getPackageInfo(
               this.getPackageName(), 0).versionName;
         }
         catch(android.content.pm.PackageManager.NameNotFoundException ex)
         {

         }
         JSONObject jsonObject=new JSONObject();
         try
         {
            jsonObject.put("deviceType", "android");
            jsonObject.put("appVersion", versionName);
            jsonObject.put("stackTrace", stackTrace);
         }
         catch(JSONException e)
         {
            showLoginPager();
         }
         JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST,
            url, jsonObject, new IgnoreSuccessCallback(obj),
            new IgnoreFailureCallback(obj));
         // Reuses the shared timeout, so this request depends on onCreate having parsed
         // volleyTimeout.
         jsonRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
         requestQueue.add(jsonRequest);
      }
   }

   /**
    * Static wrapper so listeners holding only the instance can switch to the login pager.
    */
   public static void openLoginPager(UsageDashboardActivity obj)
   {
      obj.showLoginPager();
   }

   /**
    * Null-safe; GONE also removes the overlay from layout.
    */
   public void hideProgress()
   {
      if(progressHolder!=null)
         progressHolder.setVisibility(View.GONE);
   }

}
