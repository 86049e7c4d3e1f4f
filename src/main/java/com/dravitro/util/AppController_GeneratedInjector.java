/*
 * Single injection method for AppController, implemented by the SingletonC component.
 */
package com.dravitro.util;

public interface AppController_GeneratedInjector {
  void injectAppController(AppController appController);
}
