/*
 * Loads the stored value for a key from the player's data and passes it out through the shared
 * reference, picking the task by type.
 */
package unnamed

import kotlin.jvm.internal.Ref

// Reads the first value of the stored-data flow chosen by type and stores it into resultRef.
suspend fun DataLoadCoroutine(type: Int, key: String, host: PlayerHost, resultRef: Ref.ObjectRef<Any?>) {
    val dataKey = DataKey(key)
    // Either cast throws ClassCastException on an unexpected type.
    val component = PlayerLookup.componentOf(host.context) as PlayerComponent
    val playerData = component.delegate as PlayerData
    val dataManager = playerData.data

    // Type 0, 2 and anything else map to DataLoadTask modes 0, 1 and 2; type 1 uses ConfigTask.
    when (type) {
        0 -> {
            val task = DataLoadTask(dataManager, dataKey, 0)
            resultRef.element = Coroutines.awaitValue(task)
        }
        1 -> {
            val task = ConfigTask(dataManager, dataKey, host, 1)
            resultRef.element = Coroutines.awaitValue(task)
        }
        2 -> {
            val task = DataLoadTask(dataManager, dataKey, 1)
            resultRef.element = Coroutines.awaitValue(task)
        }
        else -> {
            val task = DataLoadTask(dataManager, dataKey, 2)
            resultRef.element = Coroutines.awaitValue(task)
        }
    }
}
