/*
 * Compares the times without subtracting, so large values can't overflow; equal times give 0.
 */
package biz.syleria.seep;

import java.util.Comparator;

// Orders log entries newest first
class SeepLogComparator implements Comparator<SeepLog> {
	@Override
	public int compare(SeepLog lhs, SeepLog rhs) {
		return lhs.getCreateTime() > rhs.getCreateTime() ? -1 : lhs.getCreateTime() == rhs.getCreateTime() ? 0 : 1;
	}
}
