package unnamed

import kotlinx.coroutines.flow.FlowCollector

/**
 * One collector stage of a flow; [kind] selects the behaviour:
 * 0 passes values on once the predicate first fails, 1 emits a value from
 * [TaskStoreHolder] for each item, 2 emits the number read for [source] from
 * each snapshot, and 3 emits each value downstream in [source]'s context,
 * with [downstream] holding that context's elements.
 */
class FlowStage : FlowCollector<Any?> {
    val kind: Int
    val source: Any?
    val downstream: Any?
    val transform: Any?

    constructor(downstream: FlowCollector<Any?>, context: CoroutineContextRef) {
        kind = 3
        source = context
        // The context elements are captured once here, not on every emit.
        this.downstream = CoroutineHelpers.contextElements(context)
        transform = ScopedTask(downstream, null, 27)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val collector = downstream as FlowCollector<Any?>
                val state = source as ReplaySegmentState
                // After the first value passes, every later value goes through without running the
                // predicate.
                if (state.emitted) {
                    collector.emit(value)
                    return
                }
                // Leading values that satisfy the predicate are dropped.
                if ((transform as suspend (Any?) -> Boolean)(value)) return
                // The flag is set before emitting, so a throwing downstream still leaves the stage
                // open.
                state.emitted = true
                collector.emit(value)
            }

            1 -> {
                val collector = downstream as FlowCollector<Any?>
                collector.emit(TaskStoreHolder.query(source as StoreSource, true, transform as StoreParams))
            }

            2 -> {
                val collector = downstream as FlowCollector<Any?>
                // The result must be a Double, or the cast throws.
                val number = DataValues.orDefault(
                    (value as DataSnapshot).valueOf(source as DataKey),
                    (transform as PlayerHost).fallback,
                ) as Double
                collector.emit(number)
            }

            else -> {
                ContextSwitching.runUndispatched(source as CoroutineContextRef, value, downstream, transform as ScopedTask)
            }
        }
    }

    constructor(state: ReplaySegmentState, downstream: FlowCollector<Any?>, predicate: suspend (Any?) -> Boolean) {
        kind = 0
        source = state
        this.downstream = downstream
        transform = predicate
    }

    /**
     * The caller's kind must match the types emit casts source and transform to. Any kind other
     * than 0 to 2 takes the ScopedTask path.
     */
    constructor(downstream: FlowCollector<Any?>, source: Any?, transform: Any?, kind: Int) {
        this.kind = kind
        this.downstream = downstream
        this.source = source
        this.transform = transform
    }
}
