// Stand-in for the ad service's request under its full name; see b_2.
package com.google.android.gms.ads;

public class AdRequest extends b_2 {
	public static final String a_4 = "EMULATOR";

	public static class Builder extends b_2.a {
		@Override
		public Builder b(String testDevice) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
