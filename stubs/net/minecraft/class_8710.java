// Stand-in for Minecraft's custom network payload (class_8710, CustomPayload) with its id and type records.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** Payload id (CustomPayload.Id). */
    record class_9154<T extends class_8710>(class_2960 id) {
    }

    /** A registered payload type: its id and codec (CustomPayload.Type). */
    record class_9155<B, T extends class_8710>(class_9154<T> id, class_9139<B, T> codec) {
    }
}
