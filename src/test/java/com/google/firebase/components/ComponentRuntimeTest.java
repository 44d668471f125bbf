/*
 * Builds small runtimes from one registrar plus extra components on a direct executor, then checks
 * dependency wiring, required and optional dependencies, what a start creates, lookup rules and
 * event delivery. Factories either build from the container or log their type's simple name in
 * created and return a fixed value.
 */
package com.google.firebase.components;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The component runtime j (with its event dispatcher l and value factory g) is plain Java: no
 * Android runner is needed.
 */
public class ComponentRuntimeTest {

    interface Engine {
    }

    static class Car {
        final Engine engine;

        Car(Engine engine) {
            this.engine = engine;
        }
    }

    /**
     * Simple names of the types whose recorded factory ran, in call order.
     */
    private final List<String> created = new ArrayList<>();

    /**
     * The int is the instantiation kind; as the start test expects, 0 is made only on lookup, 1 at
     * every start and 2 only at an eager start.
     */
    private static <T> a<T> component(Class<T> type, int instantiation, c<T> factory, e... dependencies) {
        return new a<T>(Collections.<Class<? super T>>singleton(type), new HashSet<>(Arrays.asList(dependencies)), instantiation, factory);
    }

    private <T> a<T> recorded(Class<T> type, int instantiation, T value) {
        return component(type, instantiation, container -> {
            created.add(type.getSimpleName());
            return value;
        });
    }

    /**
     * Runnable::run runs each dispatched task on the calling thread, so deliveries can be checked
     * right after the call.
     */
    private static j runtime(List<a<?>> registered, a<?>... extra) {
        d registrar = () -> registered;
        return new j(Runnable::run, Collections.singletonList(registrar), extra);
    }

    @Test
    public void componentsAreProvidedWithTheirDependenciesAndEventsWaitForStart() {
        Engine engine = new Engine() {
        };
        // Engine is supplied only as an extra value component, and Car's factory reads it through
        // the container, so the same object must reach the car.
        j runtime = runtime(Collections.singletonList(
                component(Car.class, 0, container -> new Car(container.a(Engine.class)), new e(Engine.class, true))),
                a.a(engine, Engine.class));
        Car car = runtime.b(Car.class).a();
        assertSame(engine, car.engine);
        assertSame(car, runtime.a(Car.class));

        // Events published before runtime.a(false) are expected to be held, then delivered in
        // order once it runs.
        List<Object> heard = new ArrayList<>();
        runtime.a(com.google.firebase.b.c.class).a(String.class, heard::add);
        com.google.firebase.b.d publisher = runtime.a(com.google.firebase.b.d.class);
        com.google.firebase.b.a<String> beforeStart = new com.google.firebase.b.a<>(String.class);
        com.google.firebase.b.a<String> afterStart = new com.google.firebase.b.a<>(String.class);
        publisher.a(beforeStart);
        assertTrue(heard.isEmpty());
        runtime.a(false);
        publisher.a(afterStart);
        assertEquals(Arrays.asList(beforeStart, afterStart), heard);
    }

    @Test
    public void aMissingRequiredDependencyIsRefusedAnOptionalOneIsNull() {
        try {
            // A required Engine with no provider fails while the runtime is built, not on lookup.
            runtime(Collections.singletonList(component(Car.class, 0, container -> new Car(container.a(Engine.class)), new e(Engine.class, true))));
            fail();
        } catch (MissingDependencyException expected) {
        }
        j runtime = runtime(Collections.singletonList(component(Car.class, 0, container -> new Car(container.a(Engine.class)), new e(Engine.class, false))));
        assertNull(runtime.a(Car.class).engine);
    }

    @Test
    public void startCreatesAlwaysComponentsAndEagerOnesOnlyWhenEagerEachOnce() {
        // String is expected to be made at a plain start, String then Integer at an eager one, and
        // Long never.
        List<a<?>> components = Arrays.asList(recorded(String.class, 1, "always"), recorded(Integer.class, 2, 2), recorded(Long.class, 0, 0L));
        runtime(components).a(false);
        assertEquals(Collections.singletonList("String"), created);

        created.clear();
        j eager = runtime(components);
        eager.a(true);
        assertEquals(Arrays.asList("String", "Integer"), created);
        // The lookup returns the value made at start without running its factory again.
        assertEquals("always", eager.a(String.class));
        assertEquals(Arrays.asList("String", "Integer"), created);
    }

    @Test
    public void lookupRefusesNullFindsNothingUnregisteredAndTheLaterComponentWins() {
        // String is registered both by the registrar and as an extra; the extra is expected to
        // win.
        j runtime = runtime(Collections.singletonList(recorded(String.class, 0, "registrar")), recorded(String.class, 0, "extra"));
        try {
            runtime.b(null);
            fail();
        } catch (NullPointerException expected) {
        }
        assertNull(runtime.b(Engine.class));
        assertEquals("extra", runtime.a(String.class));
    }

    @Test
    public void eachHandlerGetsAnEventOnceOnItsLatestExecutor() {
        j runtime = runtime(Collections.emptyList());
        l dispatcher = runtime.a(l.class);
        List<String> log = new ArrayList<>();
        // first logs but never runs the task, and no "first" is expected, so registering the same
        // handler again must replace its executor rather than add one.
        Executor first = task -> log.add("first");
        Executor second = task -> {
            log.add("second");
            task.run();
        };
        com.google.firebase.b.b<String> handler = event -> log.add("queued");
        dispatcher.a(String.class, first, handler);
        dispatcher.a(String.class, second, handler);
        dispatcher.a(new com.google.firebase.b.a<>(String.class));
        // The Integer event has no handler, and the second start must not deliver the String event
        // again.
        dispatcher.a(new com.google.firebase.b.a<>(Integer.class));
        runtime.a(false);
        runtime.a(false);
        assertEquals(Arrays.asList("second", "queued"), log);
    }
}
