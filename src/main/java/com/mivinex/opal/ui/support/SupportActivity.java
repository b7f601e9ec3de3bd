/*
 * Shows a user's support chat thread and lets them post new messages, talking to a support
 * controller through Volley JSON POST requests. onCreate applies the stored night-mode preference,
 * builds the layout and request queue, then calls loadSupportChats, which posts a getDetails
 * action and fills the list view from the returned supportChats array. onSubmit posts an addChat
 * action and, on success, reloads the whole thread and clears the input. Both request methods show
 * the progress overlay first and hide it in each response path, and unexpected errors raise a
 * toast and send a crash report. Chat requests are tagged with the activity so that onDestroy can
 * cancel them.
 */
package com.mivinex.opal.ui.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatDelegate;
import com.android.volley.toolbox.Volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import app.locale.LocaleActivity;
import app.subscription.ui2.CrashReportErrorListener;
import app.subscription.ui2.CrashReportResponseListener;
import app.subscription.ui2.SupportChat;
import app.subscription.ui2.SupportChatAdapter;

import com.mivinex.opal.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends LocaleActivity
{
   /**
    * Set to this in onCreate and used as the Context for toasts and the adapter inside the
    * anonymous listeners.
    */
   public Activity activity;
   /**
    * Created in onCreate and used without a null check, so it must exist before any request method
    * runs.
    */
   public RequestQueue requestQueue;
   /**
    * Overlay shown while a request is in flight; each use checks for null.
    */
   public FrameLayout progressHolder;

   /**
    * Static and given the activity explicitly, so anonymous listeners can call it. If the package
    * lookup fails, the version is sent as an empty string. If a JSON put fails, that field is left
    * out but the request is still sent.
    */
   public static void sendCrashReport(SupportActivity obj,
      Activity activity, String methodName, String crashReason)
   {
      String url=obj.getString(R.string.crash_report_url);
      String versionName="";
      try
      {
         // A NameNotFoundException is swallowed, which leaves versionName empty.
         versionName=activity.getPackageManager().getPackageInfo(obj.getPackageName(), 0).versionName;
      }
      catch(android.content.pm.PackageManager.NameNotFoundException ex)
      {

      }
      JSONObject jsonObject=new JSONObject();
      try
      {
         jsonObject.put("deviceType", "android");
         jsonObject.put("appVersion", versionName);
         // The method name and the trace share one field, separated by a tab, for example
         // "populateSupportChats\t<trace>".
         jsonObject.put("stackTrace", methodName+"\t"+crashReason);
      }
      catch(JSONException ex)
      {
      }

      JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST,
         url, jsonObject, new CrashReportResponseListener(obj),
         new CrashReportErrorListener(obj));
      // Uses a 60-second initial timeout with Volley's default retry count and backoff multiplier.
      jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
         DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
         DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      // This request has no tag, so cancelAll(this) in onDestroy does not cancel it.
      obj.requestQueue.add(jsonRequest);
   }

   /**
    * Posts a getDetails action for the intent's username and rebuilds the list from the response.
    * The list is only replaced when result.success parses as true. Any other value leaves the old
    * list on screen without a message.
    */
   public final void loadSupportChats()
   {
      String url=this.getString(R.string.support_controller_url);
      // May be null if the intent lacks the extra; org.json then leaves the username key out of
      // the body.
      String intentUsername=getIntent().getStringExtra("username");
      JSONObject jsonObject=new JSONObject();
      try
      {
         jsonObject.put("action", "getDetails");
         jsonObject.put("username", intentUsername);
      }
      catch(JSONException e)
      {
         Log.v("SupportActivity", e.getMessage());
      }

      // Final copies let the anonymous listener capture the username and the activity.
      final String username=intentUsername;
      final SupportActivity obj=this;
      if(progressHolder!=null)
         progressHolder.setVisibility(View.VISIBLE);
      JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST,
         url, jsonObject, new Response.Listener <JSONObject>()
         {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
               try
               {
                  // A missing result key throws JSONException, which is only logged. A result that
                  // is not an object throws ClassCastException, which reaches the Throwable branch
                  // and produces a crash report.
                  JSONObject resultObject=(JSONObject)jsonObject.get("result");
                  String success=resultObject.getString("success");
                  // Boolean.parseBoolean accepts only "true", ignoring case. "yes", "1" or null
                  // all count as failure.
                  if(Boolean.parseBoolean(success))
                  {
                     ArrayList <SupportChat> supportChats=
                        new ArrayList<>();
                     JSONArray supportChatsJsonArray=resultObject.
                        getJSONArray("supportChats");
                     if(supportChatsJsonArray!=null)
                     {
                        for(int index=0; index<supportChatsJsonArray.length();
                           index++)
                        {
                           JSONObject nextChat=supportChatsJsonArray.
                              getJSONObject(index);
                           SupportChat supportChat=new
                              SupportChat();
                           // getInt throws if an entry lacks a numeric supportChatId, which aborts
                           // the whole list build; no partial list is shown.
                           int supportChatId=nextChat.getInt("supportChatId");
                           supportChat.detail=nextChat.getString("chatText");
                           // The entry time is displayed as the title, and the chat text as the
                           // detail.
                           supportChat.title=nextChat.getString("entryTime");
                           boolean sendToUser=nextChat.getBoolean("sendToUser");
                           // sendToUser is carried into the adapter as the highlighted flag for
                           // each message.
                           supportChat.highlighted=sendToUser;
                           supportChats.add(supportChat);
                        }
                     }
                     SupportChatAdapter supportChatAdapter=new SupportChatAdapter(
                        obj.activity, supportChats, username);
                     ListView supportListView=findViewById(R.id.supportListView);
                     supportListView.setAdapter(supportChatAdapter);
                     // Scrolls to the newest message; for example, with 5 chats it selects
                     // position 4.
                     supportListView.setSelection(supportChatAdapter.getCount() - 1);
                  }
               }
               catch(JSONException e)
               {
                  Log.v("SupportActivity", "Exception occurred "+e.getMessage());
               }
               catch(Throwable e)
               {
                  // Covers anything other than JSON errors, such as a ClassCastException or a
                  // missing list view.
                  Toast.makeText(obj.activity, getString(R.string.app_crash_error),
                     Toast.LENGTH_LONG).show();
                  StringWriter errorWriter=new StringWriter();
                  e.printStackTrace(new PrintWriter(errorWriter));
                  String crashReason=errorWriter.toString();
                  sendCrashReport(obj, obj.activity,
                     "populateSupportChats", crashReason);
               }
               finally
               {
                  // Runs on every path through the success listener, so the overlay never stays up
                  // after a reply.
                  hideProgress();
               }
            }
         }, new Response.ErrorListener()
         {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
               // Network or server error: the user sees a toast and the list stays unchanged.
               Toast.makeText(obj, obj.getString(
                  R.string.get_support_chats_error_message),
                  Toast.LENGTH_LONG).show();
               hideProgress();
            }
         });
      jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
         DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
         DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      // The tag lets onDestroy cancel this request before its listener touches a destroyed
      // activity.
      jsonRequest.setTag(this);
      requestQueue.add(jsonRequest);
   }

   /**
    * Sends the input text exactly as typed, including an empty string, as an addChat action. On
    * success it refetches the whole thread instead of appending locally.
    */
   public void onSubmit(View view)
   {
      // Final so the listener can clear the field after a successful send.
      final EditText input=findViewById(R.id.chatText);
      String chatText=input.getText().toString();
      String url=this.getString(R.string.support_controller_url);
      String intentUsername=getIntent().getStringExtra("username");
      JSONObject jsonObject=new JSONObject();
      try
      {
         jsonObject.put("action", "addChat");
         jsonObject.put("username", intentUsername);
         jsonObject.put("chatText", chatText);
      }
      catch(JSONException e)
      {
         Log.v("SupportActivity", e.getMessage());
      }

      final SupportActivity obj=this;
      if(progressHolder!=null)
         progressHolder.setVisibility(View.VISIBLE);
      JsonObjectRequest jsonRequest=new JsonObjectRequest(Request.Method.POST,
         url, jsonObject, new Response.Listener <JSONObject>()
         {
            @Override
            public void onResponse(JSONObject jsonObject)
            {
               try
               {
                  JSONObject resultObject=(JSONObject)jsonObject.get("result");
                  String success=resultObject.getString("success");
                  if(Boolean.parseBoolean(success))
                  {
                     reloadSupportChats(obj);
                     // The text is cleared only on success, so after a failed send it stays in the
                     // field for another try.
                     input.setText("");
                  }
               }
               catch(JSONException e)
               {
                  Log.v("SupportActivity", "Exception occurred "+e.getMessage());
               }
               catch(Throwable e)
               {
                  Toast.makeText(obj.activity, getString(R.string.app_crash_error),
                     Toast.LENGTH_LONG).show();
                  StringWriter errorWriter=new StringWriter();
                  e.printStackTrace(new PrintWriter(errorWriter));
                  String crashReason=errorWriter.toString();
                  sendCrashReport(obj, obj.activity,
                     "populateSupportChats", crashReason);
               }
               finally
               {
                  hideProgress();
               }
            }
         }, new Response.ErrorListener()
         {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
               // A failed send shows the same error message as a failed load.
               Toast.makeText(obj, obj.getString(
                  R.string.get_support_chats_error_message),
                  Toast.LENGTH_LONG).show();
               hideProgress();
            }
         });
      jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
         DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
         DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
      jsonRequest.setTag(this);
      requestQueue.add(jsonRequest);
   }

   /**
    * Static entry point that listeners can call with the activity instance.
    */
   public static void reloadSupportChats(SupportActivity obj)
   {
      obj.loadSupportChats();
   }

   /**
    * GONE also removes the overlay from the layout, so it stops taking space or touches.
    */
   public void hideProgress()
   {
      if(progressHolder!=null)
         progressHolder.setVisibility(View.GONE);
   }

   /**
    * Night mode is set before super.onCreate so the activity inflates with the chosen theme. Any
    * stored value other than "true", including a missing one, selects light mode.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      SharedPreferences sharedPreferences=getSharedPreferences(
         getString(R.string.user_pref_name), Context.MODE_PRIVATE);
      String darkTheme=sharedPreferences.getString("dark_theme",
         null);
      if("true".equals(darkTheme))
         AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.
         MODE_NIGHT_YES);
      else
         AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.
         MODE_NIGHT_NO);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_support);
      activity=this;
      // The queue and the overlay must both be ready before loadSupportChats runs at the end of
      // this method.
      requestQueue=Volley.newRequestQueue(this);
      Toolbar toolbar=findViewById(R.id.filemanagerToolbar);
      setSupportActionBar(toolbar);
      progressHolder=findViewById(R.id.progressBarHolder);
      // The overlay starts hidden; findViewById returning null here would throw, since this line
      // has no guard.
      progressHolder.setVisibility(View.GONE);
      loadSupportChats();
   }

   @Override
   public void onDestroy()
   {
      // Volley does not deliver responses for cancelled requests, so the tagged chat listeners
      // will not run after destruction.
      requestQueue.cancelAll(this);
      super.onDestroy();
   }
}
