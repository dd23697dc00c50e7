package ru.sylarix.ilock.users.module;

import javax.inject.Scope;

/**
 * Dagger scope for bindings of the user module.
 */
@Scope
@interface ILockUserScope {
}
