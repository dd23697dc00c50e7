/*
 * Supplies PrivacyPolicyPreference, created by ILockUserModule from an Android Context that is
 * fetched from its provider on each get(); the static method guards the result and throws a
 * NullPointerException on null.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference;

public final class ILockUserModule_ProvidePrivacyPolicyPreferenceFactory implements Factory<PrivacyPolicyPreference> {
  private final ILockUserModule module;

  private final Provider<Context> contextProvider;

  public ILockUserModule_ProvidePrivacyPolicyPreferenceFactory(ILockUserModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public PrivacyPolicyPreference get() {
    // Nothing is kept between calls, so each get() asks both the Context provider and the module
    // again.
    return providePrivacyPolicyPreference(module, contextProvider.get());
  }

  public static ILockUserModule_ProvidePrivacyPolicyPreferenceFactory create(ILockUserModule module,
      Provider<Context> contextProvider) {
    // Equivalent to the constructor; it just stores the two references.
    return new ILockUserModule_ProvidePrivacyPolicyPreferenceFactory(module, contextProvider);
  }

  public static PrivacyPolicyPreference providePrivacyPolicyPreference(ILockUserModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providePrivacyPolicyPreference(context));
  }
}
