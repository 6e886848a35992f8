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
        if (transitions.size() > 0) {
            TransitionRecord first = (TransitionRecord) transitions.get(0);
            // a non-empty list ends in a NullPointerException
            throw null;
        }
        ArrayList children = new ArrayList();
        Iterator iterator = transitions.iterator();

        while(iterator.hasNext()) {
            ((TransitionRecord)iterator.next()).getClass();
            CollectionUtils.addAll((List)null, children);
        }

        List sorted = CollectionsJoiner.toList(CollectionsJoiner.distinct(children));
        int count = sorted.size();

        for(int index = 0; index < count; ++index) {
            TransitionEffect effect = (TransitionEffect)sorted.get(index);
            effect.getClass();
            ViewGroup root = this.root;
            if (!effect.applied) {
                effect.apply(root);
            }

            effect.applied = true;
        }

    }
}
