/*
 * Registers ItemDetailsViewModel with Dagger in two places that must agree: a map of ViewModel
 * bindings and a set of key strings, both keyed by its fully qualified class name.
 */
package com.dravitro.deliorder.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ItemDetailsViewModel_HiltModules {
  private ItemDetailsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.dravitro.deliorder.viewmodel.ItemDetailsViewModel")
    public abstract ViewModel binds(ItemDetailsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must stay identical to the StringKey above, or the set entry and the map entry will not
      // match.
      return "com.dravitro.deliorder.viewmodel.ItemDetailsViewModel";
    }
  }
}
