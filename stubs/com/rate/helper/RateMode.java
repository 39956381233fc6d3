// Stand-in for the rate-prompt library's modes: INCREMENTAL raises the threshold each time the
// prompt is due.
package com.rate.helper;

public enum RateMode {
	INCREMENTAL
}
