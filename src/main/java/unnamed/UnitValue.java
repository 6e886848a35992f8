package unnamed;

import kotlin.Unit;

// The value that a block with no result gives.
public final class UnitValue {
    public static final Unit INSTANCE = Unit.INSTANCE;

    private UnitValue() {
    }
}
