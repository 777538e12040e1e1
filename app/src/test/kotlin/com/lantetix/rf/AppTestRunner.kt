package com.lantetix.rf

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric with the manifest's content providers installed before Application.onCreate, as on a
 * device, and the back-end stand-in running before the app starts (see [TestBackend]).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        // Loaded by the sandbox's class loader, so the tests see the same server object.
        Class.forName(TestBackend::class.java.name, true, sandbox.robolectricClassLoader)
            .getMethod("start").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
