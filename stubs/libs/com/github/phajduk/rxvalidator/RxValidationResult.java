// Stand-in for RxValidator's RxValidationResult (com.github.phajduk.rxvalidator): the checked item and its message ("" when proper).
package com.github.phajduk.rxvalidator;

/**
 * Holds the checked item and a message, empty for createSuccess.
 */
public class RxValidationResult<T> {

    private final T item;
    private final String message;

    private RxValidationResult(T item, String message) {
        this.item = item;
        this.message = message;
    }

    public static <T> RxValidationResult<T> createImproper(T item, String message) {
        return new RxValidationResult<>(item, message);
    }

    public static <T> RxValidationResult<T> createSuccess(T item) {
        return new RxValidationResult<>(item, "");
    }

    public T getItem() {
        return item;
    }

    public String getMessage() {
        return message;
    }
}
