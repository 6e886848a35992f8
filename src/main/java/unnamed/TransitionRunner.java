/*
 * Gathers the effects of every given TransitionRecord and removes duplicates. It then applies each
 * effect not yet marked applied to the root view group once. An effect shared by several records,
 * or seen in an earlier call, is applied only the first time.
 */
package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TransitionRunner {
    public final ViewGroup root;
    public final ArrayList pending;
    public final ArrayList entering;

    public TransitionRunner(ViewGroup root) {
        this.root = root;
        this.pending = new ArrayList();
        this.entering = new ArrayList();
    }

    public final void runTransitions(ArrayList transitions) {
        ArrayList children = new ArrayList();
        Iterator iterator = transitions.iterator();

        while(iterator.hasNext()) {
            CollectionUtils.addAll(((TransitionRecord)iterator.next()).effects, children);
        }

        // Duplicates are removed before applying, so an effect listed in several records is
        // visited once.
        List sorted = CollectionsJoiner.toList(CollectionsJoiner.distinct(children));
        int count = sorted.size();

        for(int index = 0; index < count; ++index) {
            TransitionEffect effect = (TransitionEffect)sorted.get(index);
            if (!effect.applied) {
                effect.apply(this.root);
            }

            // Setting the flag after applying makes later calls skip this effect.
            effect.applied = true;
        }

    }
}
