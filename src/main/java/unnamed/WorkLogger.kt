/*
 * Another name for the WorkManager Logger class, androidx.work.Logger.
 */
package unnamed

typealias WorkLogger = androidx.work.Logger
