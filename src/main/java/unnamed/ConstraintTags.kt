/*
 * Holds the WorkManager log tag for network request constraint messages, built with its prefix
 * helper.
 */
package unnamed

object ConstraintTags {
    @JvmField val TAG: String = androidx.work.Logger.tagWithPrefix("NetworkRequestConstraintController")
}
