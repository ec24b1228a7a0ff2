/*
 * Lists the stored messages, clears their posted notification and marks every message as read once
 * the list is loaded. If the adapter holds no messages, it shows a toast and closes at once.
 */
package talvirel.shahdoost;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import talvirel.shahdoost.data.MessageAdapter;
import talvirel.shahdoost.data.MessageDataSource;
import talvirel.shahdoost.model.Message;

public class MessageActivity extends Activity {
	private List<Message> msgList;
	private MessageDataSource msgDataSource;
	private ListView lvMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears notification 1156; the tag and id must match the ones it was posted with.
		notificationManager.cancel("Title", 1156);
		lvMessage = (ListView) findViewById(R.id.lvMessage);
		msgDataSource = new MessageDataSource(getBaseContext());
		// The list is fetched before setAllRead runs, so it holds each message as it was stored
		// before the marking.
		msgList = msgDataSource.getAllMessage();
		MessageAdapter msgAdapter = new MessageAdapter(getBaseContext(), R.layout.layout_message, msgList, this);
		lvMessage.setAdapter(msgAdapter);
		msgDataSource.setAllRead();
		int messageCount = msgAdapter.getCount();
		// An empty inbox still goes through setAllRead before the toast, and finish() closes the
		// screen.
		if (messageCount <= 0) {
			Toast.makeText(this, R.string.msg_no_message_in_inbox, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
