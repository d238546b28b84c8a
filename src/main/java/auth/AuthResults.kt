/*
 * Three outcome types: success wraps a token, failure wraps an exception, and cancellation is a
 * single object.
 */
package auth

/** Outcomes of a Yandex sign-in, as MainActivity reads them from the SDK's result intent. */
class AuthSuccess(val token: LoginToken)

class AuthFailure(val exception: YandexAuthException)

object AuthCancelled
