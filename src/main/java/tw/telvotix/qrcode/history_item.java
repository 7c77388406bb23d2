/*
 * One history row for the list: the database fields plus the row image.
 */
package tw.telvotix.qrcode;

import android.graphics.Bitmap;

public class history_item {
    public String id;
    public String content;
    public String ptype;
    public int count;
    public String sys_date;
    public Bitmap image;
}
