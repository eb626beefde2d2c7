/*
 * Two holder types whose public collections are created in instance initializers, so a new
 * PairMaps or StringList starts with empty, non-null maps or list. StringList is the map value
 * type in ResultListener.onData.
 */
package normeria.yy.com.library;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Containers
{
  public static class PairMaps
  {
    public HashMap<Long, Long> longMap;
    public HashMap<Long, String> nameMap;

    {
      this.longMap = new HashMap<Long, Long>();
      this.nameMap = new HashMap<Long, String>();
    }
  }

  public static class StringList
  {
    public List<String> items;

    {
      this.items = new ArrayList<String>();
    }
  }
}
