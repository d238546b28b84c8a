/*
 * Coroutine body that lists the apps installed on the device, leaving out system apps and this app
 * itself. Each remaining app becomes a map with packageName and label keys, and the list is
 * returned sorted with AppLabelComparator. invoke builds a fresh copy bound to the same activity
 * through create and runs invokeSuspend at once. The body has no suspension points, so it finishes
 * in that single call.
 */
package app.ping;

import checks.Preconditions;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import util.ValueHelpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import kotlinx.coroutines.CoroutineScope;

import com.quatetix.aurora.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class InstalledAppsCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public InstalledAppsCollector(MainActivity mainActivity) {
        this(mainActivity, null);
    }

    public InstalledAppsCollector(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new InstalledAppsCollector(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((InstalledAppsCollector) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure result.
        ResultKt.throwOnFailure(obj);
        // The activity itself serves as the Context for package queries.
        Context applicationContext = this.activity;
        PackageManager packageManager = applicationContext.getPackageManager();
        final String packageName = applicationContext.getPackageName();
        Iterable installedApplications = packageManager.getInstalledApplications(0);
        Preconditions.checkNotNullExpressionValue(installedApplications, "getInstalledApplications(...)");
        // Non-system apps other than this one
        ArrayList userApps = new ArrayList();
        for (Object next : installedApplications) {
            ApplicationInfo applicationInfo = (ApplicationInfo) next;
            // An app is kept only when its FLAG_SYSTEM bit is clear and its package differs from
            // ours, so any flags value with FLAG_SYSTEM set is skipped, whatever its other bits.
            if ((ApplicationInfo.FLAG_SYSTEM & applicationInfo.flags) == 0 && !ValueHelpers.equal(applicationInfo.packageName, packageName)) {
                userApps.add(next);
            }
        }
        // Sized to the filtered list; collectionSizeOrDefault falls back to 10 only for iterables
        // that are not collections.
        ArrayList entries = new ArrayList(CollectionsKt.collectionSizeOrDefault(userApps, 10));
        Iterator iterator = userApps.iterator();
        while (iterator.hasNext()) {
            ApplicationInfo info = (ApplicationInfo) iterator.next();
            String appPackage = info.packageName;
            CharSequence loadLabel = info.loadLabel(packageManager);
            // Labels are converted to String, so each map holds plain strings.
            entries.add(MapsKt.mapOf(new Pair[]{new Pair("packageName", appPackage), new Pair("label", loadLabel.toString())}));
        }
        return CollectionsKt.sortedWith(entries, new AppLabelComparator());
    }
}
