// Stand-in for androidx.credentials' CredentialProviderPlayServicesImpl (served only as an AAR, kept
// off the class path here): only the R8 lambda bodies the app calls. Each hands the value it is
// given to the listener or lambda it is given: a task's result to the lambda, an exception or a
// failure's exception to the listener's onError.
package androidx.credentials.playservices;

import credentials.Listener;

import result.Failure;

public final class CredentialProviderPlayServicesImpl {
    private CredentialProviderPlayServicesImpl() {
    }

    public static void $r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc(O.c_2 body, Object result) {
        body.invoke(result);
    }

    public static void $r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y(O.e_2 body, Object result) {
        body.invoke(result);
    }

    public static void $r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I(Listener listener, Exception exception) {
        listener.onError(exception);
    }

    public static void $r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o(Listener listener, Failure failure) {
        listener.onError(failure.exception);
    }
}
