/*
 * Checks how an error-response handler turns a JSON body into an exception. A body with no
 * "errors" array, or an empty one, gives null. Otherwise the entries are offered to the registered
 * handlers in array order, and the first handler that claims one raises its exception, with the
 * whole response attached as extras. When no handler claims an entry, the result is a generic
 * "Request error" exception that carries the raw first entry.
 */
package com.nornera.android.resources.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorResponseHandlerTest {

    /** Claims one error code and raises an exception naming the message it got. */
    private static ErrorHandler handlerFor(final String code) {
        return new ErrorHandler() {
            public boolean shouldHandler(String errorCode) {
                // This is an exact comparison, so "quota" is claimed but "quota.exceeded" would
                // not be.
                return code.equals(errorCode);
            }

            public void handle(String errorMessage) throws NorneRaException {
                throw new NorneRaException(code + " handled " + errorMessage);
            }
        };
    }

    @Test
    public void extractsTheFirstClaimedErrorOrAGenericOne() throws Exception {
        ErrorResponseHandler handler = new ErrorResponseHandler();
        handler.addHandler(handlerFor("auth"));
        handler.addHandler(handlerFor("quota"));

        assertNull(handler.extractException(new JSONObject("{\"data\":1}")));
        assertNull(handler.extractException(new JSONObject("{\"errors\":[]}")));

        JSONObject response = new JSONObject(
                "{\"errors\":[\"user.missing#7\",\"quota.exceeded.daily#12\",\"auth.expired\"]}");
        // Array order decides the winner: "quota.exceeded.daily#12" comes before "auth.expired",
        // so the quota handler wins even though the auth handler was added first. It receives
        // "quota" as the code and "quota.exceeded.daily" as the message, with the "#12" dropped.
        NorneRaException claimed = handler.extractException(response);
        assertEquals("quota handled quota.exceeded.daily", claimed.getMessage());
        assertSame(response, claimed.getExtras());

        // When no entry is claimed, the message keeps the raw first entry, "#7" included.
        NorneRaException generic = handler.extractException(new JSONObject("{\"errors\":[\"user.missing#7\"]}"));
        assertEquals("Request error: user.missing#7", generic.getMessage());
    }
}
