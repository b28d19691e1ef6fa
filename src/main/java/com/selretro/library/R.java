package com.selretro.library;

public final class R {
    public static final class attr {
        public static final int drawSelectorOnTop=0x7f01007f;
        public static final int numColumns=0x7f010080;
    }
    public static final class styleable {
        public static final int[] StaggeredGridView={ 0x7f01007f, 0x7f010080 };
        public static final int StaggeredGridView_drawSelectorOnTop=0;
        public static final int StaggeredGridView_numColumns=1;
    }
}
