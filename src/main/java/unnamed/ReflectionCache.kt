package unnamed

// The hidden SQLite session methods, looked up once by reflection; null when absent.
object ReflectionCache {
    // SQLiteDatabase.getThreadSession, whose return type holds the beginTransaction overload.
    @JvmField val beginTransactionMethod = LazyValue(CapabilityProbe(26))
}
