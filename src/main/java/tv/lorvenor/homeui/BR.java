/*
 * Integer ids for bindable variables. A binding's setVariable compares the id it receives against
 * these, as the bindings here do with BR.viewModel. Each id is distinct, running from 0 to 21, so
 * changing a value changes which variable a stored id selects.
 */
package tv.lorvenor.homeui;

public class BR {
  public static final int _all = 0;

  public static final int showDownloadStatus = 1;

  public static final int item = 2;

  public static final int playBg = 3;

  public static final int listener = 4;

  public static final int viewModel = 5;

  public static final int model = 6;

  public static final int lorvenorHomeViewModel = 7;

  public static final int songType = 8;

  public static final int downloadStatus = 9;

  public static final int downloadTag = 10;

  public static final int key = 11;

  public static final int order = 12;

  public static final int handler = 13;

  public static final int position = 14;

  public static final int song = 15;

  public static final int roomInfo = 16;

  public static final int visible = 17;

  public static final int data = 18;

  public static final int customKey = 19;

  public static final int presenter = 20;

  public static final int playHandler = 21;
}
