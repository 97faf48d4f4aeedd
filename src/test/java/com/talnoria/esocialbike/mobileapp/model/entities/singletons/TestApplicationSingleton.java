package com.talnoria.esocialbike.mobileapp.model.entities.singletons;

import com.squareup.otto.Bus;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The app's Application for the tests (robolectric.properties). Robolectric keeps the app's static
 * fields from one test to the next; a real start is a new process, so the singletons (a static
 * field holding its own class) are emptied before the app starts, and the event bus forgets the
 * subscribers and producers of the previous run.
 */
public class TestApplicationSingleton extends ApplicationSingleton {

    private static List<Field> singletons;

    @Override
    public void onCreate() {
        try {
            for (Field field : singletons()) {
                field.set(null, null);
            }
            Bus bus = BusManager.getInstance();
            for (Field field : Bus.class.getDeclaredFields()) {
                if (Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((Map<?, ?>) field.get(bus)).clear();
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static List<Field> singletons() {
        if (singletons != null) {
            return singletons;
        }
        singletons = new ArrayList<>();
        try {
            String self = "com/talnoria/esocialbike/mobileapp/model/entities/singletons/ApplicationSingleton.class";
            Path root = Paths.get(TestApplicationSingleton.class.getClassLoader().getResource(self).toURI());
            for (int i = 0; i < self.split("/").length; i++) {
                root = root.getParent();
            }
            final Path base = root;
            // the app's classes and the map SDK's stand-in, whose managers keep positions and routes
            try (Stream<Path> files = Stream.concat(Files.walk(base.resolve("com/talnoria")), Files.walk(base.resolve("com/skobbler")))) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String name = base.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    try {
                        Class<?> type = Class.forName(name, false, TestApplicationSingleton.class.getClassLoader());
                        for (Field field : type.getDeclaredFields()) {
                            int mod = field.getModifiers();
                            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                                field.setAccessible(true);
                                singletons.add(field);
                            }
                        }
                    } catch (ClassNotFoundException | LinkageError e) {
                        // not a class this test run can load
                    }
                });
            }
        } catch (URISyntaxException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return singletons;
    }
}
