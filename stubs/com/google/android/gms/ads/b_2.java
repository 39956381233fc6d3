// Stand-in for the ad service's request and its builder (a), under the shortened names the code
// calls. b(String) names a test device; the stand-in serves every request alike.
package com.google.android.gms.ads;

public class b_2 {
	public static class a {
		public a b(String testDevice) {
			return this;
		}

		public b_2 a() {
			return new b_2();
		}
	}
}
