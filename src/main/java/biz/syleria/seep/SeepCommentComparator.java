/*
 * A larger commentDate returns -1 and so sorts first; equal dates return 0.
 */
package biz.syleria.seep;

import java.util.Comparator;

// Orders comments newest first
class SeepCommentComparator  implements Comparator<SeepComment>{
	@Override
	public int compare(SeepComment lhs, SeepComment rhs) {
		return lhs.getCommentDate() > rhs.getCommentDate() ? -1 : lhs.getCommentDate() == rhs.getCommentDate() ? 0 : 1;
	}
}
