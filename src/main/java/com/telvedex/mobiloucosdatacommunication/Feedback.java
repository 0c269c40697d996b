/*
 * Holds one piece of user feedback as a serializable value, so it can be written to a file when it
 * cannot be sent and read back later. The author and version are filled from a Context when they
 * are read. The Android release and device name are read fresh from Build on each call and are
 * never stored.
 */
package com.telvedex.mobiloucosdatacommunication;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.Serializable;

public class Feedback implements Serializable {
  private static final long serialVersionUID = 1L;
  private String message = "";
  private String application_name = "";
  private String author = "";
  private String versionName = "";

  public Feedback(String application_name, String feedback) {
    this.application_name = application_name;
    this.message = feedback;
  }

  public String getMessage() {
    return message;
  }

  public void setFeedback(String feedback) {
    this.message = feedback;
  }

  /**
   * On the first call with no author set, the account email is cached into the field, so a copy
   * serialized after this call carries that email.
   */
  public String getAuthor(Context context) {
    // The account's email stands in only when no author was set
    if (author.equals("")) {
      this.author = AccountsUtil.getEmail(context);
    }
    return author;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public String getApplication_name() {
    return application_name;
  }

  public void setApplication_name(String application_name) {
    this.application_name = application_name;
  }

  public String getAndroid() {
    return Build.VERSION.RELEASE;
  }

  public String getDevice() {
    return Build.DEVICE;
  }

  /**
   * Returns the installed package's version name and stores it in the field. If the package lookup
   * fails, the previously stored value is returned, which is empty unless one was set.
   */
  public String getVersionName(Context context) {

    PackageInfo pInfo;
    try {
      pInfo =
          context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

          versionName = pInfo.versionName;
      System.out.println("Version: " + versionName);
      return versionName;

    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }


}
