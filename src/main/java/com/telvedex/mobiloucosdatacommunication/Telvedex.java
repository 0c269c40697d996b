/*
 * Sends user feedback and password-recovery requests to remote endpoints as HTTP form posts on
 * background AsyncTasks. Feedback that cannot be sent is kept as serialized files in the app's
 * files directory. The constructor checks three permissions and clears one shared flag if any is
 * missing; that flag gates posting, saving and resending. It then resends pending feedback right
 * away, so pending files are retried each time an instance is made. Offline feedback is saved by
 * post, and the task saves it on a failing status or I/O error.
 */
package com.telvedex.mobiloucosdatacommunication;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Telvedex {
  private static final String TAG = "Telvedex";

  private Context mContext;
  /**
   * Base name for saved feedback; further pending items use this name with .1, .2 and so on
   * appended.
   */
  private String filename = "Telvedex.ser";
  /**
   * Starts true and only ever becomes false, once any permission check fails.
   */
  private boolean mPermissionsOK = true;
  /**
   * Dialog shown while a feedback post runs. It is shared by every task of this instance, so a
   * later post replaces it.
   */
  private Dialog mDialog;

  private static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
  private static final String PERMISSION_ACCESS_NETWORK_STATE =
      "android.permission.ACCESS_NETWORK_STATE";
  private static final String PERMISSION_INTERNET = "android.permission.INTERNET";

  public Telvedex(Context context) {
    this.mContext = context;

    // Each check runs even after an earlier one fails, so every missing permission is logged.
    checkPermission(PERMISSION_GET_ACCOUNTS);
    checkPermission(PERMISSION_ACCESS_NETWORK_STATE);
    checkPermission(PERMISSION_INTERNET);

    // Runs after the checks because checkPending does nothing once a permission is missing.
    checkPending();
  }

  /**
   * Does nothing at all without the permissions. With them, an offline device keeps the feedback
   * on disk instead of dropping it. The dialog is stored only when a task is started.
   */
  public void post(Feedback feedback, Dialog dialog) {
    if (mPermissionsOK) {
      if (isNetworkAvaliable()) {
        this.mDialog = dialog;

        TelvedexTaskFeedback task = new TelvedexTaskFeedback();
        try {
          task.execute(feedback);
        }
        catch (Exception e) {

        }
      }
      else
        saveObject(feedback);
    }
  }

  /**
   * Unlike post, nothing is kept when offline or when permissions are missing; the request is
   * simply skipped.
   */
  public void passwordRecovery(String email, String password) {
    if (mPermissionsOK) {
      if (isNetworkAvaliable()) {
        PasswordRecoveryTask task = new PasswordRecoveryTask();
        try {
          task.execute(email, password);
        }
        catch (Exception e) {

        }
      }
    }
  }

  /**
   * Shows the shared dialog before the request and cancels it afterwards.
   */
  private class TelvedexTaskFeedback extends AsyncTask<Feedback, Void, Void> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      if (mDialog != null) {
        mDialog.show();
      }
    }

    @Override
    protected Void doInBackground(Feedback... params) {
      Feedback feedback = params[0];
      try {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(WebApplication.TELVEDEX_FEEDBACK);
        // The capacity of 2 is only an initial size; the list grows to hold all six fields.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

        nameValuePairs.add(new BasicNameValuePair("application_name", feedback
            .getApplication_name()));
        nameValuePairs.add(new BasicNameValuePair("feedback", feedback.getMessage()));
        // getAuthor and getVersionName may store values in the feedback, so a copy saved on
        // failure below keeps them.
        nameValuePairs.add(new BasicNameValuePair("author", feedback.getAuthor(mContext)));
        nameValuePairs.add(new BasicNameValuePair("android", feedback.getAndroid()));
        nameValuePairs.add(new BasicNameValuePair("device", feedback.getDevice()));
        nameValuePairs.add(new BasicNameValuePair("version", feedback.getVersionName(mContext)));

        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        HttpResponse response = httpClient.execute(httpPost);
        // A status the server refuses with keeps the feedback for later, as a failed post does
        if (response.getStatusLine().getStatusCode() >= 300) {
          saveObject(feedback);
        }
      }
      catch (UnsupportedEncodingException e) {
        saveObject(feedback);
        e.printStackTrace();
      }
      catch (ClientProtocolException e) {
        saveObject(feedback);
        e.printStackTrace();
      }
      catch (IOException e) {
        saveObject(feedback);
        e.printStackTrace();
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      if (mDialog != null) {
        mDialog.cancel();
      }
    }
  }

  private class PasswordRecoveryTask extends AsyncTask<String, Void, Void> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
      String email = params[0];
      String password = params[1];
      try {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("https://recovery.example/password_recovery");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

        // The name sent comes from the device account, not from the caller.
        nameValuePairs.add(new BasicNameValuePair("name", AccountsUtil.getName(mContext)));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));

        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity entity = response.getEntity();
        // The response body is only printed; nothing reaches the caller.
        if (entity != null) {
          String strResponse = EntityUtils.toString(entity);
          System.out.println("passwordRecovery: " + strResponse);
        }
      }
      catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      catch (ClientProtocolException e) {
        e.printStackTrace();
      }
      catch (IOException e) {
        e.printStackTrace();
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
    }
  }

  /**
   * Walks the numbered pending files in order and stops at the first missing name, so files after
   * a gap in the numbering are not reached. A file that fails to read stays on disk. A recovered
   * item is deleted only when a network is up, right after post starts its task; if that post then
   * fails, the task saves the item again under the first free name.
   */
  private void checkPending() {
    if (mPermissionsOK) {
      Feedback feedback = null;
      String fullPath = getPath();

      File file = new File(fullPath);
      // Each pending feedback has a file of its own: the path, then the path with .1, .2 and on
      for (int i = 1; file.exists(); file = new File(fullPath + "." + i++)) {
        feedback = null;
        try (FileInputStream fis = new FileInputStream(file);
            ObjectInputStream in = new ObjectInputStream(fis)) {
          feedback = (Feedback) in.readObject();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
        catch (ClassNotFoundException e) {
          e.printStackTrace();
        }

        if (feedback != null) {
          Log.i(TAG, "Feedback recovered: " + feedback.getMessage());

          if (isNetworkAvaliable()) {
            this.post(feedback, null);

            file.delete();
          }
        }
      }
    }
  }

  private String getPath() {
    return new File(mContext.getFilesDir(), filename).getAbsolutePath();
  }

  private void saveObject(Feedback feedback) {
    if (mPermissionsOK) {
      Log.i(TAG, "Saving Feedback: " + feedback.getMessage());

      String fullPath = getPath();
      // A feedback still pending keeps its file, so this one takes the next free name
      for (int i = 1; new File(fullPath).exists(); i++) {
        // Rebuilds from getPath each time, so suffixes replace one another rather than stacking.
        // With the base file and .1 present, i=1 gives .1, which exists, and i=2 gives .2, which
        // is used.
        fullPath = getPath() + "." + i;
      }
      try (FileOutputStream fos = new FileOutputStream(fullPath);
          ObjectOutputStream out = new ObjectOutputStream(fos)) {
        out.writeObject(feedback);
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * A null active network counts as offline.
   */
  public boolean isNetworkAvaliable() {
    ConnectivityManager connManager =
        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = connManager.getActiveNetworkInfo();
    return (netInfo != null && netInfo.isConnected());
  }

  /**
   * Callers here ignore the return value and rely on the shared flag, which a failure clears for
   * good.
   */
  private boolean checkPermission(String permission) {
    int res = mContext.checkCallingOrSelfPermission(permission);
    boolean result = (res == PackageManager.PERMISSION_GRANTED);

    if (!result) {
      Log.e(TAG, "checkPermission " + permission + " Failed");
      mPermissionsOK = false;
    }

    return result;
  }
}
