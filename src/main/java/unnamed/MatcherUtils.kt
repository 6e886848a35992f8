package unnamed

import java.util.regex.MatchResult
import java.util.regex.Matcher

object MatcherUtils {
    // The next match at or after from, or null when there is none.
    @JvmStatic fun findNext(matcher: Matcher, from: Int, input: CharSequence): MatchResult? =
        if (matcher.find(from)) matcher.toMatchResult() else null
}
