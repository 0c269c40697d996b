package com.nornera.android.resources.exception;

import android.util.Log;

import com.nornera.android.private_.DebugLogging;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for handling error responses.
 *
 */
public final class ErrorResponseHandler {

  private final static String TAG = ErrorResponseHandler.class.getSimpleName();

  private final List<ErrorHandler> handlers = new ArrayList<ErrorHandler>();

  /**
   * Adds the handler.
   *
   * @param handler the handler
   */
  public void addHandler(ErrorHandler handler) {
    handlers.add(handler);
  }

  /***
   * Checks whether a JSONObject is a response error and extracts the error key that starts
   * before the hash. The first exception thrown by a handler breaks the loop and is returned. If
   * no handler throws one, a generic NorneRaException is created.
   * 
   * @param response the response
   * @return the exception (if exists)
   * @throws JSONException the JSON exception
   */
  public NorneRaException extractException(JSONObject response) throws JSONException {
    if (response.has("errors")) {
      JSONArray errors = response.getJSONArray("errors");

      if (DebugLogging.isEnabled()) {
        Log.d(TAG, "Response errors: " + errors);
      }

      if (errors.length() > 0) {

        // handles each error
        for (int i = 0; i < errors.length(); i++) {
          try {
            handleError(errors.getString(i));
          }
          catch (NorneRaException errorCode) {
            errorCode.setExtras(response);
            return errorCode;
          }
        }
        // no exception was identified
        return new NorneRaException("Request error: " + errors.getString(0));
      }
    }
    return null;
  }

  /**
   * Handles error response.
   *
   * @param error string containing the exception
   * @throws NorneRaException the exception
   */
  public void handleError(String error) throws NorneRaException {
    String errorMessage = error.split("#", 2)[0];
    StringTokenizer token = new StringTokenizer(errorMessage, ".");
    String errorCode = token.nextToken();

    for (ErrorHandler handler : handlers) {
      if (handler.shouldHandler(errorCode)) {
        handler.handle(errorMessage);
      }
    }
  }
}
