/*
 * Builds ItemDetailsViewModel instances for Dagger, pulling a SavedStateHandle from an injected
 * Provider each time one is requested.
 */
package com.dravitro.deliorder.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemDetailsViewModel_Factory implements Factory<ItemDetailsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ItemDetailsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ItemDetailsViewModel get() {
    // The provider is called on every get, so each call yields a new view model with whatever
    // handle the provider returns at that moment.
    return newInstance(savedStateHandleProvider.get());
  }

  public static ItemDetailsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ItemDetailsViewModel_Factory(savedStateHandleProvider);
  }

  public static ItemDetailsViewModel newInstance(SavedStateHandle savedStateHandle) {
    return new ItemDetailsViewModel(savedStateHandle);
  }
}
