// Stand-in for RxValidator (com.github.phajduk.rxvalidator): checks an EditText's text, in the order the checks were added, on every change.
package com.github.phajduk.rxvalidator;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

/**
 * Every change of the EditText's text runs the checks in the order they were added and emits only
 * the first failing check's message, or else a success. onValueChanged changes nothing here, and
 * unsubscribing removes the text watcher.
 */
public class RxValidator {

    private final EditText editText;
    /** Each check answers null when the text passes, else its message. */
    private final List<Func1<String, String>> checks = new ArrayList<>();

    private RxValidator(EditText editText) {
        this.editText = editText;
    }

    public static RxValidator createFor(EditText editText) {
        return new RxValidator(editText);
    }

    public RxValidator nonEmpty(String message) {
        checks.add(text -> text.isEmpty() ? message : null);
        return this;
    }

    public RxValidator minLength(int length, String message) {
        checks.add(text -> text.length() < length ? message : null);
        return this;
    }

    public RxValidator maxLength(int length, String message) {
        checks.add(text -> text.length() > length ? message : null);
        return this;
    }

    public RxValidator digitOnly() {
        checks.add(text -> text.matches("[0-9]*") ? null : "Only digits allowed");
        return this;
    }

    public RxValidator pattern(String message, Pattern pattern) {
        checks.add(text -> pattern.matcher(text).matches() ? null : message);
        return this;
    }

    public RxValidator pattern(String message, String regex) {
        return pattern(message, Pattern.compile(regex));
    }

    /** Results are emitted on each change of the text (the text already there is not checked). */
    public RxValidator onValueChanged() {
        return this;
    }

    public Observable<RxValidationResult<EditText>> toObservable() {
        return Observable.create(subscriber -> {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(validate(s.toString()));
                    }
                }
            };
            editText.addTextChangedListener(watcher);
            subscriber.add(Subscriptions.create(() -> editText.removeTextChangedListener(watcher)));
        });
    }

    private RxValidationResult<EditText> validate(String text) {
        for (Func1<String, String> check : checks) {
            String message = check.call(text);
            if (message != null) {
                return RxValidationResult.createImproper(editText, message);
            }
        }
        return RxValidationResult.createSuccess(editText);
    }
}
