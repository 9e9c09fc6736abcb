package com.syririx.qsqq;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of all tests. android-all carries legacy org.apache.http classes that would shadow
 * httpclient's inside the sandbox, and the replacement servers must be one instance per JVM: both
 * packages are left to the normal class path.
 */
public class GameRunner extends RobolectricTestRunner {
    public GameRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("com.lanrenia.stubserver")
                .build();
    }
}
