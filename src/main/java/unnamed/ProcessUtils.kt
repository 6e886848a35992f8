package unnamed

object ProcessUtils {
    // Ends the process and waits until it has exited.
    @JvmStatic fun stop(process: Process) {
        process.destroy()
        process.waitFor()
    }
}
