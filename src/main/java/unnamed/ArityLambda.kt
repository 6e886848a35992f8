package unnamed

import java.io.Serializable

// Base of the function classes; arity is the number of parameters the function takes.
abstract class ArityLambda(@JvmField val arity: Int) : Serializable
