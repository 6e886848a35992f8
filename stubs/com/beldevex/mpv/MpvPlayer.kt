/*
 * Stand-in for the native libmpv player (a renderer, not rebuilt): it keeps what it is told (the
 * options, properties, pause state, observed properties, commands and the attached surface) and
 * answers from it. Like libmpv it answers an error code, not an exception; options in
 * [unsupported] fail as in a build that lacks them.
 */
package com.beldevex.mpv

import android.content.Context
import android.view.Surface
import java.util.concurrent.atomic.AtomicLong

class MpvPlayer {
    val options = LinkedHashMap<String, String>()
    val properties = LinkedHashMap<String, String>()
    val observed = LinkedHashSet<String>()
    val commands = ArrayList<List<String>>()
    val unsupported = HashSet<String>()
    var surface: Surface? = null
        private set

    // The native handle: 0 until created and after destroy.
    @Volatile var handle = 0L
        private set
    var initialized = false
        private set

    fun create(context: Context) {
        if (handle == 0L) handle = handles.incrementAndGet()
    }

    // Returns 0, or -1 when not created.
    fun init(): Int {
        if (handle == 0L) return -1
        initialized = true
        return 0
    }

    fun destroy() {
        handle = 0L
        initialized = false
    }

    // Returns 0, or -5 (option not found) for an unsupported option.
    fun setOption(name: String, value: String): Int {
        if (name in unsupported) return -5
        options[name] = value
        properties[name] = value
        return 0
    }

    fun setProperty(name: String, value: String): Int = setOption(name, value)

    fun getProperty(name: String): String? = properties[name]

    fun command(vararg args: String) {
        commands += args.toList()
        if (args.size == 3 && args[0] == "set") properties[args[1]] = args[2]
    }

    fun observeProperty(name: String) {
        observed += name
    }

    fun isPaused(): Boolean = properties["pause"] == "yes"

    fun setPaused(paused: Boolean) {
        properties["pause"] = if (paused) "yes" else "no"
    }

    fun attachSurface(surface: Surface) {
        this.surface = surface
    }

    fun detachSurface() {
        surface = null
    }

    private companion object {
        val handles = AtomicLong()
    }
}
