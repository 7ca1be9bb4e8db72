package com.torvono.earlylearningacademy.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvono.earlylearningacademy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link SQLiteOpenHelper} implementation for managing analytics events in an SQLite DB
 */
class AnalyticsDbHelper extends SQLiteOpenHelper {

	/**
	 * Database version. Always increment the database version if schema is updated
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * Analytics Database file name
	 */
	public static final String DATABASE_NAME = "Analytics.db";

	/**
	 * SQL create statement
	 */
	private static final String SQL_CREATE_EVENT_TABLE =
		"CREATE TABLE event (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"descriptor TEXT," +
				"master_acc_user_id TEXT," +
				"user_id TEXT," +
				"context_data TEXT," +
				"time INTEGER," +
				"state INTEGER DEFAULT 0" +
		" )";

	/**
	 * SQL delete statement
	 */
	private static final String SQL_DELETE_EVENTS =
			"DROP TABLE IF EXISTS event";

	/**
	 * Constructor for class
	 *
	 * @param context the context used to open the database
	 */
	public AnalyticsDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_EVENT_TABLE);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the event table and recreates it, so any stored events not yet sent are lost when
		// DATABASE_VERSION is raised.
		db.execSQL(SQL_DELETE_EVENTS);
		onCreate(db);
	}

	/**
	 * Method used to insert a row in analytics database with an {@link Event} object
	 *
	 * @param event the Event object with the details of event to be inserted
	 */
	public void addEvent(Event event) {
		ContentValues values = new ContentValues();
		values.put("descriptor", event.getDescriptor());
		values.put("master_acc_user_id", event.getMasterAccountUserId());
		values.put("user_id", event.getUserId());
		// Context data is stored as JSON text; cursorToEvent parses it back into a map.
		values.put("context_data", new JSONObject(event.getContextData()).toString());
		values.put("time", event.getTime());

		// The database is closed after each call. SQLite errors are swallowed, so a failed insert
		// drops the event without notice.
		try (SQLiteDatabase db = this.getWritableDatabase()) {
			db.insert("event", null, values);
		} catch (SQLiteException ignore) {

		}
	}


	/**
	 * Method used to get number of rows of analytics database
	 */
	public int getEventCount() {
		int count = 0;
		// Counts only rows with state = 0. addEvent never sets state, so every inserted row keeps
		// the default 0 and is counted. Returns 0 if the query fails.
		try (SQLiteDatabase db = this.getReadableDatabase(); Cursor cursor = db.query("event",new String[0], "state = 0", null, null, null, null)) {
			count = cursor.getCount();
		} catch (SQLiteException ignore) {

		}
		return count;
	}


	/**
	 * Method to fetch all events from the analytics database
	 *
	 * @return the list of Event objects for all the events in analytics DB
	 */
	public List<Event> getEvents() {
		List<Event> events = new ArrayList<>();
		// On an empty result isAfterLast is already true, so the loop does not run and an empty
		// list is returned.
		try (SQLiteDatabase db = this.getReadableDatabase(); Cursor cursor = db.query("event", null, "state = 0", null, null, null, null)) {
			cursor.moveToFirst();

			// Loop through all rows and add to the list
			while (!cursor.isAfterLast()) {
				Event newEvent = cursorToEvent(cursor);
				events.add(newEvent);
				cursor.moveToNext();
			}
		} catch (SQLiteException ignore) {

		}
		return events;
	}

	/**
	 * Method for converting a {@link Cursor} from SQLite DB to Event object
	 *
	 * @param cursor the {@link Cursor} object pointing to a event row in SQLite DB
	 * @return the converted Event object
	 */
	private Event cursorToEvent(Cursor cursor) {
		Event event = new Event();
		// Analytics type and event type are not stored, so every reloaded row comes back as a
		// LEGACY STATE event.
		event.setAnalyticsType(AnalyticsController.AnalyticsType.LEGACY);
		event.setEventType(Event.EventType.STATE);
		event.setDescriptor(cursor.getString(cursor.getColumnIndex("descriptor")));
		event.setMasterAccountUserId(cursor.getString(cursor.getColumnIndex("master_acc_user_id")));
		event.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
		event.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		// fetch context data from the json format stored in sql
		String contextDataStr = cursor.getString(cursor.getColumnIndex("context_data"));
		// If the JSON does not parse, the event keeps the empty context map created by its
		// constructor.
		try {
			JSONObject contextData = new JSONObject(contextDataStr);
			event.setContextData(Utils.JsonToMap(contextData));
		} catch (JSONException ignore) {

		}
		return event;
	}

	/**
	 * Method to delete all records in the database
	 */
	public void deleteEvents() {
		try (SQLiteDatabase db = this.getWritableDatabase()) {
			// A null where clause deletes every row, whatever its state.
			db.delete("event", null, null);
		} catch (SQLiteException ignore) {

		}
	}
}
