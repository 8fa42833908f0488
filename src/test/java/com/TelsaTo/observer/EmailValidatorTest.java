package com.TelsaTo.observer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailValidatorTest {

    @Test
    public void acceptsAddressesAndRejectsMalformedOnes() {
        assertTrue(EmailValidator.isValid("user.name@example.co.kr"));
        assertTrue(EmailValidator.isValidEmail(" a@b.com "));
        assertFalse(EmailValidator.isValid(""));
        assertFalse(EmailValidator.isValid(null));
        assertFalse(EmailValidator.isValid("user@"));
        assertFalse(EmailValidator.isValid("user.example.com"));
        assertFalse(EmailValidator.isValid("a b@c.com"));
    }
}
