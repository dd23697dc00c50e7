/*
 * Empty class in the SQL package; it declares no members and no behavior.
 */
package ru.sylarix.ilock.users.sql;

public class DeviceModel {
}
