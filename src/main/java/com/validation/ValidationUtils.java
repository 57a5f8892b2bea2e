package com.validation;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks on the text of form fields.
 */
public class ValidationUtils {

    public static boolean isEditTextEmpty(EditText editText) {
        return editText.getText().toString().trim().length() == 0;
    }

    public static boolean isValidEmail(EditText editText) {
        return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches();
    }

    /**
     * True when the text is longer than maxLength.
     */
    public static boolean isTextMixLenghtValid(EditText editText, int maxLength) {
        return editText.getText().toString().trim().length() > maxLength;
    }

    /**
     * True when the number is not a valid phone number.
     */
    public static boolean isValidPhoneNum(String number) {
        return !Patterns.PHONE.matcher(number).matches();
    }
}
