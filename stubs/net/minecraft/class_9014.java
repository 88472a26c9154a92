// Stand-in for Minecraft's mutable score handle (class_9014, ScoreAccess), written from the project's callers.
package net.minecraft;

public interface class_9014 {
    /** setScore */
    void method_55410(int value);

    /** getScore */
    int method_55409();
}
