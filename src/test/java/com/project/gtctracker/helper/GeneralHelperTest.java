package com.project.gtctracker.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Log-in, sign-up, profile and device forms accept a phone number only in the format of the
 * country picked (spinner order: Iran, Iraq, Afghanistan, Tajikistan).
 */
public class GeneralHelperTest {

    @Test
    public void mobileNumbersFollowTheChosenCountry() {
        assertTrue(GeneralHelper.isValidMobilePattern("09121111111", 0));
        assertTrue(GeneralHelper.isValidMobilePattern("۰۹۱۲۱۱۱۱۱۱۰", 0));
        assertFalse(GeneralHelper.isValidMobilePattern("07111111111", 0));
        assertFalse(GeneralHelper.isValidMobilePattern("0912111111", 0));
        assertTrue(GeneralHelper.isValidMobilePattern("07111111111", 1));
        assertFalse(GeneralHelper.isValidMobilePattern("0711111111", 1));
        assertTrue(GeneralHelper.isValidMobilePattern("0711111111", 2));
        assertFalse(GeneralHelper.isValidMobilePattern("07111111111", 2));
        assertTrue(GeneralHelper.isValidMobilePattern("0551111111", 3));
        assertFalse(GeneralHelper.isValidMobilePattern("055111111", 3));
    }
}
