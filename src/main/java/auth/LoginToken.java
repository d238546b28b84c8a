/*
 * Moves a token string across process boundaries as a Parcelable. writeToParcel writes the single
 * string, and CREATOR reads it back in the same order, so both must stay one string.
 */
package auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The token a Yandex sign-in result carries (extra com.yandex.authsdk.EXTRA_TOKEN).
 */
public final class LoginToken implements Parcelable {
    public static final Creator<LoginToken> CREATOR = new Creator<LoginToken>() {
        @Override
        public LoginToken createFromParcel(Parcel in) {
            // Reads back the one string that writeToParcel wrote, and a null token comes back as
            // null.
            return new LoginToken(in.readString());
        }

        @Override
        public LoginToken[] newArray(int size) {
            return new LoginToken[size];
        }
    };

    public final String value;

    public LoginToken(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }
}
