package app.ping;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import c3.x_2;

import com.quatetix.aurora.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Coroutine body that lists user-installed apps as maps with packageName and label keys.
 */
public final class InstalledAppsCollector extends L2.h_2 implements S2.p_2 {
    public final MainActivity activity;

    public InstalledAppsCollector(MainActivity mainActivity, J2.d_2 continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final J2.d_2 create(Object obj, J2.d_2 continuation) {
        return new InstalledAppsCollector(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((InstalledAppsCollector) create((x_2) obj, (J2.d_2) obj2)).invokeSuspend(G2.j_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        a.a_2.R(obj);
        Context applicationContext = this.activity;
        PackageManager packageManager = applicationContext.getPackageManager();
        final String packageName = applicationContext.getPackageName();
        // Flag 0 requests no extra info. On newer Android versions, which packages appear also
        // depends on the manifest's package visibility.
        Iterable installedApplications = packageManager.getInstalledApplications(0);
        T2.i.d(installedApplications, "getInstalledApplications(...)");
        // Non-system apps other than this one
        ArrayList userApps = new ArrayList();
        for (Object next : installedApplications) {
            ApplicationInfo applicationInfo = (ApplicationInfo) next;
            // Bit 1 is ApplicationInfo.FLAG_SYSTEM. This drops preinstalled apps, including
            // updated ones that keep the flag, and drops this app too.
            if ((1 & applicationInfo.flags) == 0 && !T2.i.a(applicationInfo.packageName, packageName)) {
                userApps.add(next);
            }
        }
        // Presized to the filtered count.
        ArrayList entries = new ArrayList(H2.l_2.e0(userApps));
        Iterator iterator = userApps.iterator();
        while (iterator.hasNext()) {
            ApplicationInfo info = (ApplicationInfo) iterator.next();
            String appPackage = info.packageName;
            CharSequence loadLabel = info.loadLabel(packageManager);
            entries.add(H2.v_2.n0(new G2.d_2[]{new G2.d_2("packageName", appPackage), new G2.d_2("label", loadLabel.toString())}));
        }
        return H2.k_2.o0(entries, new F1.k_2(1));
    }
}
