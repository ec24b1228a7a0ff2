/*
 * Stores, reads, marks and deletes messages in the Message table. Each public method opens a
 * writable database through the helper, does one job and closes it again, so the database field is
 * only usable inside a call. getFromCursor turns the current cursor row into a Message and is
 * shared by addMessage and getAllMessage. The new/read state lives in IsNew as text, with "false"
 * meaning new.
 */
package talvirel.shahdoost.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import talvirel.shahdoost.model.Message;

public class MessageDataSource
{
	private MessageDBHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Column order here does not matter to getFromCursor, which looks up each column by name.
	 */
	private String[] allColumns = {MessageDBHelper.MESSAGE_BODY,
			MessageDBHelper.MESSAGE_FROM,MessageDBHelper.MESSAGE_ID,
			MessageDBHelper.MESSAGE_IS_NEW, MessageDBHelper.MESSAGE_RECIVE_TIME,
			MessageDBHelper.MESSAGE_SENT_TIME};

	public MessageDataSource(Context context)
	{
		dbHelper = new MessageDBHelper(context);
	}

	private void open() throws SQLException
	{
		database = dbHelper.getWritableDatabase();
	}

	private void close()
	{
		database.close();
	}

	/**
	 * Inserts a message unless one with the same ID is already stored, and returns the stored row
	 * in either case. A duplicate ID leaves the existing row, including its IsNew state,
	 * unchanged.
	 */
	public Message addMessage(Message messageDataModel)
	{
		Message newMessage = new Message();

		ContentValues values = new ContentValues();
		values.put(MessageDBHelper.MESSAGE_BODY, messageDataModel.getBody());
		values.put(MessageDBHelper.MESSAGE_FROM, messageDataModel.getFromCustomer());
		values.put(MessageDBHelper.MESSAGE_ID, messageDataModel.getMessageID());
		// Every inserted message starts as new, whatever the model's own flag says.
		values.put(MessageDBHelper.MESSAGE_IS_NEW, "false");
		values.put(MessageDBHelper.MESSAGE_RECIVE_TIME, messageDataModel.getReceiveTime());
		values.put(MessageDBHelper.MESSAGE_SENT_TIME, messageDataModel.getSentTime());

		open();

		Cursor cursor = database.query(MessageDBHelper.TABLE_MESSAGE, allColumns,
				MessageDBHelper.MESSAGE_ID + " = ?", new String[]{String.valueOf(messageDataModel.getMessageID())},
				null, null, null);

		cursor.moveToFirst();

		newMessage = getFromCursor(cursor);

		// An empty ID means the lookup found no row, because getFromCursor leaves the Message
		// unfilled for an empty cursor. Only in that case is the message inserted.
		if (newMessage.getMessageID().length() <= 0)
		{
			Log.i("AddMessage", "New");

			long insertId = database.insert(MessageDBHelper.TABLE_MESSAGE, null, values);

			// The stored row is read back by the row id that insert returns, which is -1 when the
			// insert failed.
			cursor.close();
			cursor = database.query(MessageDBHelper.TABLE_MESSAGE, allColumns,
					"rowid = ?", new String[]{String.valueOf(insertId)}, null, null,null);

			cursor.moveToFirst();

			newMessage = getFromCursor(cursor);
		}
		else
		{
			Log.i("AddMessage", "Exist");
		}

		cursor.close();
		close();

		return newMessage;
	}

	/**
	 * Deletes by MessageID only. When no row matches, nothing changes.
	 */
	public void deleteMessage(Message messageDataModel)
	{
		String[] id = {String.valueOf(messageDataModel.getMessageID())};

		open();
		database.delete(MessageDBHelper.TABLE_MESSAGE, MessageDBHelper.MESSAGE_ID + " = ?", id);
		close();
	}

	/**
	 * Returns every stored message, newest first by SentTime's stored value. With no rows, the
	 * cursor starts after the last row and the list stays empty.
	 */
	public List<Message> getAllMessage()
	{
		Message messageDataModel;
		List<Message> messageList = new ArrayList<Message>();

		open();

		Cursor cursor = database.query(MessageDBHelper.TABLE_MESSAGE, allColumns,
				null, null,null, null,
				MessageDBHelper.MESSAGE_SENT_TIME + " DESC");

		if (cursor != null)
		{
			cursor.moveToFirst();

			while (!cursor.isAfterLast())
			{
				messageDataModel = getFromCursor(cursor);

				messageList.add(messageDataModel);
				cursor.moveToNext();
			}
		}

		cursor.close();
		close();

		return messageList;
	}

	private Message getFromCursor(Cursor cursor)
	{
		Message messageDataModel = new Message();

		// An empty cursor leaves every field at the Message defaults instead of reading a row that
		// does not exist.
		if (cursor.getCount() > 0)
		{
			messageDataModel.setBody(cursor.getString(
					cursor.getColumnIndex(MessageDBHelper.MESSAGE_BODY)));

			messageDataModel.setFromCustomer(cursor.getString(
					cursor.getColumnIndex(MessageDBHelper.MESSAGE_FROM)));

			// A row is new while IsNew holds the text "false" that addMessage stores, the same test
			// that getUnreadMessageCount makes. setAllRead's value, or any other, reads as not new.
			messageDataModel.setIsNew("false".equals(cursor.getString(
					cursor.getColumnIndex(MessageDBHelper.MESSAGE_IS_NEW))));

			messageDataModel.setMessageID(cursor.getString(
					cursor.getColumnIndex(MessageDBHelper.MESSAGE_ID)));

			messageDataModel.setReceiveTime(cursor.getString(
					cursor.getColumnIndex(MessageDBHelper.MESSAGE_RECIVE_TIME)));

			messageDataModel.setSentTime(cursor.getString(
					cursor.getColumnIndex(MessageDBHelper.MESSAGE_SENT_TIME)));
		}

		return messageDataModel;
	}

	/**
	 * The where clause is null, so every row is updated. Afterwards no row holds "false" and
	 * getUnreadMessageCount returns 0.
	 */
	public void setAllRead()
	{
		open();

		ContentValues values = new ContentValues();
		values.put(MessageDBHelper.MESSAGE_IS_NEW, true);

		database.update(MessageDBHelper.TABLE_MESSAGE, values, null, null);

		close();
	}

	public int getUnreadMessageCount()
	{
		int count = 0;

		open();

		// Matches the text 'false' that addMessage writes, so it counts the same rows that
		// getFromCursor reports as new.
		String queryString = "SELECT COUNT(*) FROM " + MessageDBHelper.TABLE_MESSAGE +
				" WHERE " + MessageDBHelper.MESSAGE_IS_NEW + " = 'false'";

		Cursor result = database.rawQuery(queryString, null);
		if (result != null)
		{
			result.moveToFirst();
			// COUNT(*) always yields exactly one row, so reading column 0 of the first row gives
			// the count, which is 0 for an empty table.
			count = result.getInt(0);
			result.close();
		}

		close();

		return count;
	}

}
