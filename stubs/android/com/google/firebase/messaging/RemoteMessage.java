// Plain stand-in for Firebase Cloud Messaging (firebase-messaging): RemoteMessage. Only the data
// payload; built with RemoteMessage.Builder.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
	private final Map<String, String> data;

	private RemoteMessage(Map<String, String> data) {
		this.data = Collections.unmodifiableMap(new HashMap<>(data));
	}

	public Map<String, String> getData() {
		return data;
	}

	public static class Builder {
		private final Map<String, String> data = new HashMap<>();

		/** to: the address the message is sent to; not kept here. */
		public Builder(String to) {
		}

		public Builder addData(String key, String value) {
			data.put(key, value);
			return this;
		}

		public Builder setData(Map<String, String> data) {
			this.data.clear();
			this.data.putAll(data);
			return this;
		}

		public RemoteMessage build() {
			return new RemoteMessage(data);
		}
	}
}
