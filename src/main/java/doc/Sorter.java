package doc;

/**
 * Sorts for the INI file writer (keys with their values) and for
 * Document's menu list (any objects through a Comparer).
 */
public class Sorter
{
   /** Compares two objects: less than, equal to or greater than zero. */
   public interface Comparer
   {
      int compare(Object a, Object b);
   }

   /** Sorts index ascending and keeps each value beside its index. */
   public static void sort(String[] index, String[] value)
   {
      for (int i = 1; i < index.length; i++)
      {
         String k = index[i];
         String v = value[i];
         int j = i - 1;
         for (; j >= 0 && index[j].compareTo(k) > 0; j--)
         {
            index[j + 1] = index[j];
            value[j + 1] = value[j];
         }
         index[j + 1] = k;
         value[j + 1] = v;
      }
   }

   /** Sorts a[lo..hi] (both ends included) by the comparer. */
   public static void sort(Object[] a, int lo, int hi, boolean ascending, Comparer c)
   {
      for (int i = lo + 1; i <= hi; i++)
      {
         Object k = a[i];
         int j = i - 1;
         for (; j >= lo && (ascending ? c.compare(a[j], k) > 0 : c.compare(a[j], k) < 0); j--)
            a[j + 1] = a[j];
         a[j + 1] = k;
      }
   }
}
