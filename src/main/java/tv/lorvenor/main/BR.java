/*
 * Gives each binding name its own int id from 0 to 14. The binding classes compare these ids; for
 * example, setVariable accepts only viewModel.
 */
package tv.lorvenor.main;

public class BR {
  /**
   * A field-change callback marks its field dirty only when it receives this id.
   */
  public static final int _all = 0;

  public static final int firstRanking = 1;

  public static final int thirdRanking = 2;

  public static final int level = 3;

  public static final int record = 4;

  public static final int viewModel = 5;

  public static final int model = 6;

  public static final int ranking = 7;

  public static final int songSelectionViewModel = 8;

  public static final int secondRanking = 9;

  public static final int player = 10;

  public static final int item = 11;

  public static final int musicLevel = 12;

  public static final int rankPlayer = 13;

  public static final int song = 14;
}
