package ru.sylarix.ilock.users;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ru.sylarix.ilock.users";
    public static final String BUILD_TYPE = "release";
    public static final String APP_VERSION_STRING = "Open beta b.7 v.1.1.9";
    public static final int VERSION_CODE = 7;
    public static final String VERSION_NAME = "1.1.9";
    public static final boolean CIPHER_KEYS = true;
	/**
	 * Current version of the privacy policy
     */
	public static final int PRIVACY_POLICY_VERSION = 1;
}
