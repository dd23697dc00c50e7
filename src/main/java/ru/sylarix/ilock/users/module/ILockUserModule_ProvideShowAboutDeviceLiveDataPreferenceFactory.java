/*
 * Supplies ShowAboutDeviceLiveDataPreference by resolving a Context and calling
 * ILockUserModule.provideShowAboutDeviceLiveDataPreference with it. Construction does no work
 * beyond storing references. get resolves the Context and delegates to the static method, which
 * performs the module call and rejects a null result. Results are not cached, so repeated get
 * calls create or fetch the value again through the module.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.users.preference.ShowAboutDeviceLiveDataPreference;

public final class ILockUserModule_ProvideShowAboutDeviceLiveDataPreferenceFactory implements Factory<ShowAboutDeviceLiveDataPreference> {
  private final ILockUserModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ILockUserModule_ProvideShowAboutDeviceLiveDataPreferenceFactory(ILockUserModule module,
      javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ShowAboutDeviceLiveDataPreference get() {
    // The provider is queried here, at request time, so the Context used is whatever the provider
    // gives at that moment.
    return provideShowAboutDeviceLiveDataPreference(module, contextProvider.get());
  }

  public static ILockUserModule_ProvideShowAboutDeviceLiveDataPreferenceFactory create(
      ILockUserModule module, javax.inject.Provider<Context> contextProvider) {
    return new ILockUserModule_ProvideShowAboutDeviceLiveDataPreferenceFactory(module, contextProvider);
  }

  public static ShowAboutDeviceLiveDataPreference provideShowAboutDeviceLiveDataPreference(
      ILockUserModule instance, Context context) {
    // Throws NullPointerException if the module returns null, so the returned preference is never
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideShowAboutDeviceLiveDataPreference(context));
  }
}
