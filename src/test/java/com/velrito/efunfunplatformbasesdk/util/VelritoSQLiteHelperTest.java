/*
 * Checks where coin records are stored and how the helper treats a raised schema version; both
 * storage tests run one save, replace, remove and list sequence, once with the game's external
 * folder available and once with a plain file blocking it.
 */
package com.velrito.efunfunplatformbasesdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VelritoSQLiteHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Saving GPA.1 a second time replaces its data, and once it is removed GPA.2 heads the list.
	 */
	private void keepsRecords() {
		VelritoCoinUtil.save(context, "GPA.1", "{\"sv\":\"1\"}");
		VelritoCoinUtil.save(context, "GPA.1", "{\"sv\":\"2\"}");
		VelritoCoinUtil.save(context, "GPA.2", "{}");
		assertEquals("{\"sv\":\"2\"}", VelritoCoinUtil.get(context, "GPA.1").getStatusData());
		VelritoCoinUtil.remove(context, "GPA.1");
		assertNull(VelritoCoinUtil.get(context, "GPA.1"));
		assertEquals("GPA.2", VelritoCoinUtil.get(context).get(0).getOrderId());
	}

	@Test
	public void recordsAreKeptInTheGamesFolderOnExternalStorage() {
		keepsRecords();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "velrito/wdxy/velrito_coin.db").isFile());
	}

	@Test
	public void withoutTheGamesFolderTheAppsOwnDatabaseKeepsThem() throws Exception {
		// A file named velrito where the folder would go stops the directory being made, so the
		// records must land in the app's database path.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "velrito").createNewFile());
		keepsRecords();
		assertTrue(context.getDatabasePath("velrito_coin.db").isFile());
	}

	@Test
	public void aRaisedVersionUpgradesTheTableInTheGamesFolderOnce() {
		new VelritoSQLiteHelper(context, 1, "t.db", "t", "CREATE TABLE t (a TEXT)").getWritableDatabase().close();
		VelritoSQLiteHelper raised = new VelritoSQLiteHelper(context, 2, "t.db", "t", "CREATE TABLE t (a TEXT, b TEXT)");
		SQLiteDatabase db = raised.getWritableDatabase();
		db.execSQL("INSERT INTO t (a, b) VALUES ('x', 'y')");
		db.close();
		// Reopening after the upgrade still finds the inserted row, so the upgrade ran once and
		// did not recreate the table again.
		db = raised.getWritableDatabase();
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "t"));
		db.close();
	}
}
