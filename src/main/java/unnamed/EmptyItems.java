package unnamed;

import java.util.Collections;
import java.util.List;

/** The empty list that SeerrPrefs returns when nothing, or nothing readable, is stored. */
public final class EmptyItems {
	public static final List INSTANCE = Collections.emptyList();

	private EmptyItems() {
	}
}
