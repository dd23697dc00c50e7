/*
 * Supplies the JobDialogLiveData from CoreModule.provideJobFlowDialogLiveData. The factory is
 * named after the module method, not after the returned type.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.device.kco.state.JobDialogLiveData;

public final class CoreModule_ProvideJobFlowDialogLiveDataFactory implements Factory<JobDialogLiveData> {
  private final CoreModule module;

  public CoreModule_ProvideJobFlowDialogLiveDataFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public JobDialogLiveData get() {
    return provideJobFlowDialogLiveData(module);
  }

  public static CoreModule_ProvideJobFlowDialogLiveDataFactory create(CoreModule module) {
    return new CoreModule_ProvideJobFlowDialogLiveDataFactory(module);
  }

  public static JobDialogLiveData provideJobFlowDialogLiveData(CoreModule module) {
    // A null from the module method throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.provideJobFlowDialogLiveData());
  }
}
