/*
 * Declares the user-app component. Calling the inject method for one of the listed target types
 * fills that object's injectable fields from ILockUserModule bindings and from whatever
 * CoreComponent exposes. Types that the module's methods take but don't provide, such as Context,
 * ILogger, MasterBleDeviceManager and ILockCommonIcons, have to come from CoreComponent. Overloads
 * are chosen by static type, so a subclass passed as its parent gets only the parent's fields.
 */
package ru.sylarix.ilock.users.module;

import dagger.Component;

import ru.sylarix.ilock.module.CoreComponent;
import ru.sylarix.ilock.users.ILockUserApplication;
import ru.sylarix.ilock.users.ILockUserService;
import ru.sylarix.ilock.users.OpenDoorProcess;
import ru.sylarix.ilock.users.mvp.database.keys.add.AddKeyFragment;
import ru.sylarix.ilock.users.mvp.database.keys.add.AddKeyPresenter;
import ru.sylarix.ilock.users.mvp.database.keys.auto.AddKeyAutoFragment;
import ru.sylarix.ilock.users.mvp.database.keys.auto.AddKeyAutoPresenter;
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyFragment;
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyPresenter;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListFragment;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListItem;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListPresenter;
import ru.sylarix.ilock.users.mvp.main.ILockUserActivity;
import ru.sylarix.ilock.users.mvp.main.ILockUserPresenter;
import ru.sylarix.ilock.users.mvp.scanner.ScannerFragment;
import ru.sylarix.ilock.users.mvp.scanner.ScannerItem;
import ru.sylarix.ilock.users.mvp.scanner.ScannerPresenter;
import ru.sylarix.ilock.users.mvp.settings.SettingsFragment;
import ru.sylarix.ilock.users.mvp.settings.SettingsPresenter;

/**
 * There is no scope annotation here, so module bindings are rebuilt on every request instead of
 * being shared across targets.
 */
@Component(dependencies = CoreComponent.class, modules = ILockUserModule.class)
public interface ILockUserComponent {
	void inject(ILockUserApplication target);

	void inject(ILockUserService target);

	void inject(OpenDoorProcess target);

	void inject(AddKeyFragment target);

	void inject(AddKeyPresenter target);

	void inject(AddKeyAutoFragment target);

	void inject(AddKeyAutoPresenter target);

	void inject(EditKeyFragment target);

	void inject(EditKeyPresenter target);

	void inject(KeyListFragment target);

	/**
	 * The nested ViewHolder classes have their own entries, separate from their enclosing item
	 * classes.
	 */
	void inject(KeyListItem.ViewHolder target);

	void inject(KeyListPresenter target);

	void inject(ILockUserActivity target);

	void inject(ILockUserPresenter target);

	void inject(ScannerFragment target);

	void inject(ScannerItem.ViewHolder target);

	void inject(ScannerPresenter target);

	void inject(SettingsFragment target);

	void inject(SettingsPresenter target);
}
