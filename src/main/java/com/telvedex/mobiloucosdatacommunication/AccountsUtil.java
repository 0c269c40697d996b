package com.telvedex.mobiloucosdatacommunication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-mail addresses of the device's accounts.
 */
public class AccountsUtil {

  /**
   * @return a new list, which the caller may add to, of the account names that are e-mail
   *         addresses, each once, in the account manager's order
   */
  public static List<String> getEmails(Context context) {
    List<String> emails = new ArrayList<String>();
    for (Account account : AccountManager.get(context).getAccounts()) {
      if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
        emails.add(account.name);
      }
    }
    return emails;
  }

  /**
   * @return the first account e-mail, or "" when there is none
   */
  public static String getEmail(Context context) {
    List<String> emails = getEmails(context);
    return emails.isEmpty() ? "" : emails.get(0);
  }

  /**
   * @return the part of getEmail before "@"
   */
  public static String getName(Context context) {
    String email = getEmail(context);
    return email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
  }
}
