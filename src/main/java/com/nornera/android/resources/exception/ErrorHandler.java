package com.nornera.android.resources.exception;

/**
 * Turns an error code of a response into an exception. Callers implement it and hand it in
 * through {@link ErrorResponseHandler#addHandler(ErrorHandler)}.
 */
public interface ErrorHandler {

  /**
   * @param errorCode the text before the first '.' of the error
   * @return whether this handler takes the error
   */
  boolean shouldHandler(String errorCode);

  /**
   * @param errorMessage the error without the part after '#'
   * @throws NorneRaException the exception for this error
   */
  void handle(String errorMessage) throws NorneRaException;
}
