/*
 * A SQLiteOpenHelper that keeps its database file on external storage at
 * velrito/<GAME_CODE>/<dbName>. The caller supplies the name, table, version and CREATE statement.
 * On a new file, getWritableDatabase runs that statement and sets the version. On an existing
 * file, it runs onUpgrade when the stored version is lower. If the file cannot be created, it
 * falls back to the standard helper's internal database of the same name.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * 本地数据库
 *
 */
public class VelritoSQLiteHelper extends SQLiteOpenHelper {

	private Context context;
	// 数据库名
	private String DB_NAME;
	// 表名
	private String TABLE_NAME ;
	// 数据库版本
	private int dbVersion;
	

	private String tableSql;

	// 主键ID
	public static String ID = "_id";

	/**
	 * 构造函数
	 */
	public VelritoSQLiteHelper(Context context,int dbVersion,String dbName,String tableName,String tableSql) {
		super(context, dbName, null, dbVersion);
		this.context = context;
		this.DB_NAME = dbName;
		this.TABLE_NAME = tableName;
		this.dbVersion = dbVersion;
		this.tableSql = tableSql;
	}
	// 当第一次创建时才会调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(tableSql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the single table and recreates it from tableSql, so its rows
		// are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {


		String sdCardPath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "velrito" + File.separator
				+ VelritoConstant.GAME_CODE;

		String fileSrc = sdCardPath + File.separator + DB_NAME;

		SQLiteDatabase database = null;
		File dbDir = new File(sdCardPath);

		File dbFile = new File(fileSrc);

		if (!dbDir.exists()) {
			try {
				dbDir.mkdirs();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		if (!dbFile.exists()) {
			try {
				if (dbFile.createNewFile()) {
					database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
					database.execSQL(tableSql);
					database.setVersion(dbVersion);
				}else{
					throw new Exception("create dbfile failed");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				database = super.getWritableDatabase();
			}
		} else {
			database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			if (database.needUpgrade(dbVersion)) {
				onUpgrade(database, database.getVersion(), dbVersion);
				database.setVersion(dbVersion);
			}
		}

		return database;

	}

}
