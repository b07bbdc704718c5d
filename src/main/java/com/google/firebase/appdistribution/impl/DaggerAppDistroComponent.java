/*
 * Wires the App Distribution object graph from eight values supplied through a builder: an app
 * context, options, the app, an installations provider and four executors. Construction checks
 * that each input is present, then wraps the inputs in providers and chains factories so each
 * service receives its dependencies. Services wrapped in DoubleCheck are built once per component
 * on first use and shared. Others are rebuilt on each request. The component exposes the main
 * distribution object and the lifecycle notifier, and fills fields of the two feedback activities.
 */
package com.google.firebase.appdistribution.impl;

import android.content.ContentResolver;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.appdistribution.FirebaseAppDistribution;
import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.DoubleCheck;
import com.google.firebase.appdistribution.impl.dagger.internal.InstanceFactory;
import com.google.firebase.appdistribution.impl.dagger.internal.Preconditions;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Holds only the static builder entry point; the private constructor prevents instances of this
 * outer class.
 */
@DaggerGenerated
final class DaggerAppDistroComponent {
  private DaggerAppDistroComponent() {
  }

  /**
   * Each call returns a new, empty builder, so separate callers never share half-set state.
   */
  public static AppDistroComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Each setter rejects null at once through checkNotNull and returns the builder for chaining.
   * Calling a setter twice keeps the last value.
   */
  private static final class Builder implements AppDistroComponent.Builder {
    private Context setApplicationContext;

    private FirebaseOptions setOptions;

    private FirebaseApp setApp;

    private Provider<FirebaseInstallationsApi> setFis;

    private ScheduledExecutorService setBackgroundExecutor;

    private ScheduledExecutorService setBlockingExecutor;

    private ScheduledExecutorService setLightweightExecutor;

    private Executor setUiThreadExecutor;

    @Override
    public Builder setApplicationContext(Context applicationContext) {
      this.setApplicationContext = Preconditions.checkNotNull(applicationContext);
      return this;
    }

    @Override
    public Builder setOptions(FirebaseOptions options) {
      this.setOptions = Preconditions.checkNotNull(options);
      return this;
    }

    @Override
    public Builder setApp(FirebaseApp app) {
      this.setApp = Preconditions.checkNotNull(app);
      return this;
    }

    @Override
    public Builder setFis(Provider<FirebaseInstallationsApi> fis) {
      this.setFis = Preconditions.checkNotNull(fis);
      return this;
    }

    @Override
    public Builder setBackgroundExecutor(ScheduledExecutorService backgroundExecutor) {
      this.setBackgroundExecutor = Preconditions.checkNotNull(backgroundExecutor);
      return this;
    }

    @Override
    public Builder setBlockingExecutor(ScheduledExecutorService blockingExecutor) {
      this.setBlockingExecutor = Preconditions.checkNotNull(blockingExecutor);
      return this;
    }

    @Override
    public Builder setLightweightExecutor(ScheduledExecutorService lightweightExecutor) {
      this.setLightweightExecutor = Preconditions.checkNotNull(lightweightExecutor);
      return this;
    }

    @Override
    public Builder setUiThreadExecutor(Executor uiThreadExecutor) {
      this.setUiThreadExecutor = Preconditions.checkNotNull(uiThreadExecutor);
      return this;
    }

    @Override
    public AppDistroComponent build() {
      // A null field here means its setter was never called, because the setters already reject
      // null; checkBuilderRequirement fails naming the missing type.
      Preconditions.checkBuilderRequirement(setApplicationContext, Context.class);
      Preconditions.checkBuilderRequirement(setOptions, FirebaseOptions.class);
      Preconditions.checkBuilderRequirement(setApp, FirebaseApp.class);
      Preconditions.checkBuilderRequirement(setFis, Provider.class);
      Preconditions.checkBuilderRequirement(setBackgroundExecutor, ScheduledExecutorService.class);
      Preconditions.checkBuilderRequirement(setBlockingExecutor, ScheduledExecutorService.class);
      Preconditions.checkBuilderRequirement(setLightweightExecutor, ScheduledExecutorService.class);
      Preconditions.checkBuilderRequirement(setUiThreadExecutor, Executor.class);
      // Every build() call yields an independent component, so the DoubleCheck singletons are
      // single per component, not per process.
      return new AppDistroComponentImpl(setApplicationContext, setOptions, setApp, setFis, setBackgroundExecutor, setBlockingExecutor, setLightweightExecutor, setUiThreadExecutor);
    }
  }

  /**
   * Keeps six inputs as plain fields for the methods that construct objects directly, and turns
   * all inputs into providers in initialize() for the lazily built graph.
   */
  private static final class AppDistroComponentImpl implements AppDistroComponent {
    private final Context setApplicationContext;

    private final FirebaseOptions setOptions;

    private final Provider<FirebaseInstallationsApi> setFis;

    private final ScheduledExecutorService setBlockingExecutor;

    private final ScheduledExecutorService setLightweightExecutor;

    private final Executor setUiThreadExecutor;

    private final AppDistroComponentImpl appDistroComponentImpl = this;

    /**
     * These raw provider fields are each assigned once, in initialize(), and are read by later
     * factory calls and by the accessor and inject methods.
     */
    private javax.inject.Provider setApplicationContextProvider;

    private javax.inject.Provider setOptionsProvider;

    private javax.inject.Provider setFisProvider;

    private javax.inject.Provider setBackgroundExecutorProvider;

    private javax.inject.Provider signInStorageProvider;

    private javax.inject.Provider firebaseAppDistributionLifecycleNotifierProvider;

    private javax.inject.Provider setLightweightExecutorProvider;

    private javax.inject.Provider testerSignInManagerProvider;

    private javax.inject.Provider testerApiHttpClientProvider;

    private javax.inject.Provider setBlockingExecutorProvider;

    private javax.inject.Provider firebaseAppDistributionTesterApiClientProvider;

    private javax.inject.Provider releaseIdentifierProvider;

    private javax.inject.Provider newReleaseFetcherProvider;

    private javax.inject.Provider apkInstallerProvider;

    private javax.inject.Provider firebaseAppDistributionNotificationsManagerProvider;

    private javax.inject.Provider apkUpdaterProvider;

    private javax.inject.Provider aabUpdaterProvider;

    private javax.inject.Provider setUiThreadExecutorProvider;

    private javax.inject.Provider screenshotTakerProvider;

    private javax.inject.Provider firebaseAppDistributionImplProvider;

    private AppDistroComponentImpl(Context setApplicationContextParam,
        FirebaseOptions setOptionsParam, FirebaseApp setAppParam,
        Provider<FirebaseInstallationsApi> setFisParam,
        ScheduledExecutorService setBackgroundExecutorParam,
        ScheduledExecutorService setBlockingExecutorParam,
        ScheduledExecutorService setLightweightExecutorParam, Executor setUiThreadExecutorParam) {
      this.setApplicationContext = setApplicationContextParam;
      this.setOptions = setOptionsParam;
      this.setFis = setFisParam;
      this.setBlockingExecutor = setBlockingExecutorParam;
      this.setLightweightExecutor = setLightweightExecutorParam;
      this.setUiThreadExecutor = setUiThreadExecutorParam;
      // Runs after the plain fields are set; it only wires providers, so no service object is
      // created until a provider's get() is called.
      initialize(setApplicationContextParam, setOptionsParam, setAppParam, setFisParam, setBackgroundExecutorParam, setBlockingExecutorParam, setLightweightExecutorParam, setUiThreadExecutorParam);
    }

    private ContentResolver contentResolver() {
      // Derived from the application context on every call, not cached.
      return AppDistroComponent_MainModule_BindContentResolverFactory.bindContentResolver(setApplicationContext);
    }

    private FeedbackSender feedbackSender() {
      // Built anew on each call, together with a new tester API client and HTTP client, so every
      // injected FeedbackActivity receives its own sender.
      return new FeedbackSender(contentResolver(), firebaseAppDistributionTesterApiClient(), setLightweightExecutor);
    }

    /**
     * This mirrors the factory built in initialize() but skips the providers, creating the client
     * directly from the stored fields.
     */
    private FirebaseAppDistributionTesterApiClient firebaseAppDistributionTesterApiClient() {
      return new FirebaseAppDistributionTesterApiClient(setOptions, setFis, testerApiHttpClient(), setBlockingExecutor);
    }

    private void initialize(final Context setApplicationContextParam,
        final FirebaseOptions setOptionsParam, final FirebaseApp setAppParam,
        final Provider<FirebaseInstallationsApi> setFisParam,
        final ScheduledExecutorService setBackgroundExecutorParam,
        final ScheduledExecutorService setBlockingExecutorParam,
        final ScheduledExecutorService setLightweightExecutorParam,
        final Executor setUiThreadExecutorParam) {
      // InstanceFactory wraps each fixed input so it can be passed where factories expect a
      // provider; get() returns that same value every time.
      this.setApplicationContextProvider = InstanceFactory.create(setApplicationContextParam);
      this.setOptionsProvider = InstanceFactory.create(setOptionsParam);
      this.setFisProvider = InstanceFactory.create(setFisParam);
      this.setBackgroundExecutorProvider = InstanceFactory.create(setBackgroundExecutorParam);
      // DoubleCheck makes this a single instance per component, created on the first get(). The
      // same sign-in storage is shared by the sign-in manager and the implementation built last.
      this.signInStorageProvider = DoubleCheck.provider(SignInStorage_Factory.create(setApplicationContextProvider, DevModeDetector_Factory.create(), setBackgroundExecutorProvider));
      // The UI-thread executor provider is assigned inside this argument, so this is the first
      // line where it is set. Two providers below read it later, so this line must stay above them
      // or they would receive null.
      this.firebaseAppDistributionLifecycleNotifierProvider = DoubleCheck.provider(FirebaseAppDistributionLifecycleNotifier_Factory.create(setUiThreadExecutorProvider = InstanceFactory.create(setUiThreadExecutorParam)));
      // Each factory call captures the provider fields as they are at that moment, so every
      // provider must be assigned before the line that passes it on.
      this.setLightweightExecutorProvider = InstanceFactory.create(setLightweightExecutorParam);
      // Receives the same sign-in storage and lifecycle notifier singletons as the main
      // implementation, so sign-in state and lifecycle events are shared between them.
      this.testerSignInManagerProvider = DoubleCheck.provider(TesterSignInManager_Factory.create(setApplicationContextProvider, setOptionsProvider, setFisProvider, signInStorageProvider, firebaseAppDistributionLifecycleNotifierProvider, DevModeDetector_Factory.create(), setLightweightExecutorProvider));
      // Not wrapped in DoubleCheck, so each get() creates a new HTTP client with its own
      // connection factory.
      this.testerApiHttpClientProvider = TesterApiHttpClient_Factory.create(setApplicationContextProvider, setOptionsProvider, HttpsUrlConnectionFactory_Factory.create());
      this.setBlockingExecutorProvider = InstanceFactory.create(setBlockingExecutorParam);
      // Also unwrapped: every consumer that calls get(), such as the release identifier and
      // release fetcher below, receives a separate client instance.
      this.firebaseAppDistributionTesterApiClientProvider = FirebaseAppDistributionTesterApiClient_Factory.create(setOptionsProvider, setFisProvider, testerApiHttpClientProvider, setBlockingExecutorProvider);
      // Unwrapped like the fetcher on the next line, so each get() builds a new release identifier
      // on top of a new tester API client.
      this.releaseIdentifierProvider = ReleaseIdentifier_Factory.create(setApplicationContextProvider, firebaseAppDistributionTesterApiClientProvider, DevModeDetector_Factory.create(), setBackgroundExecutorProvider, setLightweightExecutorProvider);
      this.newReleaseFetcherProvider = NewReleaseFetcher_Factory.create(setApplicationContextProvider, firebaseAppDistributionTesterApiClientProvider, releaseIdentifierProvider, DevModeDetector_Factory.create(), setLightweightExecutorProvider);
      // Single per component; the APK updater below receives this same installer, and both share
      // the lifecycle notifier.
      this.apkInstallerProvider = DoubleCheck.provider(ApkInstaller_Factory.create(firebaseAppDistributionLifecycleNotifierProvider, setLightweightExecutorProvider));
      // Takes both the lightweight and the UI-thread executor providers, which is why the
      // UI-thread provider had to be assigned earlier in the notifier line.
      this.firebaseAppDistributionNotificationsManagerProvider = DoubleCheck.provider(FirebaseAppDistributionNotificationsManager_Factory.create(setApplicationContextProvider, AppIconSource_Factory.create(), firebaseAppDistributionLifecycleNotifierProvider, setLightweightExecutorProvider, setUiThreadExecutorProvider));
      // Reuses the installer and notifications manager singletons, so the notifications it posts
      // and the installs it starts go through the same instances the main implementation holds.
      this.apkUpdaterProvider = DoubleCheck.provider(ApkUpdater_Factory.create(setApplicationContextProvider, apkInstallerProvider, firebaseAppDistributionNotificationsManagerProvider, HttpsUrlConnectionFactory_Factory.create(), firebaseAppDistributionLifecycleNotifierProvider, setBlockingExecutorProvider, setLightweightExecutorProvider));
      // Depends only on the notifier, a connection factory and two executors; unlike the APK
      // updater it takes neither the installer nor the notifications manager.
      this.aabUpdaterProvider = DoubleCheck.provider(AabUpdater_Factory.create(firebaseAppDistributionLifecycleNotifierProvider, HttpsUrlConnectionFactory_Factory.create(), setBlockingExecutorProvider, setLightweightExecutorProvider));
      this.screenshotTakerProvider = DoubleCheck.provider(ScreenshotTaker_Factory.create(setApplicationContextProvider, firebaseAppDistributionLifecycleNotifierProvider, setBackgroundExecutorProvider));
      // Assigned last because it reads eleven provider fields set above plus the notifications
      // manager; moving it earlier would capture nulls. Wrapped in DoubleCheck, so
      // getAppDistribution() and the screenshot activity receive the same object.
      this.firebaseAppDistributionImplProvider = DoubleCheck.provider(FirebaseAppDistributionImpl_Factory.create(setApplicationContextProvider, testerSignInManagerProvider, newReleaseFetcherProvider, apkUpdaterProvider, aabUpdaterProvider, signInStorageProvider, firebaseAppDistributionLifecycleNotifierProvider, releaseIdentifierProvider, screenshotTakerProvider, firebaseAppDistributionNotificationsManagerProvider, setLightweightExecutorProvider, setUiThreadExecutorProvider));
    }

    private TakeScreenshotAndStartFeedbackActivity injectTakeScreenshotAndStartFeedbackActivity(
        TakeScreenshotAndStartFeedbackActivity instance) {
      // Passes the shared singleton, creating it and its whole dependency chain on the first call
      // in this component.
      TakeScreenshotAndStartFeedbackActivity_MembersInjector.injectFirebaseAppDistribution(instance, firebaseAppDistributionImplProvider.get());
      return instance;
    }

    private FeedbackActivity injectFeedbackActivity(FeedbackActivity instance) {
      // The feedback activity gets a freshly built sender but the raw executors rather than
      // providers, so it runs work on exactly the executors given to the builder.
      FeedbackActivity_MembersInjector.injectFeedbackSender(instance, feedbackSender());
      FeedbackActivity_MembersInjector.injectBlockingExecutor(instance, setBlockingExecutor);
      FeedbackActivity_MembersInjector.injectUiThreadExecutor(instance, setUiThreadExecutor);
      return instance;
    }

    /**
     * A new connection factory is created on every call, as the HTTP client provider in initialize()
     * does.
     */
    private TesterApiHttpClient testerApiHttpClient() {
      return new TesterApiHttpClient(setApplicationContext, setOptions, new HttpsUrlConnectionFactory());
    }

    @Override
    public FirebaseAppDistribution getAppDistribution() {
      // The raw provider returns Object, hence the cast; the first call triggers creation of every
      // singleton the implementation depends on.
      return (FirebaseAppDistribution) firebaseAppDistributionImplProvider.get();
    }

    @Override
    public FirebaseAppDistributionLifecycleNotifier getLifecycleNotifier() {
      // Returns the same notifier instance that was wired into the updaters, installer, screenshot
      // taker and main implementation.
      return (FirebaseAppDistributionLifecycleNotifier) firebaseAppDistributionLifecycleNotifierProvider.get();
    }

    @Override
    public void inject(FeedbackActivity activity) {
      // Fills the activity's fields in place; the returned instance from the helper is discarded.
      injectFeedbackActivity(activity);
    }

    @Override
    public void inject(TakeScreenshotAndStartFeedbackActivity takeScreenshotAndStartFeedbackActivity) {
      // Delegates to the helper, which stores the shared distribution implementation into the
      // given activity.
      injectTakeScreenshotAndStartFeedbackActivity(takeScreenshotAndStartFeedbackActivity);
    }
  }
}
