/*
 * Static helpers for tracer code. Both JSON builders start from baseJson, which fills the package
 * name, the version name and code from TracerConfig, and device fields from Build. Each builder
 * then adds its own keys. closeSuppressed and reportError are thin wrappers over Kotlin runtime
 * calls.
 */
package util;

import android.content.Context;
import android.os.Build;

import formats.Formats;

import java.io.Closeable;
import java.util.Date;
import java.util.List;

import kotlin.ResultKt;
import kotlin.io.CloseableKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import setup.TracerConfig;

/**
 * Helpers of the tracer and the VPN monitor: closing on failure, swallowed failures, and the
 * JSON that describes the app and device in each upload.
 */
public final class Exceptions {
    private Exceptions() {
    }

    /** Closes closeable after cause was thrown; a failure to close is added to cause as suppressed. */
    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        // When cause is null, the close runs normally and any exception it throws propagates.
        CloseableKt.closeFinally(closeable, cause);
    }

    /** A failed kotlin.Result holding error; callers drop it, so the failure goes no further. */
    public static Object reportError(Throwable error) {
        // Nothing is thrown here; the error is only wrapped as a value.
        return ResultKt.createFailure(error);
    }

    /**
     * The crash report's upload bean: the app and device, the report's time in format, and the
     * tags when there are any. The fifth argument is null at the only caller and is not sent.
     */
    public static JSONObject buildUploadBean(Context context, TracerConfig config, Formats format, Date time,
            Object unused, List tags) throws JSONException {
        JSONObject bean = baseJson(context, config);
        // The time text comes from format, so its layout is set by the Formats object.
        bean.put("time", format.format(time));
        // A null list leaves the key out, while an empty list still writes an empty array.
        if (tags != null) {
            bean.put("tags", new JSONArray(tags));
        }
        return bean;
    }

    /**
     * A performance upload's body before its samples: the app and device, and the samples' tag.
     * The last three arguments are null at the only caller and are not sent.
     */
    public static JSONObject createBaseJson(Context context, TracerConfig config, String tag, Object unused1,
            Object unused2, Object unused3) throws JSONException {
        JSONObject body = baseJson(context, config);
        body.put("tag", tag);
        return body;
    }

    /**
     * Returns a new object on every call, so each upload adds its keys to its own copy.
     */
    private static JSONObject baseJson(Context context, TracerConfig config) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("packageName", context.getPackageName());
        json.put("versionName", config.versionName);
        // Stored as a long, so codes beyond the int range are kept whole.
        json.put("versionCode", config.versionCode);
        json.put("deviceManufacturer", Build.MANUFACTURER);
        json.put("deviceModel", Build.MODEL);
        json.put("osVersion", Build.VERSION.RELEASE);
        json.put("sdkInt", Build.VERSION.SDK_INT);
        return json;
    }
}
