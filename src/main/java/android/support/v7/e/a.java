package android.support.v7.e;

/**
 * Resource identifiers for the RecyclerView support library. The integer values must match the
 * packaged resources.
 */
public final class a {

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131165275;
        public static final int fastscroll_margin = 2131165276;
        public static final int fastscroll_minimum_range = 2131165277;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165285;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165286;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165287;
    }

    /**
     * Each RecyclerView_* constant is an index into the RecyclerView array below. Reordering the
     * array breaks attribute lookup: spanCount, for example, reads element 3.
     */
    public static final class styleable {
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 6;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130772174, 2130772175, 2130772176, 2130772177, 2130772178, 2130772179, 2130772180, 2130772181, 2130772182};
    }
}
