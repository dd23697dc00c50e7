/*
 * Creates ILockUserModule through its no-argument constructor and cannot itself be instantiated.
 */
package ru.sylarix.ilock.users.module;

public final class ILockUserModule_Proxy {
  /**
   * The private constructor allows only the static newInstance to be used.
   */
  private ILockUserModule_Proxy() {
  }

  public static ILockUserModule newInstance() {
    return new ILockUserModule();
  }
}
