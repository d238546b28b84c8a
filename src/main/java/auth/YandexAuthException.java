/*
 * A checked exception that holds only the error message the sign-in result supplies.
 */
package auth;

/**
 * The error a Yandex sign-in result carries (extra com.yandex.authsdk.EXTRA_ERROR).
 */
public class YandexAuthException extends Exception {
    public YandexAuthException(String message) {
        super(message);
    }
}
