/*
 * Checks how JsonNames aliases turn into a name-to-index table for a descriptor. The names helper
 * makes one JsonNames annotation holding the given names. The aliases helper builds descriptor "D"
 * with elements x and y, one annotation list per element, and runs the alias computation through
 * BranchFunction0 with selector 4 and Json.Default. It then casts the result to a map.
 */
package unnamed;

import static org.junit.Assert.*;
import java.lang.annotation.*;
import java.util.*;
import kotlinx.serialization.json.*;
import org.junit.*;

public class JsonNamesTest {
    private static List<Annotation> names(String... names) {
        // An anonymous JsonNames that returns the given varargs array, so each element's
        // annotation list holds exactly this one annotation.
        return List.of(new JsonNames() {
            @Override public String[] names() { return names; }
            @Override public Class<? extends Annotation> annotationType() { return JsonNames.class; }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> aliases(CodedType kind, List<Annotation> x, List<Annotation> y) {
        SerialDescriptorArray descriptor = new SerialDescriptorArray("D", kind, new String[] {"x", "y"}, new List[] {x, y});
        return (Map<String, Integer>) new BranchFunction0(descriptor, 4, Json.Default).invoke();
    }

    @Test
    public void aliasesMapToTheirElementsAndNoneGivesEmpty() {
        // Aliases a and b sit on element 0 (x) and c on element 1 (y), so the table is a→0, b→0,
        // c→1. Elements with no annotations give an empty table.
        assertEquals(Map.of("a", 0, "b", 0, "c", 1), aliases(null, names("a", "b"), names("c")));
        assertEquals(Map.of(), aliases(null, List.of(), List.of()));
    }

    @Test
    public void duplicateAliasNamesBothElements() {
        // In an enum, the same alias on both values fails, and the message names both values and
        // the descriptor.
        DuplicateNameException e = assertThrows(DuplicateNameException.class,
                () -> aliases(TypeConstants.ENUM, names("a"), names("a")));
        assertEquals("The suggested name 'a' for enum value y is already one of the names for enum value x in D", e.getMessage());
    }
}
