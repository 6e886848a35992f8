package unnamed;

// A task queued on the window's decor view.
public interface DecorTask extends Runnable {
}
