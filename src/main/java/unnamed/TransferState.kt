package unnamed

// How many bytes a transfer has written so far.
class TransferState {
    @Volatile @JvmField var transferred: Long = 0
}
