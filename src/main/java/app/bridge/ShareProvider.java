/*
 * A read-only content provider. Every query returns a cursor with one "json" column and one row
 * holding the "json" string from the "share" preferences, or "" if nothing is stored. The uri,
 * projection, selection and sort order are ignored. The write methods and getType do nothing and
 * return null or 0.
 */
package app.bridge;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

// content://<package>.share/data: one row with what sharePut stored, for the app's other build.
public final class ShareProvider extends ContentProvider {
   @Override
   public final boolean onCreate() {
      return true;
   }

   @Override
   public final Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"json"});
      cursor.addRow(new Object[] {getContext().getSharedPreferences("share", 0).getString("json", "")});
      return cursor;
   }

   @Override
   public final String getType(Uri uri) {
      return null;
   }

   @Override
   public final Uri insert(Uri uri, ContentValues values) {
      return null;
   }

   @Override
   public final int delete(Uri uri, String selection, String[] args) {
      return 0;
   }

   @Override
   public final int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
   }
}
