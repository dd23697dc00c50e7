/*
 * Supplies ScannerNotificationsLiveDataPreference, which ILockUserModule builds from an Android
 * Context. get() takes the Context from its provider and passes it to the static method, whose
 * NullPointerException on a null result keeps null out of the graph.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.users.preference.ScannerNotificationsLiveDataPreference;

public final class ILockUserModule_ProvideScannerNotificationsLiveDataPreferenceFactory implements Factory<ScannerNotificationsLiveDataPreference> {
  private final ILockUserModule module;

  /**
   * Kept as a Provider so the Context is only looked up when get() runs, once per call.
   */
  private final Provider<Context> contextProvider;

  public ILockUserModule_ProvideScannerNotificationsLiveDataPreferenceFactory(
      ILockUserModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ScannerNotificationsLiveDataPreference get() {
    return provideScannerNotificationsLiveDataPreference(module, contextProvider.get());
  }

  public static ILockUserModule_ProvideScannerNotificationsLiveDataPreferenceFactory create(
      ILockUserModule module, Provider<Context> contextProvider) {
    // Same as calling the constructor; nothing is resolved at creation.
    return new ILockUserModule_ProvideScannerNotificationsLiveDataPreferenceFactory(module, contextProvider);
  }

  public static ScannerNotificationsLiveDataPreference provideScannerNotificationsLiveDataPreference(
      ILockUserModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideScannerNotificationsLiveDataPreference(context));
  }
}
