/*
 * A RobolectricTestRunner that changes only the class loader setup, starting from the default
 * configuration for each test method.
 */
package com.velterix.facebookdownloader;

import com.velterix.facebookdownloader.jni.JniString;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner whose sandboxes share one JniString (and so one copy of its native library)
 * from the JVM's class loader; a second sandbox would otherwise fail to load the library again.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquireClass makes every sandbox take JniString from the parent loader instead of
        // loading its own instrumented copy, so all tests see one class and one set of static
        // state.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(JniString.class)
                .build();
    }
}
