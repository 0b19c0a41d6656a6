/*
 * Host part (not app code): under Robolectric the app's System.exit would end the whole JVM, so
 * the host installs this trap. It records the exit and throws instead; the host then ends or
 * relaunches the app as Android would.
 */
package host;

import java.security.Permission;

public class ExitTrap extends SecurityManager {
    public static volatile boolean exited = false;

    public static class Exit extends SecurityException {
        Exit() {
            super("System.exit");
        }
    }

    public static void install() {
        exited = false;
        System.setSecurityManager(new ExitTrap());
    }

    public static void uninstall() {
        System.setSecurityManager(null);
    }

    @Override
    public void checkExit(int status) {
        exited = true;
        throw new Exit();
    }

    @Override
    public void checkPermission(Permission permission) {
    }

    @Override
    public void checkPermission(Permission permission, Object context) {
    }
}
