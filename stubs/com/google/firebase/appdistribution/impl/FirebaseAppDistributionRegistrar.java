package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.annotations.concurrent.Background;
import com.google.firebase.annotations.concurrent.Blocking;
import com.google.firebase.annotations.concurrent.Lightweight;
import com.google.firebase.annotations.concurrent.UiThread;
import com.google.firebase.appdistribution.internal.FirebaseAppDistributionProxy;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Qualified;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for the tester-update SDK's registrar (not served here): FirebaseApp finds it through
 * the manifest's component discovery service and, as the default app starts, builds the component
 * from the app's context, options, installations and executors, publishing the implementation as
 * FirebaseAppDistributionProxy.
 */
public class FirebaseAppDistributionRegistrar implements ComponentRegistrar {
    private static final Qualified<ScheduledExecutorService> BACKGROUND = Qualified.qualified(Background.class, ScheduledExecutorService.class);
    private static final Qualified<ScheduledExecutorService> BLOCKING = Qualified.qualified(Blocking.class, ScheduledExecutorService.class);
    private static final Qualified<ScheduledExecutorService> LIGHTWEIGHT = Qualified.qualified(Lightweight.class, ScheduledExecutorService.class);
    private static final Qualified<Executor> UI_THREAD = Qualified.qualified(UiThread.class, Executor.class);

    @Override
    public List<Component<?>> getComponents() {
        // Lists only this component, with no name and no library version component, whereas the
        // SDK's registrar also returns a LibraryVersionComponent for the library.
        return Collections.singletonList(Component.builder(FirebaseAppDistributionProxy.class)
                .add(Dependency.required(Context.class))
                .add(Dependency.required(FirebaseOptions.class))
                .add(Dependency.required(FirebaseApp.class))
                .add(Dependency.requiredProvider(FirebaseInstallationsApi.class))
                .add(Dependency.required(BACKGROUND))
                .add(Dependency.required(BLOCKING))
                .add(Dependency.required(LIGHTWEIGHT))
                .add(Dependency.required(UI_THREAD))
                .factory(FirebaseAppDistributionRegistrar::build)
                .eagerInDefaultApp()
                .build());
    }

    private static FirebaseAppDistributionProxy build(ComponentContainer container) {
        // Only builds the graph and returns the implementation; the SDK's registrar also takes the
        // lifecycle notifier from the component and, when the context is an Application, registers
        // it for activity callbacks.
        return (FirebaseAppDistributionProxy) DaggerAppDistroComponent.builder()
                .setApplicationContext(container.get(Context.class))
                .setOptions(container.get(FirebaseOptions.class))
                .setApp(container.get(FirebaseApp.class))
                .setFis(container.getProvider(FirebaseInstallationsApi.class))
                .setBackgroundExecutor(container.get(BACKGROUND))
                .setBlockingExecutor(container.get(BLOCKING))
                .setLightweightExecutor(container.get(LIGHTWEIGHT))
                .setUiThreadExecutor(container.get(UI_THREAD))
                .build()
                .getAppDistribution();
    }
}
