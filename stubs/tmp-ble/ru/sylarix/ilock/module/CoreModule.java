package ru.sylarix.ilock.module;

import ru.sylarix.ilock.util.log.ILogger;

/**
 * TEMPORARY, branch "ble" only: the Injector interface of the first commit's
 * src/main/java/ru/sylarix/ilock/module/CoreModule.java, copied as it stands there. That file names
 * classes of other issues (HTTP services, hex keyboard formatter, icons, permissions) and so can't
 * compile in this branch, while the device layer needs CoreModule.Injector. Delete stubs/tmp-ble
 * (and its source root in app/pom.xml) when the branches are merged.
 */
public class CoreModule {
    public interface Injector {
        CoreComponent getCoreComponent();
        String bleLogTag();
        boolean logBleNotificationsToErrStream();
        ILogger logger();
    }
}
