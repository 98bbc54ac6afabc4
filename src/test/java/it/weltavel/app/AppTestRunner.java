package it.weltavel.app;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * RobolectricTestRunner that, like a device, creates the manifest's ContentProviders
 * (e.g. lifecycle-process's ProcessLifecycleOwnerInitializer, androidx.startup's
 * InitializationProvider) before Application.onCreate(). Robolectric 4.18.1 has the switch
 * (AndroidTestEnvironment.setInstallContentProviders) but leaves it off; this uses internal API.
 * The sandbox's classes outlive a test, so the Timber trees that earlier Application.onCreate()
 * calls planted are uprooted first: one tree per test, as one process has.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The cast holds only for an Android sandbox; the environment is typed Object here, so its
        // setter is reached by reflection.
        Object env = ((AndroidSandbox) sandbox).getTestEnvironment();
        env.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(env, true);
        // Timber is loaded through the sandbox's class loader, the one the app's classes use; the
        // runner's own Timber would be a separate class with separate trees.
        sandbox.getRobolectricClassLoader().loadClass("timber.log.Timber").getMethod("uprootAll").invoke(null);
        // Last, so the switch is on and the old trees are gone before the application is set up.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
