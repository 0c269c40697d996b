/*
 * Holds the endpoint URL that feedback posts are sent to.
 */
package com.telvedex.mobiloucosdatacommunication;

public class WebApplication {
  public static final String TELVEDEX_FEEDBACK = "https://core.example/communication";
}
