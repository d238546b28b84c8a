/*
 * Builds the settings a tracer needs for one kind of report from a TracerState: the first
 * constructor looks up the app's package info and makes performance-metrics settings, the second
 * takes explicit limits and makes crash-report settings. Both constructors store the same state
 * object in config and state and copy its session info; each instance also gets its own network
 * client and the logging response listener.
 */
package app.telemetry;

import checks.Preconditions;

import http.HttpNetwork;
import http.ResponseListener;

import limits.ReportLimits;

import packages.PackageInfoReader;

import report.ReportSettings;

import session.SessionInfo;

import setup.TracerState;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class TelemetryConfig {
    public final TracerState config;
    public final SessionInfo sessionInfo;
    public final ReportSettings metrics;
    public final TracerState state;
    public final HttpNetwork network = new HttpNetwork();
    public final ResponseListener responseListener = ResponseListener.LOG;

    /**
     * The package lookup is used only to check that the version name and package name are present;
     * a null in either stops construction through Preconditions.
     */
    public TelemetryConfig(TracerState telemetryConfig) throws PackageManager.NameNotFoundException {
        this.config = telemetryConfig;
        this.state = telemetryConfig;
        Context context = this.config.context;
        PackageManager packageManager = context.getPackageManager();
        Preconditions.checkNotNullValue(packageManager, "context.packageManager");
        String packageName = context.getPackageName();
        Preconditions.checkNotNullValue(packageName, "context.packageName");
        PackageInfo packageInfo = PackageInfoReader.getPackageInfo(packageManager, packageName);
        String version = packageInfo.versionName;
        Preconditions.checkNotNullValue(version, "packageInfo.versionName");
        packageInfo.getLongVersionCode();
        String packageName2 = packageInfo.packageName;
        Preconditions.checkNotNullValue(packageName2, "packageInfo.packageName");
        this.sessionInfo = this.config.sessionInfo;
        ReportLimits limits = this.config.limits;
        ReportSettings abstractSpanBuilder = new ReportSettings();
        // limits comes from the state and is checked before it is stored, so a null limit stops
        // construction before metrics is assigned.
        Preconditions.checkNotNullArgument(limits, "limits");
        abstractSpanBuilder.limits = limits;
        abstractSpanBuilder.type = "PERFORMANCE_METRICS";
        // Settings are filled on a scratch ReportSettings, which is then passed to the
        // ReportSettings constructor that takes another one to produce the stored metrics.
        this.metrics = new ReportSettings(abstractSpanBuilder);
    }

    /**
     * Checks limits before any field is set, and unlike the first constructor does no package
     * lookup, so it cannot throw NameNotFoundException.
     */
    public TelemetryConfig(TracerState telemetryConfig, ReportLimits limits) {
        Preconditions.checkNotNullArgument(limits, "limits");
        this.config = telemetryConfig;
        this.state = telemetryConfig;
        this.sessionInfo = this.config.sessionInfo;
        ReportSettings abstractSpanBuilder = new ReportSettings();
        abstractSpanBuilder.type = "CRASH_REPORT";
        abstractSpanBuilder.limits = limits;
        this.metrics = new ReportSettings(abstractSpanBuilder);
    }
}
