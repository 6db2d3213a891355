/*
 * Holds the attribute-id array of the RecyclerView styleable and each attribute's index in it, for
 * reading attribute values by position.
 */
package android.support.v7.recyclerview;

public final class Attrs {

    public static final class RecyclerViewStyleable {
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        /**
         * Index 3, not 2, because spanCount takes slot 2 of the array.
         */
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        // Attribute ids of the RecyclerView styleable, indexed by the constants above
        public static final int[] RecyclerView = new int[]{16842948, 2130772213, 2130772214, 2130772215, 2130772216};
    }
}
