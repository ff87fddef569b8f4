/*
 * Orders NameValuePair objects by name and, when the names compare equal, by value. An argument of
 * any other type fails its cast.
 */
package unnamed;

final class EntryComparator
    implements ObjectComparator
{

    EntryComparator()
    {
    }

    public final int compare(Object a, Object b)
    {
        NameValuePair entryA;
        NameValuePair entryB;
        int comp;
        if ((comp = (entryA = (NameValuePair)a).getName().compareTo((entryB = (NameValuePair)b).getName())) == 0)
        {
            return entryA.getValue().compareTo(entryB.getValue());
        } else
        {
            return comp;
        }
    }
}
