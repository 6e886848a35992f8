package unnamed

import android.content.Context
import java.util.WeakHashMap

// One PlayerComponent per application context, made on first use.
object PlayerLookup {
    private val components = WeakHashMap<Context, PlayerComponent>()

    @JvmStatic fun componentOf(context: Context): Any = synchronized(components) {
        components.getOrPut(context.applicationContext) { PlayerComponent(PlayerData(StateUpdater())) }
    }

    @JvmStatic fun get(context: Context): Any = componentOf(context)
}
