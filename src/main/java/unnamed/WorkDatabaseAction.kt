/*
 * A function run against WorkManager's WorkDatabase that may return any result or null.
 */
package unnamed

typealias WorkDatabaseAction = (androidx.work.impl.WorkDatabase) -> Any?
