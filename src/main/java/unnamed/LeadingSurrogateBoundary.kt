package unnamed

import java.util.regex.Pattern

class LeadingSurrogateBoundary(@JvmField val pattern: Pattern)
