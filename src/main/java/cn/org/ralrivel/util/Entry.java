package cn.org.ralrivel.util;

/**
 * Key and value pair held by FixHashQueue; equal when both key and value are equal.
 */
class Entry {
	Object key;
	Object value;

	Entry(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Entry)) return false;
		Entry e = (Entry) o;
		// Both fields are compared null-safely, so two entries with null key and null value are
		// equal.
		return (key == null ? e.key == null : key.equals(e.key))
				&& (value == null ? e.value == null : value.equals(e.value));
	}

	public int hashCode() {
		// The XOR of the field hashes keeps equal entries at equal hashes, as equals requires.
		return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
	}
}
