/*
 * Builds reactive validators for Android text fields. Each method wraps an EditText in an
 * RxValidator chain that re-checks the field whenever its value changes. The chain emits an
 * RxValidationResult carrying the field and, on failure, a message from the Context's string
 * resources. Most chains use only the library's built-in rules. The email, major and minor
 * validators add a map step that turns a passing result into an improper one for rules the chain
 * does not express. Callers subscribe to the returned Observable, and the only data the methods
 * share is the static final pattern constants.
 */
package com.dralaza.ourschoolbus.utils;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import com.github.phajduk.rxvalidator.RxValidationResult;
import com.github.phajduk.rxvalidator.RxValidator;
import com.dralaza.ourschoolbus.R;

import java.util.regex.Pattern;

import rx.Observable;

public class ValidationUtils {

    private static final String CHAR_NATID_REGEX = "[a-zA-Z0-9_-]+";
    private static final String CHAR_PHONE_REGEX = "^([0-9]{8,9})$";
    private static final String CHAR_PASSWORD_REGEX = "[a-zA-Z0-9_-]+";
    private static final String CHAR_NAME_REGEX = "^[a-zA-Z- ]+$";
    private static final String CHAR_CITY_REGEX = "^[a-zA-Z- ]+$";
    /**
     * Matches a lowercase-hex UUID in 8-4-4-4-12 groups whose third group starts with 1 to 5 and
     * whose fourth group starts with 8, 9, a or b; uppercase hex digits fail.
     */
    private static final String CHAR_UUID_REGEX = "^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$";
    private static final String CHAR_MAJOR_REGEX = "^[0-65535]$";
    private static final String PASSWORD_REGEX = "^[a-z0-9_-]{1,100}$";

    private static final String ENTER = "\n";

    /**
     * Accepts 1 to 100 characters from letters, digits, underscore and hyphen, the
     * CHAR_PASSWORD_REGEX set.
     */
    public static Observable<RxValidationResult<EditText>> passwordValidation(final Context context, final EditText password) {
        return RxValidator.createFor(password)
                .nonEmpty(context.getString(R.string.password_should_contain_min_1))
                .minLength(1, context.getString(R.string.password_should_contain_min_1))
                .maxLength(100, context.getString(R.string.password_should_contain_max_100))
                .pattern(context.getString(R.string.password_can_contain_only), Pattern.compile(CHAR_PASSWORD_REGEX))
                .onValueChanged()
                .toObservable();
    }

    /**
     * Login identifiers are validated with exactly the phone rules, so any change to
     * phoneValidation changes login checking too.
     */
    public static Observable<RxValidationResult<EditText>> loginValidation(final Context context, final EditText login) {
        return phoneValidation(context, login);
    }

    /**
     * Only a minimum length of one character is enforced, so any non-empty text, including digits
     * or symbols, is accepted.
     */
    public static Observable<RxValidationResult<EditText>> nameValidation(final Context context, final EditText name) {
        return RxValidator.createFor(name)
                .minLength(1, context.getString(R.string.name_should_contain_min_3))
                .onValueChanged()
                .toObservable();
    }

    /**
     * Accepts digit-only input of 5 to 14 characters; for example "1234" fails the minimum and
     * "123456789012345" fails the maximum.
     */
    public static Observable<RxValidationResult<EditText>> phoneValidation(final Context context, final EditText phone) {
        return RxValidator.createFor(phone)
                .digitOnly()
                .nonEmpty(context.getString(R.string.phone_required))
                .minLength(5, context.getString(R.string.phone_min))
                .maxLength(14, context.getString(R.string.phone_max))
                .onValueChanged()
                .toObservable();
    }

    public static Observable<RxValidationResult<EditText>> nationalIDValidation(final Context context, final EditText natId) {
        return RxValidator.createFor(natId)
                .nonEmpty(context.getString(R.string.student_should_contain_min_1))
                .onValueChanged()
                .pattern(context.getString(R.string.student_should_contain_format), Pattern.compile(CHAR_NATID_REGEX))
                .toObservable();
    }

    /**
     * Blank or whitespace-only text goes through the map step unchanged, so the format check
     * applies only once something has been typed.
     */
    public static Observable<RxValidationResult<EditText>> emailValidation(final Context context, final EditText email) {
        return RxValidator.createFor(email)
                .nonEmpty("")
                .onValueChanged()
                .toObservable()
                .map(d -> {
                    if (!d.getItem().getText().toString().trim().isEmpty() &&
                            !d.getItem().getText().toString().trim().matches(Patterns.EMAIL_ADDRESS.toString())) {
                        return RxValidationResult.createImproper(d.getItem(), context.getString(R.string.incorrect_email_format));
                    } else {
                        return d;
                    }
                });
    }

    public static Observable<RxValidationResult<EditText>> uuidValidation(final Context context, final EditText uuid) {
        return RxValidator.createFor(uuid)
                .pattern(context.getString(R.string.incorrect_uuid_format), CHAR_UUID_REGEX)
                .onValueChanged()
                .toObservable();
    }

    /**
     * Requires text made only of ASCII letters, hyphens and spaces, so "New York" passes but "St.
     * Louis" fails on the period.
     */
    public static Observable<RxValidationResult<EditText>>cityValidation(final Context context, final EditText city) {
        return RxValidator.createFor(city)
                .nonEmpty(context.getString(R.string.city_is_required_error))
                .pattern(context.getString(R.string.city_validation_message), CHAR_CITY_REGEX)
                .onValueChanged()
                .toObservable();
    }

    public static Observable<RxValidationResult<EditText>> majorValidation(final Context context, final EditText major) {
        return RxValidator.createFor(major)
                .digitOnly()
                .onValueChanged()
                .toObservable()
                .map(d -> {
                    try {
                        if (!d.getItem().getText().toString().trim().isEmpty() &&
                                Integer.valueOf(d.getItem().getText().toString().trim()) > 65535) {
                            return RxValidationResult.createImproper(d.getItem(), context.getString(R.string.incorrect_major_format));
                        } else {
                            return d;
                        }
                    } catch (NumberFormatException e) {
                        // Values too large to parse are out of range as well
                        return RxValidationResult.createImproper(d.getItem(), context.getString(R.string.incorrect_major_format));
                    }
                });
    }

    /**
     * Applies the same 0 to 65535 bound and blank handling as majorValidation, differing only in
     * the error message resource it reports.
     */
    public static Observable<RxValidationResult<EditText>> minorValidation(final Context context, final EditText minor) {
        return RxValidator.createFor(minor)
                .digitOnly()
                .onValueChanged()
                .toObservable()
                .map(d -> {
                    try {
                        // A digit string beyond int range, such as "99999999999", throws here
                        // instead of comparing, so the catch below decides its result.
                        if (!d.getItem().getText().toString().trim().isEmpty() &&
                                Integer.valueOf(d.getItem().getText().toString().trim()) > 65535) {
                            return RxValidationResult.createImproper(d.getItem(), context.getString(R.string.incorrect_minor_format));
                        } else {
                            return d;
                        }
                    } catch (NumberFormatException e) {
                        // Values too large to parse are out of range as well
                        return RxValidationResult.createImproper(d.getItem(), context.getString(R.string.incorrect_minor_format));
                    }
                });
    }


}
