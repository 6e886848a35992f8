package unnamed

// Runs the edit on a mutable copy of a snapshot and gives the edited copy as a new snapshot.
class ForwardingBlock(@JvmField val edit: (MutableMap<DataKey, Any?>) -> Unit, completion: Any?, @JvmField val kind: Int) : (DataSnapshot) -> DataSnapshot {
    override fun invoke(snapshot: DataSnapshot): DataSnapshot = DataSnapshot(LinkedHashMap(snapshot.values).also(edit))
}
