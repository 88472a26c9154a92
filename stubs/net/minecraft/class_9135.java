// Stand-in for Minecraft's stock packet codecs (class_9135, PacketCodecs), written from the project's callers.
package net.minecraft;

import java.util.Collection;
import java.util.function.IntFunction;

/**
 * Only the boolean, string, byte-array and collection codecs exist here; the real interface offers
 * many more, and length failures surface as the stub buffer's exception types.
 */
public interface class_9135 {
    class_9139<class_9129, Boolean> field_48547 = new class_9139<>() {
        @Override
        public Boolean decode(class_9129 buf) {
            return buf.readBoolean();
        }

        @Override
        public void encode(class_9129 buf, Boolean value) {
            buf.writeBoolean(value);
        }
    };

    /** UTF-8 string of at most maxLength characters. */
    static class_9139<class_9129, String> method_56364(int maxLength) {
        return new class_9139<>() {
            @Override
            public String decode(class_9129 buf) {
                return buf.readString(maxLength);
            }

            @Override
            public void encode(class_9129 buf, String value) {
                buf.writeString(value, maxLength);
            }
        };
    }

    static class_9139<class_9129, byte[]> method_56895(int maxLength) {
        return new class_9139<>() {
            @Override
            public byte[] decode(class_9129 buf) {
                return buf.readByteArray(maxLength);
            }

            @Override
            public void encode(class_9129 buf, byte[] value) {
                buf.writeByteArray(value, maxLength);
            }
        };
    }

    /** A var-int count, then each element; the factory gets the count (capped) as a size hint. */
    static <B extends class_9129, V, C extends Collection<V>> class_9139<B, C> method_56376(
            IntFunction<C> factory, class_9139<? super B, V> element) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                int count = buf.readVarInt();
                if (count < 0) {
                    throw new IllegalStateException("Negative collection size " + count);
                }
                C out = factory.apply(Math.min(count, 65536));
                for (int i = 0; i < count; i++) {
                    out.add(element.decode(buf));
                }
                return out;
            }

            @Override
            public void encode(B buf, C value) {
                buf.writeVarInt(value.size());
                for (V v : value) {
                    element.encode(buf, v);
                }
            }
        };
    }
}
