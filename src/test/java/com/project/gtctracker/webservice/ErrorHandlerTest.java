/*
 * Runs with the English resources, so retrunEror's results can be compared to resource strings and
 * to a literal. It checks an exact error body, the notActive and passwordIncorrect constants, and
 * a body that differs by one space and gets the generic failure message.
 */
package com.project.gtctracker.webservice;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.project.gtctracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The server's error bodies become messages only when they match a known body exactly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class ErrorHandlerTest {

    @Test
    public void exactBodiesMapToTheirMessagesAndAnythingElseToTheGenericFailure() {
        Context context = ApplicationProvider.getApplicationContext();
        assertEquals(context.getString(R.string.password_entered_incorrect),
                ErrorHandler.retrunEror("{\"error\":\"E_EgwlRVSSM6\"}", context));
        assertEquals(context.getString(R.string.account_inactive),
                ErrorHandler.retrunEror(ErrorHandler.notActive, context));
        // This literal matches only because the class is configured with the en qualifier.
        assertEquals("The password is wrong",
                ErrorHandler.retrunEror(ErrorHandler.passwordIncorrect, context));
        // the same body with a space is another body
        assertEquals(context.getString(R.string.failed_operation_please_try_again),
                ErrorHandler.retrunEror("{\"error\": \"E_EgwlRVSSM6\"}", context));
    }
}
