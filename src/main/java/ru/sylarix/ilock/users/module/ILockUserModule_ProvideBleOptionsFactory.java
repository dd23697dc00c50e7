/*
 * Builds the icon-backed SpannableString that the module binds under the name "ble options". get()
 * pulls a Context and ILockCommonIcons from their providers each time and passes both to the
 * module, whose result is checked for null before it is returned. A fresh string, bitmap and
 * ImageSpan are made on every call.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;
import android.text.SpannableString;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.view.ILockCommonIcons;

public final class ILockUserModule_ProvideBleOptionsFactory implements Factory<SpannableString> {
  private final ILockUserModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ILockCommonIcons> iconsProvider;

  public ILockUserModule_ProvideBleOptionsFactory(ILockUserModule module, Provider<Context> contextProvider, Provider<ILockCommonIcons> iconsProvider) {  
    this.module = module;
    this.contextProvider = contextProvider;
    this.iconsProvider = iconsProvider;
  }

  @Override
  public SpannableString get() {  
    return provideBleOptions(module, contextProvider.get(), iconsProvider.get());
  }

  public static ILockUserModule_ProvideBleOptionsFactory create(ILockUserModule module, Provider<Context> contextProvider, Provider<ILockCommonIcons> iconsProvider) {  
    return new ILockUserModule_ProvideBleOptionsFactory(module, contextProvider, iconsProvider);
  }

  /**
   * Static, so a caller that already holds a Context and icons can build the string without
   * providers.
   */
  public static SpannableString provideBleOptions(ILockUserModule module, Context context, ILockCommonIcons icons) {
    return Preconditions.checkNotNullFromProvides(module.provideBleOptions(context, icons));
  }
}
