/*
 * Exposes CoreModule.provideJobManager as a Factory for JobManager, forwarding each get to the
 * module and rejecting a null result.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.device.kco.base.JobManager;

public final class CoreModule_ProvideJobManagerFactory implements Factory<JobManager> {
  private final CoreModule module;

  public CoreModule_ProvideJobManagerFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public JobManager get() {
    return provideJobManager(module);
  }

  public static CoreModule_ProvideJobManagerFactory create(CoreModule module) {
    return new CoreModule_ProvideJobManagerFactory(module);
  }

  public static JobManager provideJobManager(CoreModule module) {
    // Nothing is cached, so every get call reaches provideJobManager again.
    return Preconditions.checkNotNullFromProvides(module.provideJobManager());
  }
}
