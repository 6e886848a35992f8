package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

class ElementListSerializer<E>(element: KSerializer<E>) : KSerializer<List<E>> by ListSerializer(element)
