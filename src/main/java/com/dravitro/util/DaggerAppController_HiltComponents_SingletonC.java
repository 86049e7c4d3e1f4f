/*
 * Builds a tree of Hilt components rooted at the singleton one, and each level comes from a
 * builder that its parent hands out. The singleton gives activity-retained and service builders,
 * the retained component gives activity builders, the activity component gives fragment, view and
 * view model builders, and the fragment component gives view-with-fragment builders. Every builder
 * demands its seed object before build, and several only check it. The only binding is
 * ItemDetailsViewModel: activities and fragments report its key, and a view model component built
 * from a SavedStateHandle maps that key to a provider that creates the view model with the handle.
 */
package com.dravitro.util;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.dravitro.activities.ItemDetailsActivity;
import com.dravitro.deliorder.viewmodel.ItemDetailsViewModel_Factory;
import com.dravitro.deliorder.viewmodel.ItemDetailsViewModel_HiltModules_KeyModule_ProvideFactory;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * The Dagger implementation of AppController_HiltComponents, in the shape that Dagger's processor
 * gives for that component tree: the singleton component, its retained, activity, view model,
 * fragment, view and service subcomponents, and the view model map of ItemDetailsViewModel.
 */
public final class DaggerAppController_HiltComponents_SingletonC {
  /**
   * No instances: the class only groups the builder and the implementations.
   */
  private DaggerAppController_HiltComponents_SingletonC() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // checkNotNull throws at once on null, so the error points at this call rather than at
      // build.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public AppController_HiltComponents.SingletonC build() {
      // Throws IllegalStateException when applicationContextModule was never called; each build
      // returns a new SingletonCImpl.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  private static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    private final SingletonCImpl singletonCImpl;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public AppController_HiltComponents.ActivityRetainedC build() {
      // Every build makes a fresh retained component with its own lazily created lifecycle.
      return new ActivityRetainedCImpl(singletonCImpl);
    }
  }

  private static final class ActivityCBuilder implements ActivityComponentBuilder {
    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(ActivityRetainedCImpl activityRetainedCImpl) {
      // Keeps the retained component so each activity component built here belongs to it.
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public AppController_HiltComponents.ActivityC build() {
      // The activity must be set; only the retained component reaches ActivityCImpl.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(activityRetainedCImpl);
    }
  }

  private static final class FragmentCBuilder implements FragmentComponentBuilder {
    private Fragment fragment;

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public AppController_HiltComponents.FragmentC build() {
      // Build fails unless fragment() was called first; the fragment itself does not reach
      // FragmentCImpl.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl();
    }
  }

  private static final class ViewWithFragmentCBuilder implements ViewWithFragmentComponentBuilder {
    private View view;

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public AppController_HiltComponents.ViewWithFragmentC build() {
      // Requires view() to have been called.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl();
    }
  }

  private static final class ViewCBuilder implements ViewComponentBuilder {
    private View view;

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public AppController_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl();
    }
  }

  private static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    /**
     * Both the handle and the lifecycle must be set, in any order; only the handle is passed on,
     * and each ViewModelCImpl keeps the one it got.
     */
    @Override
    public AppController_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(savedStateHandle);
    }
  }

  private static final class ServiceCBuilder implements ServiceComponentBuilder {
    private Service service;

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public AppController_HiltComponents.ServiceC build() {
      // The service must be set before build.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl();
    }
  }

  /**
   * Empty: views inside fragments get no bindings.
   */
  private static final class ViewWithFragmentCImpl extends AppController_HiltComponents.ViewWithFragmentC {
  }

  private static final class FragmentCImpl extends AppController_HiltComponents.FragmentC {
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds the same factory as ActivityCImpl, with one key and a fresh view model builder, so
      // fragments resolve ItemDetailsViewModel the same way activities do.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
          Collections.singleton(ItemDetailsViewModel_HiltModules_KeyModule_ProvideFactory.provide()), new ViewModelCBuilder());
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Each call gives a new builder, and none of them shares state.
      return new ViewWithFragmentCBuilder();
    }
  }

  private static final class ViewCImpl extends AppController_HiltComponents.ViewC {
  }

  private static final class ActivityCImpl extends AppController_HiltComponents.ActivityC {
    private final ActivityRetainedCImpl activityRetainedCImpl;

    private ActivityCImpl(ActivityRetainedCImpl activityRetainedCImpl) {
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public void injectItemDetailsActivity(ItemDetailsActivity itemDetailsActivity) {
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Pairs the key set with a new ViewModelCBuilder; Hilt fills that builder's handle and
      // lifecycle each time it creates a view model, so no two view models share a handle.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder());
    }

    @Override
    public Set<String> getViewModelKeys() {
      // One key, the text the key module provides; the factory treats a view model as Hilt-made
      // only when its key is in this set.
      return Collections.singleton(ItemDetailsViewModel_HiltModules_KeyModule_ProvideFactory.provide());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // A new builder per call, so components built from it never share a handle.
      return new ViewModelCBuilder();
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder();
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder();
    }
  }

  private static final class ViewModelCImpl extends AppController_HiltComponents.ViewModelC {
    private final SavedStateHandle savedStateHandle;

    private ViewModelCImpl(SavedStateHandle savedStateHandle) {
      // The handle given to ViewModelCBuilder, kept for every provider this component hands out.
      this.savedStateHandle = savedStateHandle;
    }

    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      // A provider, not an instance: each get() builds a new ItemDetailsViewModel with this
      // component's handle, and reuse is left to the ViewModelStore.
      Provider<ViewModel> itemDetailsViewModelProvider = () -> ItemDetailsViewModel_Factory.newInstance(savedStateHandle);
      // The map is looked up by the view model's class name, so this key must match the one in the
      // key set or the view model cannot be created.
      return Collections.singletonMap("com.dravitro.deliorder.viewmodel.ItemDetailsViewModel", itemDetailsViewModelProvider);
    }
  }

  private static final class ActivityRetainedCImpl extends AppController_HiltComponents.ActivityRetainedC {
    /**
     * DoubleCheck makes the lifecycle once on the first get and returns that same object
     * afterwards, so all activity components under this retained component see one lifecycle.
     */
    private final Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider =
        DoubleCheck.provider(ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.create());

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(this);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The lifecycle is created here on the first call, not when the component is built.
      return provideActivityRetainedLifecycleProvider.get();
    }
  }

  private static final class ServiceCImpl extends AppController_HiltComponents.ServiceC {
  }

  private static final class SingletonCImpl extends AppController_HiltComponents.SingletonC {
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
    }

    @Override
    public void injectAppController(AppController appController) {
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // An empty set: no module sets the fragment getContext flag, so Hilt's default applies.
      return Collections.emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // A new builder per call; each retained component it makes is independent of earlier ones.
      return new ActivityRetainedCBuilder(this);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Service components get no bindings; the builder only checks that a service was given.
      return new ServiceCBuilder();
    }
  }
}
