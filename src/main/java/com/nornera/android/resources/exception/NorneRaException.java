package com.nornera.android.resources.exception;

import org.json.JSONObject;

/**
 * An error that a response reported.
 */
public class NorneRaException extends Exception {

  private static final long serialVersionUID = 1L;

  private JSONObject extras;

  public NorneRaException(String message) {
    super(message);
  }

  /**
   * @param extras the response the error came with
   */
  public void setExtras(JSONObject extras) {
    this.extras = extras;
  }

  public JSONObject getExtras() {
    return extras;
  }
}
