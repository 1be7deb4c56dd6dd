/*
 * Outcome of a binary search: found says whether the id exists, and index is its position or, when
 * it is absent, where it would be inserted (0 by default).
 */
package app.subscribe;

public class SearchResult {
    public void setFound(boolean found) {
        this.found = found;
    }

    public int getIndex() {
        return index;
    }

    public void touch(boolean found){}
    public boolean found = false;
    public int index;

    public boolean isFound() {
        return found;
    }

    public void setIndex(int index) {
        this.index = index;
    }


}
