// Stand-in for the Yandex auth SDK's YandexAuthSdk (the SDK can't be had here; R8 name g2.k_2):
// holds its options (a).
package g2;

public final class k_2 {
    public final e_2 a;

    public k_2(e_2 options) {
        this.a = options;
    }
}
