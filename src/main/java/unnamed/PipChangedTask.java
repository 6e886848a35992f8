package unnamed;

// Tells the video plugin, on its activity's UI thread, that picture in picture was entered or left.
public final class PipChangedTask implements Runnable {
    public final VideoPlugin plugin;
    public final boolean inPip;

    public PipChangedTask(VideoPlugin plugin, boolean inPip) {
        this.plugin = plugin;
        this.inPip = inPip;
    }

    @Override
    public void run() {
        plugin.inPictureInPicture = inPip;
    }
}
