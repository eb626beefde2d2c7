/*
 * Turns a caller's Bundle into the options block that every request encodes. RequestOptions sorts
 * recognised keys into typed maps: neverbind as a byte and timeout as a long. For any non-null
 * Bundle it also attaches a RetryStrategy, which copies the retrystrategy integer list.
 * writeFields pushes the four maps in a fixed order.
 */
package com.yy.platform.baseservice.request;

import android.os.Bundle;

import com.yy.platform.baseservice.marshal.Marshallable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestSupport {
	protected static class RequestOptions extends Marshallable {
		protected Map<String, Byte> byteOptions;
		protected Map<String, Long> longOptions;
		protected Map<String, String> stringOptions;
		protected Map<String, RetryStrategy> retryOptions;

		public RequestOptions(Bundle options) {
			byteOptions = new HashMap<>();
			longOptions = new HashMap<>();
			stringOptions = new HashMap<>();
			retryOptions = new HashMap<>();

			if (options != null) {
				// Stored only when the key is present, with true as 1 and false as 0.
				if (options.containsKey("neverbind")) {
					boolean value = options.getBoolean("neverbind", false);
					byteOptions.put("neverbind", (byte) (value ? 1 : 0));
				}
				if (options.containsKey("timeout")) {
					long timeout = options.getLong("timeout", 0);
					// Timeouts have a floor of 1000: 500 becomes 1000 and 3000 stays 3000. A
					// present key whose value reads as 0 also becomes 1000.
					if (timeout >= 1000) {
						longOptions.put("timeout", timeout);
					} else {
						longOptions.put("timeout", 1000L);
					}
				}
				// Added for any non-null Bundle, even one without a retrystrategy key; in that
				// case its list is empty.
				RetryStrategy retryStrategy = new RetryStrategy(options);
				retryOptions.put("retrystrategy", retryStrategy);
			}
		}

		@Override
		public void writeFields(ByteBuffer buffer) {
			super.writeFields(buffer);
			pushMap(byteOptions, Byte.class);
			pushMap(longOptions, Long.class);
			pushMap(stringOptions, String.class);
			// Nothing fills stringOptions here, so it is written as an empty map.
			pushMap(retryOptions, RetryStrategy.class);
		}
	}

	protected static class RetryStrategy extends Marshallable {
		protected ArrayList<Integer> strategies;

		RetryStrategy(Bundle options) {
			// options must be non-null. A missing or empty list is replaced by a new empty list.
			strategies = options.getIntegerArrayList("retrystrategy");
			if (strategies == null || strategies.size() == 0) {
				strategies = new ArrayList<>();
			} else {
				ArrayList<Integer> newStrategy = new ArrayList<>();
				// values below 1000 are raised to 1000
				for (Integer item : strategies) {
					// Each element is unboxed for the comparison, so elements must be non-null.
					// For example, [500, 2000] becomes [1000, 2000].
					if (item < 1000) {
						newStrategy.add(1000);
					} else {
						newStrategy.add(item);
					}
				}
				strategies = newStrategy;
			}
		}

		@Override
		public void writeFields(ByteBuffer buffer) {
			super.writeFields(buffer);
			pushCollection(strategies, Integer.class);
		}
	}
}
