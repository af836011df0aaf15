package com.bridetra.platform.single.util;

import android.database.sqlite.SQLiteStatement;

public class DbUtils {

	/** Binds the text at the 1-based index; a null value binds SQL NULL. */
	public static void bind(SQLiteStatement st, int index, String value) {
		// bindString rejects null, so null is bound explicitly.
		if (value == null) {
			st.bindNull(index);
		} else {
			st.bindString(index, value);
		}
	}
}
