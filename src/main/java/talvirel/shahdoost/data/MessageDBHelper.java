/*
 * Defines the single Message table and opens the on-disk database that MessageDataSource queries
 * through these column-name constants. onCreate builds the table on first open. onUpgrade drops
 * the table and rebuilds it, so raising DATABASE_VERSION wipes every stored message.
 */
package talvirel.shahdoost.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MessageDBHelper extends SQLiteOpenHelper
{
	public static final String MESSAGE_BODY = "Body";
	public static final String MESSAGE_FROM = "FromCustomer";
	public static final String MESSAGE_ID = "MessageID";
	public static final String MESSAGE_IS_NEW = "IsNew";
	public static final String MESSAGE_RECIVE_TIME = "ReceiveTime";
	public static final String MESSAGE_SENT_TIME = "SentTime";

	public static final String TABLE_MESSAGE = "Message";

	private static final String DATABASE_NAME = "talvirel_message.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * MessageID is NOT NULL UNIQUE, so a second insert with an existing ID fails; addMessage looks
	 * the ID up first to avoid this. IsNew holds whatever text or value the data source writes.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_MESSAGE +
			"(" +
			MESSAGE_BODY + " text," +
			MESSAGE_ID + " text NOT NULL UNIQUE," +
			MESSAGE_FROM + " text NOT NULL," +
			MESSAGE_SENT_TIME + " timestamp NOT NULL," +
			MESSAGE_RECIVE_TIME + " timestamp NOT NULL," +
			MESSAGE_IS_NEW + " boolean NOT NULL DEFAULT false)";


	public MessageDBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.w(MessageDBHelper.class.getName(),
				"UPGRADING DATABASE FROM VERSION " + oldVersion +
				" TO " + newVersion + ", WHICH WILL DESTROY ALL OLD DATA"
		);

		// IF EXISTS lets the rebuild run even when the table is absent.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
		onCreate(db);
	}
}
