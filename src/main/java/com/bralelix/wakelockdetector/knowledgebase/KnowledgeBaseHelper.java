package com.bralelix.wakelockdetector.knowledgebase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.bralelix.wakelockdetector.support.PrefStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This class represents a sqlite db helper for accessing battery knowledge base
 */
public final class KnowledgeBaseHelper extends SQLiteOpenHelper {

  /**
   * Order must match the getString indexes 0 to 7 in getKnowledge; reordering columns here shifts
   * every field.
   */
  private static final String[] mainColumns = { "appname", "appdesc", "packagename", "wakelocktag",
      "problemdesc", "solution", "appversion", "reference" };

  /**
   * Order must match getInt(0), getString(1) and getString(2) in getAllTags.
   */
  private static final String[] idColumns = { "rowid", "packagename", "wakelocktag" };

  // The Android's default system path of your application database.
  private static String databasePath = "/data/data/%s/databases/";
  private static String databaseName = "knowledgebase.db";

  private final Context context;

  private SQLiteDatabase database;

  /**
   * Constructor Takes and keeps a reference of the passed context in order to access to the
   * application assets and resources.
   * 
   * @param context
   *          A context
   */
  public KnowledgeBaseHelper(Context context) throws IOException {

    // Schema version stays 1 and onCreate/onUpgrade are empty, so tables come from the copied
    // asset file; content updates go through the preference version below.
    super(context, databaseName, null, 1);
    this.context = context;
    // From API 28 the directory comes from getDatabasePath; below that the package name fills the
    // template. Formatting again on a later construction leaves the path unchanged, since no %s
    // remains.
    if (Build.VERSION.SDK_INT >= 28) {
      File fullFilePath = context.getDatabasePath(databaseName);
      // Keep only the directory, the file name is appended where the path is used
      databasePath = fullFilePath.getParent() + "/";
    } else {
      databasePath = String.format(databasePath, context.getPackageName());
    }

    // Check if knowledge base version was upgraded
    PrefStore prefs = new PrefStore(context);
    int knowledgeVer = prefs.getInt("pref_knowledgebase_version", 1);
    final int currentVer = 2;
    // Raise currentVer whenever the bundled asset changes; deleting the old file makes the code
    // below copy the new one.
    if (knowledgeVer != currentVer) { // perform update
      prefs.putInt("pref_knowledgebase_version", currentVer);

      String mFilePath = databasePath + databaseName;
      File dbFile = new File(mFilePath);
      if (dbFile.exists()) {
        dbFile.delete();
      }
    }

    if (databaseExists()) {
      this.database = SQLiteDatabase.openDatabase(databasePath + databaseName, null,
          SQLiteDatabase.OPEN_READWRITE);
    } else { // this will be used only when the database doesn't exist.
      // Creates the empty database file and its directory so the copy has a target. The copy then
      // overwrites that file, and super.close drops the helper's handle so later
      // getReadableDatabase calls open the copied file.
      this.getReadableDatabase();
      try {
        copyDatabase();
      } catch (IOException e) {
        // A failed copy is fatal; there is no empty fallback database.
        throw new Error("Error copying database");
      }
      super.close();
    }
  }

  /**
   * Check if the database already exist to avoid re-copying the file each time you open the
   * application.
   * 
   * @return true if it exists, false if it doesn't
   */
  private static boolean databaseExists() {

    boolean checkDB = false;

    try {
      String myPath = databasePath + databaseName;
      File dbFile = new File(myPath);
      checkDB = dbFile.exists();
    } catch (SQLiteException e) {
      // database doesn't exist yet.
    }
    return checkDB;
  }

  /**
   * Copy the database from the assets folder to the just created empty database in system folder.
   * This copy will be managed using bytes streaming
   * */
  private void copyDatabase() throws IOException {

    // The asset must have the same name as the database file.
    InputStream mInput = context.getAssets().open(databaseName);

    String mOutputFileName = databasePath + databaseName;
    OutputStream mOutput = new FileOutputStream(mOutputFileName);

    byte[] mBuffer = new byte[1024];
    int mLength;
    // Stops at end of stream (-1), and also on a zero-length read.
    while ((mLength = mInput.read(mBuffer)) > 0) {
      mOutput.write(mBuffer, 0, mLength);
    }

    mOutput.flush();
    mOutput.close();
    mInput.close();
  }

  /**
   * Return database details given the rowId.
   * 
   * @param rowId
   *          The row id to fetch
   * @return A valid KnowledgeEntry or null
   */
  public KnowledgeEntry getKnowledge(int rowId) {

    SQLiteDatabase db = getReadableDatabase();
    Cursor cur = db.query("knowledgemain", mainColumns, "rowid=?",
        new String[] { String.valueOf(rowId) }, null, null, null, null);
    if (cur == null) return null;
    if (!cur.moveToFirst()) {
      cur.close();
      return null;
    }

    KnowledgeEntry entry = new KnowledgeEntry();
    entry.appName = cur.getString(0);
    entry.appDesc = cur.getString(1);
    entry.packageName = cur.getString(2);
    entry.wakelockTag = cur.getString(3);
    entry.problemDesc = cur.getString(4);
    entry.solution = cur.getString(5);
    entry.appVersion = cur.getString(6);
    entry.reference = cur.getString(7);

    cur.close();
    return entry;
  }

  /**
   * @return One entry per wake lock tag of every knowledge base row, or null
   */
  public ArrayList<WakelockTag> getAllTags() {

    SQLiteDatabase db = getReadableDatabase();
    // Each row's wakelocktag column holds tags separated by ';'. Every tag becomes one entry with
    // the same rowId, so "a;b" yields two entries. split drops trailing empty strings, so "a;b;"
    // also yields two.
    Cursor cur = db.query("knowledgemain", idColumns, null, null, null, null, null);
    if (cur == null) return null;

    ArrayList<WakelockTag> wakelockTags = new ArrayList<WakelockTag>();

    cur.moveToFirst();
    while (!cur.isAfterLast()) {
      Integer rowId = cur.getInt(0);
      String packageName = cur.getString(1);
      String wakeTags = cur.getString(2);
      String[] tags = wakeTags.split(";");
      for (int i = 0; i < tags.length; i++) {
        wakelockTags.add(new WakelockTag(rowId, packageName, tags[i]));
      }
      cur.moveToNext();
    }

    cur.close();
    return wakelockTags;
  }

  @Override
  public synchronized void close() {

    // Closes the database opened directly in the constructor, as well as the helper's own.
    if (database != null) database.close();
    super.close();
  }

  /**
   * Left empty because the schema comes from the copied asset.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {}

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
