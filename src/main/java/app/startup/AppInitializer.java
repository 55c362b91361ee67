/*
 * Discovers component classes listed in a metadata bundle and runs each one once, creating its
 * dependencies first and caching the value each produces. One process-wide instance is built
 * lazily with double-checked locking on a shared lock. It holds the application context, the set
 * of discovered component classes, and a map from each class to the object its create call
 * returned. discoverInitializers fills the set from bundle entries whose value matches a string
 * resource, then calls initialize on each. initialize recurses depth-first through dependencies,
 * tracking classes still in progress so that a cycle raises an error instead of recursing forever.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

import dev.master.superudp.vpn.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {
    // 静态volatile变量instance用于存储单例对象
    public static volatile AppInitializer instance;
    
    // 用于同步的锁对象
    public static final Object lock = new Object();
    /**
     * Application-level context rather than the caller's, so the singleton keeps no reference to
     * whichever context first asked for it; every create call receives this one.
     */
    public final Context context;
    /**
     * Component classes found by discoverInitializers; the set only grows and is walked in HashSet
     * order, so start order among independent components is not fixed.
     */
    public final Set<Class<? extends Initializer<?>>> initializers;
    /**
     * Cache from component class to the value its create returned; a class present here is never
     * instantiated again, even when its stored value is null, because lookups test containsKey.
     */
    public final Map<Class<?>, Object> initialized;

    public AppInitializer(Context context) {
        // 获取应用上下文并保存到context字段
        this.context = context.getApplicationContext();
        
        // 创建一个新的HashSet用于存储初始化器
        this.initializers = new HashSet<>();
        
        // 创建一个新的HashMap用于存储已初始化的对象
        this.initialized = new HashMap<>();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static AppInitializer getInstance(Context context) {
        // 如果单例实例为空
        if (instance == null) {
            // 同步以确保线程安全
            synchronized (lock) {
                // 再次检查以防止多线程环境下的竞态条件
                if (instance == null) {
                    // 初始化单例实例
                    instance = new AppInitializer(context);
                }
            }
        }
        // 返回单例实例
        return instance;
    }

    /**
     * Keeps each bundle key whose string value equals the marker resource and whose named class
     * implements Initializer, then initializes all kept classes with one shared in-progress set. A
     * null bundle does nothing. A key naming a missing class throws StartupException before any
     * component is initialized in this call.
     */
    public void discoverInitializers(Bundle metadata) {
        String androidStartup = context.getString(R.string.androidx_startup);
        if(metadata != null) {
            try {
                Set<Class<?>> discovered = new HashSet<>();
                for(String key: metadata.keySet()) {
                    // getString with a null default yields null for missing or non-string values,
                    // so equals is false and such entries are skipped.
                    if (androidStartup.equals(metadata.getString(key, null))) {
                        Class<?> clazz = Class.forName(key);
                        // Classes that are found but do not implement Initializer are skipped, not
                        // rejected.
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            Class<? extends Initializer<?>> component = (Class<? extends Initializer<?>>) clazz;
                            this.initializers.add(component);
                        }
                    }
                }
                // A class already built as another's dependency is answered from the cache by
                // initialize, so each component runs at most once.
                for (Class<? extends Initializer<?>> element : initializers) {
                    initialize(element, discovered);
                }
            } catch (ClassNotFoundException e) {
               throw new StartupException(e);
            }
        }
    }
    /**
     * Returns the cached value or builds it: construct through the no-arg constructor, initialize
     * each dependency not yet cached, call create, and cache the result. Example: A depends on B
     * and B on A. initialize(A) marks A and recurses into B. B is marked and recurses into A,
     * which is still marked, so IllegalStateException is thrown. B's catch wraps it, so the caller
     * sees StartupException.
     */
    public <T> T initialize(
            Class<? extends Initializer<?>> component,
            Set<Class<?>> initializing) {
        boolean traceEnabled = Trace.isEnabled();
        try {
            if (traceEnabled) {
                Trace.beginSection(component.getSimpleName());
            }
            // A class still in the in-progress set means the dependency chain has led back to it.
            if (initializing.contains(component)) {
                String message = String.format(
                        "Cannot initialize %s. Cycle detected.", component.getName()
                );
                throw new IllegalStateException(message);
            }
            Object result;
            if (!initialized.containsKey(component)) {
                // Marked before dependencies are visited so that any path back to this class is
                // seen as a cycle.
                initializing.add(component);
                try {
                    // Needs a no-argument constructor reachable from here; reflection errors, like
                    // any failure in a dependency or in create, surface as StartupException.
                    Object instance = component.getDeclaredConstructor().newInstance();
                    Initializer<?> initializer = (Initializer<?>) instance;
                    List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Initializer<?>> clazz : dependencies) {
                            if (!initialized.containsKey(clazz)) {
                                initialize(clazz, initializing);
                            }
                        }
                    }
                    result = initializer.create(context);
                    initializing.remove(component);
                    // Cached only after create returns, so a create that throws leaves nothing
                    // cached for this class.
                    initialized.put(component, result);
                } catch (Throwable e) {
                    throw new StartupException(e);
                }
            } else {
                result = initialized.get(component);
            }
            return (T) result;
        } finally {
            Trace.endSection();
        }
    }
}
