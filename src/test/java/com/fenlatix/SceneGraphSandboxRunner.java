/*
 * Runs Robolectric tests in a sandbox whose class loader also acquires every class under
 * javax.media.ding3d. createClassLoaderConfig lets the base runner build its configuration and
 * reads its nine private fields by reflection. It then passes them to a SceneGraphConfiguration,
 * which widens shouldAcquire by that package prefix. Its equals and hashCode keep it from
 * comparing equal to a plain configuration with the same fields.
 */
package com.fenlatix;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

/**
 * RobolectricTestRunner that also loads javax.media.ding3d in the Android sandbox. Robolectric
 * never loads javax.* there itself, so the scene graph would link against other Android classes
 * than the app's, and its first call with an Android type (Context, Bitmap...) fails with a
 * LinkageError.
 */
public class SceneGraphSandboxRunner extends RobolectricTestRunner {

    public SceneGraphSandboxRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration config = super.createClassLoaderConfig(method);
        // The strings must match InstrumentationConfiguration's declared field names, and the
        // arguments must follow the constructor's parameter order. If the library renames a field,
        // field() throws IllegalStateException while the runner sets up.
        return new SceneGraphConfiguration(field(config, "classNameTranslations"), field(config, "interceptedMethods"),
                field(config, "instrumentedPackages"), field(config, "instrumentedClasses"),
                field(config, "classesToNotAcquire"), field(config, "packagesToNotAcquire"),
                field(config, "classesToNotInstrument"), field(config, "packagesToNotInstrument"),
                field(config, "classesToNotInstrumentRegex"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(InstrumentationConfiguration config, String name) {
        try {
            // getDeclaredField searches only InstrumentationConfiguration itself, and
            // setAccessible is needed because these fields are private.
            Field field = InstrumentationConfiguration.class.getDeclaredField(name);
            field.setAccessible(true);
            // The cast is unchecked, so a field of an unexpected type fails with
            // ClassCastException only when the constructor receives it.
            return (T) field.get(config);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A configuration of its own kind, so no sandbox is shared with the plain runner. */
    private static class SceneGraphConfiguration extends InstrumentationConfiguration {
        SceneGraphConfiguration(Map<String, String> classNameTranslations,
                Collection<MethodRef> interceptedMethods,
                Collection<String> instrumentedPackages, Collection<String> instrumentedClasses,
                Collection<String> classesToNotAcquire, Collection<String> packagesToNotAcquire,
                Collection<String> classesToNotInstrument, Collection<String> packagesToNotInstrument,
                String classesToNotInstrumentRegex) {
            super(classNameTranslations, interceptedMethods, instrumentedPackages, instrumentedClasses, classesToNotAcquire,
                    packagesToNotAcquire, classesToNotInstrument, packagesToNotInstrument, classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            // The trailing dot limits the match to classes in that package and its subpackages.
            // Every other name keeps the base rules.
            return name.startsWith("javax.media.ding3d.") || super.shouldAcquire(name);
        }

        @Override
        public boolean equals(Object other) {
            // Requiring the subclass makes a plain configuration with identical fields unequal to
            // this one.
            return other instanceof SceneGraphConfiguration && super.equals(other);
        }

        @Override
        public int hashCode() {
            // Adding 1 keeps hashCode consistent with equals, because equal instances have equal
            // base hashes; overflow simply wraps.
            return super.hashCode() + 1;
        }
    }
}
