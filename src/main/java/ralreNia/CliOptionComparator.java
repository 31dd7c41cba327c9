/*
 * Sorts command-line options for the help text. Options whose short name is in USAGE_ORDER come
 * first, in that list's order; the rest follow by name, ignoring case.
 */
package ralreNia;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.cli.Option;

/**
 * Orders the help entries: the options of the usage line first, in its order, then the others by
 * name.
 */
public class CliOptionComparator implements Comparator<Option>
{
   private static final List<String> USAGE_ORDER = Arrays.asList("host", "musicDir", "channel", "channelKd", "channelId");

   @Override
   public int compare(Option o1, Option o2)
   {
      int i1 = USAGE_ORDER.indexOf(o1.getOpt());
      int i2 = USAGE_ORDER.indexOf(o2.getOpt());
      
      // Example: channel (index 2) sorts before channelId (index 4), any listed option before any
      // unlisted one, and two unlisted options compare by name.
      if(i1 >= 0 && i2 >= 0)
         return Integer.compare(i1, i2);
      if(i1 >= 0)
         return -1;
      if(i2 >= 0)
         return 1;
      
      return o1.getOpt().compareToIgnoreCase(o2.getOpt());
   }
}
