package unnamed

class PlayerData(@JvmField val data: StateUpdater)
