/*
 * Tells Dagger how to build the user app's database, preferences, live-data holders, scanner and
 * door-opening process. Each method builds one object. Every preference method except
 * providePrivacyPolicyPreference calls init() before the object leaves the method. Several
 * bindings chain: provideScanner needs the ScannerViewModel and background-work preference built
 * by other methods here, and provideOpenDoorSequence takes two signal-strength preferences from
 * here. None of these methods has a scope annotation, so each injection point gets its own
 * instance. Two targets asking for KeyListChangedLiveData, for example, do not share one object.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import dagger.Provides;

import java.util.List;

import javax.inject.Named;

import net.talsaren.kab.scanner.BleScanFilter;

import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.device.blemanager.scan.BleScannerSettingsFactory;
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData;
import ru.sylarix.ilock.device.kco.base.JobManager;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.module.CoreModule;
import ru.sylarix.ilock.users.OpenDoorProcess;
import ru.sylarix.ilock.users.model.ILockActivityVisibilityLiveData;
import ru.sylarix.ilock.users.model.ILockGettingKeyLiveData;
import ru.sylarix.ilock.users.model.KeyListChangedLiveData;
import ru.sylarix.ilock.users.model.RequestedFileLiveData;
import ru.sylarix.ilock.users.model.ServiceNotificationLiveData;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListUpdateRequiredLiveData;
import ru.sylarix.ilock.users.preference.AutoConnectSignalStrengthLiveDataPreference;
import ru.sylarix.ilock.users.preference.KeyNameFilterOptionLiveData;
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference;
import ru.sylarix.ilock.users.preference.ScannerNotificationsLiveDataPreference;
import ru.sylarix.ilock.users.preference.ScreenOrientationLiveDataPreference;
import ru.sylarix.ilock.users.preference.ShowAboutDeviceLiveDataPreference;
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference;
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference;
import ru.sylarix.ilock.users.sql.ILockUserDatabase;
import ru.sylarix.ilock.users.util.ILockNotificationManager;
import ru.sylarix.ilock.users.util.Scanner;
import ru.sylarix.ilock.users.util.ScannerViewModel;
import ru.sylarix.ilock.users.util.UserDocWebDialogManager;
import ru.sylarix.ilock.users.util.UserDocsPathHelper;
import ru.sylarix.ilock.users.util.UserIcons;
import ru.sylarix.ilock.util.BitmapUtils;
import ru.sylarix.ilock.util.DocWebDialogManager;
import ru.sylarix.ilock.util.DocumentationWebClient;
import ru.sylarix.ilock.util.IDocsPathHelper;
import ru.sylarix.ilock.util.log.ILogger;
import ru.sylarix.ilock.view.ILockCommonIcons;

/**
 * The class and its methods are package-private. Dagger accepts this because its factory classes
 * live in this same package.
 */
@dagger.Module
class ILockUserModule {
	@Provides
	ILockUserDatabase provideDatabase(Context context){
		return new ILockUserDatabase(context);
	}

	@Provides
	@Named("ble options")
	SpannableString provideBleOptions(Context context, ILockCommonIcons iLockCommonIcons){
		// The icon drawable is first turned into a Bitmap because this ImageSpan constructor takes
		// a Bitmap.
		Bitmap blueOptions = BitmapUtils.drawableToBitmap(iLockCommonIcons.getBleOptionsIcon());
		ImageSpan imageSpanOptions = new ImageSpan(context,blueOptions);

		// The span below runs from index 0 to 1, which covers the whole one-character string, so
		// when displayed that character is drawn as the BLE options icon.
		SpannableString iLockOptionsString = new SpannableString("Ч");
		// SPAN_EXCLUSIVE_EXCLUSIVE means that if this text is copied into an editable buffer,
		// characters typed at either edge do not join the image span.
		iLockOptionsString.setSpan(imageSpanOptions,0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return iLockOptionsString;
	}

	@Provides
	OpenDoorProcess provideOpenDoorSequence (
			Context context,
			MasterBleDeviceManager masterBleDeviceManager,
			CoreModule.Injector injector,
			JobManager jobManager,
			AutoConnectSignalStrengthLiveDataPreference autoConnectSignalStrengthLiveDataPreference,
			ILockConnectionLiveData iLockConnectionLiveData,
			SignalStrengthSeekLiveDataPreference signalStrengthSeekLiveDataPreference,
			ILogger logger){
		// All eight collaborators go straight to the OpenDoorProcess constructor in this order.
		// The two signal-strength preferences come from the methods below that call init(); the
		// rest are not provided in this module, so they come from CoreComponent.
		return new OpenDoorProcess(context, masterBleDeviceManager, injector, jobManager, autoConnectSignalStrengthLiveDataPreference, iLockConnectionLiveData, signalStrengthSeekLiveDataPreference, logger);
	}

	@Provides
	ILockNotificationManager provideNotificationManager(Context context){
		return new ILockNotificationManager(context);
	}

	@Provides
	ServiceNotificationLiveData provideServiceNotificationLiveData(Context context){
		return new ServiceNotificationLiveData(context);
	}

	@Provides
	ILockActivityVisibilityLiveData provideILockActivityVisibilityLiveData(){
		return new ILockActivityVisibilityLiveData();
	}

	@Provides
	IDocsPathHelper provideUserDocsPathHelper(Context context){
		// The IDocsPathHelper interface is bound to UserDocsPathHelper, so every request for the
		// interface in this component gets that class.
		return new UserDocsPathHelper(context);
	}

	@Provides
	DocumentationWebClient providesDocumentationWebClient(){
		return new DocumentationWebClient();
	}

	@Provides
	DocWebDialogManager provideDocWebDialogManager(Context context, IDocsPathHelper docsPathHelper, ILogger logger, ILockCommonIcons iLockCommonIcons, DocumentationWebClient documentationWebClient){
		return new DocWebDialogManager(context, docsPathHelper, logger, iLockCommonIcons, documentationWebClient);
	}

	@Provides
	AutoConnectSignalStrengthLiveDataPreference provideAutoConnectSignalStrengthLiveDataPreference(Context context){
		AutoConnectSignalStrengthLiveDataPreference autoConnectSignalStrengthLiveDataPreference = new AutoConnectSignalStrengthLiveDataPreference(context);
		// init() runs before the object is returned, so consumers only ever receive an instance
		// whose init() has already run. The other preference methods that call init() follow the
		// same build-then-init pattern.
		autoConnectSignalStrengthLiveDataPreference.init();
		return autoConnectSignalStrengthLiveDataPreference;
	}

	@Provides
	SignalStrengthSeekLiveDataPreference provideSignalStrengthSeekLiveDataPreference(Context context){
		SignalStrengthSeekLiveDataPreference signalStrengthSeekLiveDataPreference = new SignalStrengthSeekLiveDataPreference(context);
		signalStrengthSeekLiveDataPreference.init();
		return signalStrengthSeekLiveDataPreference;
	}

	@Provides
	ScreenOrientationLiveDataPreference provideScreenOrientationLiveDataPreference(Context context){
		ScreenOrientationLiveDataPreference screenOrientationLiveDataPreference = new ScreenOrientationLiveDataPreference(context);
		screenOrientationLiveDataPreference.init();
		return screenOrientationLiveDataPreference;
	}

	@Provides
	WorkInBackgroundLiveDataPreference provideWorkInBackgroundLiveDataPreference(Context context){
		WorkInBackgroundLiveDataPreference workInBackgroundLiveDataPreference = new WorkInBackgroundLiveDataPreference(context);
		workInBackgroundLiveDataPreference.init();
		return workInBackgroundLiveDataPreference;
	}

	@Provides
	ShowAboutDeviceLiveDataPreference provideShowAboutDeviceLiveDataPreference(Context context){
		ShowAboutDeviceLiveDataPreference showAboutDeviceLiveDataPreference = new ShowAboutDeviceLiveDataPreference(context);
		showAboutDeviceLiveDataPreference.init();
		return showAboutDeviceLiveDataPreference;
	}

	@Provides
	PrivacyPolicyPreference providePrivacyPolicyPreference(Context context){
		// Unlike the other preference methods, this one returns the object without calling init().
		return new PrivacyPolicyPreference(context);
	}

	@Provides
	KeyNameFilterOptionLiveData provideKeyNameFilterOptionLiveData(Context context){
		KeyNameFilterOptionLiveData keyNameFilterOptionLiveData = new KeyNameFilterOptionLiveData(context);
		keyNameFilterOptionLiveData.init();
		return keyNameFilterOptionLiveData;
	}

	@Provides
	KeyListUpdateRequiredLiveData provideKeyListUpdateRequiredLiveData(){
		return new KeyListUpdateRequiredLiveData();
	}

	@Provides
	RequestedFileLiveData provideRequestedFileLiveData(){
		return new RequestedFileLiveData();
	}

	//Использует BleScannerSettingsFactory
	@Provides
	ScannerViewModel provideScannerViewModel(IBLERequirementsLiveData scannerRequirementsLiveData, MasterBleDeviceManager masterBleDeviceManager, BleScannerSettingsFactory scannerSettingsFactory, List<BleScanFilter> bleScanFilters, ILogger logger, ILockConnectionLiveData connectionState){
		// The fifth constructor argument is fixed at -100 here instead of coming from a
		// preference. The scan filters and settings factory are not provided in this module, so
		// they come from CoreComponent.
		return new ScannerViewModel(scannerRequirementsLiveData, masterBleDeviceManager, scannerSettingsFactory, bleScanFilters, -100, logger, connectionState);
	}

	@Provides
	Scanner provideScanner(ScannerViewModel scannerViewModel, WorkInBackgroundLiveDataPreference workInBackgroundLiveDataPreference, ILockConnectionLiveData connectionState, IBLERequirementsLiveData requirementsLiveData){
		// The ScannerViewModel passed in is built by provideScannerViewModel for this request
		// only. The background-work preference is also a separate instance from any other one
		// injected elsewhere, because neither binding is scoped.
		return new Scanner(scannerViewModel, workInBackgroundLiveDataPreference, connectionState, requirementsLiveData);
	}

	@Provides
	UserIcons provideUserIcons(Context context){
		return new UserIcons(context);
	}

	@Provides
	UserDocWebDialogManager provideUserDocWebDialogManager(Context context, IDocsPathHelper docsPathHelper, ILogger logger, UserIcons userIcons, DocumentationWebClient documentationWebClient){
		// Takes the same inputs as provideDocWebDialogManager, except that UserIcons replaces
		// ILockCommonIcons. Both use the IDocsPathHelper bound to UserDocsPathHelper above.
		return new UserDocWebDialogManager(context, docsPathHelper, logger, userIcons, documentationWebClient);
	}

	@Provides
	ILockGettingKeyLiveData provideILockGettingKeyLiveData(){
		return new ILockGettingKeyLiveData();
	}

	@Provides
	KeyListChangedLiveData provideKeyListChangedLiveData(){
		return new KeyListChangedLiveData();
	}

	@Provides
	ScannerNotificationsLiveDataPreference provideScannerNotificationsLiveDataPreference(Context context){
		ScannerNotificationsLiveDataPreference scannerNotificationsLiveDataPreference = new ScannerNotificationsLiveDataPreference(context);
		scannerNotificationsLiveDataPreference.init();
		return scannerNotificationsLiveDataPreference;
	}
}
