package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

// The icon waiting to be applied, and what applies it.
public final class AppIconSwitcher {
    public String pendingIcon;
    public final IconManager iconManager;

    public AppIconSwitcher(Context context) {
        this.iconManager = new IconManager(context);
    }

    // Each app icon is a launcher activity-alias of the main activity; exactly one is enabled.
    public static final class IconManager {
        public final Context context;

        public IconManager(Context context) {
            this.context = context;
        }

        // Enables the alias named icon (full or last segment of its name) and disables the others.
        public void switchTo(String icon) throws PackageManager.NameNotFoundException {
            PackageManager pm = context.getPackageManager();
            ActivityInfo[] activities = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_DISABLED_COMPONENTS).activities;
            ComponentName target = null;
            List<ComponentName> aliases = new ArrayList<>();
            for (ActivityInfo info : activities != null ? activities : new ActivityInfo[0]) {
                if (info.targetActivity == null) continue;
                ComponentName alias = new ComponentName(info.packageName, info.name);
                if (info.name.equals(icon) || info.name.endsWith("." + icon)) target = alias;
                else aliases.add(alias);
            }
            if (target == null) throw new IllegalArgumentException("No app icon named " + icon);
            pm.setComponentEnabledSetting(target, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            for (ComponentName alias : aliases) {
                pm.setComponentEnabledSetting(alias, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }
}
