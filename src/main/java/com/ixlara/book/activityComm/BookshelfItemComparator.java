/*
 * Orders shelf item maps for sorting by the global AnimConfig.bookSortType and bookAscend
 * settings. Text is compared with a Collator for the Chinese locale, so titles follow that
 * locale's rules rather than raw character codes.
 */
package com.ixlara.book.activityComm;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import com.ixlara.book.config.AnimConfig;

class BookshelfItemComparator implements Comparator {
	final Bookshelf shelf;
	private Collator collator;

	BookshelfItemComparator(final Bookshelf shelf) {
		super();
		this.shelf = shelf;
		this.collator = Collator.getInstance(Locale.CHINA);
	}

	public int compareItems(Map i1, Map i2) {
		int diff = 0;
		// Type 2 compares the text under sortKeys[2]. Type 1 compares the integer under
		// sortKeys[1] and breaks ties with the text under sortKeys[2]. Type 0 compares the text
		// under sortKeys[0]. Any other type returns 0 for every pair. Descending order swaps the
		// operands.
		if (AnimConfig.bookSortType == 2) {
			if (AnimConfig.bookAscend) {
				diff = this.collator.compare((String) i1.get(this.shelf.sortKeys[2]),
						(String) i2.get(this.shelf.sortKeys[2]));
			} else {
				diff = this.collator.compare((String) i2.get(this.shelf.sortKeys[2]),
						(String) i1.get(this.shelf.sortKeys[2]));
			}
		} else if (AnimConfig.bookSortType == 1) {
			int n1 = ((Integer) i1.get(this.shelf.sortKeys[1])).intValue();
			int n2 = ((Integer) i2.get(this.shelf.sortKeys[1])).intValue();
			if (n1 == n2) {
				if (AnimConfig.bookAscend) {
					diff = this.collator.compare((String) i1.get(this.shelf.sortKeys[2]),
							(String) i2.get(this.shelf.sortKeys[2]));
				} else {
					diff = this.collator.compare((String) i2.get(this.shelf.sortKeys[2]),
							(String) i1.get(this.shelf.sortKeys[2]));
				}
			} else if (AnimConfig.bookAscend) {
				// Plain subtraction. For example, n1=3 and n2=7 give -4 when ascending, so 3 sorts
				// first.
				diff = n1 - n2;
			} else {
				diff = n2 - n1;
			}
		} else if (AnimConfig.bookSortType == 0) {
			if (AnimConfig.bookAscend) {
				diff = this.collator.compare((String) i1.get(this.shelf.sortKeys[0]),
						(String) i2.get(this.shelf.sortKeys[0]));
			} else {
				diff = this.collator.compare((String) i2.get(this.shelf.sortKeys[0]),
						(String) i1.get(this.shelf.sortKeys[0]));
			}
		}
		return diff;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareItems((Map) lhs, (Map) rhs);
	}
}
