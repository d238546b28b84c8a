// Stand-in for the Yandex auth SDK's YandexAuthLoginOptions (the SDK can't be had here; R8 name
// g2.c_2): the login type (a) and an optional client id (b).
package g2;

import java.io.Serializable;

public final class c_2 implements Serializable {
    public final i2.e_2 a;
    public final String b;

    public c_2(i2.e_2 loginType, String clientId) {
        this.a = loginType;
        this.b = clientId;
    }
}
