/*
 * Holds the app's custom permission name as a string constant.
 */
package jp.co.melvinor.sf4ce;

public final class Manifest 
{
  public static final class permission 
  {
    /** プッシュ通知許可 */
    public static final String C2D_MESSAGE = "jp.co.melvinor.sf4ce.permission.C2D_MESSAGE";
  }
}
