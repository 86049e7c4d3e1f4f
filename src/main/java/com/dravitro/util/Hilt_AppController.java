/*
 * Holds the application's singleton component, which the manager builds on first request from an
 * ApplicationContextModule wrapping this application. onCreate injects first and only then runs
 * Application.onCreate, so injected fields are ready for whatever AppController does after its
 * call to super.
 */
package com.dravitro.util;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The Hilt base of AppController, in the shape that Hilt's processor gives: it owns the singleton
 * component and injects the application once, before AppController.onCreate runs.
 */
public abstract class Hilt_AppController extends Application implements GeneratedComponentManagerHolder {

  private boolean injected = false;

  /**
   * The supplier runs once; ApplicationComponentManager keeps the component it returns for every
   * later generatedComponent call.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerAppController_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_AppController.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag makes a second call a no-op, so the application is injected only once.
    if (!injected) {
      injected = true;
      ((AppController_GeneratedInjector) generatedComponent()).injectAppController(UnsafeCasts.<AppController>unsafeCast(this));
    }
  }
}
