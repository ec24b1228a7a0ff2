/*
 * Renders stored messages as list rows and lets the user delete one after confirming in a dialog.
 * getView inflates or reuses a row and fills in the body, sender and sent time. It picks a
 * background from the item's new flag and wires the delete icon. Confirming a delete removes the
 * row from the database through this adapter's own MessageDataSource and from the list shared with
 * the ArrayAdapter, then refreshes the view. When the list becomes empty, the host activity is
 * closed.
 */
package talvirel.shahdoost.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import talvirel.shahdoost.R;
import talvirel.shahdoost.model.Message;

public class MessageAdapter extends ArrayAdapter<Message>
{
	private Context context;
	/**
	 * This is the same list handed to the superclass, so removing an item from it changes what the
	 * adapter shows once notifyDataSetChanged runs.
	 */
	private List<Message> messageList;
	private Activity parentActivity;
	private MessageDataSource msgDataSource;

	public MessageAdapter(Context c, int textViewResourceId,
						  List<Message> objects, Activity activity)
	{
		super(c, textViewResourceId, objects);
		context = c;
		messageList = objects;
		parentActivity = activity;

		msgDataSource = new MessageDataSource(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = new ViewHolder();
		// Only a null convertView is inflated. A recycled row keeps its old views, and the code
		// below overwrites its background, texts and listener whenever the item is not null.
		if (convertView == null)
		{
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.layout_message, null);
		}

		Message item = getItem(position);
		if (item != null)
		{

			if (item.isNew())
			{
				convertView.setBackgroundResource(R.drawable.message_bg_new);
			}
			else
			{
				convertView.setBackgroundResource(R.drawable.message_bg);
			}

			vh.tvBody = (TextView) convertView.findViewById(R.id.tvBody);
			vh.tvBody.setText(item.getBody());

			vh.tvFrom = (TextView) convertView.findViewById(R.id.tvFrom);
			// Hyphens in the sender become line breaks, so "A-B" shows on two lines.
			vh.tvFrom.setText(item.getFromCustomer().replace('-', '\n'));

			vh.tvSentTime = (TextView) convertView.findViewById(R.id.tvSentTime);
			vh.tvSentTime.setText(item.getSentTime());

			vh.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
			vh.ivDelete.setOnClickListener(new View.OnClickListener()
			{
				// Position and ID are copied when the row is bound. The ID alone picks the
				// database row to delete, and the position picks the list entry.
				int messageIndex = position;
				String messageID = item.getMessageID();

				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder ad = new AlertDialog.Builder(parentActivity);
					ad.setIcon(android.R.drawable.ic_dialog_info);
					ad.setTitle(R.string.title_activity_message);
					ad.setMessage(R.string.msg_remove_message);
					// The Back button cannot dismiss the dialog, so one of the two buttons must
					// close it.
					ad.setCancelable(false);

					ad.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Only the ID is set, because deleteMessage matches rows by MessageID
							// alone.
							Message message = new Message();
							message.setMessageID(messageID);
							msgDataSource.deleteMessage(message);

							messageList.remove(messageIndex);
							notifyDataSetChanged();

							// The empty check runs after the removal, so deleting the last message
							// shows a notice and finishes parentActivity.
							if (messageList.size() <= 0)
							{
								Toast.makeText(parentActivity, R.string.msg_no_message_in_inbox, Toast.LENGTH_SHORT).show();
								parentActivity.finish();
							}
						}
					});

					// Cancel has no listener, so it only closes the dialog and leaves the message
					// in place.
					ad.setNegativeButton(R.string.cancel, null);

					ad.show();
				}
			});

		}

		return convertView;
	}

	public class ViewHolder
	{
		public TextView tvBody;
		public TextView tvFrom;
		public TextView tvSentTime;
		public ImageView ivDelete;
	}

}
