// Stand-in for the Yandex auth SDK's LoginType (the SDK can't be had here; R8 name i2.e_2).
package i2;

public enum e_2 {
    NATIVE,
    CHROME_TAB,
    WEBVIEW
}
