/*
 * One web address entry of a Person, stored as a parsed Uri.
 */
package model;

import android.net.Uri;

public class Homepage {
    public String id;
    public int type;
    public long updatedAt;
    public Uri uri;
}
