/*
 * Static checks for form input. Names, emails and phone numbers are matched against regular
 * expressions, and isValidRange compares two date strings after DateHelper reformats and parses
 * them. The instance method isAnyFieldEmpty scans EditText fields.
 */
package com.galberia.util;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import com.galberia.app.GalberiaApplication;
import com.galberia.auth.DateHelper;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * This class contains helper methods to validate Name , Email and Phone string
 */
public class Validators {

    public static Boolean isValidName(String name) {
        // Allows only letters of any script, whitespace, apostrophes, dots and hyphens, with at
        // least one character. "Anne-Marie O'Neil" matches, while "R2" does not.
        final Pattern EMAIL_ADDRESS_PATTERN = Pattern
                .compile("^[\\p{L}\\s'.-]+$");
        return EMAIL_ADDRESS_PATTERN.matcher(name).matches();
    }

    public static Boolean isValidEmail(String email) {
        final Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    public static Boolean isValidPhone(String phone) {
        final Pattern EMAIL_ADDRESS_PATTERN = Patterns.PHONE;
        return EMAIL_ADDRESS_PATTERN.matcher(phone).matches();
    }

    public static boolean isValidRange(Context context, String startDate, String endDate, String dateFormat) {
        DateHelper dateHelper = new DateHelper(context);

        try {
            // Returns false only when both dates are non-empty, both parse, and the start is on or
            // before the end. A null or empty date, or any exception while reformatting or
            // parsing, gives true.
            if ((!startDate.equalsIgnoreCase("") && !endDate.equalsIgnoreCase(""))) {

                Date sDate = dateHelper.parseDate(context, dateHelper.reformatDate(context, startDate, dateFormat));
                Date eDate = dateHelper.parseDate(context, dateHelper.reformatDate(context, endDate, dateFormat));
                if (sDate.compareTo(eDate) <= 0) {
                    return false;
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public Boolean isAnyFieldEmpty(EditText... fields) {
        for (EditText field : fields) {
            String value = field.getText().toString().trim();
            String hint = (field.getHint() != null) ? field.getHint().toString() : "";
            // A field counts as empty when its trimmed text is blank or equals its hint, for
            // example the text "Email" under the hint "Email".
            if (value == null || value.length() == 0 || value.compareTo(hint) == 0) {
                return true;
            }
        }
        return false;
    }
}
