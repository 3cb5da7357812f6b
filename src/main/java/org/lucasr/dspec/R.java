package org.lucasr.dspec;

/** Custom resource stubs.
  */
public final class R {

	public static final class attr {
		public static final int designSpec = 2130772035;
	}
	
	public static final class styleable {
		/**
		 * Attributes that can be used with a DesignSpecFrameLayout:
		 * designSpec.
         */
		public static final int[] DesignSpecFrameLayout = {
			2130772035
		};
		/**
		  * <p>This symbol is the offset where the designSpec
		  * attribute's value can be found in the {@link #DesignSpecFrameLayout} array.
		  */
		public static final int DesignSpecFrameLayout_designSpec = 0;
	}
}
