package javax.media.ding3d;

/**
 * A growable char buffer usable as a hash key.
 */
class HashKey 
{
	/**
	 * Number of chars in use; value may be longer than count, and chars past count are not part of
	 * the key.
	 */
	int count = 0;
	char value[];

	HashKey(int len) {
		count = 0;
		value = new char[len];
	}

	HashKey(HashKey hashkey) {
		this(16);
		set(hashkey);
	}


	HashKey() {
		this(16);
	}

	
	HashKey(String str) {
		this(str.length() + 16);
		append(str);
	}
	

	void set(HashKey hashkey) {

		if (count < hashkey.count) {
			value = new char[hashkey.count];
		}
		for (int i = 0; i < hashkey.count; i++)
			value[i] = hashkey.value[i];
		count = hashkey.count;

	}

	void reset() {
		count = 0;
	}

	void ensureCapacity(int minimumCapacity) {
		int maxCapacity = value.length;
		if (minimumCapacity > maxCapacity) {
			// Grows to twice the old capacity plus two, or to the exact request if that is larger.
			// For example, capacity 16 with a request of 20 gives 34, and a request of 50 gives
			// 50.
			int newCapacity = (maxCapacity + 1) * 2;
			if (minimumCapacity > newCapacity) {
				newCapacity = minimumCapacity;
			}

			char newValue[] = new char[newCapacity];
			System.arraycopy(value, 0, newValue, 0, count);
			value = newValue;
		}
	}

	HashKey append(String str) {
		// A null string appends nothing.
		if (str == null)
			return this;

		int len = str.length();
		ensureCapacity(count + len);
		str.getChars(0, len, value, count);
		count += len;
		return this;
	}

	public int hashCode() {
		int h = 0;
		int off = 0;
		char value[] = this.value;
		int len = count;
		// Keys shorter than 16 chars hash every char. Longer keys sample every (len/8)-th char,
		// about 8 samples; length 40 gives skip 5 and reads offsets 0, 5, ..., 35.
		if (len < 16) {
			int i = len;
			while (i > 0) {
				h = (h * 37) + value[off++];
				i--;
			}
		} else {
			// only sample some characters
			int skip = len / 8;
			int i = len;
			while (i > 0) {
				h = (h * 39) + value[off];
				off += skip;
				i -= skip;
			}
		}
		return h;
	}

	public boolean equals(Object anObject) {

		if (anObject == null) {
			return false;
		}

		if (anObject instanceof HashKey) {
			HashKey anotherHashKey = (HashKey) anObject;
			int n = count;
			if (n == anotherHashKey.count) {
				char v1[] = value;
				char v2[] = anotherHashKey.value;
				int i = 0;
				int j = 0;
				while (n-- != 0) {
					if (v1[i++] != v2[j++])
						return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares char by char and returns -1, 0 or 1. When one key is a prefix of the other, the
	 * shorter one sorts first.
	 */
	private int compareTo(HashKey hk) {
		int i;
		int index = 0;

		for (i = -1; index < count && index < hk.count; index++) {
			if (value[index] < hk.value[index]) {
				i = -1;
				return i;
			} else if (value[index] > hk.value[index]) {
				i = 1;
				return i;
			}
		}

		if (count == hk.count) {
			i = 0;
		} else if (count >= hk.count) {
			i = 1;
		} else {
			i = -1;
		}

		return i;
	}

	/*
	 * Does a binary search to find the hash key. If found, it returns the index
	 * at which the key is found. If not found, it returns -1. If a null key is
	 * found, it returns -2. All positive indices is successful.
	 */
	int binarySearch(HashKey localToVworld[], int st, int end) {

		int i;
		// The array must be sorted by the private compare between st and end. Written this way, st
		// + end cannot overflow. The search stops once st == mid.
		int mid = st + (end - st) / 2;
		if (localToVworld[mid] == null) {
			mid = -2; // indicates that there is a null hash key.
		} else if ((i = compareTo(localToVworld[mid])) < 0 && st != mid) {
			mid = binarySearch(localToVworld, st, mid);
		} else if (i > 0 && st != mid) {
			mid = binarySearch(localToVworld, mid, end);
		} else if (i == 0) {
			return mid;
		} else {
			mid = -1;
		}
		return mid;
	}

	/*
	 * Does a binary search to find the hash key. If found, it returns true with
	 * the index array updated to the index of the location of the key. If not
	 * found, it returns false with the index array updated to the next index
	 * where a key could be added. If a null key is found, it returns false with
	 * the index array updated to the index of the null key.
	 */
	boolean binarySearch(HashKey localToVworld[], int index[], int st, int end) {
		int i;
		boolean retVal = false;

		int mid = st + (end - st) / 2;
		if (localToVworld[mid] != null) {
			if ((i = compareTo(localToVworld[mid])) == 0) {
				index[0] = mid;
				retVal = true;
			} else if (st != mid) {
				if (i < 0) {
					retVal = binarySearch(localToVworld, index, st, mid);
				} else if (i > 0) {
					retVal = binarySearch(localToVworld, index, mid, end);
				}
			} else {
				if (i < 0) {
					index[0] = mid;
				} else if (i > 0) {
					// Insertion point: before mid if the key is smaller, after it if the key is
					// larger.
					index[0] = mid + 1;
				}
			}

		} else {
			index[0] = mid;
		}
		return retVal;
	}

	public String toString() {
		return new String(value, 0, count);
	}

	/**
	 * Removes the text after the last '+' and returns it, cutting the key at that '+'. For
	 * example, "a+b+cd" returns "cd" and leaves "a+b". A '+' at index 0 is not a separator, and
	 * with no separator the whole key is returned unchanged.
	 */
	String getLastNodeId() {
		String s;

		int i = count - 1;
		while (i > 0 && value[i] != '+')
			i--;

		if (i > 0) {
			value[i] = 0;
			++i;
			int n = count - i;
			char[] c = new char[n];
			for (int j = 0; j < n; j++, i++) {
				c[j] = value[i];
				value[i] = 0;
			}
			count = count - (n + 1);
			s = new String(c);
		} else {
			s = new String(value, 0, count);
		}

		return s;
	}
}
