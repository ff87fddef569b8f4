package unnamed;

/**
 * Order of two objects for BossMonster.sort: negative, zero or positive.
 */
public interface ObjectComparator {
    /**
     * Negative when a comes before b, positive when after.
     */
    int compare(Object a, Object b);
}
