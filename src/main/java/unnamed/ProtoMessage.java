/*
 * A generated-style message with one repeated field, items. Its default instance is built and
 * registered with ProtoMessageBase when the class loads. addAll appends elements and first swaps
 * an immutable list for a mutable copy. It grows capacity ahead of time and rolls back the partial
 * append if any element is null. dispatch answers the base class's numbered requests for a
 * builder, a new instance, the schema or the default instance.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

public final class ProtoMessage extends ProtoMessageBase {
   private static final ProtoMessage DEFAULT_INSTANCE;
   private ProtoList items;

   static {
      ProtoMessage instance = new ProtoMessage();
      DEFAULT_INSTANCE = instance;
      ProtoMessageBase.registerDefault(ProtoMessage.class, instance);
   }

   public ProtoMessage() {
      // Every new message shares the empty list until addAll replaces it with a mutable copy.
      this.items = ProtoArrayList.EMPTY;
   }

   public static MessageWrapper newBuilder() {
      return (MessageWrapper)DEFAULT_INSTANCE.createBuilder();
   }

   public static void addAll(ProtoMessage orig, ArrayList items) {
      ProtoList list = orig.items;
      if (!((ProtoListBase)list).mutable) {
         int size = list.size();
         // The copy gets twice the current size as capacity, so an empty list yields capacity 0,
         // which the growth step below handles.
         list = list.copyWithCapacity(size + size);
         orig.items = list;
      }

      // reads the charset; the value itself is not used
      Charset charset = ProtoSupport.CHARSET;
      int added = items.size();
      if (list instanceof ArrayList) {
         ArrayList arrayList = (ArrayList)list;
         arrayList.ensureCapacity(list.size() + added);
      } else if (list instanceof ProtoArrayList) {
         ProtoArrayList protoList = (ProtoArrayList)list;
         int needed = protoList.count + added;
         int capacity = protoList.elements.length;
         // Growth from capacity 4 to fit 7 goes to max(4*3/2+1, 10) = 10. From capacity 0 it jumps
         // straight to max(needed, 10).
         if (needed > capacity) {
            if (capacity == 0) {
               protoList.elements = new Object[Math.max(needed, 10)];
            } else {
               while (capacity < needed) {
                  capacity = Math.max(capacity * 3 / 2 + 1, 10);
               }

               protoList.elements = Arrays.copyOf(protoList.elements, capacity);
            }
         }
      }

      int start = list.size();
      int count = items.size();

      for(int i = 0; i < count; ++i) {
         Object item = items.get(i);
         // A null element removes only the elements this call appended, working from the end back
         // to start, then reports its index via io.sentry.c.l. With start 3 and items [a, null], a
         // is removed and the index reported is 1.
         if (item == null) {
            String message = Texts.concat("Element at index ", list.size() - start, " is null.");
            int index = list.size();

            // drops what was added before the null element
            while(--index >= start) {
               list.remove(index);
            }

            io.sentry.c.l(message);
            return;
         }

         list.add(item);
      }

   }

   @Override
   public final Object dispatch(int method) {
      // After the decrement, request 1 yields the byte 1, 3 the schema info, 4 a new message, 5 a
      // builder and 6 the default instance. Any other request throws a NullPointerException from
      // throw null.
      method += -1;
      if (method != 0) {
         if (method != 2) {
            if (method != 3) {
               if (method != 4) {
                  if (method == 5) {
                     return DEFAULT_INSTANCE;
                  } else {
                     throw null;
                  }
               } else {
                  return new MessageWrapper(DEFAULT_INSTANCE);
               }
            } else {
               return new ProtoMessage();
            }
         } else {
            Object[] objects = new Object[]{"", ProtoItem.class};
            ProtoMessage instance = DEFAULT_INSTANCE;
            return new MessageSchemaInfo(instance, "", objects);
         }
      } else {
         return (byte)1;
      }
   }
}
